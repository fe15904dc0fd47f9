package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.UserDictionary;

import org.apache.commons.lang.StringUtils;

/**
 * Save or retrieve dictionary words from this store.
 */
public class DictionaryStore implements DictionaryGateway {
    private ContentResolver resolver;
    private Cursor cursor;

    private int idColumn = -1;
    private int wordColumn = -1;
    private int frequencyColumn = -1;
    private int localeColumn = -1;
    private int appIdColumn = -1;
    private boolean overwrite = false;
    private String status;


    /**
     * Creates a DictionaryStore gateway which won't overwrite existing values.
     *
     * @param resolver Resolver for the current context you are calling from.
     */
    public DictionaryStore(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Creates a DictionaryStore gateway.
     *
     * @param resolver  Resolver for the current context you are calling from.
     * @param overwrite Set true if you want to overwrite values that already exist.
     */
    public DictionaryStore(ContentResolver resolver, boolean overwrite) {
        this(resolver);
        this.overwrite = overwrite;
    }

    /**
     * @see DictionaryGateway#count()
     */
    @Override
    public int count() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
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
     * @see DictionaryGateway#loadColumns()
     */
    @Override
    public void loadColumns() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                this.idColumn = cursor.getColumnIndex(UserDictionary.Words._ID);
                this.wordColumn = cursor.getColumnIndex(UserDictionary.Words.WORD);
                this.frequencyColumn = cursor.getColumnIndex(UserDictionary.Words.FREQUENCY);
                this.localeColumn = cursor.getColumnIndex(UserDictionary.Words.LOCALE);
                this.appIdColumn = cursor.getColumnIndex(UserDictionary.Words.APP_ID);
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
     * @see DictionaryGateway#open()
     */
    @Override
    public boolean open() {
        // Throws if the provider returns null; close any earlier cursor first.
        this.cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, null);
        return cursor.moveToFirst();
    }

    /**
     * @see DictionaryGateway#read()
     */
    @Override
    public WordFrequencyEntry read() {
        WordFrequencyEntry entry = new WordFrequencyEntry();
        if (idColumn > -1) {
            // Provider columns map onto entry fields: id to index, locale to category, app id to
            // notes.
            entry.setIndex(cursor.getString(idColumn));
        }

        if (wordColumn > -1) {
            entry.setWord(cursor.getString(wordColumn));
        }

        if (frequencyColumn > -1) {
            entry.setFrequency(cursor.getString(frequencyColumn));
        }

        if (localeColumn > -1) {
            entry.setCategory(cursor.getString(localeColumn));
        }

        if (appIdColumn > -1) {
            entry.setNotes(cursor.getString(appIdColumn));
        }

        return entry;
    }

    /**
     * @see DictionaryGateway#next()
     */
    @Override
    public boolean next() {
        return cursor.moveToNext();
    }

    /**
     * @see DictionaryGateway#close()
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
    private Long findRowId(WordFrequencyEntry entry) {
        Long id = null;
        Cursor cursor = null;
        String[] projection = new String[]{UserDictionary.Words._ID, UserDictionary.Words.WORD};
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(UserDictionary.Words.WORD).append(" = ? ");
        // The same word under different locales counts as one match, and the first row found is
        // updated.
        String[] selectionArgs = new String[]{entry.getWord()};
        try {
            cursor = resolver.query(UserDictionary.Words.CONTENT_URI, projection, whereClause.toString(), selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getLong(cursor.getColumnIndex(UserDictionary.Words._ID));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Inserts a new word frequency pair.
     *
     * @param entry To insert
     */
    private void insertWord(WordFrequencyEntry entry) {
        ContentValues values = buildValues(entry);
        resolver.insert(UserDictionary.Words.CONTENT_URI, values);
    }

    /**
     * Updates the value under this id
     *
     * @param id    Row id
     * @param entry Word entry
     */
    private void updateWord(Long id, WordFrequencyEntry entry) {
        ContentValues values = buildValues(entry);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(UserDictionary.Words._ID).append(" = ?");
        String[] selectionArgs = {id.toString()};
        resolver.update(UserDictionary.Words.CONTENT_URI, values, whereClause.toString(), selectionArgs);
    }

    /**
     * Creates content values object out of an entry
     *
     * @param entry New entry
     * @return Content values of batched key values to insert
     */
    private ContentValues buildValues(WordFrequencyEntry entry) {
        ContentValues values = new ContentValues();

        // Fields that are empty or whose column was not found are omitted, so an update leaves
        // them unchanged.
        if (wordColumn > -1 && StringUtils.isNotEmpty(entry.getWord())) {
            values.put(UserDictionary.Words.WORD, entry.getWord());
        }

        if (frequencyColumn > -1 && StringUtils.isNotEmpty(entry.getFrequency())) {
            values.put(UserDictionary.Words.FREQUENCY, entry.getFrequency());
        }

        if (localeColumn > -1 && StringUtils.isNotEmpty(entry.getCategory())) {
            values.put(UserDictionary.Words.LOCALE, entry.getCategory());
        }

        if (appIdColumn > -1 && StringUtils.isNotEmpty(entry.getNotes())) {
            values.put(UserDictionary.Words.APP_ID, entry.getNotes());
        }

        return values;
    }

    /**
     * @see DictionaryGateway#save(WordFrequencyEntry)
     */
    @Override
    public boolean save(WordFrequencyEntry entry) {
        // isEmpty runs before the null check, so a null entry throws.
        if (entry.isEmpty()) {
            return false;
        }

        Long id = null;
        if (entry != null) {
            id = findRowId(entry);
        }
        // Insert is reported as success without checking the URI the provider returns.
        if (id == null) {
            insertWord(entry);
            return true;
        } else if (overwrite) {
            updateWord(id, entry);
            return true;
        }
        return false;
    }

    /**
     * @see DictionaryGateway#getStatus()
     */
    @Override
    public String getStatus() {
        return this.status;
    }
}
