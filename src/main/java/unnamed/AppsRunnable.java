/*
 * Backs up or restores app installers on a worker thread, driven by selections stored in the
 * application context and reporting progress through a Handler. Backup walks the handler's full
 * app list and asks the handler to store an installer for each selected package in the
 * applications directory. It then writes that app's reference to the output and copies the stored
 * file to SAF storage. Restore runs under a root shell: for each selected package it finds the
 * archive, unzips it and installs the first extracted file. Both directions stop early when the
 * context reports a stop.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.obratix.full.gui.AppLabelItem;
import com.obratix.full.gui.BYMApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Class that implements the interface Runnable in order to be used in another thread when it is in the middle
 * the backup and restore of application installers
 *
 */
//TODO Create interface not copy
public class AppsRunnable implements Runnable {
    private AppBackupTarget appHandler;
    private Handler handler;
    private InputStream input;
    private OutputStream output;
    private List<String> packageFilter;
    private boolean backup;
    private Activity activity;
    /**
     * In backup it counts selected apps handled; in restore it counts only packages whose archive
     * was found, plus any that threw.
     */
    private int processed = 0;

    public AppsRunnable(AppBackupTarget appHandler, Handler handler, InputStream input, boolean backup, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.input = input;
        this.backup = backup;
        this.activity = activity;
    }

    public AppsRunnable(AppBackupTarget appHandler, Handler handler, OutputStream output, boolean backup, List<String> packageFilter, Activity activity) {
        this.appHandler = appHandler;
        this.handler = handler;
        this.output = output;
        this.backup = backup;
        this.activity = activity;
        this.packageFilter = packageFilter;
    }

    /**
     * Runs in another thread: backs up the apps when the backup flag is set, otherwise restores them.
     */
    @Override
    public void run() {
        if (backup)
            backupApps();
        else
            restoreApps();
    }

    private void backupApps() {
        String[] selectedAppsPackages = BYMApplication.getMyContext().getSelectedAppsPackages();
        List<String> selectedPackages = new ArrayList<String>();
        if(selectedAppsPackages!=null)
            selectedPackages = Arrays.asList(selectedAppsPackages);
        int count = this.appHandler.getAppCount();
        BackupUtils.writeLog("APP BKP amnt: " + count);
        BackupUtils.writeLog("selected: " + selectedPackages.size());
        // count is capped at the selection size so "max" reflects the apps to be processed; for
        // example, 30 listed apps with 4 selected gives a max of 4.
        if (selectedPackages.size() < count)
            count = selectedPackages.size();
        if (count > 0 && StringUtils.isEmpty(appHandler.getError())) {
            String targetPath = BackupUtils.getApplicationsDirectory(activity);
            int current = 0;
            BackupUtils.sendIntProgress(this.handler, "max", count);
            for (AttachmentItem app : appHandler.getAppList()) {
                try {
                    BackupUtils.writeLog("app :" + app.getPackageName());
                    // Apps outside the selection are skipped without counting. When backupApp
                    // returns a blank path, no reference is written and nothing is copied, but the
                    // app still counts.
                    if (app != null && !app.hasNoName() && selectedPackages.contains(app.getPackageName())) {
                        String backupResult = appHandler.backupApp(app, targetPath); //returns the path where it stores the installer
                        if (StringUtils.isNotEmpty(backupResult)) {
                            app.writeTo(this.output, this.packageFilter);//write its reference to the output
                            SafFileHelper.copyFileToSaf(activity, backupResult);
                        }
                        BackupUtils.writeLog("app copied:"+app.getPackageName());
                        current++;
                        this.processed = current;
                        // Stop is tested after counting, so on a stop the final "total" is skipped
                        // and the output is still closed after the loop.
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
                    // A failure still advances the counter, so progress keeps moving.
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

    /**
     * Walks the selected packages under root, and every app found whose install does not succeed
     * is added to the error text as failed.
     */
    private void restoreApps() {
        // The error text is emptied first because the loop appends each failed app's name to it.
        appHandler.setError("");
        SuShell.requestRootAccess();
        this.processed = 0;
        int restored = 0;
        String[] selectedApps = BYMApplication.getMyContext().getSelectedApps();
        String[] selectedAppsPackages = BYMApplication.getMyContext().getSelectedAppsPackages();
        List<String> selected = new ArrayList<String>();
        List<String> selectedPackages = new ArrayList<String>();
        if(selectedApps!=null)
            selected = Arrays.asList(selectedApps);
        if(selectedAppsPackages!=null)
            selectedPackages = Arrays.asList(selectedAppsPackages);
        try {
            BackupUtils.writeLog("selected: " + selectedPackages.size());
            // Iteration follows the package array, while the display-name array only feeds the
            // fallback lookup in findAppPath.
            if (selectedPackages.size() > 0) {
                String sourcePath = BackupUtils.getApplicationsDirectory(activity);
                BackupUtils.sendIntProgress(this.handler, "total", 0);
                for (String packageName : selectedPackages) {
                    try {
                        String filePath = findAppPath(sourcePath, packageName,selected);
                        // A package with no archive is passed over silently: processed does not
                        // advance and no progress is sent for it.
                        if (BackupUtils.fileExists(filePath)) {
                            ArrayList<String> bkpFiles = BackupUtils.unzipFiles(filePath,activity);
                            // The install is attempted only when unzipping produced at least one
                            // file, and only the first extracted file is installed.
                            boolean result = bkpFiles.size()>0 && appHandler.installApp(bkpFiles.get(0));
                            // an app whose install did not succeed is reported as failed
                            String appName = packageName;
                            AppLabelItem package_label = new AppLabelItem("",appName,"",null,false);
                            // If the selected labels list holds an item equal to this probe, built
                            // from the package name, that item's label replaces the package name
                            // in the failure text.
                            if(BYMApplication.getMyContext().getSelectedAppsLabels().contains(package_label))
                                appName = BYMApplication.getMyContext().getSelectedAppsLabels().get(BYMApplication.getMyContext().getSelectedAppsLabels().indexOf(package_label)).label;
                            if (result)
                                restored++;
                            else
                                appHandler.setError(appHandler.getError() + appName + " failed ");
                            processed++;
                            // Stop is tested after counting and before progress is sent, so the
                            // last update and log line for this app are skipped on a stop.
                            if (BYMApplication.getMyContext().isStop()) {
                                break;
                            }
                            BackupUtils.sendIntProgress(this.handler, "total", this.processed);
                            BackupUtils.writeLog("restored app:" + bkpFiles.get(0) + " result:" + result);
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
            // These run in finally, so "restored", the shell close and the closing "max" 0 happen
            // even if the loop throws.
            BackupUtils.sendIntProgress(this.handler, "restored", restored);
            SuShell.closeRootShell();
            BackupUtils.sendIntProgress(this.handler, "max", 0);
        }
    }

    /**
     * Tries sourcePath plus the package name first; failing that, if the name list contains this
     * package name, it tries the directory name AppUtils.getAppDirName derives from it. Otherwise
     * it returns an empty string.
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
