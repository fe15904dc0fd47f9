package unnamed;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Call log entries backed up through CallsRun into calllog.bkp and restored from it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogProviderTest extends ProviderCase {

    @Test
    public void callLogBackupAndRestore() throws Exception {
        insert(CallLog.Calls.CONTENT_URI, "number", "+4811", "date", 1000, "duration", 60, "type", 1, "name", "Ann");
        insert(CallLog.Calls.CONTENT_URI, "number", "+4822", "date", 2000, "duration", 5, "type", 2, "name", "Bob");
        // Only incoming, outgoing and missed calls (types 1 to 3) are written back.
        insert(CallLog.Calls.CONTENT_URI, "number", "+4833", "date", 3000, "duration", 9, "type", CallLog.Calls.VOICEMAIL_TYPE);
        String file = BackupUtils.getCallLogFilePath(app, true);
        run(new CallsRun(new CallLogProvider(resolver, app), handler, BackupUtils.openFileOutputStream(file), true, null, app));

        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        run(new CallsRun(new CallLogProvider(resolver, app, false), handler, open(file), false, app));

        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList("+4811 1000 60 1 Ann", "+4822 2000 5 2 Bob"),
                rows(CallLog.Calls.CONTENT_URI, null, "number", "date", "duration", "type", "name"));
    }
}
