package com.obratix.full.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.obratix.full.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BackupUtils;

/**
 * Asyncing Task for showing a progress dialog and unzipping a backup
 */
public class UnzipFileProgress extends AsyncTask<Void, Long, String> {
    /**
     * Reports progress for an unzip that runs off the UI thread, then opens the first extracted
     * file with the package installer.
     */
    private final ProgressDialog mDialog;
    private Activity activity;
    private String fileName;
    private String packageName;

    /**
     * Constructor of the task
     * @param activity The Activity from which the Async task is called
     * @param filename The name of the Backup file
     * @param packageName Package of the application
     */
    public UnzipFileProgress(Activity activity, String filename, String packageName) {
        this.activity = activity;
        this.fileName = filename;
        this.packageName = packageName;
        // The constructor shows the dialog, so it must be called on the UI thread; the dialog
        // cannot be cancelled.
        mDialog = new ProgressDialog(activity);
        Resources r = activity.getResources();
        mDialog.setMessage(r.getString(R.string.pleaseWait));
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setProgress(0);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        ArrayList<String> apkFiles = BackupUtils.unzipFiles(this.fileName, activity);
        // With more than one extracted file, the backup is also handed to moveToObbDir for this
        // package.
        if(apkFiles.size()>1){
            AppUtils.moveToObbDir(this.packageName , this.fileName);
        }
        // Returns an empty string when nothing was extracted.
        return apkFiles.size() > 0 ? apkFiles.get(0) : "";
    }

    /**
     * Update the progress bar
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
        mDialog.setProgress(progress[0].intValue());
    }

    /**
     * Callback invoked after the task is executed. Display the unzipped APK file for
     * installation
     */
    @Override
    protected void onPostExecute(String result) {
        mDialog.dismiss();
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The result is used as a file path even when it is the empty string returned for no
        // files.
        intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
