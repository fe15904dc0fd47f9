/*
 * Wraps a Google Drive client for one account and uses it to upload zip backups into a configured
 * folder. It also lists, searches, creates and deletes Drive files and folders, and syncs app and
 * app-data archives into "apps" and "appsData" subfolders. The account and the backup folder ID
 * come from preferences read at construction; the account picker's listener writes the account
 * back there. Each upload looks for a same-titled zip in the target folder, then inserts it,
 * updates it or skips it by size. Failures are logged and turned into null, 0 or false. A
 * recoverable authorization error starts the recovery screen when an activity is present.
 */
package com.obratix.full.cloud.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.AppEntry;
import unnamed.BackupUtils;
import unnamed.SafFileHelper;

/**
 * Each constructor sets only one of activity and service, leaving the other null. Only the
 * activity-based instance can open dialogs or launch authorization recovery.
 */
public class DriveBackup {
    /**
     * Null when the activity constructor found no saved account. The listing, counting and folder
     * methods check this first and return null or 0 without calling Drive.
     */
    private Drive drive;

    Activity activity;
    private Service service;
    /**
     * Source of the selected account name and the backup folder ID, and target of the backup
     * counter and safety level written after uploads. AccountChoiceListener writes the account
     * through this same field.
     */
    SharedPreferences prefs;

    /**
     * Titles of the subfolders that getOrCreateFolder finds or creates under the backup folder,
     * for app archives and app-data archives respectively.
     */
    public static final String appsFolderTitle = "apps";
    public static final String appsDataFolderTitle = "appsData";

    public DriveBackup(Activity activity){
        this.activity = activity;
        prefs = BackupUtils.getActivityPreferences(this.activity);

        String account = BackupUtils.getDriveAccount(prefs);

        // Without a saved account, drive stays null for the life of this instance, because no
        // other method builds the client later.
        if (StringUtils.isNotEmpty(account)) {
            // The drive.file scope limits the client to files this app created or opened.
            drive = buildDriveService(GoogleAccountCredential.usingOAuth2(
                    activity, Arrays.asList("https://www.googleapis.com/auth/drive.file")).setSelectedAccountName(account));
        }
    }

    /**
     * For background use: the client is built even when the stored account is empty, and activity
     * stays null, so recovery intents are never started from this instance.
     */
    public DriveBackup(Service service) {
        this.service = service;
        prefs = BackupUtils.getServicePreferences(this.service);
        String account = BackupUtils.getDriveAccount(prefs);
        drive = buildDriveService(GoogleAccountCredential.usingOAuth2(
                service, Arrays.asList("https://www.googleapis.com/auth/drive.file")).setSelectedAccountName(account));
    }

    public void showAccountPicker() {
        // The listener gets this array and resolves the clicked index against it.
        final String [] names = BackupUtils.getGoogleAccountNames(this.activity);
        AlertDialog.Builder accountSelector = new AlertDialog.Builder(this.activity);

        accountSelector.setTitle(this.activity.getResources().getString(R.string.driveChooseAccount));
        AlertDialog.OnClickListener listener = new AccountChoiceListener(this, names);

        accountSelector.setItems(BackupUtils.getGoogleAccountNames(activity), listener);
        accountSelector.show();

    }

    /**
     * Runs uploadBackup on a new thread and waits with join. The caller blocks as long as a direct
     * call would, but the network work happens off the calling thread.
     */
    public boolean uploadInBackground(String path)
    {
        // A one-element array shared with UploadTask lets the worker thread hand back its boolean.
        // join makes that write visible here.
        final boolean [] results = new boolean[1];
        results[0] = false;

        UploadTask uploadTask = new UploadTask( this, results, path);

        Thread uploadThread = new Thread(uploadTask);
        uploadThread.start();
        try {
            uploadThread.join();
        } catch (InterruptedException e){
            // If the wait is interrupted, the method reports false even though the upload thread
            // keeps running and may still finish.
            BackupUtils.logException(e);
            return false;
        }

        return results[0];
    }

