/*
 * Backs up or restores Wi-Fi network configurations through a SyncController and reports progress
 * to a Handler under the keys max, total, restored and error. The constructor with an OutputStream
 * is for backup and the one with an InputStream is for restore. run picks the path from the backup
 * flag, so the flag must match the stream given. Both paths request root and work on a temporary
 * copy of the configuration, which restore makes only when there is something to write, and delete
 * the copies afterwards.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactsTask implements Runnable {

    private SyncController store;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private boolean backup;
    private int processedCount = 0;

    public ContactsTask(SyncController store, Handler handler, InputStream input, boolean backup) {
        this.store = store;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
    }

    public ContactsTask(SyncController store, Handler handler, OutputStream output, boolean backup) {
        this.store = store;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
    }

    public void run() {
        if (backup) {
            backup();
        } else {
            restore();
        }
    }

    /**
     * Sends max first, then total after each network. A stop request ends the loop before the
     * total for that network is sent, and the output is closed either way.
     */
    private void backup() {

        SuShell.requestRootAccess();

        try {
            store.copyConfigToTemp();
            int total = store.getNetworkCount();

            if (total > 0 && StringUtils.isEmpty(store.getLastError())) {

                List<WifiNetworkConfig> networks;
                BackupUtils.sendIntProgress(handler, "max", total);
                networks = store.getNetworks();
                int i = 0;
                for (WifiNetworkConfig netConfig : networks) {
                    if (netConfig != null && !netConfig.isEmpty()) {
                        netConfig.writeTo(output);
                    }
                    i++;
                    processedCount = i;
                    if (BYMApplication.getMyContext().isStop()) {
                        break;
                    }
                    BackupUtils.sendIntProgress(handler, "total", processedCount);
                }
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }

            } else {
                // With no error and no networks, max is sent with the count and total with 0,
                // since processedCount has not moved.
                if (StringUtils.isNotEmpty(store.getLastError())) {
                    BackupUtils.sendStringProgress(handler, "error", store.getLastError());
                } else {
                    BackupUtils.sendIntProgress(handler, "max", total);
                    BackupUtils.sendIntProgress(handler, "total", processedCount);
                }
            }
        } finally {

            // The finally block removes the temporary copies even if reading or writing throws.
            store.deleteCopies();

        }

        SuShell.closeRootShell();

    }

    /**
     * Root access and the temporary copy are requested only when the input holds at least one
     * network; an empty backup goes straight to reporting.
     */
    private void restore() {

        BackupUtils.sendIntProgress(handler, "total", 0);
        List<WifiNetworkConfig> networks = WifiSupplicantConfig.parseNetworks(input);
        int restored = 0;
        int total = networks.size();
        if (total > 0) {

            SuShell.requestRootAccess();
            store.copyConfigToTemp();

            try {
                restored = store.writeNetworks(networks);
                SuShell.closeRootShell();
            } finally {
                store.deleteCopies();
            }
        }

        // The last error is checked after the finally block, so an error set during writeNetworks
        // is still reported.
        if (StringUtils.isNotEmpty(store.getLastError())) {
            BackupUtils.sendStringProgress(handler, "error", store.getLastError());
        } else {
            BackupUtils.sendIntProgress(handler, "total", total);
            BackupUtils.sendIntProgress(handler, "restored", restored);
        }

        try {
            input.close();
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        // max 0 is sent last, after the input is closed, in both the error and success cases.
        BackupUtils.sendIntProgress(handler, "max", 0);

    }
}
