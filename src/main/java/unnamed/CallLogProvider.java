/*
 * Backs up and restores the device call log and the voicemail table through a ContentResolver. The
 * load methods store column positions in index fields that readEntry, readVoicemail and
 * toContentValues all share, so whichever load method ran last decides which columns are read and
 * written. The call log is walked with moveToFirst, getCurrent, moveToNext and close over
 * callLogCursor, and voicemail is walked the same way over its own cursor. save matches an entry
 * on number and date, then inserts it or, when updateExisting is set, updates the match;
 * isBlockedType can stop either write.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.NumberUtils;
import org.apache.commons.lang.StringUtils;

public class CallLogProvider implements CallLogSource {
    private ContentResolver resolver;
    private Context context;
    /**
     * Holds the cursor opened by moveToFirst until close releases it; voicemailCursor does the
     * same for the voicemail methods.
     */
    private Cursor callLogCursor;
    private Cursor voicemailCursor;
    private String errorMessage;

    private boolean loaded = false;
    private boolean updateExisting = false;

    /**
     * These int fields start at 0, not -1, so before a load method runs every "> -1" check passes
     * and column 0 is read. The load methods replace them with getColumnIndex results, which are
     * -1 for a column the cursor lacks.
     */
    private int idIndex;
    private int nameIndex;
    private int numberLabelIndex;
    private int numberTypeIndex;
    private int dateIndex;
    private int durationIndex;
    private int newIndex;
    private int numberIndex;
    private int typeIndex;
    private int voicemailNumberTypeIndex;
    private int voicemailNumberLabelIndex;
    private int countryIsoIndex;
    private int voicemailUriIndex;
    private int isReadIndex;
    private int geocodedLocationIndex;
    private int lookupUriIndex;
    private int matchedNumberIndex;
    private int normalizedNumberIndex;
    private int photoIdIndex;
    private int formattedNumberIndex;
    private int dataIndex;
    private int hasContentIndex;
    private int mimeTypeIndex;
    private int sourceDataIndex;
    private int sourcePackageIndex;
    private int stateIndex;

    /**
     * These are raw column names for voicemail and call-log columns that the code reaches without
     * a CallLog.Calls constant.
     */
    private static final String NUMBER_TYPE_COLUMN = "numbertype";
    private static final String NUMBER_LABEL_COLUMN = "numberlabel";
    private static final String COUNTRY_ISO_COLUMN = "countryiso";
    private static final String VOICEMAIL_URI_COLUMN = "voicemail_uri";
    private static final String GEOCODED_LOCATION_COLUMN = "geocoded_location";
    private static final String LOOKUP_URI_COLUMN = "lookup_uri";
    private static final String MATCHED_NUMBER_COLUMN = "matched_number";
    private static final String NORMALIZED_NUMBER_COLUMN = "normalized_number";
    private static final String PHOTO_ID_COLUMN = "photo_id";
    private static final String FORMATTED_NUMBER_COLUMN = "formatted_number";
    private static final String DATA_COLUMN = "_data";
    private static final String STATE_COLUMN = "state";


    public CallLogProvider(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
    }

    public CallLogProvider(ContentResolver resolver, Context context, boolean updateExisting) {
        this(resolver, context);
        this.updateExisting = updateExisting;
    }

    /**
     * getCount, moveToFirst and loadColumnIndexes all query with this nine-column projection, so
     * the count matches the rows iterated and the indexes match their positions.
     */
    private String[] CALL_LOG_PROJECTION = {
            CallLog.Calls._ID,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_NUMBER_LABEL,
            CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.NEW,
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE};


    /**
     * Queries the call log once only to learn column positions, then closes it. Call this before
     * getCurrent or save, because both read the index fields.
     */
    @Override
    public void loadColumnIndexes() {
        Cursor callLog = null;
        try {
            callLog = resolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, null);
            // An empty but non-null cursor leaves every index as it was and sets no error; only a
            // null cursor counts as provider failure.
            if (callLog != null && callLog.moveToFirst()) {
                idIndex = callLog.getColumnIndex(CallLog.Calls._ID);
                nameIndex = callLog.getColumnIndex(CallLog.Calls.CACHED_NAME);
                numberLabelIndex = callLog.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
                numberTypeIndex = callLog.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
                dateIndex = callLog.getColumnIndex(CallLog.Calls.DATE);
                durationIndex = callLog.getColumnIndex(CallLog.Calls.DURATION);
                newIndex = callLog.getColumnIndex(CallLog.Calls.NEW);
                numberIndex = callLog.getColumnIndex(CallLog.Calls.NUMBER);
                typeIndex = callLog.getColumnIndex(CallLog.Calls.TYPE);
            } else {
                if (callLog == null) {
                    errorMessage = "provider_not_work";
                }
            }
        } finally {
            if (callLog != null && !callLog.isClosed()) {
                callLog.close();
            }
        }
    }

    /**
     * Runs a separate query just to count rows and closes it at once. A null cursor gives 0 and
     * records the error.
     */
    @Override
    public int getCount() {
        Cursor callLog = null;
        int count = 0;
        try {
            callLog = resolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, null);
            if (callLog != null) {
                count = callLog.getCount();
            } else {
                errorMessage = "provider_not_work";
            }
        } finally {
            if (callLog != null && !callLog.isClosed()) {
                callLog.close();
            }
        }
        return count;
    }

    @Override
    public boolean moveToFirst() {
        // Each call opens a new query into callLogCursor, so close should run before the next pass
        // to release the previous cursor.
        callLogCursor = resolver.query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null, null);
        return callLogCursor.moveToFirst();
    }

    @Override
    public CallLogEntry getCurrent() {
        return readEntry(callLogCursor);
    }

    /**
     * Reads only columns whose index was found, leaving the matching fields of CallLogEntry unset
     * otherwise.
     */
    private CallLogEntry readEntry(Cursor callLog) {
        CallLogEntry message = new CallLogEntry(context);
        if (nameIndex > -1) {
            message.setCachedName(callLog.getString(nameIndex));
        }
        if (numberLabelIndex > -1) {
            // The cached number label is stored in the entry's cachedNumber field, and
            // toContentValues writes it back under numberlabel, so the round trip keeps it.
            message.setCachedNumber(callLog.getString(numberLabelIndex));
        }
        if (numberTypeIndex > -1) {
            message.setCachedNumberType(callLog.getString(numberTypeIndex));
        }
        if (dateIndex > -1) {
            message.setDate(callLog.getString(dateIndex));
        }
        if (durationIndex > -1) {
            message.setDuration(callLog.getString(durationIndex));
        }
        if (newIndex > -1) {
            message.setNewCall(callLog.getString(newIndex));
        }
        if (numberIndex > -1) {
            message.setNumber(callLog.getString(numberIndex));
        }
        if (typeIndex > -1) {
            message.setType(callLog.getString(typeIndex));
        }
        return message;
    }

    @Override
    public boolean moveToNext() {
        return callLogCursor.moveToNext();
    }

    @Override
    public boolean close() {
        if (callLogCursor != null && !callLogCursor.isClosed()) {
            callLogCursor.close();
        }
        return true;
    }

    /**
     * Streams one voicemail's content into memory in 256-byte chunks until read returns -1, the
     * end of the stream. On an IOException it logs the error and returns null.
     */
    private byte[] readVoicemailData(String voicemailId) {
        byte[] result = null;
        InputStream in = null;
        // Builds the content URI of a single voicemail by appending its id to the voicemail path,
        // with a source_package query parameter.
        Uri uri = Uri.parse("content://com.android.voicemail/voicemail/" + voicemailId + "?source_package=com.obratix.full");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            while (len >= 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            result = out.toByteArray();
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Looks for a row with the same number and date and returns the id of the first match, or null
     * when the query fails or nothing matches. For example, number "555" and date "1000" run the
     * selection "number = ? AND date = ? " with those two arguments.
     */
    private Long findExisting(CallLogEntry message) {
        Cursor callLogEntry = null;
        String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        StringBuilder where = new StringBuilder().append(CallLog.Calls.NUMBER).append(" = ? AND ").append(CallLog.Calls.DATE).append(" = ? ");
        String[] selectionArgs = new String[]{message.getNumber(), message.getDate()};
        try {
            callLogEntry = resolver.query(CallLog.Calls.CONTENT_URI, projection, where.toString(), selectionArgs, null);
            if (callLogEntry == null) {
                return null;
            }
            if (!callLogEntry.moveToFirst()) {
                return null;
            }
            return callLogEntry.getLong(callLogEntry.getColumnIndex(CallLog.Calls._ID));
        } finally {
            if (callLogEntry != null && !callLogEntry.isClosed()) {
                callLogEntry.close();
            }
        }
    }

    /**
     * Returns false when isBlockedType rejects the type or when insert throws a
     * NullPointerException, which is logged; otherwise returns true after the insert call.
     */
    private boolean insertEntry(CallLogEntry message) {
        ContentValues values = toContentValues(message);
        if (!isBlockedType(values)) {
            try {
                resolver.insert(CallLog.Calls.CONTENT_URI, values);
                return true;
            } catch (NullPointerException e) {
                BackupUtils.logException(e);
            }
        }

        return false;

    }

    /**
     * Rewrites the row with the matching _id. A blocked type writes nothing, yet save still
     * reports true for this path.
     */
    private void updateEntry(Long id, CallLogEntry message) {
        ContentValues values = toContentValues(message);
        if (!isBlockedType(values)) {
            StringBuilder where = new StringBuilder().append(CallLog.Calls._ID).append(" = ?");
            String[] selectionArgs = new String[]{id.toString()};
            resolver.update(CallLog.Calls.CONTENT_URI, values, where.toString(), selectionArgs);
        }

    }

    /**
     * Each value is added only if its column index was found and the entry holds a non-empty
     * value, so absent data never overwrites a column with null.
     */
    private ContentValues toContentValues(CallLogEntry message) {
        ContentValues values = new ContentValues();
        if (numberIndex > -1 && StringUtils.isNotEmpty(message.getNumber())) {
            values.put(CallLog.Calls.NUMBER, message.getNumber());
        }
        if (typeIndex > -1 && StringUtils.isNotEmpty(message.getType())) {
            // Type, date and duration go through Integer.valueOf or Long.valueOf, so text that is
            // not a number throws NumberFormatException out of save.
            values.put(CallLog.Calls.TYPE, Integer.valueOf(message.getType()));
        }
        if (dateIndex > -1 && StringUtils.isNotEmpty(message.getDate())) {
            values.put(CallLog.Calls.DATE, Long.valueOf(message.getDate()));
        }
        if (durationIndex > -1 && StringUtils.isNotEmpty(message.getDuration())) {
            values.put(CallLog.Calls.DURATION, Long.valueOf(message.getDuration()));
        }
        // The new flag is added only when NumberUtils.isNumber accepts its text, so a null or
        // empty flag is left out.
        if (newIndex > -1 && NumberUtils.isNumber(message.getNewCall())) {
            values.put(CallLog.Calls.NEW, Integer.valueOf(message.getNewCall()));
        }
        if (nameIndex > -1 && StringUtils.isNotEmpty(message.getCachedName())) {
            values.put(CallLog.Calls.CACHED_NAME, message.getCachedName());
        }
        if (numberTypeIndex > -1 && StringUtils.isNotEmpty(message.getCachedNumberType())) {
            // The cached number type and label are written under the raw column names, matching
            // what loadVoicemailColumnIndexes looks up.
            values.put(NUMBER_TYPE_COLUMN, message.getCachedNumberType());
        }
        if (numberLabelIndex > -1 && StringUtils.isNotEmpty(message.getCachedNumber())) {
            values.put(NUMBER_LABEL_COLUMN, message.getCachedNumber());
        }

        return values;
    }

    /**
     * Returns true for a successful insert or for any match that is updated, and false for an
     * empty entry, a refused insert or a match left alone because updateExisting is false.
     */
    @Override
    public boolean save(CallLogEntry message) {
        Long existingId = null;
        // message.isEmpty() is called before the null check below, so a null message fails here
        // with a NullPointerException rather than reaching that check.
        if (message.isEmpty()) {
            return false;
        }

        if (message != null) {
            existingId = findExisting(message);
        }
        // No match by number and date means the entry is new.
        if (existingId == null) {
            if (insertEntry(message)) {
                return true;
            }
        } else if (updateExisting) {
            updateEntry(existingId, message);
            return true;
        }

        return false;
    }

    private boolean isBlockedType(ContentValues values) {
        // only incoming, outgoing and missed calls are written back
        if (values.containsKey(CallLog.Calls.TYPE)) {
            Integer type = values.getAsInteger(CallLog.Calls.TYPE);
            // For example, a voicemail entry that took readVoicemail's default type
            // CallLog.Calls.VOICEMAIL_TYPE (4) is above 3, so it is blocked, while an outgoing
            // call (2) passes.
            if (type.intValue() > 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the voicemail table with a null projection, so all of its columns come back, and
     * writes the shared call-log indexes as well as the voicemail-only ones. After this runs,
     * getCurrent and toContentValues use voicemail positions. A null cursor leaves errorMessage
     * untouched here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void loadVoicemailColumnIndexes() {
        Cursor voicemailCursor = null;
        try {
            voicemailCursor = resolver.query(Uri.parse("content://com.android.voicemail/voicemail?source_package=com.obratix.full"), null, null, null, null);
            if (voicemailCursor != null && voicemailCursor.moveToFirst()) {
                idIndex = voicemailCursor.getColumnIndex(CallLog.Calls._ID);
                nameIndex = voicemailCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                numberLabelIndex = voicemailCursor.getColumnIndex(NUMBER_LABEL_COLUMN);
                numberTypeIndex = voicemailCursor.getColumnIndex(NUMBER_TYPE_COLUMN);
                dateIndex = voicemailCursor.getColumnIndex(CallLog.Calls.DATE);
                durationIndex = voicemailCursor.getColumnIndex(CallLog.Calls.DURATION);
                newIndex = voicemailCursor.getColumnIndex(CallLog.Calls.NEW);
                numberIndex = voicemailCursor.getColumnIndex(CallLog.Calls.NUMBER);
                typeIndex = voicemailCursor.getColumnIndex(CallLog.Calls.TYPE);

                // numberTypeIndex and voicemailNumberTypeIndex both take the numbertype column,
                // and the two label indexes both take numberlabel, so each of these columns fills
                // two fields of the entry.
                voicemailNumberTypeIndex = voicemailCursor.getColumnIndex(NUMBER_TYPE_COLUMN);
                voicemailNumberLabelIndex = voicemailCursor.getColumnIndex(NUMBER_LABEL_COLUMN);
                countryIsoIndex = voicemailCursor.getColumnIndex(COUNTRY_ISO_COLUMN);
                voicemailUriIndex = voicemailCursor.getColumnIndex(VOICEMAIL_URI_COLUMN);
                isReadIndex = voicemailCursor.getColumnIndex(CallLog.Calls.IS_READ);
                geocodedLocationIndex = voicemailCursor.getColumnIndex(GEOCODED_LOCATION_COLUMN);
                lookupUriIndex = voicemailCursor.getColumnIndex(LOOKUP_URI_COLUMN);
                matchedNumberIndex = voicemailCursor.getColumnIndex(MATCHED_NUMBER_COLUMN);
                normalizedNumberIndex = voicemailCursor.getColumnIndex(NORMALIZED_NUMBER_COLUMN);
                photoIdIndex = voicemailCursor.getColumnIndex(PHOTO_ID_COLUMN);
                formattedNumberIndex = voicemailCursor.getColumnIndex(FORMATTED_NUMBER_COLUMN);
                dataIndex = voicemailCursor.getColumnIndex(DATA_COLUMN);
                hasContentIndex = voicemailCursor.getColumnIndex("has_content");
                mimeTypeIndex = voicemailCursor.getColumnIndex("mime_type");
                sourceDataIndex = voicemailCursor.getColumnIndex("source_data");
                sourcePackageIndex = voicemailCursor.getColumnIndex("source_package");
                stateIndex = voicemailCursor.getColumnIndex(STATE_COLUMN);
            }
        } finally {
            if (voicemailCursor != null && !voicemailCursor.isClosed()) {
                voicemailCursor.close();
            }
        }
    }

    /**
     * Counts voicemails with a fresh query that is closed at once. A null cursor gives 0 without
     * setting errorMessage.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public int getVoicemailCount() {
        Cursor voicemails = null;
        int count = 0;
        try {
            voicemails = resolver.query(Uri.parse("content://com.android.voicemail/voicemail?source_package=com.obratix.full"), null, null, null, null);
            if (voicemails != null) {
                count = voicemails.getCount();
            }
        } finally {
            if (voicemails != null && !voicemails.isClosed()) {
                voicemails.close();
            }
        }
        return count;
    }

    /**
     * Each call replaces voicemailCursor with a new query, so closeVoicemail should run before the
     * next pass.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean moveToFirstVoicemail() {
        voicemailCursor = resolver.query(Uri.parse("content://com.android.voicemail/voicemail?source_package=com.obratix.full"), null, null, null, null);
        return voicemailCursor.moveToFirst();
    }

    @Override
    public CallLogEntry getCurrentVoicemail() {
        return readVoicemail(voicemailCursor);
    }

    /**
     * Reads from the voicemailCursor field, not from the cursor it is given, and relies on
     * loadVoicemailColumnIndexes having run.
     */
    private CallLogEntry readVoicemail(Cursor voicemail) {
        CallLogEntry entry = new CallLogEntry(context);
        if (nameIndex > -1) {
            entry.setCachedName(voicemailCursor.getString(nameIndex));
        }
        if (numberLabelIndex > -1) {
            entry.setCachedNumber(voicemailCursor.getString(numberLabelIndex));
        }
        if (numberTypeIndex > -1) {
            entry.setCachedNumberType(voicemailCursor.getString(numberTypeIndex));
        }
        if (dateIndex > -1) {
            entry.setDate(voicemailCursor.getString(dateIndex));
        }
        if (durationIndex > -1) {
            entry.setDuration(voicemailCursor.getString(durationIndex));
        }
        if (newIndex > -1) {
            entry.setNewCall(voicemailCursor.getString(newIndex));
        }
        if (numberIndex > -1) {
            entry.setNumber(voicemailCursor.getString(numberIndex));
        }
        if (typeIndex > -1) {
            entry.setType(voicemailCursor.getString(typeIndex));
        }
        // When no type was read, the entry falls back to CallLog.Calls.VOICEMAIL_TYPE, stored as
        // text.
        if (StringUtils.isEmpty(entry.getType())) {
            entry.setType("" + CallLog.Calls.VOICEMAIL_TYPE);
        }
        if (voicemailNumberTypeIndex > -1) {
            entry.setSubscription(voicemailCursor.getString(voicemailNumberTypeIndex));
        }
        if (voicemailNumberLabelIndex > -1) {
            entry.setAccountName(voicemailCursor.getString(voicemailNumberLabelIndex));
        }
        if (countryIsoIndex > -1) {
            entry.setCountryIso(voicemailCursor.getString(countryIsoIndex));
        }
        if (voicemailUriIndex > -1) {
            entry.setVoicemailUri(voicemailCursor.getString(voicemailUriIndex));
        }
        if (isReadIndex > -1) {
            // Several columns go into differently named fields: is_read to presentation, matched
            // number to source number, has_content to features, mime_type to photo URI,
            // source_data to carrier, source_package to network, and state to SIM id; likewise
            // numberlabel to account name, normalized number to contact URI and formatted number
            // to thumbnail URI.
            entry.setPresentation(voicemailCursor.getString(isReadIndex));
        }
        if (geocodedLocationIndex > -1) {
            entry.setGeocodedLocation(voicemailCursor.getString(geocodedLocationIndex));
        }
        if (lookupUriIndex > -1) {
            entry.setLookupUri(voicemailCursor.getString(lookupUriIndex));
        }
        if (matchedNumberIndex > -1) {
            entry.setSourceNumber(voicemailCursor.getString(matchedNumberIndex));
        }
        if (normalizedNumberIndex > -1) {
            entry.setContactUri(voicemailCursor.getString(normalizedNumberIndex));
        }
        if (photoIdIndex > -1) {
            entry.setPhotoId(voicemailCursor.getString(photoIdIndex));
        }
        if (formattedNumberIndex > -1) {
            entry.setThumbnailUri(voicemailCursor.getString(formattedNumberIndex));
        }
        if (dataIndex > -1) {
            entry.setFilePath(voicemailCursor.getString(dataIndex));
        }
        if (hasContentIndex > -1) {
            entry.setFeatures(voicemailCursor.getString(hasContentIndex));
        }
        if (mimeTypeIndex > -1) {
            entry.setPhotoUri(voicemailCursor.getString(mimeTypeIndex));
        }
        if (sourceDataIndex > -1) {
            entry.setCarrier(voicemailCursor.getString(sourceDataIndex));
        }
        if (sourcePackageIndex > -1) {
            entry.setNetwork(voicemailCursor.getString(sourcePackageIndex));
        }
        if (stateIndex > -1) {
        	entry.setSimId(voicemailCursor.getString(stateIndex));
        }
        return entry;
    }

    @Override
    public boolean moveToNextVoicemail() {
        return voicemailCursor.moveToNext();
    }

    @Override
    public boolean closeVoicemail() {
        // Skips a null or closed cursor, so closeVoicemail can be called repeatedly and always
        // returns true.
        if (voicemailCursor != null && !voicemailCursor.isClosed()) {
            voicemailCursor.close();
        }
        return true;
    }

	/**
	 * Holds "provider_not_work" only after loadColumnIndexes or getCount met a null cursor, and
	 * null otherwise.
	 */
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