    /**
     * Uploads the zip at path into the configured backup folder, using its file name as the Drive
     * title. Returns true on a successful upload, or when a copy of the same size already exists.
     */
    public boolean uploadBackup(String path) {
        boolean ret = true;

        try {
            File file = new File(path);

            FileContent mediaContent = new FileContent("application/zip", file);
            com.google.api.services.drive.model.File uploadFile = new com.google.api.services.drive.model.File();
            uploadFile.setTitle(file.getName());
            uploadFile.setMimeType("application/zip");

            // set the upload folder.
            List<ParentReference> parentReferences = new LinkedList<ParentReference>();
            ParentReference parentRef = new ParentReference();
            // The parent is the folder ID from preferences, so the file lands in the chosen backup
            // folder.
            parentRef.setId(BackupUtils.getDriveFolderId(prefs));
            parentReferences.add(parentRef);
            uploadFile.setParents(parentReferences);

            com.google.api.services.drive.model.File result = null;
            // first chck to see if there is a match, do an update not an insert
            AppEntry driveEntry = findBackupFile(path, drive);
            // Example: a local file of 5,000 bytes with a Drive copy of 5,000 bytes is skipped and
            // returns true. A Drive copy of 4,096 bytes, or one reported as 0 bytes, is
            // overwritten in place, keeping one file per title.
            if (driveEntry == null) {
                // No same-titled zip exists in the folder, so a new file is created.
                result = drive.files().insert(uploadFile, mediaContent).execute();
            } else if (driveEntry.getSize() == 0 || driveEntry.getSize() != file.length()) {
                // driveEntry.getPath() is passed as the Drive file ID to update.
                result = drive.files().update(driveEntry.getPath(), uploadFile, mediaContent).execute();
            } else {
                // return success, no update is required file same size
                return true;
            }
            // The response is a JSON map; null or an empty map counts as a failed upload.
            if (result!=null && result.size()!=0) {
                BackupUtils.writeLog("Uploaded to drive: " + driveEntry);
            }
            else {
                BackupUtils.writeLog("Upload to drive failed: " + driveEntry);
                ret = false;
            }
        } catch (UserRecoverableAuthIOException e) {
            // This handler sits before the IOException handler, which would otherwise catch it as
            // a subclass. With an activity, the consent screen is launched and its result returns
            // under REQUEST_RECOVER_AUTH.
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            if (activity !=null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
            ret = false;
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            ret = false;
        }

        // increment counter and increase safety level if needed.
        if (ret) {
            // Reached only after an actual insert or update. The same-size skip returns earlier,
            // so an unchanged file does not raise the count.
            int drivesBackups = BackupUtils.getPreferenceInt(prefs, "google_drives_backups_no", 0);
            drivesBackups++;
            BackupUtils.setPreferenceInt(prefs, "google_drives_backups_no", drivesBackups);

            // The level depends only on the new count: a count accepted by isSafetyLevelAtLeastTwo
            // sets green, otherwise any positive count sets yellow. Starting from the default 0,
            // the first upload gives a count of 1.
            if (BackupUtils.isSafetyLevelAtLeastTwo(drivesBackups)) {
                BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
            } else if (drivesBackups > 0 ) {
                BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_YELLOW);
            }

        }

        return ret;
    }

