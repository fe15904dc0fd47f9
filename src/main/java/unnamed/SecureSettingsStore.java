package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Reads rows of the platform secure settings table and writes entries back, using a separate
 * content URI for insert and update. Call loadColumnIndexes before save so buildValues sees column
 * indexes.
 */
public class SecureSettingsStore implements RecordSource {
    public static Uri secureUri = Uri.parse("content://com.example.full.provider/secure");
    private ContentResolver resolver;
    private Cursor cursor;

    private int idColumn = -1;
    private int nameColumn = -1;
    private int valueColumn = -1;
    private boolean overwrite = false;
    private String status;

    /**
     * Keys that save refuses on ICE_CREAM_SANDWICH and later; on earlier releases they are written
     * like any other key.
     */
    private static String[] excludedKeys = new String[]{"tts_default_country",
            "tts_default_lang",
            "tts_default_variant",
            "tts_use_defaults",
            "wifi_watchdog_acceptable_packet_loss_percentage",
            "wifi_watchdog_ap_count",
            "wifi_watchdog_background_check_delay_ms",
            "wifi_watchdog_background_check_enabled",
            "wifi_watchdog_background_check_timeout_ms",
            "wifi_watchdog_initial_ignored_ping_count",
            "wifi_watchdog_max_ap_checks",
            "wifi_watchdog_ping_count",
            "wifi_watchdog_ping_delay_ms",
            "wifi_watchdog_ping_timeout_ms",
            "wifi_watchdog_watch_list",
            "background_data"};
    private List<String> excludedKeyList;


    /**
     * Keys that save refuses on every release.
     */
    private static String[] parentalKeys = new String[]{"parental_control_enabled",
            "parental_control_last_update",
            "parental_control_redirect_url"};
    private List<String> parentalKeyList;

    /**
     * Creates a SecureSettingsStore gateway
     *
     * @param resolver Resolver for the current context you are calling from.
     */
    public SecureSettingsStore(ContentResolver resolver) {
        this.resolver = resolver;
        // Copies the arrays into lists so contains can be used; the static arrays stay as
        // declared.
        this.excludedKeyList = new ArrayList<String>(Arrays.asList(excludedKeys));
        this.parentalKeyList = new ArrayList<String>(Arrays.asList(parentalKeys));
    }

    /**
     * Creates a SecureSettingsStore gateway
     *
     * @param resolver  Resolver for the current context you are calling from.
     * @param overwrite Set true if you want to overwrite values that already exist.
     */
    public SecureSettingsStore(ContentResolver resolver, boolean overwrite) {
        this(resolver);
        this.overwrite = overwrite;
    }

