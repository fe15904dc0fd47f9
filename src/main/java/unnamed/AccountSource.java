package unnamed;

/**
 * Source of SMS (SmsMessage "groups") and MMS (MmsRecord "accounts"). Some names don't say what
 * the member does: closeCursor() and clear() prepare the SMS and MMS reads, hasNext() opens the
 * MMS cursor, isEmpty() advances it and isReady() closes it. The flag of each save is the
 * caller's replace flag.
 */
public interface AccountSource {

    public int getCount();

    public boolean saveAccount(MmsRecord account, boolean numbersOnly);

    public boolean saveGroup(SmsMessage group, boolean numbersOnly);

    public boolean moveToFirst();

    public SmsMessage getCurrentGroup();

    public boolean moveToNext();

    public MmsRecord getCurrentAccount();

    public boolean close();

    public int getRowCount();

    public boolean hasNext();

    public boolean isEmpty();

    public boolean isReady();

    public void clear();

    public String getErrorMessage();

    public void release();

	public void closeCursor();

}
