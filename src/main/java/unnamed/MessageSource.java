package unnamed;

import java.util.List;

/**
 * Source of messages grouped by address, with both cursor-style and paged access through
 * startIndex and maxRecords.
 */
public interface MessageSource {
    public int getCountByAddress(String address);

    public int insertAll(List<BackupRecord> messages);

    public boolean isAddressBlocked(String address);

    public List<String> listAddresses();

    public List<BackupRecord> getMessages(String address, int startIndex, int maxRecords);

    public void saveThread(Contact thread);

    public boolean saveMessage(BackupRecord message);

    public BackupRecord getCurrent();

    public void deleteAddress(String address);

    public boolean moveToFirst();

    public boolean moveToNext();

    public int getCount();

    public boolean close();

    public Contact getThread();

    public boolean hasNext();

    public boolean hasPrevious();

    public void reset();

    public void clear();

    public String getDefaultAddress();

    public boolean isEmpty();
}
