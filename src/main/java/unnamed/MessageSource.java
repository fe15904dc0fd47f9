package unnamed;

import java.util.List;

/**
 * Source of calendars (as Contact records) and of their events (as BackupRecord records), where
 * an address is a calendar id. Some names don't say what the member does: close() opens the
 * calendars cursor, hasNext() advances it, isAddressBlocked() opens the events of one calendar,
 * moveToFirst() advances the events cursor and moveToNext() closes the open cursor.
 */
public interface MessageSource {
    public int getCountByAddress(String address);

    public boolean isAddressBlocked(String address);

    public List<String> listAddresses();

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

    public void reset();

    public void clear();

    public boolean isEmpty();
}
