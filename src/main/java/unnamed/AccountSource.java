package unnamed;

/**
 * Source of SMS (SmsMessage) and MMS (MmsRecord). loadSmsColumns() and loadMmsColumns() prepare
 * the SMS and MMS reads; endRestore() ends a restore.
 */
public interface AccountSource {

    public int getSmsCount();

    public boolean saveMms(MmsRecord mms, boolean replace);

    public boolean saveSms(SmsMessage sms, boolean replace);

    public boolean moveToFirstSms();

    public SmsMessage getCurrentSms();

    public boolean moveToNextSms();

    public MmsRecord getCurrentMms();

    public boolean closeSms();

    public int getMmsCount();

    public boolean moveToFirstMms();

    public boolean moveToNextMms();

    public boolean closeMms();

    public void loadMmsColumns();

    public String getErrorMessage();

    public void endRestore();

	public void loadSmsColumns();

}