    /**
     * Performs the same lookup, insert-update-or-skip and counter steps as uploadBackup, and gives
     * the same result for the same input.
     */
    public boolean uploadBackupFile(String path) {
        boolean ret = true;

        try {
            File file = new File(path);

            FileContent mediaContent = new FileContent("application/zip", file);
            com.google.api.services.drive.model.File uploadFile = new com.google.api.services.drive.model.File();
            uploadFile.setTitle(file.getName());
            uploadFile.setMimeType("application/zip");

            // set the upload folder.
            List<ParentReference> parentReferences = new LinkedList<ParentReference>();
            ParentReference parentRef = new ParentReference();
            parentRef.setId(BackupUtils.getDriveFolderId(prefs));
            parentReferences.add(parentRef);
            uploadFile.setParents(parentReferences);

            com.google.api.services.drive.model.File result = null;
            // first chck to see if there is a match, do an update not an insert
            AppEntry driveEntry = findBackupFile(path, drive);
            if (driveEntry == null) {
                result = drive.files().insert(uploadFile, mediaContent).execute();
            } else if (driveEntry.getSize() == 0 || driveEntry.getSize() != file.length()) {
                result = drive.files().update(driveEntry.getPath(), uploadFile, mediaContent).execute();
            } else {
                // return success, no update is required file same size
                return true;
            }
            if (result!=null && result.size()!=0) {
                BackupUtils.writeLog("Uploaded to drive: " + driveEntry);
            }
            else {
                BackupUtils.writeLog("Upload to drive failed: " + driveEntry);
                ret = false;
            }
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            if (activity !=null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
            ret = false;
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            ret = false;
        }

        // if uploaded to Google Drive, increment counter and increase safety level if needed.
        if (ret) {
            // Counter and safety level change only on a real upload, not on the same-size skip.
            int drivesBackups = BackupUtils.getPreferenceInt(prefs, "google_drives_backups_no", 0);
            drivesBackups++;
            BackupUtils.setPreferenceInt(prefs, "google_drives_backups_no", drivesBackups);

            if (BackupUtils.isSafetyLevelAtLeastTwo(drivesBackups)) {
                BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
            } else if (drivesBackups > 0 ) {
                BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_YELLOW);
            }

        }

        return ret;
    }

    /**
     * Returns the first non-trashed zip in the backup folder whose title equals the last path
     * segment, or null when none is found or the query fails; at most 200 results are requested.
     */
    private AppEntry findBackupFile(String localPath, Drive drive) {
        // Searches the backup folder stored in preferences.
        return findBackupFile(localPath, drive, BackupUtils.getDriveFolderId(prefs));
    }

    private AppEntry findBackupFile(String localPath, Drive drive, String parentId) {
        // Example: "/storage/x/backup_a.zip" gives the title "backup_a.zip". A path with no "/"
        // gives -1 + 1 = 0, so the whole string is used.
        String title = localPath.substring(localPath.lastIndexOf("/") + 1);
        FileList list = null;
        try {
            list = drive.files().list().setMaxResults(200).setQ(
            "title ='" + title + "' and mimeType='application/zip' and trashed=false and '" +
                    parentId + "' in parents").execute();
        } catch (IOException e) {
            // A failed query is logged and treated as no match, which makes the upload methods
            // insert a new file.
            BackupUtils.logException(e);
            Log.e("BackupYourMobile", e.getMessage(), e);
        }
        if (list != null) {
            for (com.google.api.services.drive.model.File file : list.getItems()) {
                return new AppEntry(file.getId(), file.getFileSize());
            }
        }
        return null;
    }

