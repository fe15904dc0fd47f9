package com.obratix.full.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * AsyncTask to provide a progress dialog and generate a HTML preview for small data
 */
public class WebViewProgress extends AsyncTask<Void, Long, String> {
    /**
     * Shows a spinner while one kind of data is turned into an HTML page, then opens the page in
     * WebViewActivity.
     */
    private final ProgressDialog mDialog;
    private Context context;
    private Integer kind;
    private long filesAmount;

    /**
     * Constructor
     * @param context The context from which the task is called
     * @param kind The selected kind of preview
     */
    public WebViewProgress(Context context, Integer kind) {
        this.context = context;
        this.kind = kind;

        int maxSize = BackupUtils.getMaxBackupsNumber(context);
        mDialog = new ProgressDialog(
                context);

        // filesAmount is never assigned before this point, so it is still 0 here; with a spinner
        // style the max value does not show anyway.
        if (this.filesAmount > maxSize) {
            mDialog.setMax(maxSize);
        } else {
            mDialog.setMax((int) this.filesAmount);
        }

        Resources r = context.getResources();
        mDialog.setMessage(r.getString(R.string.pleaseWait));
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setProgress(0);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Run the regarding function
     */
    @Override
    protected String doInBackground(Void... params) {
        String page = "";
        // Kind codes: 1 contacts, 2 call log, 3 SMS, 4 bookmarks, 5 APNs, 6 settings, 7 words, 8
        // Wi-Fi, 9 secure, 10 apps, 11 app data, 12 app list, 44 events. Any other code gives an
        // empty page.
        if (this.kind == Constans.CONTACTS_PREVIEW) {
            page = BackupUtils.exportContactsHtml(context);
        } else if (this.kind == Constans.CALLS_PREVIEW) {
            page = BackupUtils.exportCallLogHtml(context);
        } else if (this.kind == Constans.SMS_PREVIEW) {
            page = BackupUtils.exportSmsHtml(context);
        } else if (this.kind == Constans.BOOKMARKS_PREVIEW) {
            page = BackupUtils.exportBookmarksHtml(context);
        } else if (this.kind == Constans.SETTINGS_PREVIEW) {
            page = BackupUtils.exportSettingsHtml(context);
        } else if (this.kind == Constans.APNS_PREVIEW) {
            page = BackupUtils.exportApnsHtml(context);
        } else if (this.kind == Constans.WORDS_PREVIEW) {
            page = BackupUtils.exportWordsHtml(context);
        } else if (this.kind == Constans.CALENDAR_PREVIEW) {
            page = BackupUtils.exportEventsHtml(context);
        } else if (this.kind == Constans.WIFI_PREVIEW) {
            page = BackupUtils.exportWifiHtml(context);
        } else if (this.kind == Constans.SECURE_SETTINGS_PREVIEW) {
            page = BackupUtils.exportSecureHtml(context);
        } else if(this.kind == Constans.APPS_LIST_PREVIEW) {
			page = BackupUtils.exportAppsListHtml(context);
        }
        else if(this.kind == Constans.APPS_PREVIEW) {
			page = BackupUtils.exportAppsHtml(context);
        }
        else if(this.kind == Constans.APPS_DATA_PREVIEW) {
			page = BackupUtils.exportAppsDataHtml(context);
        }

        return page;
    }

    /**
     * Update the progress bar
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
        mDialog.setProgress(progress[0].intValue());
    }

    /**
     * Callback invoked after the task is executed. It dismisses the dialog and fires an
     * Intent to start the preview activity
     */
    @Override
    protected void onPostExecute(String result) {
        mDialog.dismiss();
        Intent intent = new Intent(context, WebViewActivity.class);
        // The page's file:// URL is passed to the activity as an intent extra.
        intent.putExtra("web_preview", result);
        this.context.startActivity(intent);
    }
}
