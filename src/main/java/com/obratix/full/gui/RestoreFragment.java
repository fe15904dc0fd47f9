package com.obratix.full.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obratix.full.R;
import com.obratix.full.cloud.drive.DriveBackup;
import com.obratix.full.cloud.dropbox.DropboxManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BackupUtils;
import unnamed.SafFileHelper;

/**
 * The restore list: the backup archives of the working directory, or of a cloud when the activity
 * was started with drive_browse, dropbox_browse or onedrive_browse (the list and helper are in
 * MyContext). A pick brings the archive into the working directory, unpacks it into the files
 * restore reads and opens BackupView in restore mode with the categories the archive holds.
 */
public class RestoreFragment extends Fragment {

    private static final String[] CLOUDS = {"drive_browse", "dropbox_browse", "onedrive_browse"};
    ArrayList<FileLabelItem> items = new ArrayList<FileLabelItem>();
    FileLabelItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.restore_fragment, container, false);
        ListView listView = view.findViewById(R.id.listView1);
        listView.setEmptyView(view.findViewById(R.id.restoreNoBackups));
        // Only local archives can be deleted here.
        adapter = new FileLabelItemAdapter(getActivity(), R.layout.backup_file_row, items, cloud() == null);
        adapter.addTextListener(new FileLabelItemAdapter.ItemSelectedListener() {
            @Override
            public void itemSelected(int index) {
                restore(items.get(index).file);
            }
        });
        adapter.addIconListener(new FileLabelItemAdapter.ItemSelectedListener() {
            @Override
            public void itemSelected(int index) {
                confirmDeleteBackup(items.get(index).file);
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a backup made meanwhile shows up.
        reload();
    }

    final void reload() {
        items.clear();
        for (String name : listBackups()) {
            items.add(new FileLabelItem(name, getString(R.string.backup)));
        }
        adapter.notifyDataSetChanged();
    }

    private String cloud() {
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            for (String key : CLOUDS) {
                if (extras.getBoolean(key)) {
                    return key;
                }
            }
        }
        return null;
    }

    private List<String> listBackups() {
        MyContext myContext = BYMApplication.getMyContext();
        String cloud = cloud();
        if (CLOUDS[0].equals(cloud)) {
            return DriveBackup.filterBackupTitles(myContext.getDriveFiles());
        }
        if (CLOUDS[1].equals(cloud)) {
            return DropboxManager.getBackupNames(myContext.getDropboxFiles());
        }
        if (CLOUDS[2].equals(cloud)) {
            List<String> names = new ArrayList<String>();
            for (JSONObject file : myContext.getOnedriveFiles()) {
                if (file.optString("name").startsWith("backup_")) {
                    names.add(file.optString("name"));
                }
            }
            return names;
        }
        return BackupUtils.listBackupFiles(getActivity());
    }

    final void confirmDeleteBackup(final String name) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirmDeleteBackup)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dir = BackupUtils.getWorkingDirectory(getActivity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(dir)) {
                            SafFileHelper.deleteSafFile(getActivity(), name);
                        } else {
                            BackupUtils.deleteFile(new File(dir, name).getPath());
                        }
                        reload();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    final void restore(final String name) {
        final Activity activity = getActivity();
        final String cloud = cloud();
        final ProgressDialog dialog = ProgressDialog.show(activity, null, getString(R.string.pleaseWait), true, false);
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                return unpack(activity, cloud, name);
            }

            @Override
            protected void onPostExecute(Intent intent) {
                dialog.dismiss();
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * Runs off the UI thread. Returns the BackupView intent, or null when the archive could not be
     * unpacked (the unzip helper has then shown the error).
     */
    static Intent unpack(Activity activity, String cloud, String name) {
        MyContext myContext = BYMApplication.getMyContext();
        String dir = BackupUtils.getWorkingDirectory(activity);
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        boolean saf = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(dir);
        if (CLOUDS[0].equals(cloud)) {
            InputStream is = DriveBackup.openDownloadStream(myContext.getDriveService(), DriveBackup.findFileByTitle(name, myContext.getDriveFiles()));
            if (is != null && saf) {
                SafFileHelper.writeStreamToSaf(activity, is, dir, name);
            } else if (is != null) {
                BackupUtils.copyStreamToFile(is, dir, name);
            }
        } else if (CLOUDS[1].equals(cloud)) {
            myContext.getDropboxUtils().downloadFile(DropboxManager.findByName(name, myContext.getDropboxFiles()), dir + name, activity);
        } else if (CLOUDS[2].equals(cloud)) {
            for (JSONObject file : myContext.getOnedriveFiles()) {
                if (name.equals(file.optString("name"))) {
                    myContext.getOnedriveUtils().downloadFile(file, dir, activity);
                }
            }
        }
        String archive = dir + name;
        if (saf) {
            SafFileHelper.copyFileFromSafIfMissing(activity, archive);
            archive = SafFileHelper.getLocalFilePath(activity, archive);
        }
        // The archive is flat: every file goes to the attachments folder, where the attachments
        // belong and from where the data files are moved below.
        myContext.setStorageError(false);
        BackupUtils.unzipFilesWithSubDirs(archive, activity);
        if (myContext.isStorageError()) {
            return null;
        }
        String attachments = BackupUtils.getAttachmentsDirectory(activity);
        myContext.clearVersion();
        File versionFile = new File(attachments + "version.bkp");
        try {
            InputStream versions = new FileInputStream(versionFile);
            BackupUtils.readBackupVersions(versions);
            versions.close();
        } catch (IOException e) {
            // An archive without a version file keeps the first formats.
            BackupUtils.logException(e);
        }
        versionFile.delete();

        Intent intent = new Intent(activity, BackupView.class);
        intent.putExtra("backup", false);
        // Each file restore reads, with the BackupView flag it turns on (null: none of its own).
        String[][] files = {
                {BackupUtils.getContactsFilePath(activity, false), "contacts"},
                {BackupUtils.getContactGroupsFilePath(activity, false), null},
                {BackupUtils.getCallLogFilePath(activity, false), "callLog"},
                {BackupUtils.getSmsFilePath(activity, false), "sms"},
                {BackupUtils.getMmsFilePath(activity, false), "sms"},
                {BackupUtils.getBookmarksFilePath(activity, false), null},
                {BackupUtils.getSettingsFilePath(activity, false), "settings"},
                {BackupUtils.getSecureFilePath(activity, false), "secure"},
                {BackupUtils.getApnsFilePath(activity, false), "apns"},
                {BackupUtils.getApnsPreferredFilePath(activity, false), null},
                {BackupUtils.getWordsFilePath(activity, false), "words"},
                {BackupUtils.getCalendarFilePath(activity, false), "calendar"},
                {BackupUtils.getCalendarsFilePath(activity, false), null},
                {BackupUtils.getWifiFilePath(activity, false), "wifi"},
                {BackupUtils.getAppsListFilePath(activity, false), "apps_list_backup"},
                {BackupUtils.getAppsFilePath(activity, false), "apps"},
                {BackupUtils.getAppsDataFilePath(activity, false), "apps_data"},
        };
        for (String[] file : files) {
            File target = new File(file[0]);
            // A file left from an earlier restore must not count for this archive.
            target.delete();
            // In the archive the file has its name without the "unzipped_" prefix.
            File unpacked = new File(attachments + target.getName().substring("unzipped_".length()));
            if (unpacked.renameTo(target) && file[1] != null) {
                intent.putExtra(file[1], true);
            }
        }
        return intent;
    }
}
