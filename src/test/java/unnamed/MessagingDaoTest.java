package unnamed;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.obratix.full.gui.BYMApplication;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** SMS and MMS backed up through their workers into sms.bkp and mms.bkp and restored from them. */
@RunWith(RobolectricTestRunner.class)
public class MessagingDaoTest extends ProviderCase {
    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri MMS = Uri.parse("content://mms");

    @Test
    public void smsBackupAndRestore() throws Exception {
        insert(SMS, "address", "+4811", "date", 1000, "body", "Hello", "type", 1);
        insert(SMS, "address", "+4822", "date", 2000, "body", "See you", "type", 2);
        String file = BackupUtils.getSmsFilePath(app, true);
        run(new SmsRunTask(new MessagingDao(resolver, app), handler, BackupUtils.openFileOutputStream(file), true, app));

        resolver.delete(SMS, null, null);
        BYMApplication.getMyContext().setSmsBackupVersion(1);
        run(new SmsRunTask(new MessagingDao(resolver, app, false), handler, open(file), false, app));

        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList("+4811 1000 Hello 1", "+4822 2000 See you 2"), rows(SMS, null, "address", "date", "body", "type"));

        // Restored again, the same address and date replace the messages rather than add them.
        run(new SmsRunTask(new MessagingDao(resolver, app, false), handler, open(file), false, app));
        assertEquals(2, rows(SMS, null, "_id").size());
    }

    @Test
    public void mmsBackupAndRestoreWithAddressesAndParts() throws Exception {
        for (int i = 1; i <= 2; i++) {
            long id = insert(MMS, "date", 100 * i, "msg_box", i, "sub", "Subject " + i, "m_type", 132);
            // A received message's thread is its sender (137), a sent one's its receivers (151).
            insert(Uri.parse("content://mms/" + id + "/addr"), "address", "+48" + i, "type", i == 1 ? 137 : 151);
            insert(Uri.parse("content://mms/" + id + "/part"), "seq", 0, "ct", "text/plain", "text", "Body " + i);
        }
        String file = BackupUtils.getMmsFilePath(app, true);
        run(new MmsRunTask(new MessagingDao(resolver, app), handler, BackupUtils.openFileOutputStream(file), true, null, app));

        resolver.delete(MMS, null, null);
        resolver.delete(Uri.parse("content://mms/part"), null, null);
        resolver.delete(Uri.parse("content://mms/addr"), null, null);
        BYMApplication.getMyContext().setMmsBackupVersion(1);
        run(new MmsRunTask(new MessagingDao(resolver, app, false), handler, open(file), false, app));

        assertEquals(2, progress.getInt("restored"));
        assertEquals(Arrays.asList("100 1 Subject 1 1", "200 2 Subject 2 2"), rows(MMS, null, "date", "msg_box", "sub", "thread_id"));
        assertEquals(Arrays.asList("+481 137", "+482 151"), rows(Uri.parse("content://mms/addr"), null, "address", "type"));
        assertEquals(Arrays.asList("text/plain Body 1", "text/plain Body 2"), rows(Uri.parse("content://mms/part"), null, "ct", "text"));
    }

    @Test
    public void lastMessageWhoseEndMarkerIsSplitBetweenTwoReadsIsRestored() throws Exception {
        insert(SMS, "address", "+4811", "date", 1000, "body", StringUtils.repeat("x", 351), "type", 1);
        String file = BackupUtils.getSmsFilePath(app, true);
        run(new SmsRunTask(new MessagingDao(resolver, app), handler, BackupUtils.openFileOutputStream(file), true, app));
        // Restore reads 200 bytes at a time; the message's end marker takes bytes 397 to 401.
        assertEquals(402, new File(file).length());

        resolver.delete(SMS, null, null);
        BYMApplication.getMyContext().setSmsBackupVersion(1);
        run(new SmsRunTask(new MessagingDao(resolver, app, false), handler, open(file), false, app));
        assertEquals(1, progress.getInt("restored"));
    }
}
