package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;
import com.obratix.full.gui.MyContext;
import com.stericson.roottools.b;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The apps list (AppsListRunnable), apps (AppsRunnable) and app data (AppDataRunnable), all over AppsDao. */
@RunWith(RobolectricTestRunner.class)
public class AppsDaoTest {
    private static final File DATA = new File("/data");
    private static final String[] PACKAGES = {"com.example.notes", "com.example.radio"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Progress handler = new Progress();
    private Activity activity;
    private boolean madeData;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(activity), folder.newFolder("backup").getPath());
        // on a phone the app's own apk lies in a folder named after its package, which the apps lists leave out
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.publicSourceDir = "/data/app/com.obratix.full-1/base.apk";
        install(PACKAGES[0], "Notes");
        install(PACKAGES[1], "Radio");
        BYMApplication.getMyContext().setSelectedAppsPackages(PACKAGES);
        BYMApplication.getMyContext().setSelectedAppsDataPackages(PACKAGES);
    }

    @After
    public void tearDown() throws IOException {
        BYMApplication.myContext = new MyContext();
        if (madeData) {
            FileUtils.deleteDirectory(DATA);
        }
    }

    /** An installed app with a launcher activity, its apk where the phone keeps it (a folder per install). */
    private void install(String pkg, String label) throws IOException {
        File apk = new File(folder.newFolder(pkg + "-1"), "base.apk");
        FileUtils.writeStringToFile(apk, "apk of " + pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Name and package of each app record in a backup file. */
    private List<String> records(String file) throws IOException {
        List<String> apps = new ArrayList<String>();
        ByteArrayTokenizer records = new ByteArrayTokenizer(FileUtils.readFileToByteArray(new File(file)), Constans.END);
        while (records.hasMoreTokens()) {
            AttachmentItem app = new AttachmentItem(activity).parseFrom((byte[]) records.nextToken());
            apps.add(app.getName() + " " + app.getPackageName());
        }
        return apps;
    }

    @Test
    public void theAppsListNamesEveryApp() throws IOException {
        String file = BackupUtils.getAppsListFilePath(activity, true);
        new AppsListRunnable(new AppsDao(activity), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), activity).run();

        assertEquals(Arrays.asList("Notes com.example.notes", "Radio com.example.radio"), records(file));
    }

    @Test
    public void appsArePackedAndTheirApksHandedToTheInstaller() throws Exception {
        String file = BackupUtils.getAppsFilePath(activity, true);
        new AppsRunnable(new AppsDao(activity), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), activity).run();
        assertEquals(Arrays.asList("Notes com.example.notes", "Radio com.example.radio"), records(file));
        assertEquals("base.apk", ((FileHeader) new ZipFile(BackupUtils.getApplicationsDirectory(activity) + PACKAGES[1]).getFileHeaders().get(0)).getFileName());

        InputStream input = Progress.unzipped(file, BackupUtils.getAppsFilePath(activity, false));
        BYMApplication.myContext = new MyContext();
        AppUtils.loadSelectedApps(activity, false);
        AppsDao dao = new AppsDao(activity, false);
        new AppsRunnable(dao, handler, input, false, activity).run();

        // this machine has no package manager command (pm): each unpacked apk is offered to it and reported failed
        assertEquals(0, handler.get("restored"));
        assertEquals("com.example.notes failed com.example.radio failed ", dao.getError());
        assertEquals("apk of com.example.radio", FileUtils.readFileToString(new File(BackupUtils.getAttachmentsDirectory(activity) + "base.apk")));
    }

    @Test
    public void appDataComesBackAsRoot() throws IOException {
        Assume.assumeTrue("su gives root", b.h());
        Assume.assumeFalse("/data is the machine's own", DATA.exists());
        madeData = true;
        for (String pkg : PACKAGES) {
            FileUtils.writeStringToFile(new File("/data/data/" + pkg + "/shared_prefs/settings.xml"), "<map>" + pkg + "</map>");
            FileUtils.writeStringToFile(new File("/data/data/" + pkg + "/files/state"), "state of " + pkg);
        }
        String file = BackupUtils.getAppsDataFilePath(activity, true);
        new AppDataRunnable(new AppsDao(activity), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), activity).run();
        for (String pkg : PACKAGES) {
            FileUtils.cleanDirectory(new File("/data/data/" + pkg));
        }

        InputStream input = Progress.unzipped(file, BackupUtils.getAppsDataFilePath(activity, false));
        BYMApplication.myContext = new MyContext();
        AppUtils.loadSelectedApps(activity, true);
        new AppDataRunnable(new AppsDao(activity, true), handler, input, false, activity).run();

        assertEquals(2, handler.get("restored"));
        for (String pkg : PACKAGES) {
            assertEquals("<map>" + pkg + "</map>", FileUtils.readFileToString(new File("/data/data/" + pkg + "/shared_prefs/settings.xml")));
            assertEquals("state of " + pkg, FileUtils.readFileToString(new File("/data/data/" + pkg + "/files/state")));
        }
    }

    @Test
    public void appDataGoesBackToItsOwnAppWhenAnEarlierAppHasNoArchive() throws IOException {
        Assume.assumeTrue("su gives root", b.h());
        Assume.assumeFalse("/data is the machine's own", DATA.exists());
        madeData = true;
        for (String pkg : PACKAGES) {
            FileUtils.writeStringToFile(new File("/data/data/" + pkg + "/files/state"), "state of " + pkg);
        }
        String file = BackupUtils.getAppsDataFilePath(activity, true);
        new AppDataRunnable(new AppsDao(activity), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), activity).run();
        for (String pkg : PACKAGES) {
            FileUtils.cleanDirectory(new File("/data/data/" + pkg));
        }
        FileUtils.forceDelete(new File(BackupUtils.getApplicationsDataDirectory(activity) + PACKAGES[0]));

        InputStream input = Progress.unzipped(file, BackupUtils.getAppsDataFilePath(activity, false));
        BYMApplication.myContext = new MyContext();
        AppUtils.loadSelectedApps(activity, true);
        new AppDataRunnable(new AppsDao(activity, true), handler, input, false, activity).run();

        assertEquals(1, handler.get("restored"));
        assertEquals(0, new File("/data/data/" + PACKAGES[0]).list().length);
        assertEquals("state of " + PACKAGES[1], FileUtils.readFileToString(new File("/data/data/" + PACKAGES[1] + "/files/state")));
    }
}
