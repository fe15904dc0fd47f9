package unnamed;

/**
 * Access to the APN records and the preferred APN. Despite the restore names, beginRestore and
 * beginPreferredRestore also open the cursor that a backup reads from.
 */
public interface ApnsDataAccess {
    public abstract int getRecordCount();

    public abstract void beginRestore();

    public abstract boolean hasRestoreData();

    public abstract ExtendedRecord readRecord();

    public abstract boolean advance();

    public abstract void endRestore();

    public abstract String getError();

    public abstract boolean saveRecord(ExtendedRecord record);

    public abstract int getPreferredRecordCount();

    public abstract void beginPreferredRestore();

    public abstract ExtendedRecord readPreferredRecord();

    public abstract boolean advancePreferred();

    public abstract void endPreferredRestore();

    public abstract boolean restoreRecord(ExtendedRecord record);
}
