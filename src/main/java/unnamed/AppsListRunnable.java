/*
 * Writes a reference for every named app in the handler's list to the output stream on a worker
 * thread, reporting progress through a Handler. Only the backup direction does any work: run
 * returns without action when the flag is false. The list is written whole with no package
 * selection applied, and the output is closed at the end.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppsListRunnable implements Runnable {
    private AppBackupTarget appHandler;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private List<String> packageFilter;
    private boolean backup;
    private Activity activity;
    //TODO Create interface not copy
    private int processed = 0;

    public AppsListRunnable(AppBackupTarget appHandler, Handler handler, InputStream input, boolean backup, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
        this.activity = activity;
    }

    public AppsListRunnable(AppBackupTarget appHandler, Handler handler, OutputStream output, boolean backup, List<String> packageFilter, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.activity = activity;
        this.packageFilter = packageFilter;
    }

    /**
     * Runs in another thread: backs up the app list when the backup flag is set.
     */
    @Override
    public void run() {
        if (backup)
            backupAppList();
    }

    private void backupAppList() {
        int count = this.appHandler.getAppCount();
        BackupUtils.writeLog("APPS LIST BKP amnt: " + count);
        // An error text on the handler blocks the backup even when apps exist; the else branch
        // then reports that error instead of the counts.
        if (count > 0 && StringUtils.isEmpty(appHandler.getError())) {
            BackupUtils.sendIntProgress(this.handler, "max", count);
            int current = 0;
            for (AttachmentItem app : appHandler.getAppList()) {
                try {
                    BackupUtils.writeLog("app :" + app.getPackageName());
                    // Nameless entries are skipped without counting, so "total" can end below
                    // "max".
                    if (app != null && !app.hasNoName()) {
                        app.writeTo(this.output, this.packageFilter);//write its reference to the output
                        current++;
                        this.processed = current;
                        // Stop is checked after the app is written and counted, so the last
                        // "total" is not sent on a stop.
                        if (BYMApplication.getMyContext().isStop()) {
                            break;
                        }
                        BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                    }
                }
                catch (Exception e)
                {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                    // A failed write still counts, keeping "total" moving toward "max".
                    current++;
                    this.processed = current;
                    BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                }
            }
            try {
                output.close();
            } catch (IOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        }
        else
        {
            if(StringUtils.isNotEmpty(appHandler.getError())){
                BackupUtils.sendStringProgress(this.handler, "error", appHandler.getError());
            }
            else {
                BackupUtils.sendIntProgress(this.handler, "max", count);
                BackupUtils.sendIntProgress(this.handler, "total", this.processed);
            }
        }
    }

    /**
     * Tries the selected item as a file name under sourcePath first; otherwise, if the item is in
     * allApps, it tries the directory name AppUtils.getAppDirName derives from it. It returns an
     * empty string when neither path exists.
     */
    private String findAppPath(String sourcePath, String selectedItem, List<String> allApps) {
        if(BackupUtils.fileExists(sourcePath + selectedItem))
            return sourcePath + selectedItem;
        else if (allApps != null && allApps.contains(selectedItem)) {
            String appName = AppUtils.getAppDirName(allApps.get(allApps.indexOf(selectedItem)));
            if(BackupUtils.fileExists(sourcePath + appName))
                return sourcePath + appName;
        }
        return "";
    }

}