    /**
     * Returns the non-folder, non-trashed items directly inside folderId, up to 200 from one
     * request. Returns null when there is no client, the request fails or the items cannot be
     * read.
     */
    public List<com.google.api.services.drive.model.File> listFolderFiles(String folderId) {
        List<com.google.api.services.drive.model.File> items;
        String FILES_FILTER = "mimeType!='application/vnd.google-apps.folder'";
        if (drive == null) {
            return null;
        }
        FileList files = null;
        try {
            files = drive.files().list().setMaxResults(200).setQ(FILES_FILTER + " and trashed=false and '" +
                    folderId + "' in parents").execute();
        } catch (UserRecoverableAuthIOException e) {
            // Authorization failures also log the folder ID, then fall through to the null result.
            BackupUtils.writeLog("folder id: " + folderId);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            Log.e("BackupYourMobile", e.getMessage(), e);
            if (activity != null && e.getIntent() != null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
        } catch (IOException e) {
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            Log.e("BackupYourMobile", e.getMessage(), e);
        }
        if (files == null) {
            items = null;
        } else {
            try
            {
                // If reading the items throws IllegalArgumentException, the activity shows a
                // missing-account-name error dialog and the method returns null.
                items = files.getItems();
            } catch (IllegalArgumentException e) {
                BackupUtils.logMessageWithException(e.getMessage(), e);
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.showAlertDialogStrings(this.activity,
                        this.activity.getResources().getString(R.string.error),
                        this.activity.getResources().getString(R.string.driveNoAccountNameError));
                return null;
            }

        }
        return items;
    }

    /**
     * Lists non-trashed folders whose parent is the Drive root ('root' is the API alias for it),
     * at most 200. Returns null when there is no client or the request fails.
     */
    public List<com.google.api.services.drive.model.File> listRootFolders() {
        List<com.google.api.services.drive.model.File> items;
        String FOLDERS_FILTER = "mimeType='application/vnd.google-apps.folder'";

        if (drive == null) {
            return null;
        }
        FileList files = null;
        try {
            files = drive.files().list().setMaxResults(200).setQ("trashed=false and " + FOLDERS_FILTER + " and 'root' in parents ").execute();
        } catch (UserRecoverableAuthIOException e) {
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            Log.e("BackupYourMobile", e.getMessage(), e);
            if (activity != null && e != null && e.getIntent() != null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
        } catch (IOException e) {
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            Log.e("BackupYourMobile", e.getMessage(), e);
        }
        if (files == null) {
            items = null;
        } else {
            items = files.getItems();
        }
        return items;
    }

    /**
     * The query depends on which arguments are non-empty. Neither gives listRootFolders(). A title
     * alone searches for folders with that exact title anywhere. A parent lists that folder's
     * subfolders. Example: title "a" with parent "X" returns X's subfolders; the title result is
     * used only if the parent query throws.
     */
    public List<com.google.api.services.drive.model.File> searchFolders(String title, String parent) {
        List<com.google.api.services.drive.model.File> items = null;
        String FOLDERS_FILTER = "mimeType='application/vnd.google-apps.folder'";

        if (drive == null) {
            return null;
        }
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(parent)) {
            return listRootFolders();
        }
        FileList files1 = null;
        if (StringUtils.isNotEmpty(title)) {
            try {
                files1 = drive.files().list().setMaxResults(200).setQ("trashed=false and " +
                        FOLDERS_FILTER + " and title = '" + title + "'").execute();
            } catch (UserRecoverableAuthIOException e) {
                BackupUtils.logMessageWithException("BackupYourMobile", e);
                Log.e("BackupYourMobile", e.getMessage(), e);
                if (activity != null && e.getIntent() != null) {
                    activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
                }
            } catch (IOException e) {
                BackupUtils.logMessageWithException("BackupYourMobile", e);
                Log.e("BackupYourMobile", e.getMessage(), e);
            }
        }
        if (StringUtils.isNotEmpty(parent)) {
            Drive.Files.List query = null;
            try {
                query = drive.files().list().setMaxResults(200).setQ("trashed=false and " + FOLDERS_FILTER + " and '" + parent + "' in parents ");
                System.out.println(query.getQ());
                // a successful parent search replaces the title search result
                files1 = query.execute();
            } catch (UserRecoverableAuthIOException e) {
                BackupUtils.logMessageWithException("BackupYourMobile", e);
                Log.e("BackupYourMobile", e.getMessage(), e);
                if (activity != null && e.getIntent() != null) {
                    activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
                }
            } catch (IOException e) {
                BackupUtils.logMessageWithException("BackupYourMobile", e);
                Log.e("BackupYourMobile", e.getMessage(), e);
            }
        }
        // When both queries were skipped or failed, items stays null.
        if (files1 != null) {
            items = files1.getItems();
        }

        return items;
    }

    /**
     * The drive_root_url system property can replace the API root URL; without it, the library
     * default endpoint is used.
     */
    private Drive buildDriveService(GoogleAccountCredential credential) {
        return new Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("drive_root_url", Drive.DEFAULT_ROOT_URL))
                .build();

    }

    /**
     * Sorts ascending by title timestamp and then reverses, giving newest first. Both steps
     * reorder items in place, so the list must be modifiable.
     */
    public static void sortByDateDesc(List<com.google.api.services.drive.model.File> items) {
        Collections.sort(items, new BackupDateComparator());
        Collections.reverse(items);

    }

