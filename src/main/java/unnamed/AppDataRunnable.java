/*
 * Backs up or restores per-app data under a root shell on a worker thread, driven by package
 * selections read from the application context. Backup walks the handler's full app list and asks
 * the handler to back up data only for selected packages into the app-data directory. For each app
 * that produces a result path, it writes the app's reference to the output and copies that file to
 * SAF storage. Restore walks the selected archive names and unzips each existing archive into a
 * tmp attachments folder. When a call on the package's /data/data path returns true, it passes
 * that folder to the handler for the package at the same index in the selected packages array.
 * Both directions open a root shell first, close it in a finally block and stop early when the
 * context reports a stop.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppDataRunnable implements Runnable {
    private AppBackupTarget appHandler;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private List<String> packageFilter;
    private boolean backup;
    private Activity activity;
    //TODO Create interface not copy
    private int processed = 0;

    public AppDataRunnable(AppBackupTarget appHandler, Handler handler, InputStream input, boolean backup, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
        this.activity = activity;
    }

    public AppDataRunnable(AppBackupTarget appHandler, Handler handler, OutputStream output, boolean backup, List<String> packageFilter, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.activity = activity;
        this.packageFilter = packageFilter;
    }

    /**
     * Runs in another thread: backs up the app data when the backup flag is set, otherwise restores it.
     */
    @Override
    public void run() {
        if (backup)
            backupAppData();
        else
            restoreAppData();
    }

    private void backupAppData() {
        SuShell.requestRootAccess();
        // A null selection leaves an empty list, which drops count to 0 below and takes the
        // no-work branch.
        String[] selectedAppsDataPackages = BYMApplication.getMyContext().getSelectedAppsDataPackages();
        List<String> selectedPackages = new ArrayList<String>();
        if(selectedAppsDataPackages!=null)
            selectedPackages = Arrays.asList(selectedAppsDataPackages);
        try {
            int count = this.appHandler.getAppCount();
            BackupUtils.writeLog("APP Data BKP amnt: " + count);
            BackupUtils.writeLog("selected: " + selectedPackages.size());
            // The count is capped at the number of selected packages, so "max" matches the apps to
            // be processed rather than every listed app; for example, 40 apps with 5 selected
            // gives a max of 5.
            if (selectedPackages.size() < count)
                count = selectedPackages.size();
            if (count > 0 && StringUtils.isEmpty(appHandler.getError())) {
                String targetPath = BackupUtils.getApplicationsDataDirectory(activity);
                int current = 0;
                BackupUtils.sendIntProgress(this.handler, "max", count);
                for (AttachmentItem app : appHandler.getAppList()) {
                    try {
                        BackupUtils.writeLog("app :" + app.getPackageName());
                        // Unselected apps are skipped without touching the counter. A blank
                        // backupResult means nothing was stored, so no reference is written and
                        // nothing is copied, yet the app still counts as processed.
                        if (app != null && !app.hasNoName() && selectedPackages.contains(app.getPackageName())) {
                            String backupResult = appHandler.backupAppData(app, targetPath);
                            BackupUtils.writeLog("app data copied:"+backupResult);
                            if (StringUtils.isNotEmpty(backupResult)) {
                                app.writeTo(this.output, this.packageFilter);//write its reference to the output
                                SafFileHelper.copyFileToSaf(activity, backupResult);
                            }
                            current++;
                            this.processed = current;
                            // Stop is checked after counting the app, so on a stop the last
                            // "total" is not sent and the loop exits straight to closing the
                            // output.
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
                        // A failing app still advances the counter and progress, so one bad
                        // package does not stall the bar.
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
                // This branch covers both a zero count and a handler error; the error text is sent
                // when present, otherwise the zero counts.
                if(StringUtils.isNotEmpty(appHandler.getError())){
                    BackupUtils.sendStringProgress(this.handler, "error", appHandler.getError());
                }
                else {
                    BackupUtils.sendIntProgress(this.handler, "max", count);
                    BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                }
            }
        }
        finally {
            SuShell.closeRootShell();
        }
    }

    private void restoreAppData() {
        appHandler.setError("");
        SuShell.requestRootAccess();
        try
        {
            // A failure of this call is only logged, and the restore proceeds regardless.
            com.stericson.roottools.b.b(true);
        }
        catch(Exception ex)
        {
            BackupUtils.logException(ex);
            Log.e("BackupYourMobile", ex.getMessage(), ex);
        }
        this.processed = 0;
        String[] selectedApps = BYMApplication.getMyContext().getSelectedAppsData();
        String[] selectedAppsPackages = BYMApplication.getMyContext().getSelectedAppsDataPackages();
        List<String> selected = new ArrayList<String>();
        if(selectedApps!=null)
            selected = Arrays.asList(selectedApps);
        int currentProgress = 0;
        try {
            if (selected.size() > 0) {
                String sourcePath = BackupUtils.getApplicationsDataDirectory(activity);
                BackupUtils.sendIntProgress(this.handler, "total", 0);
                for (String sel : selected) {
                    try {
                        // Each selected name is mapped to its archive name through
                        // AppUtils.getAppDirName and cleanPath, then looked up under the app-data
                        // directory.
                        String filePath = cleanPath(AppUtils.getAppDirName(sel));
                        if (BackupUtils.fileExists(sourcePath + filePath)) {
                            String tmpPath = BackupUtils.getAttachmentsDirectory(activity);
                            // The tmp folder is deleted and recreated for every app, so data
                            // unzipped for one package never mixes with the next.
                            if (BackupUtils.fileExists(tmpPath + "tmp"))
                                BackupUtils.deleteRecursively(tmpPath + "tmp");
                            BackupUtils.createDirectory(tmpPath + "tmp"); //Create tmp to uncompress the data
                            String data = BackupUtils.unzipFilesWithSubDirs(sourcePath + filePath, activity);

                            // selectedAppsPackages is indexed by processed, so it must line up
                            // with selectedApps in the same order; a missing file still
                            // advances the index.
                            boolean result = com.stericson.roottools.b.b("/data/data/" + selectedAppsPackages[this.processed], true);
                            if (BYMApplication.getMyContext().isStop()) {
                                break;
                            }
                            // Only when the call above returns true is the tmp content restored
                            // and counted in currentProgress, which the finally block sends as
                            // "restored".
                            if (result) {
                                appHandler.restoreAppData(tmpPath + "tmp/*",selectedAppsPackages[this.processed]);
                                currentProgress = currentProgress + 1;
                            }
                            processed++;
                            BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                            BackupUtils.writeLog("restored appData:" + data);
                        } else {
                            processed++;
                        }
                    } catch (Exception e) {
                        Log.e("BackupYourMobile", e.getMessage(), e);
                        BackupUtils.writeLog(e.getMessage());
                        processed++;
                        BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                    }
                }
            }
        } finally {
            BackupUtils.sendIntProgress(this.handler, "restored", currentProgress);
            SuShell.closeRootShell();
            BackupUtils.sendIntProgress(this.handler, "max", 0);
        }
    }
    /**
     * Drops a leading slash and, when the second-to-last character is a dash, the last two
     * characters; for example, "/com.example-1" gives start 1 and end 12, so the result is
     * "com.example".
     */
    private static String cleanPath(String path) {
        int end = path.length();
        int start = 0;

        if (path.startsWith("/"))
            start = 1;

        if (path.contains("-") && (path.charAt(path.length()-2) == '-')) {
            end = path.length()-2;
        }
        return path.substring(start, end);
    }
}
