/*
 * Contract for reading and restoring browser bookmarks as BrowserHistoryItem values through
 * cursor-style iteration, with getErrorMessage giving the reason for a failure.
 */
package unnamed;

public interface BookmarkSource {
    public int getCount();

    public boolean save(BrowserHistoryItem bookmark);

    public boolean moveToFirst();

    public BrowserHistoryItem getCurrent();

    public boolean moveToNext();

    public boolean close();

    public void closeCursor();

    public String getErrorMessage();
}
