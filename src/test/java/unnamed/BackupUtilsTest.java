package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.FaqView;
import com.obratix.full.stubs.Phone;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private File storage;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        storage = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        BYMApplication.getMyContext().setStorageError(false);
    }

    private File write(File dir, String name, String text) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    private void useDirectory(File dir) {
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(context), dir.getAbsolutePath() + File.separator);
    }

    private List<String> names(String archive) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object header : new ZipFile(archive).getFileHeaders()) {
            names.add(((FileHeader) header).getFileName());
        }
        Collections.sort(names);
        return names;
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void archiveHoldsTheListedFilesAndOpensWithoutPassword() throws Exception {
        File dir = tmp.newFolder("plain");
        useDirectory(dir);
        // encrypt_backups without a password makes a plain archive
        BackupUtils.setPreferenceBoolean(BackupUtils.getDefaultPreferences(context), "encrypt_backups", true);
        File contacts = write(tmp.newFolder("work"), "contacts.bkp", "contacts");
        File photo = write(new File(BackupUtils.getAttachmentsDirectory(context)), "photo.jpg", "jpeg");

        String archive = BackupUtils.zipFilesEncrypted(context,
                Arrays.asList(contacts.getPath(), "file://photo.jpg", contacts.getPath(), ""));

        assertTrue(new File(archive).getName().startsWith("backup_"));
        assertEquals(dir.getAbsolutePath(), new File(archive).getParent());
        assertEquals(Arrays.asList("contacts.bkp", "photo.jpg"), names(archive));
        assertFalse(new ZipFile(archive).isEncrypted());
        assertFalse(contacts.exists());
        assertFalse(photo.exists());

        Activity activity = Robolectric.buildActivity(FaqView.class).setup().get();
        BackupUtils.unzipFilesWithSubDirs(archive, activity);
        assertFalse(BYMApplication.getMyContext().isStorageError());
        assertEquals("contacts", read(new File(BackupUtils.getAttachmentsDirectory(context), "contacts.bkp")));
        assertEquals("jpeg", read(photo));
    }

    @Test
    public void encryptedArchiveOpensOnlyWithItsPassword() throws Exception {
        useDirectory(tmp.newFolder("secret"));
        BackupUtils.setPreferenceBoolean(BackupUtils.getDefaultPreferences(context), "encrypt_backups", true);
        BackupUtils.setPreferenceString(BackupUtils.getDefaultPreferences(context), "encrypt_password", "s3cret");
        BackupUtils.setPreferenceString(BackupUtils.getDefaultPreferences(context), "encrypt_strenght", "256");
        File sms = write(tmp.newFolder("work"), "sms.bkp", "messages");

        String archive = BackupUtils.zipFilesEncrypted(context, Arrays.asList(sms.getPath()));

        assertEquals(Arrays.asList("sms.bkp"), names(archive));
        FileHeader header = (FileHeader) new ZipFile(archive).getFileHeaders().get(0);
        assertTrue(header.isEncrypted());
        assertEquals(3, header.getAesExtraDataRecord().getAesStrength());

        Activity activity = Robolectric.buildActivity(FaqView.class).setup().get();
        File extracted = new File(BackupUtils.getAttachmentsDirectory(context), "sms.bkp");
        BackupUtils.unzipFilesWithSubDirs(archive, activity);
        assertEquals("messages", read(extracted));
        assertFalse(BYMApplication.getMyContext().isStorageError());

        extracted.delete();
        BackupUtils.setPreferenceString(BackupUtils.getDefaultPreferences(context), "encrypt_password", "wrong");
        BackupUtils.unzipFilesWithSubDirs(archive, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BYMApplication.getMyContext().isStorageError());
        assertFalse(extracted.exists());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.errorsOccured),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listsBackupsNewestFirstAndKeepsOnlyMaxBackupsNumber() throws Exception {
        File dir = new File(BackupUtils.getWorkingDirectory(context));
        for (String name : new String[] {"backup_2019-05-01-10-00-00", "backup_2021-01-02-03-04-05",
                "backup_2015-12-31-23-59-59", "backup_2021-01-02-03-04-04", "notes.txt"}) {
            write(dir, name, name);
        }
        new File(dir, "backup_folder").mkdirs();

        assertEquals(Arrays.asList("backup_2021-01-02-03-04-05", "backup_2021-01-02-03-04-04",
                "backup_2019-05-01-10-00-00", "backup_2015-12-31-23-59-59"), BackupUtils.listBackupFiles(context));

        BackupUtils.setPreferenceString(BackupUtils.getAppPreferences(context), "max_backups_number", "2");
        BackupUtils.deleteExcessBackups(context);
        assertEquals(Arrays.asList("backup_2021-01-02-03-04-05", "backup_2021-01-02-03-04-04"),
                BackupUtils.listBackupFiles(context));
        assertTrue(new File(dir, "notes.txt").exists());
        assertTrue(new File(dir, "backup_folder").isDirectory());

        // a folder the user chose is pruned as well
        File chosen = tmp.newFolder("chosen");
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(context), chosen.getPath() + "/");
        write(chosen, "backup_2020-01-01-00-00-00", "old");
        write(chosen, "backup_2022-01-01-00-00-00", "new");
        write(chosen, "backup_2023-01-01-00-00-00", "newest");
        BackupUtils.deleteExcessBackups(context);
        assertEquals(Arrays.asList("backup_2023-01-01-00-00-00", "backup_2022-01-01-00-00-00"),
                BackupUtils.listBackupFiles(context));

        // and so is the SD card picked as a document tree
        File card = tmp.newFolder("1234-ABCD");
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:1234-ABCD",
                card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true)
                .setFsUuid("1234-ABCD").build());
        Phone.install();
        String tree = DocumentFile.fromTreeUri(context, DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "1234-ABCD:")).getUri().toString();
        BackupUtils.setPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri", tree);
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(context), SafFileHelper.toSafPackagePath(tree));
        for (String name : new String[] {"backup_2020-01-01-00-00-00", "backup_2022-01-01-00-00-00", "backup_2023-01-01-00-00-00"}) {
            write(new File(card, "com.obratix.full"), name, name);
        }
        BackupUtils.deleteExcessBackups(context);
        assertEquals(Arrays.asList("backup_2023-01-01-00-00-00", "backup_2022-01-01-00-00-00"),
                BackupUtils.listBackupFiles(context));
    }

    @Test
    public void workingDirectoryComesFromThePreferenceOrTheStorageVolumes() throws Exception {
        // with an SD card in, nothing is logged, so no Android/data folder is made before the search:
        // backups left in the app's folder at the volume's root are found there
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card",
                tmp.newFolder("card"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(false).setIsRemovable(true).build());
        File legacy = write(new File(storage, "com.obratix.full"), "backup_2020-01-01-00-00-00", "zip");
        assertEquals(storage.getAbsolutePath() + "/com.obratix.full/", BackupUtils.getWorkingDirectory(context));

        // no backups anywhere: the app's folder under Android/data, created
        legacy.delete();
        String dataDir = storage.getAbsolutePath() + "/Android/data/com.obratix.full/";
        assertEquals(dataDir, BackupUtils.getWorkingDirectory(context));
        assertTrue(new File(dataDir).isDirectory());

        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(context), "/chosen/folder/");
        assertEquals("/chosen/folder/", BackupUtils.getWorkingDirectory(context));
    }
}
