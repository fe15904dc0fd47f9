package unnamed;

import java.util.List;

/**
 * Contact source offering both cursor-style and paged reads of VCards, plus saving contacts and
 * library entries.
 */
public interface ContactSource {
    public int getCount();

    public int insertAll(List<VCard> vcards);

    public void setFlag(boolean flag);

    public List<VCard> getContacts(int startIndex, int maxRecords);

    public boolean saveContact(VCard vcard, boolean numbersOnly);

    public boolean saveEntry(LibraryEntry entry);

    public boolean moveToFirst();

    public VCard getCurrent();

    public boolean moveToNext();

    public LibraryEntry getCurrentEntry();

    public boolean close();

    public Long getContactId();

    public int getRowCount();

    public boolean hasNext();

    public boolean isEmpty();

    public boolean isReady();

    public void reset();

    public void clear();

    public void refresh();

    public boolean isCancelled();

    public void release();

	public String getErrorMessage();

    public void beginRestore();

    public boolean hasHtcContacts();
}
