/*
 * Offers cursor-style reads of APN records: open the cursor, move to the first or next row, read a
 * record, then close it. A matching set of calls covers the preferred record. The save methods
 * return a boolean for success, and getError exposes an error string.
 */
package unnamed;

/**
 * Access to the APN records and the preferred APN.
 */
public interface ApnsDataAccess {
    public abstract int getRecordCount();

    public abstract void openCursor();

    public abstract boolean moveToFirst();

    public abstract ExtendedRecord readRecord();

    public abstract boolean moveToNext();

    public abstract void closeCursor();

    public abstract String getError();

    public abstract boolean saveRecord(ExtendedRecord record);

    public abstract int getPreferredRecordCount();

    public abstract void openPreferredCursor();

    public abstract ExtendedRecord readPreferredRecord();

    public abstract boolean moveToNextPreferred();

    public abstract void closePreferredCursor();

    public abstract boolean savePreferredRecord(ExtendedRecord record);
}
