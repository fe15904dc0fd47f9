/*
 * Contract for iterating, counting and restoring call-log entries and voicemails as CallLogEntry
 * values. CallLogProvider expects the matching load method to run before reads and saves.
 */
package unnamed;

public interface CallLogSource {
    public void loadColumnIndexes();

    public int getCount();

    public boolean save(CallLogEntry message);

    public boolean moveToFirst();

    public CallLogEntry getCurrent();

    public boolean moveToNext();

    public boolean close();

    public int getVoicemailCount();

    public boolean moveToFirstVoicemail();

    public CallLogEntry getCurrentVoicemail();

    public boolean moveToNextVoicemail();

    public boolean closeVoicemail();

    public void loadVoicemailColumnIndexes();

    public String getErrorMessage();
}
