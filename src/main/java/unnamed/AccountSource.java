package unnamed;

/**
 * Source that pairs MmsMessage2 accounts and SmsMessage groups. numbersOnly is passed through on
 * each save.
 */
public interface AccountSource {
    public int getCount();

    public boolean saveAccount(MmsMessage2 account, boolean numbersOnly);

    public boolean saveGroup(SmsMessage group, boolean numbersOnly);

    public boolean moveToFirst();

    public SmsMessage getCurrentGroup();

    public boolean moveToNext();

    public MmsMessage2 getCurrentAccount();

    public boolean close();

    public int getRowCount();

    public boolean hasNext();

    public boolean isEmpty();

    public boolean isReady();

    public void reset();

    public void clear();

    public void refresh();

    public String getErrorMessage();

    public void release();

	public void closeCursor();

	public void cancel();

}
