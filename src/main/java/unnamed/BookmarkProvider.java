/*
 * Bookmark side of the backup, built on a ContentResolver and Context. moveToFirst, moveToNext and
 * close work on the cursor field, and getCurrent wraps each row in a new BrowserHistoryItem made
 * from the context. save turns away blank items and asks findExisting for an id: with no id it
 * takes the insert path, and with an id it takes the update path only when updateExisting is set.
 * saveThumbnail copies a row's thumbnail or touch-icon blob into the backup directory.
 * errorMessage keeps the failure reason for getErrorMessage.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class BookmarkProvider implements BookmarkSource {
    private ContentResolver resolver;
    private Context context;
    private Cursor cursor;
    /**
     * False by default, and only the three-argument constructor sets it. save reads it to choose
     * between overwriting a bookmark that is already present and skipping it.
     */
    private boolean updateExisting = false;
    /**
     * Stays null until getCount records "provider_not_work".
     */
    private String errorMessage;

    private static final String THUMBNAIL_COLUMN = "thumbnail";
    private static final String TOUCH_ICON_COLUMN = "touch_icon";
    private static final String USER_ENTERED_COLUMN = "user_entered";
    private static final String DESCRIPTION_COLUMN = "description";

    /**
     * Every file that saveThumbnail writes has a name that starts with this prefix.
     */
    private static final String BOOKMARK_PREFIX = "bookmark_";

    /**
     * A value of -1 means the column was not found; saveThumbnail gives up while its chosen index
     * is below zero.
     */
    private int idIndex = -1;
    private int thumbnailIndex = -1;
    private int touchIconIndex = -1;
    private int titleIndex = -1;
    private int parentIndex = -1;
    private int positionIndex = -1;

    public BookmarkProvider(ContentResolver resolver, Context context) {
        this.resolver = resolver;
        this.context = context;
    }

    public BookmarkProvider(ContentResolver resolver, Context context, boolean updateExisting) {
        this(resolver, context);
        this.updateExisting = updateExisting;
    }

    @Override
    public int getCount() {
        // the bookmark provider is never queried, so it is always reported as not working
        Cursor bookmarks = null;
        int count = 0;
        try {
            if (bookmarks != null) {
                count = bookmarks.getCount();
            } else {
                errorMessage = "provider_not_work";
            }
        } catch (Exception e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
        } finally {
            if (bookmarks != null && !bookmarks.isClosed()) {
                bookmarks.close();
            }
        }
        // Returns 0 whenever nothing was counted, so a caller sees an empty source and can read
        // the reason from getErrorMessage.
        return count;
    }

    @Override
    public void closeCursor() {
        // The local is always null, so this never closes anything. Use close to release the
        // cursor field.
        Cursor bookmarks = null;
        if (bookmarks != null && !bookmarks.isClosed()) {
            bookmarks.close();
        }
    }

    @Override
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    @Override
    public BrowserHistoryItem getCurrent() {
        BrowserHistoryItem bookmark = new BrowserHistoryItem(context);
        return bookmark;
    }

    /**
     * Picks the blob index by comparing the column name to the two constants, so any other name
     * leaves the index at -1 and returns null. For example, column "thumbnail" and id "42" write
     * the file "bookmark_thumbnail_42", and that name is returned for the caller to store.
     */
    private String saveThumbnail(String id, String column) {
        int index = -1;
        if (THUMBNAIL_COLUMN.equals(column)) {
            index = thumbnailIndex;
        }
        if (TOUCH_ICON_COLUMN.equals(column)) {
            index = touchIconIndex;
        }
        if (index < 0) {
            return null;
        }

        byte[] data = cursor.getBlob(index);
        // A null or zero-length blob writes no file and returns null, the same result as a column
        // that is absent.
        if (data == null || data.length == 0) {
            return null;
        }

        StringBuilder filename = new StringBuilder();
        filename.append(BOOKMARK_PREFIX).append(column).append("_").append(id);
        BackupUtils.writeBytesToBackupDir(data, filename.toString(), context);
        return filename.toString();
    }

    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    @Override
    public boolean close() {
        // Skips a null or already closed cursor, so close can be called repeatedly and still
        // returns true.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return true;
    }

    private Long findExisting(BrowserHistoryItem bookmark) {
        return null;
    }

    private void insertBookmark(BrowserHistoryItem bookmark) {
    	
        toContentValues(bookmark);
    }

    private void updateBookmark(Long id, BrowserHistoryItem bookmark) {
    	toContentValues(bookmark);
    	new StringBuilder().append(" = ?");
    }

    private ContentValues toContentValues(BrowserHistoryItem bookmark) {
        ContentValues values = new ContentValues();
        return values;
    }
    
    
    @Override
    public boolean save(BrowserHistoryItem bookmark) {
        // Blank items are refused with false before any lookup runs.
        if (bookmark.isBlank()) {
            return false;
        }
        Long id = null;

        if (bookmark != null) {
            id = findExisting(bookmark);
        }
        // No matching id means the bookmark is new, so it is inserted and counted as saved.
        if (id == null) {
            insertBookmark(bookmark);
            return true;
        }
        // An existing bookmark is rewritten only when updateExisting is set; otherwise false
        // reports that it was skipped.
        if (updateExisting) {
            updateBookmark(id, bookmark);
            return true;
        }
        return false;
    }

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
}
