package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Settings;

import org.apache.commons.lang.StringUtils;

/**
 * Same flow as the secure store but against Settings.System.CONTENT_URI for both reads and writes.
 */
public class SystemSettingsStore implements SystemSettingsGateway {
    private ContentResolver resolver;
    private Cursor cursor;

    private int idColumn = -1;
    private int nameColumn = -1;
    private int valueColumn = -1;
    private boolean overwrite = false;
    private String status;

    
    /**
     * Creates a SystemSettingsStore gateway
     *
     * @param resolver Resolver for the current context you are calling from.
     */
    public SystemSettingsStore(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Creates a SystemSettingsStore gateway
     *
     * @param resolver  Resolver for the current context you are calling from.
     * @param overwrite Set true if you want to overwrite values that already exist.
     */
    public SystemSettingsStore(ContentResolver resolver, boolean overwrite) {
        this(resolver);
        this.overwrite = overwrite;
    }

    /**
     * @see SystemSettingsGateway#count()
     */
    @Override
    public int count() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(Settings.System.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            } else {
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
     * @see SystemSettingsGateway#loadColumns()
     */
    @Override
    public void loadColumns() {
        // Must run before save, otherwise buildValues sees -1 indexes and sends no values.
        Cursor cursor = null;
        try {
            cursor = resolver.query(Settings.System.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                this.idColumn = cursor.getColumnIndex(Settings.System._ID);
                this.nameColumn = cursor.getColumnIndex(Settings.System.NAME);
                this.valueColumn = cursor.getColumnIndex(Settings.System.VALUE);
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
     * @see SystemSettingsGateway#open()
     */
    @Override
    public boolean open() {
        // A null query result throws here; an earlier cursor is replaced without being closed.
        this.cursor = resolver.query(Settings.System.CONTENT_URI, null, null, null, null);
        return cursor.moveToFirst();
    }

    /**
     * @see SystemSettingsGateway#read()
     */
    @Override
    public KeyValueEntry read() {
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
     * @see SystemSettingsGateway#next()
     */
    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    /**
     * @see SystemSettingsGateway#close()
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
        Long id = null;
        Cursor cursor = null;
        String[] projection = new String[]{Settings.System._ID, Settings.System.NAME};
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(Settings.System.NAME).append(" = ? ");
        String[] selectionArgs = new String[]{entry.getName()};
        try {
            cursor = resolver.query(Settings.System.CONTENT_URI, projection, whereClause.toString(), selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getLong(cursor.getColumnIndex(Settings.System._ID));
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
    private boolean insertEntry(KeyValueEntry entry) {
        ContentValues values;
        // A nameless entry is skipped and reported as not inserted.
        if (StringUtils.isNotEmpty(entry.getName())) {
            values = buildValues(entry);
            try {
                resolver.insert(Settings.System.CONTENT_URI, values);
                return true;
            } catch (SecurityException ex) {
                // logged below
            } catch (IllegalArgumentException ex) {
                // logged below
            } catch (NullPointerException ex) {
                // logged below
            }

            // Reached only when the insert threw one of the caught exceptions; the entry is logged
            // and false returned.
            BackupUtils.writeLog("Global Settings? : " + entry.toString());
        }
        return false;
    }

    /**
     * Updates the value under this id
     *
     * @param id    Row id
     * @param entry KeyValue pair
     */
    private void updateEntry(Long id, KeyValueEntry entry) {
        try {
            // Any failure is logged and swallowed, so save still returns true after an update
            // attempt.
            if (StringUtils.isNotEmpty(entry.getName())) {
                ContentValues values = buildValues(entry);
                StringBuilder whereClause = new StringBuilder();
                whereClause.append(Settings.System._ID).append(" = ?");
                String[] selectionArgs = {id.toString()};
                resolver.update(Settings.System.CONTENT_URI, values, whereClause.toString(), selectionArgs);
            }
        } catch (Exception ex) {
            BackupUtils.logException(ex);
        }
    }

    /**
     * Creates content values object out of an entry
     *
     * @param entry New entry
     * @return Content values of batched key values to insert
     */
    private ContentValues buildValues(KeyValueEntry entry) {
        ContentValues values = new ContentValues();

        if (nameColumn > -1 && StringUtils.isNotEmpty(entry.getName())) {
            values.put(Settings.System.NAME, entry.getName());
            // The value is only added together with a non-empty name, so values are never sent
            // without a name.
            if (valueColumn > -1 && StringUtils.isNotEmpty(entry.getValue())) {
                values.put(Settings.System.VALUE, entry.getValue());
            }
        }

        return values;
    }

    /**
     * @see SystemSettingsGateway#save(KeyValueEntry)
     */
    @Override
    public boolean save(KeyValueEntry entry) {
        if (entry.isEmpty()) {
            return false;
        }

        Long id = null;
        if (entry != null) {
            id = findRowId(entry);
        }
        if (id == null) {
            // The insert result decides the return value, so a rejected insert reports false.
            return insertEntry(entry);
        } else {
            if (overwrite) {
                updateEntry(id, entry);
                return true;
            }
        }
        return false;
    }

    /**
     * @see SystemSettingsGateway#getStatus()
     */
    @Override
    public String getStatus() {
        return this.status;
    }
}
