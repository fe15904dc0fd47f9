package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.MyContext;
import com.stericson.roottools.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Wi-Fi networks: ContactsTask over WifiSupplicantConfig, as root on this machine's /data/misc/wifi (the
 * phone's path the source names). Runs only where su gives root and /data is not the machine's own.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSupplicantConfigTest {
    private static final File DATA = new File("/data");
    private static final File CONFIG = new File("/data/misc/wifi/wpa_supplicant.conf");
    private static final String PREAMBLE = "ctrl_interface=/data/misc/wifi/sockets\nupdate_config=1\n\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private boolean madeData;

    @Before
    public void setUp() {
        Assume.assumeTrue("su gives root", b.h());
        Assume.assumeFalse("/data is the machine's own", DATA.exists());
        madeData = true;
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(RuntimeEnvironment.getApplication()), folder.getRoot().getPath());
    }

    @After
    public void tearDown() throws IOException {
        BYMApplication.myContext = new MyContext();
        if (madeData) {
            FileUtils.deleteDirectory(DATA);
        }
    }

    @Test
    public void networksComeBackIntoTheSupplicantConfig() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Progress handler = new Progress();
        FileUtils.writeStringToFile(CONFIG, PREAMBLE
                + "network={\n    ssid=\"Home\"\n    psk=\"secret one\"\n    key_mgmt=WPA-PSK\n    priority=2\n}\n"
                + "network={\n    ssid=\"Office\"\n    psk=\"secret two\"\n    key_mgmt=WPA-PSK\n}\n");
        String file = BackupUtils.getWifiFilePath(app, true);
        new ContactsTask(new WifiSupplicantConfig(app), handler, BackupUtils.openFileOutputStream(file), true).run();
        FileUtils.writeStringToFile(CONFIG, PREAMBLE);

        new ContactsTask(new WifiSupplicantConfig(app, false), handler, Progress.unzipped(file, BackupUtils.getWifiFilePath(app, false)), false).run();

        assertEquals(2, handler.get("restored"));
        String config = FileUtils.readFileToString(CONFIG);
        assertEquals(PREAMBLE, config.substring(0, PREAMBLE.length()));
        List<WifiNetworkConfig> networks = WifiSupplicantConfig.parseNetworks(new FileInputStream(CONFIG));
        assertEquals(2, networks.size());
        assertEquals("\"Home\" \"secret one\" WPA-PSK 2", networks.get(0).getSsid() + " " + networks.get(0).getPsk() + " " + networks.get(0).getKeyMgmt() + " " + networks.get(0).getPriority());
        assertEquals("\"Office\" \"secret two\"", networks.get(1).getSsid() + " " + networks.get(1).getPsk());
    }

    @Test
    public void aHiddenNetworkKeepsItsSsid() throws IOException {
        FileUtils.writeStringToFile(CONFIG, PREAMBLE);
        File backup = folder.newFile("wifi.bkp");
        FileUtils.writeStringToFile(backup, "network={\n    ssid=\"Hidden\"\n    psk=\"secret\"\n    scan_ssid=1\n    bssid=00:11:22:33:44:55\n}\n");

        new ContactsTask(new WifiSupplicantConfig(RuntimeEnvironment.getApplication(), false), new Progress(), new FileInputStream(backup), false).run();

        WifiNetworkConfig network = WifiSupplicantConfig.parseNetworks(new FileInputStream(CONFIG)).get(0);
        assertEquals("\"Hidden\" 1 00:11:22:33:44:55", network.getSsid() + " " + network.getScanSsid() + " " + network.getBssid());
    }
}
