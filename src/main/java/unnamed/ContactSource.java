package unnamed;

/**
 * Source of contacts (VCard) and contact groups (LibraryEntry). Some names don't say what the
 * member does: reset() prepares the contacts, clear() the groups, hasNext() opens the groups
 * cursor, isEmpty() advances it and isReady() closes it; beginRestore() and refresh() begin and
 * end a contacts restore. The flag of saveContact is the caller's replace flag.
 */
public interface ContactSource {
    public int getCount();

    public void setFlag(boolean flag);

    public boolean saveContact(VCard vcard, boolean numbersOnly);

    public boolean saveEntry(LibraryEntry entry);

    public boolean moveToFirst();

    public VCard getCurrent();

    public boolean moveToNext();

    public LibraryEntry getCurrentEntry();

    public boolean close();

    public int getRowCount();

    public boolean hasNext();

    public boolean isEmpty();

    public boolean isReady();

    public void reset();

    public void clear();

    public void refresh();

    public void beginRestore();

    public boolean hasHtcContacts();
}
