package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the SMS and MMS of the telephony providers. An MMS keeps its pdu columns in the
 * MmsRecord fields of the same name, its addresses (several joined with ';') by type in
 * from/to/cc/bcc, the thread's recipients in address, and its parts as MmsMessage records.
 */
public class MessagingDao implements AccountSource {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    private static final int FROM = 137;
    private static final int TO = 151;
    private static final int CC = 130;
    private static final int BCC = 129;

    private ContentResolver resolver;
    private Context context;
    private boolean overwrite = false;
    private String error;
    private Cursor smsCursor;
    private Cursor mmsCursor;
    /** Thread ids found during a restore, by recipients; dropped by endRestore. */
    private Map<String, Long> threadIds = new HashMap<String, Long>();

    private int addressColumn = -1;
    private int personColumn = -1;
    private int dateColumn = -1;
    private int protocolColumn = -1;
    private int readColumn = -1;
    private int statusColumn = -1;
    private int typeColumn = -1;
    private int subjectColumn = -1;
    private int bodyColumn = -1;
    private int threadIdColumn = -1;
    private int serviceCenterColumn = -1;
    private int seenColumn = -1;

    private static final String[] MMS_COLUMNS = {Telephony.Mms._ID, Telephony.Mms.SUBJECT, Telephony.Mms.DATE,
            Telephony.Mms.DATE_SENT, Telephony.Mms.MESSAGE_BOX, Telephony.Mms.READ, Telephony.Mms.MESSAGE_ID,
            Telephony.Mms.MESSAGE_CLASS, Telephony.Mms.EXPIRY, Telephony.Mms.CONTENT_TYPE,
            Telephony.Mms.CONTENT_LOCATION, Telephony.Mms.PRIORITY, Telephony.Mms.DELIVERY_TIME,
            Telephony.Mms.MESSAGE_TYPE, Telephony.Mms.REPORT_ALLOWED, Telephony.Mms.MESSAGE_SIZE,
            Telephony.Mms.MMS_VERSION, Telephony.Mms.RETRIEVE_STATUS, Telephony.Mms.RETRIEVE_TEXT,
            Telephony.Mms.TRANSACTION_ID, Telephony.Mms.SUBJECT_CHARSET, Telephony.Mms.SEEN};
    private int[] mmsColumns = new int[MMS_COLUMNS.length];

    public MessagingDao(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
        Arrays.fill(mmsColumns, -1);
    }

