package unnamed;

/**
 * Source of contacts (VCard) and contact groups (LibraryEntry). beginRestore() and endRestore()
 * begin and end a contacts restore.
 */
public interface ContactSource {
    public int getCount();

    public void setUngroupedVisible(boolean visible);

    public boolean saveContact(VCard vcard, boolean replace);

    public boolean saveGroup(LibraryEntry group);

    public boolean moveToFirst();

    public VCard getCurrent();

    public boolean moveToNext();

    public LibraryEntry getCurrentGroup();

    public boolean close();

    public int getGroupCount();

    public boolean moveToFirstGroup();

    public boolean moveToNextGroup();

    public boolean closeGroups();

    public void loadGroupTitles();

    public void prepareGroups();

    public void endRestore();

    public void beginRestore();

    public boolean hasHtcContacts();
}