    /**
     * Keeps titles beginning with "backup_" in their input order. An item whose title cannot be
     * read, such as a null title, is skipped by the catch.
     */
    public static List<String> filterBackupTitles(List<com.google.api.services.drive.model.File> items) {
        List<String> ret = new ArrayList<String>();
        for (com.google.api.services.drive.model.File item: items) {
            try {
                if (item.getTitle().startsWith("backup_")) {
                    ret.add(item.getTitle());
                }
            } catch (Exception e) {
                // skip entries whose title cannot be read
            }
        }

        return ret;
    }

    /**
     * Returns the open response body of a GET on the file's download URL; the caller reads and
     * closes it. Null means either no download URL or a failed request, and the two are not told
     * apart.
     */
    public static InputStream openDownloadStream(Drive service, com.google.api.services.drive.model.File file) {
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            try {
                return service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute().getContent();
            } catch (IOException e) {
                // An error occurred.
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                return null;
            }
        } else {
            // The file doesn't have any content stored on Drive.
            return null;
        }
    }

    /**
     * Linear scan returning the first file whose title equals title exactly, case-sensitive.
     * Returns null for a null list or no match.
     */
    public static com.google.api.services.drive.model.File findFileByTitle(String title,
                                                                           List<com.google.api.services.drive.model.File> files) {
        if (files != null) {
            for (com.google.api.services.drive.model.File file : files) {
                if (file.getTitle().equals(title)) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Deletes by ID; failures are only logged, so callers cannot tell whether the file is gone.
     */
    public static void deleteDriveFile(Drive service, com.google.api.services.drive.model.File file){
        try {
            service.files().delete(file.getId()).execute();
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Returns the ID of a folder titled folderTitle under parentFolderId, creating one when the
     * lookup gives null or empty. Returns null if creation also fails. Only the lookup can throw
     * DriveConfigException.
     */
    public String getOrCreateFolder(String folderTitle, String parentFolderId) throws DriveConfigException{
        String id = findFolderId(folderTitle, parentFolderId);
        if (StringUtils.isEmpty(id)) {
            id =  createFolder(folderTitle, parentFolderId);
        }

        return id;
    }

    /**
     * Returns the first matching folder ID, or null. Only IllegalArgumentException becomes
     * DriveConfigException. Authorization and I/O errors also give null, which makes
     * getOrCreateFolder go on to createFolder.
     */
    public String findFolderId(String title, String parentId) throws DriveConfigException{
        if (drive == null) {
            return null;
        }
        FileList files = null;
        try {
            Drive.Files.List query = drive.files().list().setMaxResults(200).setQ("title ='" + title +
                    "' and mimeType='application/vnd.google-apps.folder' and trashed=false  and '" +
                    parentId + "' in parents");
            if (query == null) return null;
            files = query.execute();
            if (files != null) {
                for (com.google.api.services.drive.model.File file : files.getItems()) {
                    return file.getId();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new DriveConfigException();
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return null;
    }

    /**
     * Inserts a folder and returns its new ID, or null when there is no client or the request
     * fails. With an empty parentId, no parents are set on the request.
     */
    public String createFolder(String title, String parentId)
    {
        if (drive == null) {
            return null;
        }
        com.google.api.services.drive.model.File result = null;

        try {
            com.google.api.services.drive.model.File folderFile = new com.google.api.services.drive.model.File();
            folderFile.setTitle(title);
            folderFile.setMimeType("application/vnd.google-apps.folder");

            if (StringUtils.isNotEmpty(parentId)) {
                List<ParentReference> parentReferences = new LinkedList<ParentReference>();
                ParentReference parentRef = new ParentReference();
                parentRef.setId(parentId);
                parentReferences.add(parentRef);
                folderFile.setParents(parentReferences);
            }

            result = drive.files().insert(folderFile).execute();
            if (result != null) {
                return result.getId();
            }
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return null;
    }

    /**
     * Uploads one archive into the "apps" subfolder of the backup folder, creating the subfolder
     * if needed. It uses the same insert, update or same-size skip rule as uploadBackup but leaves
     * the backup counter and safety level unchanged.
     */
    public boolean uploadToAppsFolder(String path) throws DriveConfigException{
        boolean ret = false;
        // The subfolder is resolved on every call, so each upload during a sync first costs a
        // folder lookup.
        String appsFolderId = getOrCreateFolder(appsFolderTitle, BackupUtils.getDriveFolderId(prefs));

        try {
            java.io.File file = new java.io.File(path);

            FileContent mediaContent = new FileContent("application/zip", file);
            com.google.api.services.drive.model.File uploadFile = new com.google.api.services.drive.model.File();
            uploadFile.setTitle(file.getName());
            uploadFile.setMimeType("application/zip");

            // set the upload folder.
            List<ParentReference> parentReferences = new LinkedList<ParentReference>();
            ParentReference parentRef = new ParentReference();
            parentRef.setId(appsFolderId);
            parentReferences.add(parentRef);
            uploadFile.setParents(parentReferences);

            com.google.api.services.drive.model.File result = null;
            // first chck to see if there is a match, do an update not an insert
            AppEntry driveEntry = findBackupFile(path, drive, appsFolderId);
            if (driveEntry == null) {
                result = drive.files().insert(uploadFile, mediaContent).execute();
            } else if (driveEntry.getSize() == 0 || driveEntry.getSize() != file.length()) {
                result = drive.files().update(driveEntry.getPath(), uploadFile, mediaContent).execute();
            } else {
                // return success, no update is required file same size
                return true;
            }
            if (result!=null && result.size()!=0) {
                BackupUtils.writeLog("Uploaded to drive: " + driveEntry);
                // ret starts false and is set true only here, after a non-empty response.
                ret = true;
            }
            else {
                BackupUtils.writeLog("Upload to drive failed: " + driveEntry);
                ret = false;
            }
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            if (activity !=null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
            ret = false;
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Same steps as uploadToAppsFolder, but the target is the "appsData" subfolder.
     */
    public boolean uploadToAppsDataFolder(String path) throws DriveConfigException{
        boolean ret = false;
        String appsDataFolderId = getOrCreateFolder(appsDataFolderTitle, BackupUtils.getDriveFolderId(prefs));

        try {
            java.io.File file = new java.io.File(path);

            FileContent mediaContent = new FileContent("application/zip", file);
            com.google.api.services.drive.model.File uploadFile = new com.google.api.services.drive.model.File();
            uploadFile.setTitle(file.getName());
            uploadFile.setMimeType("application/zip");

            // set the upload folder.
            List<ParentReference> parentReferences = new LinkedList<ParentReference>();
            ParentReference parentRef = new ParentReference();
            parentRef.setId(appsDataFolderId);
            parentReferences.add(parentRef);
            uploadFile.setParents(parentReferences);

            com.google.api.services.drive.model.File result = null;
            // first chck to see if there is a match, do an update not an insert
            AppEntry driveEntry = findBackupFile(path, drive, appsDataFolderId);
            if (driveEntry == null) {
                result = drive.files().insert(uploadFile, mediaContent).execute();
            } else if (driveEntry.getSize() == 0 || driveEntry.getSize() != file.length()) {
                result = drive.files().update(driveEntry.getPath(), uploadFile, mediaContent).execute();
            } else {
                // return success, no update is required file same size
                return true;
            }
            if (result!=null && result.size()!=0) {
                BackupUtils.writeLog("Uploaded to drive: " + driveEntry);
                ret = true;
            }
            else {
                BackupUtils.writeLog("Upload to drive failed: " + driveEntry);
                ret = false;
            }
        } catch (UserRecoverableAuthIOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            if (activity !=null) {
                activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
            }
            ret = false;
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Two sources are possible. On Lollipop and later, with a working directory that is a
     * storage-access tree URI, files are staged through syncAppFiles. Otherwise, every regular
     * file in the local applications directory is uploaded. Individual upload results are ignored,
     * and DriveConfigException stops the sync.
     */
    public void syncApps(Context context) throws DriveConfigException {
        BackupUtils.writeLog("sync apps");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
            syncAppFiles(context);
        } else {
            String dir = BackupUtils.getApplicationsDirectory(context);
            java.io.File localAppFolder = new java.io.File(dir);
            java.io.File[] appFiles = localAppFolder.listFiles();
            if (appFiles != null ) {
                for (java.io.File file : appFiles) {
                    if (file.isFile()) {
                        // The path is joined by plain concatenation, so the directory string needs
                        // a trailing separator here. Subdirectories are skipped.
                        uploadToAppsFolder(dir + file.getName());
                    }
                }
            }
        }
    }

    /**
     * For each app file name in the storage-access tree, copyFileFromSafIfMissing stages the file
     * into the local applications directory. The local copy is then uploaded and deleted
     * afterwards only when that call returned true. A false result leaves the local file in place.
     */
    public void syncAppFiles(Context context) throws DriveConfigException {
        List<String> fileNames = SafFileHelper.getAppsFileNames(context);
        String appsFolder = BackupUtils.getApplicationsFolder(context) + java.io.File.separator;
        String localFolder = BackupUtils.getApplicationsDirectory(context) + java.io.File.separator;
        for (String fileName : fileNames) {
            boolean toDelete = SafFileHelper.copyFileFromSafIfMissing(context, appsFolder + fileName);
            uploadToAppsFolder(localFolder + fileName);
            if (toDelete) {
                // Deletion happens whether or not the upload succeeded.
                new java.io.File(localFolder + fileName).delete();
            }
        }

    }

    /**
     * Same choice of source as syncApps, applied to the applications-data directory and the
     * appsData subfolder.
     */
    public void syncAppsData(Context context) throws DriveConfigException {
        BackupUtils.writeLog("sync apps data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
            syncAppDataFiles(context);
        } else {
            String dir = BackupUtils.getApplicationsDataDirectory(context);
            java.io.File localAppDataFolder = new java.io.File(dir);
            java.io.File[] appDataFiles = localAppDataFolder.listFiles();
            if (appDataFiles != null ) {
                for (java.io.File file : appDataFiles) {
                    if (file.isFile()) {
                        uploadToAppsDataFolder(dir + file.getName());
                    }
                }
            }
        }
    }

    public void syncAppDataFiles(Context context) throws DriveConfigException {
        List<String> fileNames = SafFileHelper.getAppsDataFileNames(context);
        String appsDataFolder = BackupUtils.getApplicationsDataFolder(context);
        // No separator is appended to either folder here, unlike in syncAppFiles, so file names
        // are joined directly to the returned strings.
        String localFolder = BackupUtils.getApplicationsDataDirectory(context);
        for (String fileName : fileNames) {
            boolean toDelete = SafFileHelper.copyFileFromSafIfMissing(context, appsDataFolder + fileName);
            uploadToAppsDataFolder(localFolder + fileName);
            if (toDelete) {
                new java.io.File(localFolder + fileName).delete();
            }
        }

    }

    /**
     * Counts non-folder, non-trashed items in the backup folder from a single request capped at
     * 200. Returns 0 when there is no client or the request fails.
     */
    public int countBackups() {
        try {
            if (drive == null) {
                return 0;
            }
            // The value read is the backup folder ID, used as the parent in the query.
            String folderTitle = BackupUtils.getDriveFolderId(prefs);
            FileList files = null;
            try {
                files = drive.files().list().setMaxResults(200).setQ("mimeType!='application/vnd.google-apps.folder' and trashed=false and '" +
                        folderTitle + "' in parents").execute();
            } catch (UserRecoverableAuthIOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            } catch (IOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
            if (files != null) {
                return files.getItems().size();
            }
        } catch (Exception e){

        }
        // Any other exception is swallowed by the outer catch and also gives 0.
        return 0;
    }

    /**
     * Same query as countBackups, but returns the raw FileList (one request, at most 200 items),
     * or null when there is no client or the request fails.
     */
    public FileList listBackups() {
        try {
            if (drive == null) {
                return null;
            }
            String folderTitle = BackupUtils.getDriveFolderId(prefs);
            try {
                return drive.files().list().setMaxResults(200).setQ("mimeType!='application/vnd.google-apps.folder' and trashed=false and '" +
                        folderTitle + "' in parents").execute();
            } catch (UserRecoverableAuthIOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            } catch (IOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        } catch (Exception e){

        }
        return null;

    }
}