    /**
     * @param overwrite Set true to replace messages that already exist with the restored ones.
     */
    public MessagingDao(ContentResolver resolver, Context context, boolean overwrite) {
        this(resolver, context);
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

    private static String get(Cursor c, int index) {
        return index > -1 ? c.getString(index) : null;
    }

    private static void put(ContentValues values, String column, String value) {
        if (StringUtils.isNotEmpty(value)) {
            values.put(column, value);
        }
    }


    // ---- SMS ----

    @Override
    public int getSmsCount() {
        return count(SMS_URI);
    }

    /**
     * Loads the SMS column indexes; a provider that gives no cursor sets the error.
     */
    @Override
    public void loadSmsColumns() {
        Cursor c = null;
        try {
            c = resolver.query(SMS_URI, null, null, null, null);
            if (c != null) {
                addressColumn = c.getColumnIndex(Telephony.Sms.ADDRESS);
                personColumn = c.getColumnIndex(Telephony.Sms.PERSON);
                dateColumn = c.getColumnIndex(Telephony.Sms.DATE);
                protocolColumn = c.getColumnIndex(Telephony.Sms.PROTOCOL);
                readColumn = c.getColumnIndex(Telephony.Sms.READ);
                statusColumn = c.getColumnIndex(Telephony.Sms.STATUS);
                typeColumn = c.getColumnIndex(Telephony.Sms.TYPE);
                subjectColumn = c.getColumnIndex(Telephony.Sms.SUBJECT);
                bodyColumn = c.getColumnIndex(Telephony.Sms.BODY);
                threadIdColumn = c.getColumnIndex(Telephony.Sms.THREAD_ID);
                serviceCenterColumn = c.getColumnIndex(Telephony.Sms.SERVICE_CENTER);
                seenColumn = c.getColumnIndex(Telephony.Sms.SEEN);
            } else {
                error = "provider_not_work";
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    @Override
    public boolean moveToFirstSms() {
        BackupUtils.closeCursor(smsCursor);
        smsCursor = resolver.query(SMS_URI, null, null, null, null);
        return smsCursor != null && smsCursor.moveToFirst();
    }

    @Override
    public SmsMessage getCurrentSms() {
        SmsMessage message = new SmsMessage();
        if (smsCursor == null || smsCursor.isAfterLast()) {
            return message;
        }
        message.setAddress(get(smsCursor, addressColumn));
        message.setPerson(get(smsCursor, personColumn));
        message.setDate(get(smsCursor, dateColumn));
        message.setProtocol(get(smsCursor, protocolColumn));
        message.setRead(get(smsCursor, readColumn));
        message.setStatus(get(smsCursor, statusColumn));
        message.setType(get(smsCursor, typeColumn));
        message.setSubject(get(smsCursor, subjectColumn));
        message.setBody(get(smsCursor, bodyColumn));
        message.setThreadId(get(smsCursor, threadIdColumn));
        message.setServiceCenter(get(smsCursor, serviceCenterColumn));
        message.setSeen(get(smsCursor, seenColumn));
        return message;
    }

    @Override
    public boolean moveToNextSms() {
        return smsCursor != null && smsCursor.moveToNext();
    }

    @Override
    public boolean closeSms() {
        BackupUtils.closeCursor(smsCursor);
        return true;
    }

    /**
     * An SMS is the same when address and date match. A new one is inserted (the provider picks
     * its thread); an existing one is updated when overwriting or replacing.
     */
    @Override
    public boolean saveSms(SmsMessage sms, boolean replace) {
        ContentValues values = new ContentValues();
        put(values, Telephony.Sms.ADDRESS, sms.getAddress());
        put(values, Telephony.Sms.DATE, sms.getDate());
        put(values, Telephony.Sms.PROTOCOL, sms.getProtocol());
        put(values, Telephony.Sms.READ, sms.getRead());
        put(values, Telephony.Sms.STATUS, sms.getStatus());
        put(values, Telephony.Sms.TYPE, sms.getType());
        put(values, Telephony.Sms.SUBJECT, sms.getSubject());
        put(values, Telephony.Sms.BODY, sms.getBody());
        put(values, Telephony.Sms.SERVICE_CENTER, sms.getServiceCenter());
        put(values, Telephony.Sms.SEEN, sms.getSeen());

        Long existing = findId(SMS_URI, Telephony.Sms.ADDRESS + " = ? AND " + Telephony.Sms.DATE + " = ?",
                new String[]{StringUtils.defaultString(sms.getAddress()), StringUtils.defaultString(sms.getDate())});
        if (existing == null) {
            return resolver.insert(SMS_URI, values) != null;
        } else if (overwrite || replace) {
            resolver.update(SMS_URI, values, Telephony.Sms._ID + " = ?", new String[]{existing.toString()});
            return true;
        }
        return false;
    }

    private Long findId(Uri uri, String where, String[] args) {
        Cursor c = null;
        try {
            c = resolver.query(uri, new String[]{"_id"}, where, args, null);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return c.getLong(0);
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    @Override
    public String getErrorMessage() {
        return error;
    }

    // ---- MMS ----

    @Override
    public int getMmsCount() {
        return count(MMS_URI);
    }

    /**
     * Loads the MMS column indexes; a provider that gives no cursor sets the error.
     */
    @Override
    public void loadMmsColumns() {
        Cursor c = null;
        try {
            c = resolver.query(MMS_URI, null, null, null, null);
            if (c != null) {
                for (int i = 0; i < MMS_COLUMNS.length; i++) {
                    mmsColumns[i] = c.getColumnIndex(MMS_COLUMNS[i]);
                }
            } else {
                error = "provider_not_work";
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
    }

    /**
     * Opens the MMS cursor at its first row.
     */
    @Override
    public boolean moveToFirstMms() {
        BackupUtils.closeCursor(mmsCursor);
        mmsCursor = resolver.query(MMS_URI, null, null, null, null);
        return mmsCursor != null && mmsCursor.moveToFirst();
    }

    /**
     * Advances the MMS cursor.
     */
    @Override
    public boolean moveToNextMms() {
        return mmsCursor != null && mmsCursor.moveToNext();
    }

    /**
     * Closes the MMS cursor.
     */
    @Override
    public boolean closeMms() {
        BackupUtils.closeCursor(mmsCursor);
        return true;
    }

    private String mms(int column) {
        return get(mmsCursor, mmsColumns[column]);
    }

    @Override
    public MmsRecord getCurrentMms() {
        if (mmsCursor == null || mmsCursor.isAfterLast()) {
            return null;
        }
        MmsRecord message = new MmsRecord(context);
        String id = mms(0);
        message.setSubject(mms(1));
        message.setDate(mms(2));
        message.setDateSent(mms(3));
        message.setMsgBox(mms(4));
        message.setRead(mms(5));
        message.setMId(mms(6));
        message.setMessageClass(mms(7));
        message.setExpiry(mms(8));
        message.setContentType(mms(9));
        message.setContentLocation(mms(10));
        message.setPriority(mms(11));
        message.setDeliveryTime(mms(12));
        message.setMType(mms(13));
        message.setReportAllowed(mms(14));
        message.setMSize(mms(15));
        message.setVersion(mms(16));
        message.setRetrieveStatus(mms(17));
        message.setRetrieveText(mms(18));
        message.setTransactionId(mms(19));
        message.setCharset(mms(20));
        message.setSeen(mms(21));
        readAddresses(id, message);
        message.setParts(readParts(id));
        return message;
    }

    private void readAddresses(String id, MmsRecord message) {
        Map<Integer, List<String>> byType = new HashMap<Integer, List<String>>();
        Cursor c = null;
        try {
            c = resolver.query(Uri.parse("content://mms/" + id + "/addr"),
                    new String[]{Telephony.Mms.Addr.ADDRESS, Telephony.Mms.Addr.TYPE},
                    Telephony.Mms.Addr.MSG_ID + " = ?", new String[]{id}, null);
            while (c != null && c.moveToNext()) {
                Integer type = c.getInt(1);
                if (!byType.containsKey(type)) {
                    byType.put(type, new ArrayList<String>());
                }
                byType.get(type).add(c.getString(0));
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        message.setFromAddress(join(byType.get(FROM)));
        message.setToAddress(join(byType.get(TO)));
        message.setCcAddress(join(byType.get(CC)));
        message.setBccAddress(join(byType.get(BCC)));
        // The thread's recipients: the sender of a received message, the receivers of any other.
        boolean inbox = String.valueOf(Telephony.Mms.MESSAGE_BOX_INBOX).equals(message.getMsgBox());
        message.setAddress(inbox ? message.getFromAddress() : message.getToAddress());
    }

    private static String join(List<String> addresses) {
        return addresses == null ? null : StringUtils.join(addresses, ";");
    }

    private MmsMessage[] readParts(String id) {
        List<MmsMessage> parts = new ArrayList<MmsMessage>();
        Cursor c = null;
        try {
            c = resolver.query(MMS_PART_URI, null, Telephony.Mms.Part.MSG_ID + " = ?", new String[]{id}, null);
            while (c != null && c.moveToNext()) {
                MmsMessage part = new MmsMessage(context);
                part.setIndex(get(c, c.getColumnIndex(Telephony.Mms.Part._ID)));
                part.setMessageId(get(c, c.getColumnIndex(Telephony.Mms.Part.MSG_ID)));
                part.setSequence(get(c, c.getColumnIndex(Telephony.Mms.Part.SEQ)));
                part.setContentType(get(c, c.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE)));
                part.setName(get(c, c.getColumnIndex(Telephony.Mms.Part.NAME)));
                part.setCharset(get(c, c.getColumnIndex(Telephony.Mms.Part.CHARSET)));
                part.setDisposition(get(c, c.getColumnIndex(Telephony.Mms.Part.CONTENT_DISPOSITION)));
                part.setFileName(get(c, c.getColumnIndex(Telephony.Mms.Part.FILENAME)));
                part.setContentId(get(c, c.getColumnIndex(Telephony.Mms.Part.CONTENT_ID)));
                part.setContentLocation(get(c, c.getColumnIndex(Telephony.Mms.Part.CONTENT_LOCATION)));
                part.setContentTypeStart(get(c, c.getColumnIndex(Telephony.Mms.Part.CT_START)));
                part.setContentTypeType(get(c, c.getColumnIndex(Telephony.Mms.Part.CT_TYPE)));
                part.setText(get(c, c.getColumnIndex(Telephony.Mms.Part.TEXT)));
                if (part.isMediaPart()) {
                    part.setData(readPartData(part.getIndex()));
                }
                parts.add(part);
            }
        } finally {
            BackupUtils.closeCursor(c);
        }
        return parts.toArray(new MmsMessage[parts.size()]);
    }

    private byte[] readPartData(String partId) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(Uri.parse("content://mms/part/" + partId));
            return IOUtils.toByteArray(in);
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private long threadId(String recipients) {
        Long id = threadIds.get(recipients);
        if (id == null) {
            id = Telephony.Threads.getOrCreateThreadId(context,
                    new HashSet<String>(Arrays.asList(StringUtils.split(recipients, ";"))));
            threadIds.put(recipients, id);
        }
        return id;
    }

    /**
     * An MMS is the same when date and box match. A new one is inserted in the thread of its
     * recipients with its addresses and parts; an existing one is replaced when overwriting or
     * replacing.
     */
    @Override
    public boolean saveMms(MmsRecord mms, boolean replace) {
        Long existing = findId(MMS_URI, Telephony.Mms.DATE + " = ? AND " + Telephony.Mms.MESSAGE_BOX + " = ?",
                new String[]{StringUtils.defaultString(mms.getDate()), StringUtils.defaultString(mms.getMsgBox())});
        if (existing != null) {
            if (!(overwrite || replace)) {
                return false;
            }
            resolver.delete(ContentUris.withAppendedId(MMS_URI, existing), null, null);
        }
        ContentValues values = new ContentValues();
        put(values, Telephony.Mms.SUBJECT, mms.getSubject());
        put(values, Telephony.Mms.DATE, mms.getDate());
        put(values, Telephony.Mms.DATE_SENT, mms.getDateSent());
        put(values, Telephony.Mms.MESSAGE_BOX, mms.getMsgBox());
        put(values, Telephony.Mms.READ, mms.getRead());
        put(values, Telephony.Mms.MESSAGE_ID, mms.getMId());
        put(values, Telephony.Mms.MESSAGE_CLASS, mms.getMessageClass());
        put(values, Telephony.Mms.EXPIRY, mms.getExpiry());
        put(values, Telephony.Mms.CONTENT_TYPE, mms.getContentType());
        put(values, Telephony.Mms.CONTENT_LOCATION, mms.getContentLocation());
        put(values, Telephony.Mms.PRIORITY, mms.getPriority());
        put(values, Telephony.Mms.DELIVERY_TIME, mms.getDeliveryTime());
        put(values, Telephony.Mms.MESSAGE_TYPE, mms.getMType());
        put(values, Telephony.Mms.REPORT_ALLOWED, mms.getReportAllowed());
        put(values, Telephony.Mms.MESSAGE_SIZE, mms.getMSize());
        put(values, Telephony.Mms.MMS_VERSION, mms.getVersion());
        put(values, Telephony.Mms.RETRIEVE_STATUS, mms.getRetrieveStatus());
        put(values, Telephony.Mms.RETRIEVE_TEXT, mms.getRetrieveText());
        put(values, Telephony.Mms.TRANSACTION_ID, mms.getTransactionId());
        put(values, Telephony.Mms.SUBJECT_CHARSET, mms.getCharset());
        put(values, Telephony.Mms.SEEN, mms.getSeen());
        if (StringUtils.isNotEmpty(mms.getAddress())) {
            values.put(Telephony.Mms.THREAD_ID, threadId(mms.getAddress()));
        }
        Uri uri = resolver.insert(MMS_URI, values);
        if (uri == null) {
            return false;
        }
        String id = uri.getLastPathSegment();
        saveAddresses(id, mms.getFromAddress(), FROM);
        saveAddresses(id, mms.getToAddress(), TO);
        saveAddresses(id, mms.getCcAddress(), CC);
        saveAddresses(id, mms.getBccAddress(), BCC);
        if (mms.getParts() != null) {
            for (MmsMessage part : mms.getParts()) {
                if (part != null) {
                    savePart(id, part);
                }
            }
        }
        return true;
    }

    private void saveAddresses(String id, String addresses, int type) {
        if (StringUtils.isEmpty(addresses)) {
            return;
        }
        for (String address : StringUtils.split(addresses, ";")) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Mms.Addr.MSG_ID, id);
            values.put(Telephony.Mms.Addr.ADDRESS, address);
            values.put(Telephony.Mms.Addr.TYPE, type);
            values.put(Telephony.Mms.Addr.CHARSET, 106);
            resolver.insert(Uri.parse("content://mms/" + id + "/addr"), values);
        }
    }

    private void savePart(String id, MmsMessage part) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Part.MSG_ID, id);
        put(values, Telephony.Mms.Part.SEQ, part.getSequence());
        put(values, Telephony.Mms.Part.CONTENT_TYPE, part.getContentType());
        put(values, Telephony.Mms.Part.NAME, part.getName());
        put(values, Telephony.Mms.Part.CHARSET, part.getCharset());
        put(values, Telephony.Mms.Part.CONTENT_DISPOSITION, part.getDisposition());
        put(values, Telephony.Mms.Part.FILENAME, part.getFileName());
        put(values, Telephony.Mms.Part.CONTENT_ID, part.getContentId());
        put(values, Telephony.Mms.Part.CONTENT_LOCATION, part.getContentLocation());
        put(values, Telephony.Mms.Part.CT_START, part.getContentTypeStart());
        put(values, Telephony.Mms.Part.CT_TYPE, part.getContentTypeType());
        put(values, Telephony.Mms.Part.TEXT, part.getText());
        Uri uri = resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
        if (uri == null || part.getData() == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = resolver.openOutputStream(uri);
            out.write(part.getData());
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    BackupUtils.writeLog(e.getMessage());
                }
            }
        }
    }

    /**
     * Ends a restore by dropping the thread ids it found.
     */
    @Override
    public void endRestore() {
        threadIds.clear();
    }
}
