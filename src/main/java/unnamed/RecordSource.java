/*
 * Contract for counting, iterating and restoring KeyValueEntry records, with column loading and a
 * failure message.
 */
package unnamed;

public interface RecordSource {
    public int getCount();

    public boolean save(KeyValueEntry entry);

    public boolean moveToFirst();

    public KeyValueEntry getCurrent();

    public boolean moveToNext();

    public boolean close();

    public void loadColumnIndexes();

    public String getErrorMessage();
}
