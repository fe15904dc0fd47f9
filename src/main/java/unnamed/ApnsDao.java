package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the APNs of the telephony provider. The record fields follow the columns of the
 * carriers table in order and are named after them; id is the row id.
 */
public class ApnsDao implements ApnsDataAccess {

    private static final Uri APNS_URI = Uri.parse("content://telephony/carriers");
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private ContentResolver resolver;
    private Cursor cursor;
    private Cursor preferredCursor;
    private boolean overwrite = false;
    private String error;

    /**
     * Creates an ApnsDao which won't overwrite existing APNs.
     */
    public ApnsDao(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * @param overwrite Set true to update an APN that already exists with the restored values.
     */
    public ApnsDao(ContentResolver resolver, boolean overwrite) {
        this(resolver);
        this.overwrite = overwrite;
    }

    private int count(Uri uri) {
        int count = 0;
        Cursor c = null;
        try {
            c = resolver.query(uri, null, null, null, null);
            if (c != null) {
                count = c.getCount();
            } else {
                error = "provider_not_work";
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return count;
    }

    @Override
    public int getRecordCount() {
        return count(APNS_URI);
    }

    /**
     * Opens the APN cursor; a provider that gives no cursor sets the error.
     */
    @Override
    public void openCursor() {
        closeCursor();
        cursor = resolver.query(APNS_URI, null, null, null, null);
        if (cursor == null) {
            error = "provider_not_work";
        }
    }

    @Override
    public boolean moveToFirst() {
        return cursor != null && cursor.moveToFirst();
    }

    @Override
    public ExtendedRecord readRecord() {
        return read(cursor);
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public void closeCursor() {
        BackupUtils.closeCursor(cursor);
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public int getPreferredRecordCount() {
        return count(PREFERRED_APN_URI);
    }

    /**
     * Opens the preferred APN cursor at its first row.
     */
    @Override
    public void openPreferredCursor() {
        closePreferredCursor();
        preferredCursor = resolver.query(PREFERRED_APN_URI, null, null, null, null);
        if (preferredCursor != null) {
            preferredCursor.moveToFirst();
        }
    }

    @Override
    public ExtendedRecord readPreferredRecord() {
        return read(preferredCursor);
    }

    @Override
    public boolean moveToNextPreferred() {
        return preferredCursor != null && preferredCursor.moveToNext();
    }

    @Override
    public void closePreferredCursor() {
        BackupUtils.closeCursor(preferredCursor);
    }

    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index > -1 ? c.getString(index) : null;
    }

    private ExtendedRecord read(Cursor c) {
        if (c == null || c.isAfterLast()) {
            return null;
        }
        ExtendedRecord rec = new ExtendedRecord();
        rec.setId(get(c, Telephony.Carriers._ID));
        rec.setName(get(c, Telephony.Carriers.NAME));
        rec.setNumeric(get(c, Telephony.Carriers.NUMERIC));
        rec.setMcc(get(c, Telephony.Carriers.MCC));
        rec.setMnc(get(c, Telephony.Carriers.MNC));
        rec.setApn(get(c, Telephony.Carriers.APN));
        rec.setUser(get(c, Telephony.Carriers.USER));
        rec.setServer(get(c, Telephony.Carriers.SERVER));
        rec.setPassword(get(c, Telephony.Carriers.PASSWORD));
        rec.setProxy(get(c, Telephony.Carriers.PROXY));
        rec.setPort(get(c, Telephony.Carriers.PORT));
        rec.setMmsProxy(get(c, Telephony.Carriers.MMSPROXY));
        rec.setMmsPort(get(c, Telephony.Carriers.MMSPORT));
        rec.setMmsc(get(c, Telephony.Carriers.MMSC));
        rec.setAuthType(get(c, Telephony.Carriers.AUTH_TYPE));
        rec.setType(get(c, Telephony.Carriers.TYPE));
        rec.setCurrent(get(c, Telephony.Carriers.CURRENT));
        rec.setProtocol(get(c, Telephony.Carriers.PROTOCOL));
        rec.setRoamingProtocol(get(c, Telephony.Carriers.ROAMING_PROTOCOL));
        return rec;
    }

    /**
     * The old row id (id) is not written; every other non-empty field is.
     */
    private ContentValues buildValues(ExtendedRecord rec) {
        ContentValues values = new ContentValues();
        put(values, Telephony.Carriers.NAME, rec.getName());
        put(values, Telephony.Carriers.NUMERIC, rec.getNumeric());
        put(values, Telephony.Carriers.MCC, rec.getMcc());
        put(values, Telephony.Carriers.MNC, rec.getMnc());
        put(values, Telephony.Carriers.APN, rec.getApn());
        put(values, Telephony.Carriers.USER, rec.getUser());
        put(values, Telephony.Carriers.SERVER, rec.getServer());
        put(values, Telephony.Carriers.PASSWORD, rec.getPassword());
        put(values, Telephony.Carriers.PROXY, rec.getProxy());
        put(values, Telephony.Carriers.PORT, rec.getPort());
        put(values, Telephony.Carriers.MMSPROXY, rec.getMmsProxy());
        put(values, Telephony.Carriers.MMSPORT, rec.getMmsPort());
        put(values, Telephony.Carriers.MMSC, rec.getMmsc());
        put(values, Telephony.Carriers.AUTH_TYPE, rec.getAuthType());
        put(values, Telephony.Carriers.TYPE, rec.getType());
        put(values, Telephony.Carriers.CURRENT, rec.getCurrent());
        put(values, Telephony.Carriers.PROTOCOL, rec.getProtocol());
        put(values, Telephony.Carriers.ROAMING_PROTOCOL, rec.getRoamingProtocol());
        return values;
    }

    private static void put(ContentValues values, String column, String value) {
        if (StringUtils.isNotEmpty(value)) {
            values.put(column, value);
        }
    }

    /**
     * An APN is the same when its name, APN and, if the record has one, numeric code match.
     */
    private Long findRowId(ExtendedRecord rec) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        where.append(Telephony.Carriers.NAME).append(" = ? AND ").append(Telephony.Carriers.APN).append(" = ?");
        args.add(StringUtils.defaultString(rec.getName()));
        args.add(StringUtils.defaultString(rec.getApn()));
        if (StringUtils.isNotEmpty(rec.getNumeric())) {
            where.append(" AND ").append(Telephony.Carriers.NUMERIC).append(" = ?");
            args.add(rec.getNumeric());
        }
        Cursor c = null;
        try {
            c = resolver.query(APNS_URI, new String[]{Telephony.Carriers._ID}, where.toString(),
                    args.toArray(new String[args.size()]), null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return c.getLong(0);
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    /**
     * Inserts a new APN, or updates an existing one only when overwriting.
     */
    @Override
    public boolean saveRecord(ExtendedRecord record) {
        Long id = findRowId(record);
        if (id == null) {
            return resolver.insert(APNS_URI, buildValues(record)) != null;
        } else if (overwrite) {
            resolver.update(APNS_URI, buildValues(record), Telephony.Carriers._ID + " = ?",
                    new String[]{id.toString()});
            return true;
        }
        return false;
    }

    /**
     * Saves the APN when it is missing and makes it the preferred one.
     */
    @Override
    public boolean savePreferredRecord(ExtendedRecord record) {
        saveRecord(record);
        Long id = findRowId(record);
        if (id == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        return resolver.update(PREFERRED_APN_URI, values, null, null) > 0;
    }
}