    /**
     * @see RecordSource#getCount()
     */
    @Override
    public int getCount() {
        // Each call runs a fresh query, so the count can differ from what a later moveToFirst
        // iterates.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Settings.Secure.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            } else {
                // A null cursor means the provider gave no result; this status is what
                // getErrorMessage reports.
                this.status = "provider_not_work";
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * @see RecordSource#loadColumnIndexes()
     */
    @Override
    public void loadColumnIndexes() {
        // This only loads the three column indexes from a throwaway query. If the
        // table is empty they stay -1, so getCurrent returns empty entries and buildValues puts
        // nothing.
        Cursor cursor = null;
        try {
            cursor = resolver.query(Settings.Secure.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                this.idColumn = cursor.getColumnIndex(Settings.Secure._ID);
                this.nameColumn = cursor.getColumnIndex(Settings.Secure.NAME);
                this.valueColumn = cursor.getColumnIndex(Settings.Secure.VALUE);
            } else if (cursor == null) {
                this.status = "provider_not_work";
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * @see RecordSource#moveToFirst()
     */
    @Override
    public boolean moveToFirst() {
        // Replaces the shared cursor without closing any earlier one; call close between passes. A
        // null query result throws here.
        cursor = resolver.query(Settings.Secure.CONTENT_URI, null, null, null, null);
        return cursor.moveToFirst();
    }

    /**
     * @see RecordSource#getCurrent()
     */
    @Override
    public KeyValueEntry getCurrent() {
        // The row id is stored as the entry type; each field is read only when its column index
        // was loaded.
        KeyValueEntry entry = new KeyValueEntry();
        if (idColumn > -1) {
            entry.setRowId(cursor.getString(idColumn));
        }

        if (nameColumn > -1) {
            entry.setName(cursor.getString(nameColumn));
        }

        if (valueColumn > -1) {
            entry.setValue(cursor.getString(valueColumn));
        }

        return entry;
    }

    /**
     * @see RecordSource#moveToNext()
     */
    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    /**
     * @see RecordSource#close()
     */
    @Override
    public boolean close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return true;
    }

    /**
     * Finds the row id of the key to see whether it already exists or not
     *
     * @param entry Entry containing the key value
     * @return Long id of the entry we are looking for
     */
    private Long findRowId(KeyValueEntry entry) {
        // Only the first matching row is used if a name occurs more than once.
        Long id = null;
        Cursor cursor = null;
        String[] projection = new String[]{Settings.Secure._ID, Settings.Secure.NAME};
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(Settings.Secure.NAME).append(" = ? ");
        String[] selectionArgs = new String[]{entry.getName()};
        try {
            cursor = resolver.query(Settings.Secure.CONTENT_URI, projection, whereClause.toString(), selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getLong(cursor.getColumnIndex(Settings.Secure._ID));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Inserts a new key value pair.
     *
     * @param entry To insert
     */
    private void insertEntry(KeyValueEntry entry) {
        ContentValues values = buildValues(entry);
        // Writes go to secureUri, not Settings.Secure.CONTENT_URI, while lookups in findRowId use
        // the platform URI.
        resolver.insert(secureUri, values);
    }

    /**
     * Updates the value under this id
     *
     * @param id    Row id
     * @param entry KeyValue pair
     */
    private void updateEntry(Long id, KeyValueEntry entry) {
        ContentValues values = buildValues(entry);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(Settings.Secure._ID).append(" = ?");
        // Matches by row id, so only the row found by findRowId is changed.
        String[] selectionArgs = {id.toString()};
        resolver.update(secureUri, values, whereClause.toString(), selectionArgs);
    }

    /**
     * Creates content values object out of an entry
     *
     * @param entry New entry
     * @return Content values of batched key values to insert
     */
    private ContentValues buildValues(KeyValueEntry entry) {
        ContentValues values = new ContentValues();

        // Empty or null name and value are left out, so an entry with an empty value updates only
        // the name.
        if (nameColumn > -1 && StringUtils.isNotEmpty(entry.getName())) {
            values.put(Settings.Secure.NAME, entry.getName());
        }

        if (valueColumn > -1 && StringUtils.isNotEmpty(entry.getValue())) {
            values.put(Settings.Secure.VALUE, entry.getValue());
        }

        return values;
    }

    /**
     * Saves a secure setting into the collection, updating an existing one only when overwriting.
     */
    @Override
    public boolean save(KeyValueEntry entry) {
        // Returns true for an insert or an overwriting update, false when the entry is filtered or
        // the key exists and overwrite is off.
        boolean write = true;
        // isEmpty is called before the null check below, so a null entry throws rather than
        // returning false.
        if (entry.isEmpty() ||
                this.parentalKeyList.contains(entry.getName()) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                        this.excludedKeyList.contains(entry.getName()))) {
            return false;
        }

        Long id = null;
        if (entry != null) {
            id = findRowId(entry);
        }
        if (id == null) {
            insertEntry(entry);
        } else {
            if (overwrite) {
                updateEntry(id, entry);
            } else {
                write = false;
            }
        }
        return write;
    }

    /**
     * @see RecordSource#getErrorMessage()
     */
    @Override
    public String getErrorMessage() {
        return this.status;
    }
}
