package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.provider.DocumentFile;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;
import com.obratix.full.gui.LabelItem;
import com.obratix.full.receiver.BackupReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;

public class BackupUtils {

    /**
     * Tag for android.util.Log calls and a prefix for some log.txt entries. The same text is also
     * spelled out as a literal folder name in several path builders below, so renaming this
     * constant alone does not move any folder.
     */
    private static final String APP_TAG = "BackupYourMobile";
    
    /**
     * Kept in byte form and turned back into text by decodeBytes on every use. Single characters
     * of that text are parsed as hex digits to size and place markers in generateRandomCode,
     * validateCode, generateToken and verifyToken. Each of those methods needs the decoded text to
     * be long enough for the indexes it reads and to hold hex digits at those indexes.
     */
    private static byte[] seedBytes = "SEED_PLACEHOLDER".getBytes();
    
    // double quote, < , > , | , control characters 0-31, : , * , ? , \ , /
    static final int[] excludedChars = 
        {(int)'\"',(int)'<',(int)'>',(int)'|',
        0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,
        (int)':',(int)'*',(int)'?',(int)'\\',(int)'/'
    };

    /**
     * Builds "versionName (versionCode)" for the running package, so versionName x.y with
     * versionCode 12 gives "x.y (12)". When the package lookup fails, the stack trace is printed
     * and an empty string is returned instead of an exception.
     */
    public static String getAppVersion(Context context) {
        StringBuilder sb = new StringBuilder();
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo == null ? "" : sb.append(packageInfo.versionName).append(" ")
                .append("(").append(packageInfo.versionCode).append(")").toString();
    }
    
    /**
     * Path of version.bkp directly under the backup root. Unlike the category files it has no
     * unzipped_ variant. writeVersionFile writes it and readVersionFile reads it.
     */
    public static String getVersionFilePath(Context context) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("version.bkp");
        return sb.toString();
    }
        
    /**
     * Every get...FilePath method below follows this layout: the root from resolveBackupRoot, a
     * separator only when the root lacks one, the prefix unzipped_ when withZip is false, then a
     * fixed name. With root /data/dir and withZip false this returns
     * /data/dir/unzipped_contacts.bkp; with withZip true it returns /data/dir/contacts.bkp.
     * exportContactsHtml reads the unzipped_ form and clearTempBackupFiles deletes the other one.
     */
    public static String getContactsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        // Tests the builder text rather than the raw root, so a root that already ends with a
        // separator does not get a doubled one.
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("contacts.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with the name contactGroups.bkp. No export or cleanup method in this class reads
     * this name.
     */
    public static String getContactGroupsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("contactGroups.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with calllog.bkp. exportCallLogHtml reads the unzipped_ form and
     * clearTempBackupFiles removes the plain form.
     */
    public static String getCallLogFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("calllog.bkp");
        return sb.toString();
    }

    /**
     * Same layout with sms.bkp. exportSmsHtml reads the unzipped_ form for the first table of its
     * page, and clearTempBackupFiles removes the plain form.
     */
    public static String getSmsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("sms.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with mms.bkp. exportSmsHtml reads the unzipped_ form for the second table of its
     * page and skips that table when the file is absent.
     */
    public static String getMmsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("mms.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with calendar.bkp, which exportEventsHtml reads. Its format number is the
     * calendar.bkp entry that readBackupVersions parses.
     */
    public static String getCalendarFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("calendar.bkp");
        return sb.toString();
    }

    /**
     * Same layout with calendars.bkp, one letter longer than the events file above. Nothing in
     * this class reads this second name.
     */
    public static String getCalendarsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("calendars.bkp");
        return sb.toString();
    }

    /**
     * Same layout with bookmarks.bkp, read by exportBookmarksHtml.
     */
    public static String getBookmarksFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("bookmarks.bkp");
        return sb.toString();
    }

    /**
     * Same layout with settings.bkp, read by exportSettingsHtml.
     */
    public static String getSettingsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("settings.bkp");
        return sb.toString();
    }

    /**
     * Same layout with secure.bkp, read by exportSecureHtml, which reuses the settings table
     * header.
     */
    public static String getSecureFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("secure.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with apns.bkp, read by exportApnsHtml.
     */
    public static String getApnsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("apns.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with apnsPreffered.bkp. The spelling is part of the stored file name, so files
     * already written under it would no longer match if it changed.
     */
    public static String getApnsPreferredFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("apnsPreffered.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with words.bkp, read by exportWordsHtml.
     */
    public static String getWordsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("words.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with wifi.bkp. exportWifiHtml hands the whole file to WifiSupplicantConfig
     * instead of splitting it into records.
     */
    public static String getWifiFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("wifi.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with apps.bkp, read by exportAppsHtml.
     */
    public static String getAppsFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("apps.bkp");
        return sb.toString();
    }
    
    /**
     * Same layout with appsList.bkp, read by exportAppsListHtml.
     */
    public static String getAppsListFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("appsList.bkp");
        return sb.toString();
    }

    /**
     * Opens a fresh stream for a backup file, replacing any existing file of that name. On
     * Lollipop and later, when SafFileHelper reports outputFile as a SAF tree URI, the target is a
     * document in the folder from getOrCreateBackupFolder; otherwise it is a plain file. On
     * IOException it sets the application storage-error flag, logs, and returns null, so every
     * caller must check for null before writing.
     */
    public static BufferedOutputStream openBackupOutputStream(Context context, String outputFile) {
        BufferedOutputStream fos = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(outputFile)) {
            DocumentFile rootDir = SafFileHelper.getOrCreateBackupFolder(context);
            // The document is looked up by the bare name SafFileHelper derives from outputFile. An
            // existing document of that name is deleted first, so the new stream starts from an
            // empty document.
            DocumentFile file = rootDir.findFile(SafFileHelper.getBackupFileName(outputFile));
            if (file != null && file.exists())
                file.delete();
            try {
                // The first argument of createFile is the MIME type; the second becomes the
                // document's display name.
                file = rootDir.createFile("bkp", SafFileHelper.getBackupFileName(outputFile));
                fos = new BufferedOutputStream(context.getContentResolver().openOutputStream(file.getUri()));
            } catch (IOException e) {
                BYMApplication.getMyContext().setStorageError(true);
                Log.e("SAF getStorageStream", e.getMessage(), e);
                logMessageWithException("BackupYourMobile getStorageStream", e);
            }
        } else {
            // Deleting and recreating empties the file before writing. A FileOutputStream without
            // append would also truncate, so the pair mainly guarantees that the file exists.
            File file = new File(outputFile);
            try {
                file.delete();
                file.createNewFile();
                fos = new BufferedOutputStream(new FileOutputStream(file));
            } catch (IOException e) {
                BYMApplication.getMyContext().setStorageError(true);
                Log.e("getStorageStream", e.getMessage(), e);
                logMessageWithException("BackupYourMobile getStorageStream", e);
            }
        }
        return fos;
    }

    /**
     * Plain-file copy of the non-SAF branch above: delete, create, open, or return null with the
     * storage-error flag set when an IOException occurs.
     */
    public static BufferedOutputStream openFileOutputStream(String outputFile) {
        File file = new File(outputFile);
        BufferedOutputStream fos = null;
        try {
            file.delete();
            file.createNewFile();
            fos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e("getStorageStream", e.getMessage(), e);
            logMessageWithException("BackupYourMobile getStorageStream", e);
        }
        return fos;
    }

    /**
     * Unlike openFileOutputStream, it neither deletes first nor sets the storage-error flag; a
     * failure is only logged to logcat and null is returned. FileOutputStream without the append
     * flag still truncates an existing file.
     */
    public static BufferedOutputStream openOrCreateOutputStream(String outputFile) {
        File file = new File(outputFile);
        BufferedOutputStream fos = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new BufferedOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            Log.e("getStorageStream", e.getMessage(), e);
        }
        return fos;
    }

    /**
     * Root for the .bkp and version file paths. It is the SAF-backed export path from
     * SafFileHelper when the working directory is a tree URI on Lollipop or later, and otherwise
     * the working directory itself, which may or may not end with a separator.
     */
    private static String resolveBackupRoot(Context context) {
        String storageRoot = BackupUtils.getWorkingDirectory(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(storageRoot)) {
            return SafFileHelper.getExternalBackupPath();
        }
        return storageRoot;
    }

    /**
     * Returns a full path without extension, of the form root/backup_yyyy-MM-dd-HH-mm-ss, using
     * the current time. The backup_ prefix is what listBackupFiles, countBackupsInDirectory and
     * hasBackupFiles match on, so it must stay. Two calls within the same second give the same
     * name.
     */
    public static String getBackupFileName(Context context) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = BackupUtils.getWorkingDirectory(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory)) {
            sb.append(SafFileHelper.getExternalBackupPath());
        } else {
            sb.append(workingDirectory);
        }
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("backup_");
        // A fixed en_US locale keeps the exact pattern and ASCII digits whatever the device
        // language is, so the names stay comparable across devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", new Locale("en", "US"));
        sb.append(sdf.format(new Date()));
        writeLog("getBackupFileName: " + sb.toString() + " :date " + new Date().toString());
        return sb.toString();
    }

    /**
     * Lists bare backup names, not paths, in the working directory. It returns an empty list when
     * the directory is not writable, when File.listFiles returns null, or when no name starts with
     * backup_. For a SAF tree URI the names come from SafFileHelper instead. The final order
     * decides what deleteExcessBackups removes.
     */
    public static List<String> listBackupFiles(Context context) {
        List<String> files = new ArrayList<String>();

        String path = getWorkingDirectory(context);
        writeLog("working directory: " + path);
        // Writability is tested first. On a plain path the test itself may create the directory
        // and writes a temporary file, and an unwritable location is treated as having no backups.
        boolean canWrite = BackupUtils.canWriteInDirectory(path, context);
        writeLog("working directory can write: " + canWrite);
        if (canWrite) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(path)) {
                files = SafFileHelper.getBackupsFileNamesInDirectory(context, path);
            }
            else {
                File dir = new File(path);
                File[] entries = dir.listFiles();
                if (entries == null)
                    return files;
                writeLog("files/dirs: " + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    File entry = entries[i];
                    writeLog(entry.getName());
                    // Directories are skipped even when their name starts with backup_, so only
                    // archive files are listed.
                    if (!entry.isDirectory() && entry.getName().startsWith("backup_")) {
                        files.add(entry.getName());
                    }
                }
            }
            // The list is sorted with BackupNameComparator and then reversed, so the first entries
            // are the ones that comparator ranks last. deleteExcessBackups keeps the first
            // max_backups_number entries of this order.
            Collections.sort(files, new BackupNameComparator());
            Collections.reverse(files);
        }
        return files;
    }

    /**
     * Counts backups for a volume root by first appending the app data folder through
     * getAndroidDataPath, so pass the root and not the data folder. A root /storage/x is counted
     * in /storage/x/Android/data/<package>/ on KitKat and later.
     */
    public static int countBackupsInStorage(String path) {
        StringBuilder sb = new StringBuilder();
        path = getAndroidDataPath(path);
        sb.append(path);
        writeLog("BackupsAmountInStorage: " + sb.toString());
        return countBackupsInDirectory(sb.toString());
    }

    /**
     * Counts non-directory entries whose names start with backup_. A missing or unreadable
     * directory makes listFiles return null, and the count is then 0.
     */
    public static int countBackupsInDirectory(String path) {
        int filesAmount = 0;
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        writeLog("BackupsAmountInDirectory: " + sb.toString());
        File dir = new File(sb.toString());
        File[] entries = dir.listFiles();

        if (entries != null) {
            writeLog("files/dirs: " + entries.length);
            for (int i = 0; i < entries.length; i++) {
                File entry = entries[i];
                writeLog(entry.getName());
                if (entry.isDirectory() || !entry.getName().startsWith("backup_")) {
                    continue;
                }
                filesAmount++;
            }
        }

        return filesAmount;
    }

    /**
     * Finds one volume from AppPaths and returns its app data folder. With findExternal true, the
     * first volume that is neither internal nor read-only wins. With false, the first internal
     * volume wins whether or not it is read-only. Returns an empty string when no volume matches.
     */
    public static String getStoragePathFromList(boolean findExternal) {
        String result = "";
        List<StorageVolume> volumes = AppPaths.getStorageVolumes();
        if (findExternal) {
            for (StorageVolume entry : volumes) {
                if (true != entry.internal && true != entry.readOnly) {
                    result = getAndroidDataPath(entry.path);
                    break;
                }
            }
        } else {
            for (StorageVolume entry : volumes) {
                if (true == entry.internal) {
                    result = getAndroidDataPath(entry.path);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Turns a name of the form backup_ plus yyyy-MM-dd-HH-mm-ss into yyyy-MM-dd HH:mm for display.
     * SimpleDateFormat.parse reads from the start and ignores trailing text, so a suffix after the
     * seconds still parses. When parsing fails, a name longer than the prefix plus one character
     * returns its raw suffix, and a shorter name returns an empty string.
     */
    public static String parseBackupDate(String name) {
        String result = "";
        SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            result = sdfTo.format(sdfFrom.parse(name.substring("backup_".length())));
        } catch (ParseException e) {
            Log.e("parseDate", e.getMessage(), e);
            if (name != null && name.length() > "backup_".length() + 1)
                result = name.substring("backup_".length());
        }
        return result;
    }

    /**
     * Removes the HTML previews and the zipped-name .bkp files for calendar, SMS, call log,
     * contacts and MMS. Each get...HtmlPath call creates an empty file when the file is missing.
     * So whenever that creation succeeds, the existence check passes, and a preview that did not
     * exist before this call is created and then deleted.
     */
    public static void clearTempBackupFiles(Context context) {
        if (fileExists(getCalendarHtmlPath(context)))
            deleteFile(getCalendarHtmlPath(context));
        if (fileExists(getSmsHtmlPath(context)))
            deleteFile(getSmsHtmlPath(context));
        if (fileExists(getCallLogHtmlPath(context)))
            deleteFile(getCallLogHtmlPath(context));
        if (fileExists(getContactsHtmlPath(context)))
            deleteFile(getContactsHtmlPath(context));
        if (fileExists(getContactsFilePath(context, true)))
            deleteFile(getContactsFilePath(context, true));
        if (fileExists(getSmsFilePath(context, true)))
            deleteFile(getSmsFilePath(context, true));
        if (fileExists(getMmsFilePath(context, true)))
            deleteFile(getMmsFilePath(context, true));
        if (fileExists(getCallLogFilePath(context, true)))
            deleteFile(getCallLogFilePath(context, true));
        if (fileExists(getCalendarFilePath(context, true)))
            deleteFile(getCalendarFilePath(context, true));
    }
    
    /**
     * Reads max_backups_number as a string from the named preferences. A null or empty value falls
     * back to Constans.MAX_BACKUPS. Any other text that is not a whole number makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    public static int getMaxBackupsNumber(Context context) {
        int result = Constans.MAX_BACKUPS;
        SharedPreferences appPreferences = getAppPreferences(context);
        String maxBackupsString = getPreferenceString(appPreferences, "max_backups_number");
        if (StringUtils.isEmpty(maxBackupsString))
            maxBackupsString = Integer.toString(result);
        result = Integer.parseInt(maxBackupsString);
        return result;
    }
    
    /**
     * Deletes every backup beyond the first max entries in listBackupFiles' order. With a limit of
     * 3 and five names, indexes 3 and 4 are removed; with five names or fewer nothing is removed.
     * Plain directories delete workingDir/name. SAF tree URIs go through both deleteBackupFile and
     * SafFileHelper.deleteSafFile.
     */
    public static void deleteExcessBackups(Context context) {
        int maxBackupsAmount = getMaxBackupsNumber(context);
        List<String> backupFiles = listBackupFiles(context);
        if (backupFiles.size() > maxBackupsAmount) {
            String workingDir = getWorkingDirectory(context);
            for (int i = maxBackupsAmount; i < backupFiles.size(); i++) {
                // listBackupFiles lists the working directory, which may be a folder the user chose
                if (SafFileHelper.isExternalStorageTreeUri(workingDir)) {
                    deleteBackupFile(backupFiles.get(i), context);
                    SafFileHelper.deleteSafFile(context, backupFiles.get(i));
                } else
                    deleteFile(new File(workingDir, backupFiles.get(i)).getPath());
            }
        }
    }
    
    /**
     * Deletes storage-root + fileName. The root comes from resolveStorageRoot, ends with a
     * separator when one was found, and is created first if missing. A failed delete and any
     * exception are both reported as false.
     */
    public static boolean deleteBackupFile(String fileName, Context context) {
        boolean result = false;
        try {
            String androidDataPath = getStorageRootOrCreate(context);
            StringBuilder sb = new StringBuilder();
            sb.append(androidDataPath);
            sb.append(fileName);
            File fileToWrite = new File(sb.toString());
            result = fileToWrite.delete();
        } catch (Exception e) {}
        return result;
    }

    public static boolean deleteFileUri(String uri, Context context) {
        boolean result = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(getAttachmentsDirectory(context));
            sb.append(uri.substring("file://".length()));
            File fileToWrite = new File(sb.toString());
            result = fileToWrite.delete();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Returns File.delete's result, which is false when the path is missing or names a directory
     * that still has entries.
     */
    public static boolean deleteFile(String androidDataPath) {
        File fileToWrite = new File(androidDataPath);
        return fileToWrite.delete();
    }

    /**
     * Removes a file or a whole tree. The return value is true in every case, so callers cannot
     * tell whether anything was deleted.
     */
    public static boolean deleteRecursively(String path) {
        deleteFileTree(new File(path));
        return true;
    }

    /**
     * Depth first: children are removed before their parent because File.delete only removes empty
     * directories.
     */
    private static void deleteFileTree(File directory) {
        if (directory.isDirectory()) {
            for (File child : directory.listFiles()) {
                deleteFileTree(child);
            }
        }
        directory.delete();
    }

    /**
     * Trims the path before mkdirs. mkdirs returns false when the directory already exists as well
     * as when it fails, so false does not mean the directory is absent. Exceptions also give
     * false.
     */
    public static boolean createDirectory(String androidDataPath) {
        boolean result = false;
        try {
            File fileToWrite = new File(androidDataPath.trim());
            result = fileToWrite.mkdirs();
        } catch (Exception e) {}
        return result;
    }
    
    /**
     * Same behaviour as createDirectory: a trimmed path, mkdirs' result, and false on any
     * exception.
     */
    public static boolean createDirectories(String path) {
        boolean result = false;
        try {
            File fileToWrite = new File(path.trim());
            result = fileToWrite.mkdirs();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Probes a plain directory by creating and removing a temporary file there. A missing
     * directory is created for the probe and deleted again afterwards only if this call created
     * it. Any exception is logged to log.txt and gives false.
     */
    public static boolean isDirectoryWritable(String path) {
        boolean result = false;
        boolean createdTmp = false;
        File fileToTest = new File(path);
        try {
            if (!fileToTest.exists()) {
                createdTmp = createDirectory(fileToTest.getAbsolutePath());
            }
            // createTempFile names the file test<random>tmp inside the directory. It throws when
            // the directory cannot take new files, and that throw is what turns the result false.
            File tmpFile = File.createTempFile("test", "tmp", fileToTest);
            result = tmpFile.canWrite();
            if (tmpFile.exists())
                tmpFile.delete();
        } catch (Exception e) {
            logMessageWithException("canWriteInDirectory: " + fileToTest.getAbsolutePath(), e);
        } finally {
            // Runs after the temporary file is gone, so a directory created here is empty and
            // File.delete can remove it.
            if (createdTmp)
                fileToTest.delete();
        }
        return result;
    }

    /**
     * Dispatches the writability test. SAF tree URIs on Lollipop or later ask SafFileHelper, and
     * plain paths go through isDirectoryWritable with its create-and-delete probe.
     */
    public static boolean canWriteInDirectory(String path, Context context) {
        writeLog("canWriteInDirectory: " + path);
        boolean result = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(path)) {
            return SafFileHelper.isUriWritable(path, context);
        } else {
            result = isDirectoryWritable(path);
        }
        return result;
    }

    /**
     * Picks the folder to use when no working directory is stored. On FROYO and older it builds a
     * path from the primary external storage directory, creates it and returns it. Newer releases
     * make two passes over the AppPaths volumes: first a writable folder that already holds
     * backup_ files, then any writable app data folder, with external volumes before internal
     * ones. Every non-empty result of the newer branch ends with a separator, and an empty string
     * means no volume qualified.
     */
    private static String resolveStorageRoot(Context context) {
        String result = "";

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("BackupYourMobile");
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("BackupYourMobile");
            sb.append(File.separator);
            File storageDirLegacy = new File(sb.toString());
            storageDirLegacy.mkdirs();
            result = sb.toString();
        } else {
            List<StorageVolume> storageEntries = AppPaths.getStorageVolumes();
            if (storageEntries != null && storageEntries.size() > 0) {
                // first external storage, then internal storage
                boolean hasExternal = false;
                // Up to Lollipop, removable storage is detected from the volume flags. Later
                // releases ask SafFileHelper whether a removable volume is mounted.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                    hasExternal = hasExternalStorage(storageEntries);
                else {
                    hasExternal = SafFileHelper.isRemovableVolumeMounted(context);
                }
                if (hasExternal) {
                    // Only up to Lollipop does this first pass look at external volumes; later
                    // releases go straight to the internal loop below.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        for (StorageVolume entry : storageEntries) {
                            if (true != entry.internal && true != entry.readOnly) {
                                result = resolveStorageEntry(entry);
                                if (StringUtils.isNotEmpty(result))
                                    return result;
                            }
                        }
                    } else if (getAppPreferences(context).contains("saf_sdcard_choosen_root_uri")) {
                    }
                }

                // Internal volumes come next. Read-only ones are skipped, and an entry only wins
                // when resolveStorageEntry finds existing backups there.
                for (StorageVolume entry : storageEntries) {
                    if (true == entry.internal && true != entry.readOnly) {
                        result = resolveStorageEntry(entry);
                        if (StringUtils.isNotEmpty(result))
                            return result;
                    }
                }

            }
            if (storageEntries != null && storageEntries.size() > 0) {
                // no backups found: take the first writable directory, external first
                boolean hasExternal = hasExternalStorage(storageEntries);
                if (hasExternal) {
                    for (StorageVolume entry : storageEntries) {
                        if (true != entry.internal && true != entry.readOnly) {
                            // Here the target is the app data folder under the volume root,
                            // whether or not it holds backups. isDirectoryWritable creates that
                            // folder for the probe and removes it again, and
                            // getStorageRootOrCreate creates it for real afterwards.
                            String path = getAndroidDataPath(entry.path);
                            if (isDirectoryWritable(path)) {
                                if (!path.endsWith(File.separator))
                                    path += File.separator;
                                return path;
                            }
                        }
                    }
                }
                for (StorageVolume entry : storageEntries) {
                    if (true == entry.internal && true != entry.readOnly) {
                        String path = getAndroidDataPath(entry.path);
                        if (isDirectoryWritable(path)) {
                            if (!path.endsWith(File.separator))
                                path += File.separator;
                            return path;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks one volume for an existing, writable backup folder. If Android/data/<package> exists
     * under the volume (before KitKat, the fixed app folder), that folder must hold backup_ files.
     * Otherwise, on KitKat and later, a <package> folder directly under the volume path is tried
     * under the same conditions. Returns the folder with a trailing separator, or an empty string.
     */
    private static String resolveStorageEntry(StorageVolume entry) {
        String result = "";
        String dataPathBase = getAndroidDataPath(entry.path);
        if (hasAndroidDataFolder(entry.path)) {
            if (hasBackupFiles(dataPathBase) && isDirectoryWritable(dataPathBase)) {
                StringBuilder sb = new StringBuilder();
                sb.append(dataPathBase);
                if (!sb.toString().endsWith(File.separator))
                    sb.append(File.separator);
                result = sb.toString();
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                String backupPath = getAppFolderPath(entry.path);
                if (hasAppFolder(entry.path)
                        && hasBackupFiles(backupPath) && isDirectoryWritable(backupPath)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(backupPath);
                    if (!sb.toString().endsWith(File.separator))
                        sb.append(File.separator);
                    result = sb.toString();
                }
            }
        }
        return result;
    }

    /**
     * On KitKat and later, looks on every storage directory for a folder named like APP_TAG that
     * holds backups, and copies its whole tree into the current working directory. Progress goes
     * out as total 0 before and max 0 after, with a 500 ms pause after the first message. The
     * loops do not break, so the last matching folder found is the one copied. The return value is
     * an empty string in every case.
     */
    public static String searchBackupDirectory(Context context, Handler handler) {
        String result = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            sendIntProgress(handler, "total", 0);
            SystemClock.sleep(500);
            String dirToCopyFrom = null;
            String dirToCopyTo = getWorkingDirectory(context);
            StringBuilder sb = new StringBuilder();
            String[] dirs = AppPaths.getStorageDirectories();
            if (dirs != null && dirs.length > 0) {
                for (String folder : dirs) {
                    if (hasBackupSubfolder(folder)) {
                        // The builder is reused across folders, so it is cleared before each
                        // candidate path is built.
                        sb.setLength(0);
                        sb.append(getBackupSubfolderPath(folder));
                        if (hasBackupFiles(sb.toString())) {
                            if (!sb.toString().endsWith(File.separator))
                                sb.append(File.separator);
                            dirToCopyFrom = sb.toString();
                        }
                    }
                }
            }
            // Fallback when no storage directory matched: every volume not flagged internal,
            // read-only ones included, is scanned the same way.
            if (StringUtils.isEmpty(dirToCopyFrom)) {
                for (StorageVolume entry : AppPaths.getAllStorageVolumes()) {
                    if (true != entry.internal) {
                        String androidDataPath = entry.path;
                        if (hasBackupSubfolder(androidDataPath)) {
                            sb.setLength(0);
                            sb.append(getBackupSubfolderPath(androidDataPath));
                            if (hasBackupFiles(sb.toString())) {
                                if (!sb.toString().endsWith(File.separator))
                                    sb.append(File.separator);
                                dirToCopyFrom = sb.toString();
                            }
                        }
                    }
                }
            }
            if (StringUtils.isNotEmpty(dirToCopyFrom)) {
                // Files with the same name in the working directory are overwritten by copyFile,
                // and nothing is removed from the source.
                copyDirectoryTree(dirToCopyFrom, dirToCopyTo);
            }
            sendIntProgress(handler, "max", 0);
        }
        return result;
    }

    /**
     * True when the path text contains the root of any writable non-internal volume. This is a
     * plain substring test on the two strings.
     */
    public static boolean containsExternalPath(String androidDataPath, List<StorageVolume> storageEntries) {
        boolean result = false;
        for (StorageVolume entry : storageEntries) {
            if (true != entry.internal && true != entry.readOnly) {
                if (androidDataPath.contains(entry.path))
                    return true;
            }
        }
        return result;
    }

    /**
     * True when at least one volume is neither internal nor read-only; an empty list gives false.
     */
    public static boolean hasExternalStorage(List<StorageVolume> storageEntries) {
        boolean result = false;
        for (StorageVolume entry : storageEntries) {
            if (true != entry.internal && true != entry.readOnly) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Recursive copy. Files are copied by name, and subfolders are created in the target when
     * missing and then filled. A null listing, for example for a missing source, copies nothing.
     * Errors on single files are logged by copyFile and the walk continues.
     */
    private static void copyDirectoryTree(String dirToCopyFrom, String dirToCopyTo) {
        File dir = new File(dirToCopyFrom);
        File[] filesOld = dir.listFiles();
        if (filesOld != null) {
            for (File file : filesOld) {
                if (file.isFile()) {
                    copyFile(dirToCopyFrom + File.separator + file.getName(), dirToCopyTo + File.separator + file.getName());
                } else if (file.isDirectory()) {
                    if (!fileExists(dirToCopyTo + File.separator + file.getName()))
                        createDirectory(dirToCopyTo + File.separator + file.getName());
                    copyDirectoryTree(dirToCopyFrom + File.separator + file.getName(), dirToCopyTo + File.separator + file.getName());
                }
            }
        }
    }

    /**
     * Copies bytes in 1 KB chunks. Exceptions are written to log.txt rather than thrown, so a
     * failed copy can leave a partial or empty target file.
     */
    private static void copyFile(String oldLocation, String newLocation) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(oldLocation);
            out = new FileOutputStream(newLocation);
            int read = 0;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            logException(e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                logException(e);
            }
        }
    }

    /**
     * True when a folder named like APP_TAG exists directly under the given path.
     */
    public static boolean hasBackupSubfolder(String androidDataPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(androidDataPath);
        if (!androidDataPath.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("BackupYourMobile").append(File.separator);
        return fileExists(sb.toString());
    }

    /**
     * Path form of hasBackupSubfolder's check, with a trailing separator: /storage/x gives
     * /storage/x/<APP_TAG text>/.
     */
    public static String getBackupSubfolderPath(String androidDataPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(androidDataPath);
        if (!androidDataPath.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("BackupYourMobile").append(File.separator);
        return sb.toString();
    }

    /**
     * Stops at the first non-directory entry whose name starts with backup_. A missing directory
     * gives false, and exceptions are logged to log.txt and also give false.
     */
    public static boolean hasBackupFiles(String androidDataPath) {
        boolean result = false;
        try {
            File dir = new File(androidDataPath);
            File[] entries = dir.listFiles();

            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    File entry = entries[i];
                    if (entry.isDirectory() || !entry.getName().startsWith("backup_")) {
                        continue;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return result;
    }

    /**
     * resolveStorageRoot can return a folder that its writability probe removed again, so the
     * folder is created here before it is used.
     */
    private static String getStorageRootOrCreate(Context context) {
        String androidDataPath = resolveStorageRoot(context);
        if (!fileExists(androidDataPath))
            createDirectory(androidDataPath);
        return androidDataPath;
    }

    /**
     * True when a folder named after the package exists directly under the given path.
     * resolveStorageEntry checks this layout when Android/data is absent.
     */
    public static boolean hasAppFolder(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        if (!path.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("com.obratix.full").append(File.separator);
        return fileExists(sb.toString());
    }

    /**
     * Checks the same folder that getAndroidDataPath builds: Android/data/<package> on KitKat and
     * later, and the fixed app folder before that.
     */
    public static boolean hasAndroidDataFolder(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        if (!path.endsWith(File.separator))
            sb.append(File.separator);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            sb.append("Android/data/com.obratix.full");
        } else {
            sb.append("BackupYourMobile");
        }
        sb.append(File.separator);
        return fileExists(sb.toString());
    }

    /**
     * Path form of hasAppFolder's check, with a trailing separator.
     */
    public static String getAppFolderPath(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        if (!path.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("com.obratix.full").append(File.separator);
        return sb.toString();
    }

    /**
     * Appends the per-app data folder to a volume root. /storage/x becomes
     * /storage/x/Android/data/<package>/ on KitKat and later, and /storage/x/<APP_TAG text>/
     * before that. The result always ends with a separator.
     */
    public static String getAndroidDataPath(String androidDataPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(androidDataPath);
        if (!androidDataPath.endsWith(File.separator))
            sb.append(File.separator);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            sb.append("Android/data/com.obratix.full");
        } else {
            sb.append("BackupYourMobile");
        }
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * The stored app_driectory preference wins when it is non-empty. Otherwise the storage root is
     * resolved and created. That fallback scans the volumes and probes writability on every call,
     * because the result is not written back to the preference.
     */
    public static String getWorkingDirectory(Context context) {
        String workingDir = getAppDirectory(getAppPreferences(context));
        if (!StringUtils.isNotEmpty(workingDir)) {
            workingDir = getStorageRootOrCreate(context);
        }
        return workingDir;
    }

    public static String getAttachmentsDirectory(Context context) {
        String workingDirectory = getWorkingDirectory(context);
        StringBuilder sb = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory)) {
            sb.append(SafFileHelper.getExternalBackupPath());
        } else {
            sb.append(workingDirectory);
        }
        if (!workingDirectory.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("attachments");
        sb.append(File.separator);
        File storageDirLegacy = new File(sb.toString());
        storageDirLegacy.mkdirs();
        return sb.toString();
    }
    
    /**
     * Same construction as getAttachmentsDirectory for the applications folder, which listAppFiles
     * lists.
     */
    public static String getApplicationsDirectory(Context context) {
        String workingDirectory = getWorkingDirectory(context);
        StringBuilder sb = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory)) {
            sb.append(SafFileHelper.getExternalBackupPath());
        } else {
            sb.append(workingDirectory);
        }
        if (!workingDirectory.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("applications");
        sb.append(File.separator);
        File storageDirLegacy = new File(sb.toString());
        storageDirLegacy.mkdirs();
        return sb.toString();
    }
    
    /**
     * Same construction for applications/data, a subfolder of the previous folder, which
     * listAppDataFiles lists.
     */
    public static String getApplicationsDataDirectory(Context context) {
        String workingDirectory = getWorkingDirectory(context);
        StringBuilder sb = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory)) {
            sb.append(SafFileHelper.getExternalBackupPath());
        } else {
            sb.append(workingDirectory);
        }
        if (!workingDirectory.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("applications/data");
        sb.append(File.separator);
        File storageDirLegacy = new File(sb.toString());
        storageDirLegacy.mkdirs();
        return sb.toString();
    }
    
    /**
     * Applications folder under the working directory itself, without the SAF substitution the
     * ...Directory variants apply.
     */
    public static String getApplicationsFolder(Context context) {
        String workingDirectory = getWorkingDirectory(context);
        StringBuilder sb = new StringBuilder();
        sb.append(workingDirectory);
        if (!workingDirectory.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("applications");
        sb.append(File.separator);
        File storageDirLegacy = new File(sb.toString());
        storageDirLegacy.mkdirs();
        return sb.toString();
    }
    
    /**
     * applications/data under the working directory, again without the SAF substitution.
     */
    public static String getApplicationsDataFolder(Context context) {
        String workingDirectory = getWorkingDirectory(context);
        StringBuilder sb = new StringBuilder();
        sb.append(workingDirectory);
        if (!workingDirectory.endsWith(File.separator))
            sb.append(File.separator);
        sb.append("applications/data");
        sb.append(File.separator);
        File storageDirLegacy = new File(sb.toString());
        storageDirLegacy.mkdirs();
        return sb.toString();
    }

    /**
     * Prefers the internal cache directory and falls back to the external cache only when the
     * internal one is null. Returns null when neither exists.
     */
    @SuppressLint("NewApi")
    public static String getCacheDirectoryPath(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir == null ? null : cacheDir.getAbsolutePath();
    }

    /**
     * Archiver built on java.util.zip. Each non-empty path becomes an entry named by its last path
     * segment, so two inputs with the same file name collide. Each input is handed to
     * deleteBackupFile after it has been added. Any exception is logged and can leave the archive
     * incomplete.
     */
    @Deprecated
    public static void zipFilesLegacy(Context context, String[] paths) {
        try {
            File zipFile = new File(BackupUtils.getBackupFileName(context));
            zipFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte data[] = new byte[Constans.BUFFER_SIZE];

            for (int i = 0; i < paths.length; i++) {
                if (paths[i] != null && paths[i].length() > 0) {
                    FileInputStream fis = new FileInputStream(paths[i]);
                    InputStream in = new BufferedInputStream(fis, Constans.BUFFER_SIZE);
                    ZipEntry entry = new ZipEntry(paths[i].substring(paths[i].lastIndexOf(File.separator) + 1));

                    zos.putNextEntry(entry);
                    int count;
                    while ((count = in.read(data, 0, Constans.BUFFER_SIZE)) != -1) {
                        zos.write(data, 0, count);
                    }
                    in.close();
                    deleteBackupFile(paths[i], context);
                }
            }
            zos.close();
        } catch (Exception e) {
            Log.e("zipFiles", e.getMessage(), e);
        }
    }

    /**
     * Wraps zipFilesEncrypted with a total 0 progress message before and a max 0 message after.
     * The result is the archive path, or an empty string on failure.
     */
    public static String zipFilesWithProgress(Context context, List<String> filesToZip, Handler handler) {
        String result = "";
        sendIntProgress(handler, "total", 0);
        result = zipFilesEncrypted(context, filesToZip);
        sendIntProgress(handler, "max", 0);
        return result;
    }
    
    /**
     * Packs the listed files into one archive named by getBackupFileName and returns its path, or
     * an empty string if the archive ends up missing or empty. The method is synchronized on the
     * class, so concurrent calls cannot interleave their archives. Every input file is deleted in
     * finally whether or not packing succeeded, so callers must not need those files afterwards.
     */
    public static synchronized String zipFilesEncrypted(Context context, List<String> filesToZip) {
        String result = "";
        writeLog("zipFilesZip4j");
        // Works on a copy, so the caller's list keeps the entries it passed.
        ArrayList<String> filesToZipCopy = new ArrayList<String>(filesToZip); 
        Set<String> filesSet = new HashSet<String>();
        for (String zipEntry : filesToZipCopy) {
            if (StringUtils.isNotEmpty(zipEntry)) {
                if (zipEntry.startsWith("file://")) {
                    filesSet.add(BackupUtils.getAttachmentsDirectory(context) + zipEntry.substring("file://".length()));
                } else
                    filesSet.add(zipEntry);
            }
        }
        // Passing through the HashSet drops duplicate paths, so zip4j never gets the same file
        // twice; the original order is lost.
        filesToZipCopy.clear();
        filesToZipCopy.addAll(filesSet);
        ArrayList<File> filesList = new ArrayList<File>();
        for (String path : filesToZipCopy) {
            filesList.add(new File(path));
        }
        try {
            SharedPreferences defaultPreferences = getDefaultPreferences(context);
            String backUpFileName = BackupUtils.getBackupFileName(context);
            ZipFile zipFile = new ZipFile(backUpFileName);
            ZipParameters parameters = new ZipParameters();
            // deflate with normal compression level
            parameters.setCompressionMethod(8);
            parameters.setCompressionLevel(5);

            // Encryption applies only when encrypt_backups is on and encrypt_password is
            // non-empty. Both come from the default preferences, not from the named file that
            // getAppPreferences opens.
            if (getPreferenceBoolean(defaultPreferences, "encrypt_backups", false) 
                    && StringUtils.isNotEmpty(getPreferenceString(defaultPreferences, "encrypt_password"))) {
                // AES encryption
                parameters.setEncryptFiles(true);
                // 99 is zip4j's code for AES. The key-strength codes 1, 2 and 3 stand for 128, 192
                // and 256 bits.
                parameters.setEncryptionMethod(99);
                String encryptStrength = getPreferenceString(defaultPreferences, "encrypt_strenght");
                
                // encrypt_strenght holds the bit count as text. "192" gives code 2 and "256" gives
                // code 3; anything else, null included, falls back to 128-bit code 1.
                if ("192".equals(encryptStrength))
                    parameters.setAesKeyStrength(2);
                else if ("256".equals(encryptStrength))
                    parameters.setAesKeyStrength(3);
                else
                    parameters.setAesKeyStrength(1);
                // unzipFilesWithSubDirs reads the same preference for encrypted archives, so
                // changing the password also changes what restores of earlier archives are opened
                // with.
                parameters.setPassword(getPreferenceString(defaultPreferences, "encrypt_password"));
            }
            zipFile.addFiles(filesList, parameters);
            result = backUpFileName;
        } catch (Exception e) {
            Log.e("zipFiles", e.getMessage(), e);
            logMessageWithException(APP_TAG, e);
        } finally {
            for (String path : new ArrayList<String>(filesToZipCopy)) {
                BackupUtils.deleteFile(path);
            }
            // An exception leaves result empty, and an empty path has length 0. So failures and
            // zero-length archives both come back as an empty string.
            if (!isNonEmptyFile(result))
                result = "";
        }
        return result;
    }
    
    /**
     * File.length is 0 for a missing file, so this returns false for missing or zero-length files
     * and for an empty path.
     */
    public static boolean isNonEmptyFile(String filename) {
        File file = new File(filename);
        return file != null && file.length() > 0;
    }

    /**
     * Treats an archive as valid when zip4j can read its file headers. Only a ZipException counts
     * as failure, and entry data is not read.
     */
    public static boolean verifyBackupZip(String filename) {
        boolean result = true;
        try {
            ZipFile zipFile = new ZipFile(filename);
            zipFile.getFileHeaders();
        } catch (ZipException e) {
            result = false;
            Log.e(APP_TAG, e.getMessage(), e);
            writeLog("verifyBackupFileZip4j error: " + filename);
            writeLog(e.getMessage());
        }
        return result;
    }
    
    /**
     * Compares canonical paths, so entries such as ../x cannot land outside baseDir. With base
     * /a/att and entry ../x the target resolves to /a/x and fails. Adding the separator before
     * startsWith stops /a/att2 from passing as inside /a/att.
     */
    private static boolean isInsideDirectory(String baseDir, File file) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Extracts every entry flat into the attachments folder and returns only the package files
     * among them. Names ending in .apk are inserted at index 0, and names ending in .obb at index
     * 1, right after the current first element. Entries that resolve outside the attachments
     * folder are skipped, and no password is set. Failures set the storage-error flag; IO and zip
     * errors also post a StorageErrorRunnable to the UI thread.
     */
    public static ArrayList<String> unzipFiles(String filename, Activity activity) {
        ArrayList<String> filesExtracted = new ArrayList<String>();
        ZipInputStream in = null;
        String attachmentsDir = BackupUtils.getAttachmentsDirectory(activity);
        try {
            ZipFile zipFile = new ZipFile(filename);

            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

            if (fileHeaderList != null) {
                for (FileHeader fileHeader : fileHeaderList) {
                    // attachmentsDir ends with a separator, so plain concatenation gives the
                    // entry's target path.
                    if (!isInsideDirectory(attachmentsDir, new File(attachmentsDir + fileHeader.getFileName())))
                        continue;
                    in = zipFile.getInputStream(fileHeader);
                    int len = 0;
                    byte[] buf = new byte[Constans.BUFFER_SIZE];
                    String dirName = attachmentsDir + fileHeader.getFileName();
                    File file = new File(dirName);
                    FileOutputStream out = null;

                    if (file != null) {
                        out = new FileOutputStream(file);
                        BufferedOutputStream bout = new BufferedOutputStream(out, Constans.BUFFER_SIZE);

                        while ((len = in.read(buf, 0, Constans.BUFFER_SIZE)) != -1) {
                            if (bout != null)
                                bout.write(buf, 0, len);
                        }
                        if (bout != null)
                            bout.flush();
                        if (bout != null)
                            bout.close();
                        if (out != null)
                            out.close();

                    }

                    // apk files are put first, obb files at the second position, other files are skipped
                    if (dirName.endsWith(".apk")) {
                        filesExtracted.add(0, dirName);
                    } else if (dirName.endsWith(".obb"))
                        filesExtracted.add(1, dirName);
                }
            }
        } catch (IOException e) {
            // IO failures post the default StorageErrorRunnable, and zip-format errors below post
            // it with R.string.errorsOccured. Other exceptions only set the flag and log.
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            writeLog("unzipFileZip4j: " + filename);
            logMessageWithException(e.getMessage(), e);
            activity.runOnUiThread(new StorageErrorRunnable(activity));
        } catch (ZipException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            logMessageWithException(e.getMessage(), e);
            activity.runOnUiThread(new StorageErrorRunnable(activity, R.string.errorsOccured));
        } catch (Exception e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            logMessageWithException(e.getMessage(), e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(APP_TAG, e.getMessage(), e);
                    writeLog(e.getMessage());
                }
        }
        return filesExtracted;
    }

    /**
     * Variant that keeps the archive's folder structure and handles encryption. Directory entries
     * are created with createDirectories, and file entries are written to their path under the
     * attachments folder. A file entry's parent folder must already exist; otherwise
     * FileOutputStream throws and the outer IOException handler ends the whole extraction. Returns
     * the target path of the last entry processed, or null when none was processed.
     */
    public static String unzipFilesWithSubDirs(String filename, Activity activity) {
        String fileExtracted = null;
        ZipInputStream in = null;
        String attachmentsDir = BackupUtils.getAttachmentsDirectory(activity);
        try {
            ZipFile zipFile = new ZipFile(filename);
            // Encrypted archives are opened with encrypt_password from the default preferences,
            // the same value zipFilesEncrypted packs with.
            if (zipFile.isEncrypted())
                zipFile.setPassword(getPreferenceString(getDefaultPreferences(activity), "encrypt_password"));

            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

            if (fileHeaderList != null) {
                int len = 0;
                FileHeader fileHeader = null;
                for (int i = 0; i < fileHeaderList.size(); i++) {
                    fileHeader = (FileHeader) fileHeaderList.get(i);
                    if (!isInsideDirectory(attachmentsDir, new File(attachmentsDir + fileHeader.getFileName())))
                        continue;
                    in = zipFile.getInputStream(fileHeader);
                    byte[] buf = new byte[Constans.BUFFER_SIZE];
                    fileExtracted = attachmentsDir + fileHeader.getFileName();
                    if (fileHeader.isDirectory()) {
                        BackupUtils.createDirectories(fileExtracted);
                    } else {
                        File file = new File(fileExtracted);
                        FileOutputStream out = null;

                        if (file != null) {
                            out = new FileOutputStream(file);
                            BufferedOutputStream bout = new BufferedOutputStream(out, Constans.BUFFER_SIZE);
                            // A read error inside one entry is logged, and the partial file is
                            // still flushed and closed, so extraction goes on with the next entry.
                            try {
                                while ((len = in.read(buf, 0, Constans.BUFFER_SIZE)) != -1) {
                                    if (bout != null)
                                        bout.write(buf, 0, len);
                                }
                            } catch (Exception e) {
                                writeLog("unzipFileWithSubDirsZip4j result: " + fileExtracted);
                                logMessageWithException(e.getMessage(), e);
                            }
                            if (bout != null)
                                bout.flush();
                            if (bout != null)
                                bout.close();
                            if (out != null)
                                out.close();

                        }
                    }
                }
            }
        } catch (IOException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            writeLog("unzipFileWithSubDirsZip4j: " + filename);
            logMessageWithException(e.getMessage(), e);
            activity.runOnUiThread(new StorageErrorRunnable(activity));
        } catch (ZipException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            logMessageWithException(e.getMessage(), e);
            activity.runOnUiThread(new StorageErrorRunnable(activity, R.string.errorsOccured));
        } catch (Exception e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e(APP_TAG, e.getMessage(), e);
            logMessageWithException(e.getMessage(), e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(APP_TAG, e.getMessage(), e);
                    writeLog(e.getMessage());
                }
        }
        return fileExtracted;
    }

    /**
     * Free space for the working directory in bytes, computed as available blocks times block
     * size: 1000 blocks of 4096 bytes give 4096000. SAF tree URIs ask SafFileHelper instead. -1
     * means StatFs failed, for example on a missing path.
     */
    public static long getAvailableStorageBytes(Context context) {
        long realSize = -1;
        String path = BackupUtils.getWorkingDirectory(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(path)) {
            return SafFileHelper.getAvailableBytes(context);
        } else {
            try {
                StatFs stat = new StatFs(path);
                long availableBlocks = stat.getAvailableBlocks();
                realSize = availableBlocks * stat.getBlockSize();
            } catch (Exception e) {
                Log.e("zipFiles", e.getMessage(), e);
                logMessageWithException(APP_TAG, e);
            }
        }
        return realSize;
    }

    /**
     * Recognises a full disk by the text No space left on device in the message. A null or empty
     * message gives false.
     */
    public static boolean isOutOfSpaceError(IOException e) {
        return StringUtils.isNotEmpty(e.getMessage()) 
                && e.getMessage().indexOf("No space left on device") > -1;
    }

    /**
     * Sends a message whose Bundle carries one int under the given key, and receivers tell
     * progress kinds apart by that key, such as total or max. Returns Handler.sendMessage's
     * result, which is false when the message could not be queued.
     */
    public static boolean sendIntProgress(Handler handler, String key, int value) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt(key, value);
        msg.setData(b);
        return handler.sendMessage(msg);
    }

    /**
     * String counterpart of sendIntProgress, with the same one-key Bundle.
     */
    public static boolean sendStringProgress(Handler handler, String key, String value) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString(key, value);
        msg.setData(b);
        return handler.sendMessage(msg);
    }

    /**
     * Cancels the alarm set by scheduleBackupAlarm. AlarmManager matches alarms by PendingIntent,
     * and both methods build it from BackupReceiver and the Constans.SERVICE_ID request code. The
     * two methods must keep those values in step.
     */
    public static void cancelBackupAlarm(Context context, AlarmManager am) {
        writeLog("cancel Alarm");
        Intent intent = new Intent(context, BackupReceiver.class);
        PendingIntent pd = PendingIntent.getBroadcast(context, Constans.SERVICE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pd);
    }
    
    /**
     * Schedules the repeating backup broadcast to BackupReceiver after cancelling any earlier
     * alarm for the same intent. The start time is today at perform_time_string, or at timeGiven
     * when that is given, or 15 minutes (900000 ms) from now when neither parses. The interval is
     * backups_interval days, default 7, unless intervalGiven is set. The first run is then moved
     * forward to the chosen weekday.
     */
    public static void scheduleBackupAlarm(Context context, SharedPreferences pref, AlarmManager am, String timeGiven, String intervalGiven, String dayGiven) {
        writeLog("scheduleAlarm start");
        Long time = System.currentTimeMillis();

        Intent intent = new Intent(context, BackupReceiver.class);

        PendingIntent pd = PendingIntent.getBroadcast(context, Constans.SERVICE_ID,
                                                      intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // cancel old alarm if it exists
        am.cancel(pd);

        Long alarmTime = parseAlarmTime(pref.getString("perform_time_string", null));
        
        if (timeGiven != null) 
            alarmTime = parseAlarmTime(timeGiven);
        // parseAlarmTime returns -1 for a missing or unparsable time, which selects the 15-minute
        // fallback.
        if (alarmTime < 0) 
            alarmTime = time + 900000;

        am.set(AlarmManager.RTC_WAKEUP, alarmTime.longValue(), pd);
        
        String backupInterval = pref.getString("backups_interval", "7");
        if (intervalGiven != null) 
            backupInterval = intervalGiven;
        
        // Converts days to milliseconds: the default 7 gives 7 × 86400000 = 604800000. A
        // non-numeric value makes Long.parseLong throw.
        long interval = Long.parseLong(backupInterval) * 86400000L;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and backups_day must use
        // the same numbering.
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        int backupDay;
        // An explicit dayGiven wins, then the saved backups_day, then today. A non-numeric value
        // makes Integer.parseInt throw.
        if (StringUtils.isEmpty(dayGiven)) {
            String savedDay = getPreferenceString(pref, "backups_day");
            if (StringUtils.isNotEmpty(savedDay)) {
                backupDay = Integer.parseInt(savedDay);
            } else {
                backupDay = today;
            }
        } else {
            backupDay = Integer.parseInt(dayGiven);
        }
        // move the first run to the chosen day of the week
        if (today != backupDay) {
            // Adds whole days to reach the chosen weekday. With today 2 (Monday) and backupDay 5
            // (Thursday) it adds 3 days; with today 5 and backupDay 2 it adds 7 − 3 = 4 days. The
            // time of day is unchanged.
            alarmTime = (backupDay > today ? backupDay - today : 7 - (today - backupDay)) * 86400000L + alarmTime;
        }
        // run next alarm
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, interval, pd);
        Log.i(context.getClass().getSimpleName(), "Backup scheduled interval: " + interval
                    + " time: "  + new Date(alarmTime.longValue()).toString()
                + " at: "  + new Date().toString());
        writeLog("Backup scheduled interval: "  + interval
                    + " time: "  + new Date(alarmTime.longValue()).toString()
                    + " at: "  + new Date().toString());
    }
    
    /**
     * Combines today's date with an HH:mm string. "06:30" becomes yyyy:MM:dd:06:30 for today and
     * parses to today at 06:30 in the default time zone, as epoch milliseconds. Returns -1 for
     * null, empty or unparsable input, so callers test for a negative value.
     */
    public static long parseAlarmTime(String alarmTimeString) {
        long result = -1;
        Date date;
        if (!StringUtils.isEmpty(alarmTimeString)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd:");
            String dateInString = df.format(new Date());
            dateInString += alarmTimeString;
            try {
                date = DateUtils.parseDate(
                        dateInString, 
                        new String[] {"yyyy:MM:dd:HH:mm"});
                result = date.getTime();
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Appends one entry to log.txt: the current Date text, a colon, the message and "\n\r". The
     * file is opened in append mode and closed on each call, and an IO failure only goes to
     * logcat. Null or empty text writes nothing.
     */
    public static void writeLog(String text) {
        if (StringUtils.isEmpty(text))
            return;
        FileWriter out = null;
        try {
            out = new FileWriter(BackupUtils.getLogFilePath(), true);
            out.write(new Date().toString());
            out.write(": ");
            out.write(text);
            out.write("\n\r");
        } catch (IOException e) {
            Log.e(APP_TAG, text, e);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(APP_TAG, text, e);
                }
        }
    }

    /**
     * Appends the current Date text and the stack trace of e to log.txt. Closing the PrintWriter
     * also closes the FileWriter under it. A null exception writes nothing.
     */
    public static void logException(Exception e) {
        if (e == null)
            return;
        FileWriter fout = null;
        PrintWriter pw = null;
        try {
            fout = new FileWriter(BackupUtils.getLogFilePath(), true);
            fout.write(new Date().toString());
            fout.write(": ");
            pw = new PrintWriter(fout);
            e.printStackTrace(pw);
            fout.write("\n\r");
        } catch (IOException io) {
            Log.e(APP_TAG, io.getMessage(), e);
        } finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * Same as logException but accepts any Throwable, so errors can be recorded as well as
     * exceptions.
     */
    public static void logThrowable(Throwable e) {
        if (e == null)
            return;
        FileWriter fout = null;
        PrintWriter pw = null;
        try {
            fout = new FileWriter(BackupUtils.getLogFilePath(), true);
            fout.write(new Date().toString());
            fout.write(": ");
            pw = new PrintWriter(fout);
            e.printStackTrace(pw);
            fout.write("\n\r");
        } catch (IOException io) {
            Log.e(APP_TAG, io.getMessage(), e);
        } finally {
            if (pw != null)
                pw.close();
        }
    }
    
    /**
     * Writes the Date text and the message on one line, then the stack trace. A null throwable
     * skips the whole entry, message included.
     */
    public static void logMessageWithException(String message, Throwable e) {
        if (e == null)
            return;
        FileWriter fout = null;
        PrintWriter pw = null;
        try {
            fout = new FileWriter(BackupUtils.getLogFilePath(), true);
            fout.write(new Date().toString());
            fout.write(": " + message);
            fout.write("\n\r");
            pw = new PrintWriter(fout);
            e.printStackTrace(pw);
            fout.write("\n\r");
        } catch (IOException io) {
            Log.e(APP_TAG, io.getMessage(), e);
        } finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * log.txt sits in Android/data/<package> under the primary storage on KitKat and later, and in
     * the fixed app folder under external storage before that. Existence is checked on every call,
     * and the folder and an empty file are created when missing, so writers can append straight
     * away.
     */
    public static String getLogFilePath() {
        StringBuilder sb = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            sb.append(AppPaths.getPrimaryStoragePath());
            sb.append(File.separator).append("Android/data/com.obratix.full"); 
        } else {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator).append("BackupYourMobile");
        }
        sb.append(File.separator).append("log.txt");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * Posts a dismissable notification with id 0, so each call replaces the previous notification
     * shown through this method. The content intent wraps an empty Intent.
     */
    public static void showNotification(Context context, int icon_id, String title, String contentText) {
        NotificationManager mNotificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSmallIcon(icon_id);
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, 
                                                           new Intent(), 0));
        builder.setOngoing(false);
        mNotificationManager.notify(0, builder.getNotification());
    }

    /**
     * The dialog helpers below each build a one-button AlertDialog whose button uses
     * OkClickListener. A WindowManager.BadTokenException, thrown when the context's window is
     * gone, is logged instead of crashing. This one takes both the title and the message as string
     * resources.
     */
    public static void showAlertDialogResource(Context context, int titleId, int messageId) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(titleId);
            alertDialog.setMessage(context.getResources().getString(messageId));
            alertDialog.setButton(context.getResources().getString(android.R.string.ok), new OkClickListener());
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }

    /**
     * Title from a resource id, message as given text.
     */
    public static void showAlertDialogTitleRes(Context context, int titleId, String messageString) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(titleId);
            alertDialog.setMessage(messageString);
            alertDialog.setButton(context.getResources().getString(android.R.string.ok), new OkClickListener());
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }

    /**
     * Title and message as text. The button label is the literal OK rather than the localized
     * android.R.string.ok.
     */
    public static void showAlertDialogStrings(Context context, String titleString, String messageString) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(titleString);
            alertDialog.setMessage(messageString);
            alertDialog.setButton("OK", new OkClickListener());
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }

    /**
     * Same body as showAlertDialogStrings.
     */
    public static void showAlertDialogOk(Context context, String titleString, String messageString) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(titleString);
            alertDialog.setMessage(messageString);
            alertDialog.setButton("OK", new OkClickListener());
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }

    /**
     * Fixed warning dialog built from R.string.warning and R.string.restartNeeded.
     */
    public static void showRestartNeededDialog(Context context) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(R.string.warning);
            alertDialog.setMessage(context.getResources().getString(R.string.restartNeeded));
            alertDialog.setButton("OK", new OkClickListener());
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Shows a Toast for LENGTH_LONG when longShow is true and LENGTH_SHORT otherwise.
     */
    public static void showToast(String text, boolean longShow, Context context) {
        int duration = Toast.LENGTH_SHORT;
        if (longShow)
            duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * True when support_showed is still false and run_counter is above 6: a counter of 7 returns
     * true and 6 returns false.
     */
    public static boolean shouldShowSupport(SharedPreferences pref) {
        boolean supportShowed = pref.getBoolean("support_showed", false);
        int runCounter = pref.getInt("run_counter", 0);
        return !supportShowed && runCounter > 6;
    }

    /**
     * The getter and setter pairs below each wrap one fixed key in the SharedPreferences they are
     * given. Setters use commit, which writes synchronously and blocks the calling thread until
     * the value is stored. String getters default to null and flag getters to false.
     */
    public static String getDriveAccount(SharedPreferences pref) {
        return pref.getString("drive_account", null);
    }

    public static void setDriveAccount(SharedPreferences pref, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("drive_account", value);
        editor.commit();
    }

    public static String getDriveFolderId(SharedPreferences pref) {
        return pref.getString("drive_folder_id", null);
    }

    public static void setDriveFolderId(SharedPreferences pref, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("drive_folder_id", value);
        editor.commit();
    }

    /**
     * The primitive from getBoolean is boxed on return, so the result is never null.
     */
    public static Boolean isDriveAutoUpload(SharedPreferences pref) {
        return pref.getBoolean("drive_auto_upload", false);
    }

    public static void setDriveAutoUpload(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("drive_auto_upload", value);
        editor.commit();
    }

    public static Boolean isDropboxAutoUpload(SharedPreferences pref) {
        return pref.getBoolean("dropbox_auto_upload", false);
    }

    public static void setDropboxAutoUpload(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("dropbox_auto_upload", value);
        editor.commit();
    }

    public static Boolean isOneDriveAutoUpload(SharedPreferences pref) {
        return pref.getBoolean("onedrive_auto_upload", false);
    }

    public static void setOneDriveAutoUpload(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("onedrive_auto_upload", value);
        editor.commit();
    }

    public static Boolean isOrangeAutoUpload(SharedPreferences pref) {
        return pref.getBoolean("orange_auto_upload", false);
    }

    public static void setOrangeAutoUpload(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("orange_auto_upload", value);
        editor.commit();
    }

    public static Boolean isBackupSyncNeeded(SharedPreferences pref) {
        return pref.getBoolean("backup_sync_needed", false);
    }

    public static void setBackupSyncNeeded(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("backup_sync_needed", value);
        editor.commit();
    }

    public static Boolean isRestoreOverwrite(SharedPreferences pref) {
        return pref.getBoolean("restore_overwrite", false);
    }

    public static void setRestoreOverwrite(SharedPreferences pref, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("restore_overwrite", value);
        editor.commit();
    }

    /**
     * app_driectory holds the user-chosen working directory, read by getWorkingDirectory and
     * appendBackupRoot. A SAF tree URI stored here switches paths to SafFileHelper. The key
     * spelling must stay as it is stored.
     */
    public static String getAppDirectory(SharedPreferences pref) {
        return pref.getString("app_driectory", null);
    }

    public static void setAppDirectory(SharedPreferences pref, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("app_driectory", value);
        editor.commit();
    }

    /**
     * Generic accessors for any key. String reads default to null, isPreferenceTrue defaults to
     * false, and the typed getters take their own default.
     */
    public static String getPreferenceString(SharedPreferences pref, String prefString) {
        return pref.getString(prefString, null);
    }

    public static void setPreferenceString(SharedPreferences pref, String prefString, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(prefString, value);
        editor.commit();
    }

    public static boolean isPreferenceTrue(SharedPreferences pref, String prefString) {
        return pref.getBoolean(prefString, false);
    }

    public static boolean getPreferenceBoolean(SharedPreferences pref, 
            String prefString, boolean defaultValue) {
        return pref.getBoolean(prefString, defaultValue);
    }

    public static void setPreferenceBoolean(SharedPreferences pref, String prefString, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prefString, value);
        editor.commit();
    }

    public static int getPreferenceInt(SharedPreferences pref, String prefString, int defaultValue) {
        return pref.getInt(prefString, defaultValue);
    }

    public static void setPreferenceInt(SharedPreferences pref, String prefString, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(prefString, value);
        editor.commit();
    }

    /**
     * getStringSet needs Honeycomb; a missing key gives a new empty HashSet.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Set<String> getPreferenceStringSet(SharedPreferences pref, String prefString) {
        return pref.getStringSet(prefString, new HashSet<String>());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setPreferenceStringSet(SharedPreferences pref, String prefString, Set<String> values) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(prefString, values);
        editor.commit();
    }

    public static long getPreferenceLong(SharedPreferences pref, String prefString, long defaultValue) {
        return pref.getLong(prefString, defaultValue);
    }

    public static void setPreferenceLong(SharedPreferences pref, String prefString, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(prefString, value);
        editor.commit();
    }

    public static void removePreference(SharedPreferences pref, String prefString) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(prefString);
        editor.commit();
    }

    public static boolean hasPreference(SharedPreferences pref, String prefString) {
        return pref.contains(prefString);
    }

    /**
     * The three get...Preferences methods open the same named preference file in mode 0
     * (MODE_PRIVATE). Settings read through getDefaultPreferences, such as encryption, live in a
     * separate file.
     */
    public static SharedPreferences getActivityPreferences(Activity activity) {
        return activity.getSharedPreferences("BackupYourMobilePreferences", 0);
    }
    
    public static SharedPreferences getServicePreferences(Service service) {
        return service.getSharedPreferences("BackupYourMobilePreferences", 0);
    }

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences("BackupYourMobilePreferences", 0);
    }

    /**
     * Default preference file of the package. Encryption and preview options are read from here.
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Index of the first element equal to needle, or -1. A null or empty needle, a null array or
     * an empty array all give -1. Null elements are compared without error because equals is
     * called on needle.
     */
    public static int indexOfString(String needle, String[] haystack) {
        if (StringUtils.isEmpty(needle) || haystack == null || haystack.length < 1)
            return -1;
        int result = -1;
        int index = 0;
        for (String str : haystack) {
            if (needle.equals(str)) {
                result = index;
                break;
            }
            index++;
        }
        return result;
    }

    /**
     * Blocks the calling thread until one minute after currentDate with seconds set to 0, polling
     * once a second. Milliseconds are kept, so 10:15:42.300 waits until 10:16:00.300. Interrupts
     * are swallowed and the wait continues, so a caller on the UI thread would block for up to a
     * minute.
     */
    public static void waitForNextMinute(Date currentDate) {
        writeLog("wait4NextMinute start");
        Calendar waitCalendar = Calendar.getInstance();
        waitCalendar.setTime(currentDate);
        waitCalendar.add(Calendar.MINUTE, 1);
        waitCalendar.set(Calendar.SECOND, 0);
        while (new Date().compareTo(waitCalendar.getTime()) < 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        writeLog("wait4NextMinute end");
    }

    public static String exportContactsHtml(Context context) {
        String inputPath = getContactsFilePath(context, false);
        String htmlPath = getContactsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            // The page is written as UTF-8, matching the charset that writeHtmlHeader declares.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeContactsTableHeader(context, out);

        // i numbers the rows written. n is the field count taken from the first record and reused
        // for every later record.
        int i = 0;
        int n = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        do {
            try {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                // Contacts format numbers below 2 end records with Constans.END, and later ones
                // with Constans.END_SAFE. The number comes from readBackupVersions through the
                // application context, so it must be read from the archive before this runs.
                if ((BYMApplication.getMyContext().getContactsBackupVersion() < 2)?
                        ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END) : 
                            ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END_SAFE)) {
                    ByteArrayTokenizer byteTokenizer;
                    if (BYMApplication.getMyContext().getContactsBackupVersion() < 2) {
                        byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                    } else {
                        byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END_SAFE);
                    }
                    while (byteTokenizer.hasMoreTokens()) {
                        VCard vCard = new VCard(context);
                        byte[] vCardString = (byte[]) byteTokenizer.nextToken();
                        // The field count comes from the first record only. If that record has
                        // five DELIMITER-separated fields, every VCard.parse call expects five.
                        if (n == 0) {
                            n = new ByteArrayTokenizer(
                                    vCardString, Constans.DELIMITER).countTokens();
                        }
                        vCard.parse(vCardString, n);
                        // Nameless contacts are skipped without using up a row number.
                        if (!vCard.isNameless()) {
                            out.write(vCard.toHtmlRow(++i));
                        }
                    }
                    // Resets the buffer and refills it with the unconsumed tail, so a record split
                    // across two chunks is completed by later reads.
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } catch (IOException e) {
                // A read error ends the loop, but the footer is still written below, so the page
                // is closed.
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                break;
            }
        } while (true);
        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Same chunked loop as exportContactsHtml for the call log, always split on Constans.END
     * whatever the format number. The field count again comes from the first entry, and empty
     * entries are skipped.
     */
    public static String exportCallLogHtml(Context context) {
        String inputPath = getCallLogFilePath(context, false);
        String htmlPath = getCallLogHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeCallLogTableHeader(context, out);

        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        int n = 0;
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        CallLogEntry callLogEntry = new CallLogEntry(context);
                        byte[] entryString = (byte[]) byteTokenizer.nextToken();
                        if (n == 0) {
                            n = new ByteArrayTokenizer(
                                    entryString, Constans.DELIMITER).countTokens();
                        }
                        callLogEntry.parse(entryString, n);
                        if (!callLogEntry.isEmpty())
                            out.write(callLogEntry.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            // The IO catch sits outside the loop, so a read error stops the rest of the file but
            // the page is still closed below.
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Writes two tables into one page: SMS from the unzipped sms file, then MMS from the unzipped
     * mms file. A missing SMS file ends the method early through the open-failure catch. A missing
     * MMS file leaves the MMS table with only its header row. SMS records split on END for format
     * 0 and on END_SAFE otherwise, while MMS records always split on END.
     */
    public static String exportSmsHtml(Context context) {
        String inputPath = getSmsFilePath(context, false);
        String htmlPath = getSmsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            // The FileInputStream above has already opened the file by this point, so a missing
            // SMS file has already thrown and left through the catch.
            if (BackupUtils.fileExists(inputPath))
                bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeSmsTableHeader(context, out);

        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        if (BackupUtils.fileExists(inputPath))
            try {
                do {
                    int bufferSize = bin.read(buffer, 0, buffer.length);
                    if (bufferSize == -1) {
                        break;
                    }
                    bufferStream.write(buffer, 0, bufferSize);
                    if ((BYMApplication.getMyContext().getSmsBackupVersion() == 0)?
                            ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END) : 
                                ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END_SAFE)) {
                        ByteArrayTokenizer byteTokenizer;
                        if (BYMApplication.getMyContext().getSmsBackupVersion() == 0) {
                            byteTokenizer = new ByteArrayTokenizer(
                                    bufferStream.toByteArray(), Constans.END);
                        } else {
                            byteTokenizer = new ByteArrayTokenizer(
                                    bufferStream.toByteArray(), Constans.END_SAFE);
                        }
                        while (byteTokenizer.hasMoreTokens()) {
                            SmsMessage smsMessage = new SmsMessage();
                            try {
                                smsMessage.parse((byte[]) byteTokenizer.nextToken());
                            } catch (NoSuchElementException e) {
                                // A record with too few fields throws NoSuchElementException while
                                // parsing. It is replaced by an empty message, which isEmpty
                                // filters out, and the loop goes on.
                                smsMessage = new SmsMessage();
                                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                                BackupUtils.writeLog(e.getMessage());
                            }
                            if (!smsMessage.isEmpty())
                                out.write(smsMessage.toHtmlRow(++i));
                        }
                        bufferStream.reset();
                        if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                            byte nextChar[] = byteTokenizer.getRemaining();
                            bufferStream.write(nextChar, 0, nextChar.length);
                        }
                    }
                } while (true);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        try {
            if (bin != null)
                bin.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        // inputPath is reassigned to the MMS path, and the MMS loop below checks that path, not
        // the SMS one.
        inputPath = null;
        try {
            inputPath = getMmsFilePath(context, false);
            // When the MMS file is absent, the SMS file is reopened into bin. The loop below is
            // then skipped because it checks the MMS path.
            File inputFileMms = inputFile;
            if (BackupUtils.fileExists(inputPath))
                inputFileMms = new File(inputPath);
            FileInputStream fin = new FileInputStream(inputFileMms);
            bin = new BufferedInputStream(fin);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        // Closes the SMS table and opens a second one, which writeHtmlFooter closes at the end.
        BackupUtils.writeTableEnd(out);
        BackupUtils.writeTableStart(out);
        BackupUtils.writeMmsTableHeader(context, out);

        // Row numbering and the buffers start over for the MMS table.
        i = 0;
        bufferStream = new ByteArrayOutputStream();
        buffer = new byte[200];
        if (BackupUtils.fileExists(inputPath))
            try {
                do {
                    int bufferSize = bin.read(buffer, 0, buffer.length);
                    if (bufferSize == -1) {
                        break;
                    }
                    bufferStream.write(buffer, 0, bufferSize);
                    if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                        ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                        while (byteTokenizer.hasMoreTokens()) {
                            MmsRecord mmsMessage = new MmsRecord(context);
                            mmsMessage.parse((byte[]) byteTokenizer.nextToken());
                            if (!mmsMessage.isEmpty())
                                out.write(mmsMessage.toHtmlRow(++i));
                        }
                        bufferStream.reset();
                        if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                            byte nextChar[] = byteTokenizer.getRemaining();
                            bufferStream.write(nextChar, 0, nextChar.length);
                        }
                    }
                } while (true);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Adds the version file's path to filesToZip before writing it, so zipFilesEncrypted packs it
     * and then deletes it with the other inputs. Each line has the form name=number ending in
     * "\n\r": calendar.bkp=1, sms.bkp=1, mms.bkp=1 and contacts.bkp=4. readBackupVersions turns
     * these numbers into the format numbers the export methods test to choose a record terminator.
     */
    public static void writeVersionFile(Context context, List<String> filesToZip) {
        String versionFilePath = getVersionFilePath(context);
        OutputStreamWriter out = null;
        filesToZip.add(versionFilePath);
        try {
            // OutputStreamWriter without a charset uses the platform default; the content is plain
            // ASCII.
            out = new OutputStreamWriter(new FileOutputStream(versionFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            out.write("calendar.bkp");
            out.write("=");
            out.write("1");
            out.write("\n\r");
            out.write("sms.bkp");
            out.write("=");
            out.write("1");
            out.write("\n\r");
            out.write("mms.bkp");
            out.write("=");
            out.write("1");
            out.write("\n\r");
            out.write("contacts.bkp");
            out.write("=");
            out.write("4");
            out.write("\n\r");
        } catch (IOException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(APP_TAG, e.getMessage(), e);
                }
        }
    }

    /**
     * Parses version lines from a stream and stores each known format number in the application
     * context. A line counts for a name when it contains that name anywhere, and the value is
     * everything after the first '='. With the "\n\r" endings that writeVersionFile writes,
     * readLine also returns empty lines, which the isNotEmpty checks skip. The stream is not
     * closed here, so the caller keeps ownership of it.
     */
    public static void readBackupVersions(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            do {
                // The body runs once more with line null after the last line, but every check
                // starts with isNotEmpty, so that final pass changes nothing.
                line = reader.readLine();
                if (StringUtils.isNotEmpty(line) && line.indexOf("calendar.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    // NumberUtils.isNumber guards toInt, so a line such as sms.bkp=x leaves the
                    // stored version unchanged.
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setEventBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("sms.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setSmsBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("mms.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setMmsBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("contacts.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setContactsBackupVersion(NumberUtils.toInt(value));
                    }
                }
            } while (line != null);
        } catch (IOException e) {
            Log.e(APP_TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads only the first line of version.bkp and tests it against all four names, so only the
     * entry on that line is applied.
     */
    @Deprecated
    public static void readVersionFile(Context context) {
        String versionFilePath = getVersionFilePath(context);
        if (fileExists(versionFilePath)) {
            FileReader reader = null;
            try {
                reader = new FileReader(versionFilePath);
                String line = new BufferedReader(reader).readLine();
                if (StringUtils.isNotEmpty(line) && line.indexOf("calendar.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setEventBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("sms.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setSmsBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("mms.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setMmsBackupVersion(NumberUtils.toInt(value));
                    }
                }
                if (StringUtils.isNotEmpty(line) && line.indexOf("contacts.bkp") > -1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (NumberUtils.isNumber(value)) {
                        BYMApplication.getMyContext().setContactsBackupVersion(NumberUtils.toInt(value));
                    }
                }
            } catch (IOException e) {
                Log.e(APP_TAG, e.getMessage(), e);
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(APP_TAG, e.getMessage(), e);
                    }
            }
        }
    }

    /**
     * Writes the header fields and then every record to log.txt with values masked by
     * logMaskedTokens, so the log shows the record layout while most of each value is replaced.
     * Records are split on Constans.END with the same chunk-and-carry loop as the export methods.
     * End of stream returns true, and so do read and parse failures after they are logged.
     */
    public static boolean logBackupRecords(byte[] header, BufferedInputStream bin) {
        logMaskedTokens(new ByteArrayTokenizer(header, Constans.DELIMITER));
        byte[] buffer = new byte[200];
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    return true;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        // logMaskedTokens consumes every remaining token of the tokenizer it is
                        // given. So one call writes all records of this chunk as a single log
                        // line, each masked and joined with DELIMITER.
                        logMaskedTokens(byteTokenizer);
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(APP_TAG, e.getMessage(), e);
            writeLog(e.getMessage());
        } catch (NoSuchElementException e) {
            Log.e(APP_TAG, e.getMessage(), e);
            writeLog(e.getMessage());
        }
        return true;
    }

    // writes the tokens to the log, values longer than 3 bytes are masked with 'x'
    private static void logMaskedTokens(ByteArrayTokenizer tokenizer) {
        // Tokens of 3 bytes or fewer are logged in full. Longer ones keep their first two bytes,
        // so 12345 is logged as 12xxx. Each token, empty ones included, is followed by DELIMITER,
        // and the line ends with END.
        StringBuilder sb = new StringBuilder();
        while (tokenizer.hasMoreElements()) {
            byte[] token = (byte[]) tokenizer.nextToken();
            if (token != null && token.length > 0) {
                if (token.length > 3) {
                    for (int i = 2; i < token.length; i++) {
                        // 120 is the byte value of 'x'; the token array itself is overwritten.
                        token[i] = 120;
                    }
                }
                // new String uses the platform default charset.
                sb.append(new String(token));
            }
            sb.append(Constans.DELIMITER);
        }
        writeLog(sb.append(Constans.END).toString());
    }

    /**
     * Calendar events preview. Records split on END when the event format number is 0 and on
     * END_SAFE otherwise; each is parsed by BackupRecord, and empty ones are skipped.
     */
    public static String exportEventsHtml(Context context) {
        String inputPath = getCalendarFilePath(context, false);
        String htmlPath = getCalendarHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeEventsTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if ((BYMApplication.getMyContext().getEventBackupVersion() == 0)?
                        ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END) : 
                            ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END_SAFE)) {
                    ByteArrayTokenizer byteTokenizer;
                    if (BYMApplication.getMyContext().getEventBackupVersion() == 0) {
                        byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                    } else {
                        byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END_SAFE);
                    }
                    while (byteTokenizer.hasMoreTokens()) {
                        BackupRecord backupRecord = new BackupRecord();
                        backupRecord.parse((byte[]) byteTokenizer.nextToken());
                        if (!backupRecord.isEmptyRecord())
                            out.write(backupRecord.toHtmlRow(++i));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Bookmarks preview. Records split on END and each is parsed as a BrowserHistoryItem; blank
     * items are skipped without using a row number.
     */
    public static String exportBookmarksHtml(Context context) {
        String inputPath = getBookmarksFilePath(context, false);
        String htmlPath = getBookmarksHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeBookmarksTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        BrowserHistoryItem browserHistoryItem = new BrowserHistoryItem(context);
                        browserHistoryItem.parseFrom((byte[]) byteTokenizer.nextToken());
                        if (!browserHistoryItem.isBlank())
                            out.write(browserHistoryItem.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * System settings preview: END-separated key/value records rendered under the name/value
     * header.
     */
    public static String exportSettingsHtml(Context context) {
        String inputPath = getSettingsFilePath(context, false);
        String htmlPath = getSettingsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeSettingsTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        KeyValueEntry keyValueEntry = new KeyValueEntry();
                        keyValueEntry.fromBytes((byte[]) byteTokenizer.nextToken());
                        if (!keyValueEntry.isEmpty())
                            out.write(keyValueEntry.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Same as exportSettingsHtml but for the secure file, reusing the settings name/value header.
     */
    public static String exportSecureHtml(Context context) {
        String inputPath = getSecureFilePath(context, false);
        String htmlPath = getSecureHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeSettingsTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        KeyValueEntry keyValueEntry = new KeyValueEntry();
                        keyValueEntry.fromBytes((byte[]) byteTokenizer.nextToken());
                        if (!keyValueEntry.isEmpty())
                            out.write(keyValueEntry.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }
    
    /**
     * APN preview. END-separated records are parsed by ExtendedRecord, and each non-blank record
     * writes its own row under the wide APN header.
     */
    public static String exportApnsHtml(Context context) {
        String inputPath = getApnsFilePath(context, false);
        String htmlPath = getApnsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeApnsTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        ExtendedRecord extendedRecord = new ExtendedRecord();
                        extendedRecord.parseFrom((byte[]) byteTokenizer.nextToken());
                        if (!extendedRecord.isBlank())
                            out.write(extendedRecord.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }
    
    /**
     * User dictionary preview: END-separated entries rendered under a one-column word header.
     */
    public static String exportWordsHtml(Context context) {
        String inputPath = getWordsFilePath(context, false);
        String htmlPath = getWordsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeWordsTableHeader(context, out);
        int i = 0;
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[200];
        try {
            do {
                int bufferSize = bin.read(buffer, 0, buffer.length);
                if (bufferSize == -1) {
                    break;
                }
                bufferStream.write(buffer, 0, bufferSize);
                if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                    ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                            bufferStream.toByteArray(), Constans.END);
                    while (byteTokenizer.hasMoreTokens()) {
                        WordFrequencyEntry wordFrequencyEntry = new WordFrequencyEntry();
                        wordFrequencyEntry.fromBytes((byte[]) byteTokenizer.nextToken());
                        if (!wordFrequencyEntry.isEmpty())
                            out.write(wordFrequencyEntry.toHtmlRow(++i, context));
                    }
                    bufferStream.reset();
                    if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                        byte nextChar[] = byteTokenizer.getRemaining();
                        bufferStream.write(nextChar, 0, nextChar.length);
                    }
                }
            } while (true);
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }
    
    /**
     * Wi-Fi preview. Unlike the other exports, the whole input stream goes to
     * WifiSupplicantConfig.parseNetworks, which returns the network list, instead of being split
     * on a terminator here.
     */
    public static String exportWifiHtml(Context context) {
        String inputPath = getWifiFilePath(context, false);
        String htmlPath = getWifiHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            IOUtils.closeQuietly(bin);
            return "file://" + htmlPath;
        }

        BackupUtils.writeHtmlHeader(out);
        BackupUtils.writeWifiTableHeader(context, out);
        
        ArrayList<WifiNetworkConfig> networkList = WifiSupplicantConfig.parseNetworks(bin);
        
        int i = 0;
        try {
            for (WifiNetworkConfig wifiNetworkConfig : networkList) {
                if (!wifiNetworkConfig.isEmpty())
                    out.write(wifiNetworkConfig.toHtmlRow(++i, context));
            }
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        BackupUtils.writeHtmlFooter(out);
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    public static String exportAppsHtml(Context context) {
        String inputPath = getAppsFilePath(context, false);
        String htmlPath = getAppsHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        // out is null only when opening failed. bin may be set even then, and it is closed below.
        if (out != null) {
            BackupUtils.writeHtmlHeader(out);
            BackupUtils.writeAppsTableHeader(context, out);
            int i = 0;
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[200];
            try {
                do {
                    int bufferSize = bin.read(buffer, 0, buffer.length);
                    if (bufferSize == -1) {
                        break;
                    }
                    bufferStream.write(buffer, 0, bufferSize);
                    if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                        ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                        while (byteTokenizer.hasMoreTokens()) {
                            AttachmentItem recordItem = new AttachmentItem(context);
                            recordItem.parseFrom((byte[]) byteTokenizer.nextToken());
                            if (!recordItem.hasNoName())
                                out.write(recordItem.toHtmlRow(++i, context));
                        }
                        bufferStream.reset();
                        if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                            byte nextChar[] = byteTokenizer.getRemaining();
                            bufferStream.write(nextChar, 0, nextChar.length);
                        }
                    }
                } while (true);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

            BackupUtils.writeHtmlFooter(out);
        }
        
        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Same as exportAppsHtml for the apps list file, with the same header.
     */
    public static String exportAppsListHtml(Context context) {
        String inputPath = getAppsListFilePath(context, false);
        String htmlPath = getAppsListHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        if (out != null) {
            BackupUtils.writeHtmlHeader(out);
            BackupUtils.writeAppsTableHeader(context, out);
            int i = 0;
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[200];
            try {
                do {
                    int bufferSize = bin.read(buffer, 0, buffer.length);
                    if (bufferSize == -1) {
                        break;
                    }
                    bufferStream.write(buffer, 0, bufferSize);
                    if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                        ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                        while (byteTokenizer.hasMoreTokens()) {
                            AttachmentItem recordItem = new AttachmentItem(context);
                            recordItem.parseFrom((byte[]) byteTokenizer.nextToken());
                            if (!recordItem.hasNoName())
                                out.write(recordItem.toHtmlRow(++i, context));
                        }
                        bufferStream.reset();
                        if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                            byte nextChar[] = byteTokenizer.getRemaining();
                            bufferStream.write(nextChar, 0, nextChar.length);
                        }
                    }
                } while (true);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

            BackupUtils.writeHtmlFooter(out);
        }

        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Same as exportAppsHtml for the apps data file from getAppsDataFilePath.
     */
    public static String exportAppsDataHtml(Context context) {
        String inputPath = getAppsDataFilePath(context, false);
        String htmlPath = getAppsDataHtmlPath(context);
        File inputFile = new File(inputPath);
        BufferedInputStream bin = null;
        Writer out = null;
        try {
            FileInputStream fin = new FileInputStream(inputFile);
            bin = new BufferedInputStream(fin);
            File outputFile = new File(htmlPath);
            outputFile.delete();
            outputFile.createNewFile();
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath), "UTF-8"));
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        if (out != null) {
            BackupUtils.writeHtmlHeader(out);
            BackupUtils.writeAppsTableHeader(context, out);
            int i = 0;
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[200];
            try {
                do {
                    int bufferSize = bin.read(buffer, 0, buffer.length);
                    if (bufferSize == -1) {
                        break;
                    }
                    bufferStream.write(buffer, 0, bufferSize);
                    if (ByteArrayTokenizer.contains(bufferStream.toByteArray(), Constans.END)) {
                        ByteArrayTokenizer byteTokenizer = new ByteArrayTokenizer(
                                bufferStream.toByteArray(), Constans.END);
                        while (byteTokenizer.hasMoreTokens()) {
                            AttachmentItem recordItem = new AttachmentItem(context);
                            recordItem.parseFrom((byte[]) byteTokenizer.nextToken());
                            if (!recordItem.hasNoName())
                                out.write(recordItem.toHtmlRow(++i, context));
                        }
                        bufferStream.reset();
                        if (byteTokenizer.getPosition() < byteTokenizer.getLength()) {
                            byte nextChar[] = byteTokenizer.getRemaining();
                            bufferStream.write(nextChar, 0, nextChar.length);
                        }
                    }
                } while (true);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }

            BackupUtils.writeHtmlFooter(out);
        }

        try {
            if (bin != null)
                bin.close();
            if (out != null)
                out.close();
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
        return "file://" + htmlPath;
    }

    /**
     * Opens HTML, BODY and the first TABLE, and writeHtmlFooter closes all three, so every export
     * calls them as a pair. The meta tag declares UTF-8, matching the writers the exports open.
     * Write failures are logged and ignored.
     */
    private static void writeHtmlHeader(Writer out) {
        try {
            out.write("<HTML>");
            out.write("<HEADER><meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" >" +
                    "<meta name=\"viewport\" content=\"target-densitydpi=medium-dpi\" /></HEADER>");
            out.write("<style type=\"text/css\"> table, table td, table th {padding: 2px;} </style>");
            out.write("<style type=\"text/css\"> h1 {font-size:150%} </style>");
            out.write("<BODY>");
            out.write("<TABLE>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Used with writeTableEnd to split one page into two tables in exportSmsHtml.
     */
    private static void writeTableStart(Writer out) {
        try {
            out.write("<TABLE>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    private static void writeTableEnd(Writer out) {
        try {
            out.write("</TABLE>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Closes the last open TABLE, then BODY and HTML.
     */
    private static void writeHtmlFooter(Writer out) {
        try {
            out.write("</TABLE>");
            out.write("</BODY>");
            out.write("</HTML>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Header cells are an empty cell for the row number, first name, last name and phone number. A
     * photo column is added only when show_images_in_preview is true (default true), so the number
     * of header cells depends on that preference.
     */
    private static void writeContactsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewFirstName));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewLastName));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewPhoneNumber));
            out.write("</TD>");
            boolean showImages = getPreferenceBoolean(getDefaultPreferences(context), 
                    "show_images_in_preview", true);
            if (showImages) {
                out.write("<TD style=\"white-space: nowrap\">");
                out.write(context.getResources().getString(R.string.previewPhoto));
                out.write("</TD>");
            }
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Call log header: number cell, cached name, cached number, date, duration, then one empty
     * trailing cell.
     */
    private static void writeCallLogTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewCachedName));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewCachedNumber));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDate));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDuration));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Writes an H1 title before the header row, inside the TABLE that writeHtmlHeader opened. The
     * columns are the number cell, number, date and body.
     */
    private static void writeSmsTableHeader(Context context, Writer out) {
        try {
            out.write("<H1>");
            out.write(context.getResources().getString(R.string.previewSms));
            out.write("</H1>");
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewCachedNumber));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDate));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewBody));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * MMS header with its own H1 title. The columns are the number cell, number, date, description
     * and body.
     */
    private static void writeMmsTableHeader(Context context, Writer out) {
        try {
            out.write("<H1>");
            out.write(context.getResources().getString(R.string.previewMms));
            out.write("</H1>");
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewCachedNumber));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDate));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewMmsDesc));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewBody));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Events header: number cell, title, description, location, start and end.
     */
    private static void writeEventsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewTitle));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDescription));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewLocation));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDtStart));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewDtEnd));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Bookmarks header: number cell, title, URL, visits and kind.
     */
    private static void writeBookmarksTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewTitle));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewUrl));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewVisits));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewKind));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Name and value columns after the number cell; exportSettingsHtml and exportSecureHtml share
     * it.
     */
    private static void writeSettingsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewSettingsName));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewSettingsValue));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }
    
    /**
     * APN header: an empty number cell followed by fifteen labelled columns, from name to
     * protocol.
     */
    private static void writeApnsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsName));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsApn));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsProxy));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsPort));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsUser));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsPassword));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsServer));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsMmsc));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsMmsProxy));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsMmsPort));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsMcc));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsMnc));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsAuthType));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsType));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewApnsProtocol));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Words header: number cell and word.
     */
    private static void writeWordsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewWord));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }
    
    /**
     * Wi-Fi header: number cell, SSID and security.
     */
    private static void writeWifiTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewWifiSsid));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewWifiSecurity));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Shared by the three app exports: number cell, icon and name.
     */
    private static void writeAppsTableHeader(Context context, Writer out) {
        try {
            out.write("<TR style=\"background-color:lightblue;\">");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewAppIcon));
            out.write("</TD>");
            out.write("<TD style=\"white-space: nowrap\">");
            out.write(context.getResources().getString(R.string.previewAppName));
            out.write("</TD>");
            out.write("</TR>");
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }
    }

    /**
     * Chooses the root for HTML previews from the raw app_driectory preference. A SAF tree URI
     * there selects the SafFileHelper export path; otherwise getWorkingDirectory supplies the
     * folder and resolves the storage root when the preference is empty.
     */
    private static void appendBackupRoot(Context context, StringBuilder sb) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getAppDirectory(getAppPreferences(context)))) {
            sb.append(SafFileHelper.getExternalBackupPath());
        } else {
            sb.append(BackupUtils.getWorkingDirectory(context));
        }
    }

    /**
     * Path of contacts.html under the preview root. As a side effect, the parent folders and an
     * empty file are created when missing, which is why clearTempBackupFiles finds a file to
     * delete. The other get...HtmlPath methods below repeat this with their own file names.
     */
    public static String getContactsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("contacts.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * calllog.html, created when missing and written by exportCallLogHtml.
     */
    public static String getCallLogHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("calllog.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * sms.html, created when missing; exportSmsHtml writes both the SMS and MMS tables into it.
     */
    public static String getSmsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("sms.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * calendar.html, created when missing and written by exportEventsHtml.
     */
    public static String getCalendarHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("calendar.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * bookmarks.html, created when missing and written by exportBookmarksHtml.
     */
    public static String getBookmarksHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("bookmarks.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * settings.html, created when missing and written by exportSettingsHtml.
     */
    public static String getSettingsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("settings.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * secure.html, created when missing and written by exportSecureHtml.
     */
    public static String getSecureHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("secure.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }
    
    /**
     * apns.html, created when missing and written by exportApnsHtml.
     */
    public static String getApnsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("apns.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }
    
    /**
     * words.html, created when missing and written by exportWordsHtml.
     */
    public static String getWordsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("words.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }
    
    /**
     * wifi.html, created when missing and written by exportWifiHtml.
     */
    public static String getWifiHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("wifi.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }
    
    /**
     * appsData.html, created when missing and written by exportAppsDataHtml.
     */
    public static String getAppsDataHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("appsData.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * apps.html, created when missing and written by exportAppsHtml.
     */
    public static String getAppsHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("apps.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }

    /**
     * appsList.html, created when missing and written by exportAppsListHtml.
     */
    public static String getAppsListHtmlPath(Context context) {
        StringBuilder sb = new StringBuilder();
        appendBackupRoot(context, sb);

        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        sb.append("appsList.html");
        File f = new File(sb.toString());
        if (!f.exists()) {
            File dir = new File(f.getParent());
            dir.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes the whole array to directory/name, replacing any existing file. Null input is ignored
     * and IO errors are swallowed, so the caller gets no signal when writing fails.
     */
    public static void writeBytesToFile(byte[] image, String imageFileDirectory, String imageFileName) {
        if (image == null)
            return;
        File imageFile = new File(imageFileDirectory, imageFileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            fos.write(image);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public static byte[] readFileBytes(String uriString, Context context) {
        byte[] image = null;
        if (uriString.startsWith("file://")) {
            try {
                File imageFile = new File(BackupUtils.getAttachmentsDirectory(context)
                        + uriString.substring("file://".length()));
                if (imageFile != null && imageFile.exists())
                    image = FileUtils.readFileToByteArray(imageFile);
            } catch (IOException e) {
                Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        }
        return image;
    }

    /**
     * Writes into the attachments folder. A FileNotFoundException, such as for an unwritable
     * target, is only logged. Any other IOException is logged and rethrown as RuntimeException, so
     * callers see write failures but not open failures.
     */
    public static void writeBytesToBackupDir(byte[] image, String imageFileName, Context context) {
        File imageFile = new File(BackupUtils.getAttachmentsDirectory(context), imageFileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            fos.write(image);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        } catch (IOException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the stream into directory/name in 4 KB chunks and closes both streams on success. On
     * an exception nothing is reported and neither stream is closed here.
     */
    public static void copyStreamToFile(InputStream inputStream, String imageFileDirectory, String imageFileName) {

        File imageFile = new File(imageFileDirectory, imageFileName);

        OutputStream output = null;
        try {
            output = new FileOutputStream(imageFile);
            byte[] buffer = new byte[4096];
            int read;

            while ((read = inputStream.read(buffer)) != -1)
                output.write(buffer, 0, read);

            output.flush();
            output.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Copies until end of stream in 4 KB chunks. Neither stream is flushed or closed, so the
     * caller owns both, and IO errors stop the copy silently.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[4096];
            int read;

            while ((read = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, read);

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Null or empty paths count as missing.
     */
    public static boolean fileExists(String path) {
        return StringUtils.isEmpty(path) ? false : new File(path).exists();
    }

    /**
     * True for an existing directory with at least one entry. A missing path, a plain file or an
     * empty directory gives false.
     */
    public static boolean isNonEmptyDirectory(String path) {
        boolean result = false;
        if (!StringUtils.isEmpty(path)) {
            File directoryEntry = new File(path);
            if (directoryEntry.exists() && directoryEntry.isDirectory()) {
                String[] entries = directoryEntry.list();
                if (entries.length > 0)
                    result = true;
            }
        }
        return result;
    }

    /**
     * Polls every 10 ms until the file appears, for at most timeout/10 tries; a timeout of 1000
     * allows 100 polls, about one second. A timeout below 10 gives a single existence check.
     * Returns whether the file exists at the end.
     */
    public static boolean waitForFile(String path, int timeout) {
        boolean result = false;

        if (StringUtils.isEmpty(path))
            return false;
        File file = new File(path);
        int retryCount = timeout / 10;
        while (!file.exists() && retryCount > 0) {
            retryCount--;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        result = file.exists();
        return result;
    }

    /**
     * True when the file has at least one line with characters. Whitespace-only lines count, since
     * isNotEmpty does not trim. Null, empty or missing paths give false.
     */
    public static boolean hasNonEmptyLine(String path) {
        boolean lineExists = false;

        if (StringUtils.isEmpty(path))
            return lineExists;
        File file = new File(path);
        if (!file.exists())
            return lineExists;
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File(path));
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (StringUtils.isNotEmpty(line)) {
                    lineExists = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
            writeLog(e.getMessage());
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return lineExists;
    }

    /**
     * Trimmed last path segment, or null for a null URI.
     */
    public static String getUriLastSegment(Uri uri) {
        return uri == null ? null : uri.getLastPathSegment().trim();
    }

    /**
     * Name of the first account whose type is com.google, ignoring case, or null when there is
     * none.
     */
    public static String getGoogleAccountName(Context context) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        for (Account account : list) 
            if (account.type.equalsIgnoreCase("com.google"))
                return account.name;
        return null;
    } 

    /**
     * All such account names in the order AccountManager returns them, or an empty array when
     * there are none.
     */
    public static String[] getGoogleAccountNames(Context context) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        ArrayList<String> accountNames = new ArrayList<String>();
        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google"))
                accountNames.add(account.name);
        }
        return accountNames.toArray(new String[accountNames.size()]);
    }

    /**
     * Same filter, returning the Account objects themselves.
     */
    public static Account[] getGoogleAccounts(Context context) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        ArrayList<Account> accountNames = new ArrayList<Account>();
        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google"))
                accountNames.add(account);
        }
        return accountNames.toArray(new Account[accountNames.size()]);
    }

    /**
     * Closes a cursor only when it exists and is still open, so repeated calls do nothing further.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Keeps only the characters of value that Character.isLetter or isDigit accept, so "a-b 1?"
     * becomes "ab1". Letters and digits outside ASCII are kept too. A null value throws
     * NullPointerException.
     */
    public static String stripSpecialChars(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (Arrays.binarySearch(excludedChars, ch) < 0) {
                if (Character.isLetter(ch) || Character.isDigit(ch))
                    result.append((char) ch);
                else
                    continue;
            }
        }
        return result.toString();
    }

    /**
     * Compares the first signing certificate of the package that owns applicationClass, as
     * toCharsString text, with signatureVerified. Returns false when the package cannot be found.
     */
    public static boolean checkAppSignature(Context context, String signatureVerified, 
            Class<?> applicationClass) {
        boolean result = false;
        try {
            ComponentName comp = new ComponentName(context, applicationClass);
            PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(comp.getPackageName(), PackageManager.GET_SIGNATURES);

            if (signatureVerified.equals(pinfo.signatures[0].toCharsString())) {
                result = true;
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * True when the application flags include FLAG_DEBUGGABLE, and false when the package lookup
     * fails.
     */
    public static boolean isDebuggable(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            result = 0 != (ai.flags &= ApplicationInfo.FLAG_DEBUGGABLE);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return result;
    }

    /**
     * True only when the reported network operator name is exactly Android.
     */
    public static boolean isNetworkOperatorAndroid(Context context) {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) 
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperatorName();
        if ("Android".equals(networkOperator))
            result = true;
        return result;
    }

    /**
     * English is matched on the language code. The other entries are matched against the start of
     * Locale.toString, so pt_BR or zh_TW pass, and a locale string containing unknown also passes.
     */
    public static boolean isSupportedLocale() {
        boolean result = false;
        Locale currentLocale = Locale.getDefault();
        String currentLocaleString = currentLocale.toString();
        
        if ("en".equalsIgnoreCase(currentLocale.getLanguage())
                || currentLocaleString.startsWith("zh") 
                || currentLocaleString.startsWith("fr") 
                || currentLocaleString.startsWith("de")
                || currentLocaleString.startsWith("hu") 
                || currentLocaleString.startsWith("it")
                || currentLocaleString.startsWith("pl") 
                || currentLocaleString.startsWith("pt")
                || currentLocaleString.startsWith("ru") 
                || currentLocaleString.startsWith("es")
                || currentLocaleString.startsWith("da")
                || currentLocaleString.contains("unknown")
                || currentLocaleString.startsWith("id")
                || currentLocaleString.startsWith("in")
                || currentLocaleString.startsWith("ja")
                || currentLocaleString.startsWith("tr")
                || currentLocaleString.startsWith("nl")
                || currentLocaleString.startsWith("sk")
                || currentLocaleString.startsWith("ko")
                || currentLocaleString.startsWith("ar")
                || currentLocaleString.startsWith("cs")) {
            result = true;
        }
        return result;
    }
    
    /**
     * For a locale whose language is en, toString begins with en, so the prefix tests that follow
     * always pass and zh_TW never matches. The result is therefore false for English locales
     * unless the string contains unknown, and true for every other language.
     */
    public static boolean isLocaleNotEnglish() {
        boolean result = true;
        Locale currentLocale = Locale.getDefault();
        String currentLocaleString = currentLocale.toString();
        if ("en".equalsIgnoreCase(currentLocale.getLanguage())
                && !"zh_TW".equals(currentLocaleString)
                && !currentLocaleString.startsWith("fr") 
                && !currentLocaleString.startsWith("de")
                && !currentLocaleString.startsWith("pl") 
                && !currentLocaleString.startsWith("pt")
                && !currentLocaleString.startsWith("ru") 
                && !currentLocaleString.startsWith("es")
                && !currentLocaleString.startsWith("tr")
                && !currentLocaleString.contains("unknown")) {
            result = false;
        }
        return result;
    }
    
    /**
     * Exact match on pl_PL; pl alone or other Polish variants give false.
     */
    public static boolean isPolishLocale() {
        boolean result = false;
        Locale currentLocale = Locale.getDefault();
        String currentLocaleString = currentLocale.toString();
        if ("pl_PL".equals(currentLocaleString))
            result = true;
        return result;
    }
    
    /**
     * Any locale string starting with ar_, such as ar_EG; a bare ar gives false.
     */
    public static boolean isArabicLocale() {
        boolean result = false;
        Locale currentLocale = Locale.getDefault();
        String currentLocaleString = currentLocale.toString();
        if (currentLocaleString.startsWith("ar_")) {
            result = true;
        }
        return result;
    }
    
    /**
     * Package name of the default SMS app, or null when none is set; needs KitKat.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDefaultSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }
    
    /**
     * Opens the dialog for changing the default SMS application.
     * @param packageName
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void changeDefaultSmsApp(String packageName, Context context) {
        BackupUtils.writeLog("changeDefaultSmsApp: " + packageName);
        // Failures of startActivity, such as no activity handling the intent, are logged to
        // log.txt and logcat instead of thrown.
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            logException(e);
            Log.e(BackupUtils.APP_TAG, e.getMessage(), e);
        }
    }
    
    /**
     * Lets the intent also reach packages in the stopped state; needs Honeycomb MR1.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void includeStoppedPackages(Intent intent) {
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    }

    /**
     * Multi-line text with the kernel version and incremental build, the API level as
     * Build.VERSION.SDK text, the device, and the model with its product.
     */
    public static String getDeviceInfo() {
        String deviceInfo = "Device-infos:";
        deviceInfo += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        deviceInfo += "\n OS API Level: " + Build.VERSION.SDK;
        deviceInfo += "\n Device: " + Build.DEVICE;
        deviceInfo += "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
        return deviceInfo;
    }
    
    /**
     * Like showNotification, but ongoing, and returned instead of posted, so the caller chooses
     * how and under which id to show it.
     */
    public static Notification buildOngoingNotification(Context context, 
            int icon_id, String title, String contentText) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSmallIcon(icon_id);
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, 
                                                           new Intent(), 0));
        builder.setOngoing(true);
        return builder.getNotification();
    }
    
    /**
     * XORs each input byte with the mask, repeating the mask cyclically: a 5-byte input with a
     * 2-byte mask uses mask indexes 0, 1, 0, 1, 0. An empty mask with non-empty input throws
     * ArithmeticException from the modulo.
     */
    public static byte[] xorBytes(byte[] input, byte[] mask) {
        byte[] result = new byte[input.length];
        
        for (int i = 0; i < input.length; i++) {
            result[i] = (byte) (input[i] ^ mask[i % mask.length]);
        }
        return result;
    }

    /**
     * XOR with generateMask, then Base64 without line breaks. The mask depends only on the length,
     * so for byte input this matches encodeString.
     */
    public static String encodeXorBase64(byte[] input) {
        byte[] mask = generateMask(input);
        
        byte[] result = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = (byte) (input[i] ^ mask[i % mask.length]);
        }
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
    
    /**
     * Flips the lowest bit of every odd-indexed byte and Base64-encodes the result. "AB" (0x41
     * 0x42) becomes 0x41 0x43, which is "AC", encoded as QUM=. getBytes uses the platform default
     * charset.
     */
    public static String encodeString(String input) {
        byte[] inputBytes = input.getBytes();
        byte[] mask = generateMask(inputBytes);
        
        byte[] result = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            result[i] = (byte) (inputBytes[i] ^ mask[i % mask.length]);
        }
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }
    
    /**
     * Inverse of encodeString: Base64-decode, then XOR with a mask of the same length. XOR with
     * the same mask undoes itself, so QUM= gives back "AB".
     */
    public static String decodeString(String input) {
        byte[] inputBytes = Base64.decode(input, Base64.NO_WRAP);
        byte[] result = xorBytes(inputBytes, generateMask(inputBytes));
        
        return new String(result);
    }
    
    /**
     * Same as decodeString for Base64 text held as bytes, which is how seedBytes is kept.
     */
    public static String decodeBytes(byte[] inputBytes) {
        inputBytes = Base64.decode(new String(inputBytes), Base64.NO_WRAP);
        byte[] result = xorBytes(inputBytes, generateMask(inputBytes));
        
        return new String(result);
    }
    
    // mask of alternating 0 and 1 with the same length as the input
    public static byte[] generateMask(byte[] inputBytes) {
        // Only the mask length comes from the input; 4 input bytes give the mask 0, 1, 0, 1.
        byte[] mask = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            mask[i] = (byte) (i % 2);
        }
        return mask;
    }
    
    /**
     * Builds a code from random numbers and one marker character, then encodes it with
     * encodeString. Every bound and position comes from single characters of the decoded seed text
     * read as hex digits. It appends two random numbers and a marker position, then one random
     * number for each loop index 4 to 10. At index markerPosition + 1 it appends seed character 5
     * instead when useDwa is true, and seed character 11 otherwise. A random number can take two
     * digits when its bound is above 10.
     */
    public static String generateRandomCode(boolean useDwa) {
        Random rand = new Random();
        StringBuilder sb = new StringBuilder();
        // Random.nextInt throws IllegalArgumentException when the hex digit used as the bound is
        // 0.
        sb.append(rand.nextInt(Integer.parseInt(Character.toString(
            BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(6)), 16)));
        sb.append(rand.nextInt(Integer.parseInt(Character.toString(
                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(6)), 16)));
        int markerPosition = rand.nextInt(Integer.parseInt(
                    Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(9)), 16))
                + Integer.parseInt(
                        Character.toString(
                                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(3)), 16);
        sb.append(markerPosition);
        for (int i = 4; i < 11; i++) {
            // The marker position is compared with the loop index, not with the current length of
            // the builder.
            if (i != markerPosition + 1) {
                sb.append(rand.nextInt(Integer.parseInt(
                        Character.toString(
                                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(6)), 16)));
            } else {
                if (useDwa)
                    sb.append(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(5));
                else
                    sb.append(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(11));
            }
        }
        return encodeString(sb.toString());
    }
    
    /**
     * Decodes the code and checks one character. The digit at index hex(seed[3]) − hex(seed[5])
     * gives the index of the marker, and the character there must equal the seed character at
     * index hex(seed[hex(seed[5])]). Returns false for null or empty input; malformed input makes
     * charAt or parseInt throw.
     */
    public static boolean validateCode(String input) {
        boolean isValid = false;
        if (StringUtils.isEmpty(input))
            return isValid;
        
        String str = decodeString(input);
        char codeChar = str.charAt(Integer.parseInt(Character.toString(str.charAt(
                Integer.parseInt(Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(3)), 16)
                - Integer.parseInt(Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(5)), 16)))));
        if (codeChar == BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(Integer.parseInt(Character.toString(
                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(Integer.parseInt(Character.toString(
                        BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(5)), 16))), 16)))
            isValid = true;
        
        return isValid;
    }

    // convert a byte array to a hexadecimal string
    private static String bytesToHex(byte[] a) {
        // Each byte is masked to the range 0 to 255 and padded to two digits, so {0x0A, 0xFF}
        // gives 0aff.
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < a.length; i++) {
            String hex = Integer.toHexString(a[i] & 0xFF); 
            if(hex.length() == 1) sb.append('0');
            sb.append(hex);
        }
        return sb.toString();
    }
    
    /**
     * SHA-256 of the string's bytes in the platform default charset, returned as 64 lowercase hex
     * characters.
     */
    public static String sha256Hex(String in) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(in.getBytes());
        byte[] a = digest.digest();
        return bytesToHexString(a);
    }

    /**
     * Adding 0x100 forces three hex digits, so substring(1) keeps exactly two, including a leading
     * zero. 0x0A becomes 10a and then 0a; -1 becomes 1ff and then ff.
     */
    public static String bytesToHexString(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        for(byte b : bytes) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
    
    /**
     * Builds a random digit string of length 4 × hex(seed[10]), writes a marker into it, and
     * encodes it with encodeString. The marker position is a random offset below 2 × hex(seed[6]),
     * plus 2 × hex(seed[7]) + 1. The first two decimal digits of that position go into indexes
     * hex(seed[9]) and hex(seed[8]), and the first decimal digit of hex(seed[2]) goes at the
     * position itself. The position must have at least two decimal digits and fall inside the
     * string, otherwise charAt or setCharAt throws.
     */
    public static String generateToken() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(RandomStringUtils.randomNumeric(
                Integer.parseInt(
                        Character.toString(
                                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(10)), 16) * 4));

        int offset = random.nextInt(Integer.parseInt(
                Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(6)), 16) * 2);
        int markerPosition = offset + (Integer.parseInt(
                Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(7)), 16) * 2 + 1);
        String positionText = Integer.toString(markerPosition);
        bytesToHexString(BackupUtils.seedBytes);
        
        sb.setCharAt(Integer.parseInt(Character.toString(
                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(9)), 16), positionText.charAt(0));
        sb.setCharAt(Integer.parseInt(Character.toString(
                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(8)), 16), positionText.charAt(1));
        sb.setCharAt(markerPosition, Integer.toString(Integer.parseInt(
                Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(2)), 16)).charAt(0));

        return encodeString(sb.toString());
    }
    
    /**
     * Decodes the token and reads the characters at the indexes given by seed characters 9 and 8,
     * taken as decimal digits. It joins them into a number with NumberUtils.stringToInt, which
     * gives 0 for non-numeric text, and compares the single character at that index with the
     * decimal text of hex(seed[2]). A one-character string can match only when that value is a
     * single digit. Returns false for null or empty input.
     */
    public static boolean verifyToken(String encoded) {
        boolean verified = false;
        if (StringUtils.isEmpty(encoded)) {
            return verified;
        }
        // randomNumeric(0) returns an empty string, so this check returns false exactly when
        // hex(seed[10]) is 0. The random digits themselves are not used.
        String strLenD = RandomStringUtils.randomNumeric(
                Integer.parseInt(
                        Character.toString(
                                BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(10)), 16) * 3);
        if (StringUtils.isEmpty(strLenD))
            return verified;
        bytesToHexString(BackupUtils.seedBytes);
        String decoded = decodeString(encoded);
        verified = Character.
                toString(decoded.charAt(NumberUtils.stringToInt("" + decoded.
                charAt(Integer.parseInt(Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(9)))) 
                + decoded.charAt(Integer.parseInt(
                        Character.toString(BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(8)))
                ))))
                .equals(
                    Integer.toString(
                        Integer.parseInt(
                            Character.toString(
                                    BackupUtils.decodeBytes(BackupUtils.seedBytes).charAt(2)), 16)));
        return verified;
    }
    
    /**
     * Base64 of the string in the platform default charset, without line breaks; decodeBase64
     * reverses it.
     */
    public static String encodeBase64(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }
    
    public static String decodeBase64(String code) {
        return new String(Base64.decode(code, Base64.NO_WRAP));
    }
    
    /**
     * Same layout as the other .bkp paths with appsdata.bkp, read by exportAppsDataHtml.
     */
    public static String getAppsDataFilePath(Context context, boolean withZip) {
        StringBuilder sb = new StringBuilder();
        String workingDirectory = resolveBackupRoot(context);
        sb.append(workingDirectory);
        if (!sb.toString().endsWith(File.separator))
            sb.append(File.separator);
        if (!withZip)
            sb.append("unzipped_");
        sb.append("appsdata.bkp");
        return sb.toString();
    }
    
    /**
     * Names of plain files in the applications folder, which getApplicationsDirectory creates if
     * missing. SAF tree URIs ask SafFileHelper instead. Returns an empty list when listing fails.
     */
    public static List<String> listAppFiles(Context context) {
        List<String> result = new ArrayList<String>();
        String path = BackupUtils.getWorkingDirectory(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(path)) {
            result = SafFileHelper.getAppsFileNames(context);
        } else {
            path = BackupUtils.getApplicationsDirectory(context);
            writeLog("apps directory: " + path);
            File dir = new File(path.toString());
            if (dir != null) {
                File[] entries = dir.listFiles();
                if (entries == null)
                    return result;
                writeLog("files/dirs: " + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    File entry = entries[i];
                    writeLog(entry.getName());
                    if (!entry.isDirectory()) {
                        result.add(entry.getName());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Same listing for applications/data, through getApplicationsDataDirectory or SafFileHelper.
     */
    public static List<String> listAppDataFiles(Context context) {
        List<String> result = new ArrayList<String>();
        String path = BackupUtils.getWorkingDirectory(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(path)) {
            result = SafFileHelper.getAppsDataFileNames(context);
        } else {
            path = BackupUtils.getApplicationsDataDirectory(context);
            writeLog("apps data directory: " + path);
            File dir = new File(path.toString());
            if (dir != null) {
                File[] entries = dir.listFiles();
                if (entries == null)
                    return result;
                writeLog("files/dirs: " + entries.length);
                for (int i = 0; i < entries.length; i++) {
                    File entry = entries[i];
                    writeLog(entry.getName());
                    if (!entry.isDirectory()) {
                        result.add(entry.getName());
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * True when the level is at least Constans.SAFETY_LEVEL_GREEN_EXCL.
     */
    public static boolean isSafetyLevelAtLeastTwo(int userSafetyLevel) {
        return userSafetyLevel >= Constans.SAFETY_LEVEL_GREEN_EXCL;
    }
    
    /**
     * Maps an input level to a stored constant: 1 stores SAFETY_LEVEL_YELLOW, 2 or more stores
     * SAFETY_LEVEL_GREEN_EXCL, and 0 or a negative value leaves safety_Level unchanged.
     */
    public static void saveSafetyLevel(int safetyLevel, Context context) {
        if (safetyLevel > 0) {
            SharedPreferences appPreferences = BackupUtils.getAppPreferences(context);
            if (safetyLevel == 1) {
                setPreferenceInt(appPreferences, "safety_Level", Constans.SAFETY_LEVEL_YELLOW);
            } else {
                setPreferenceInt(appPreferences, "safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
            }
        }
    }
    
    /**
     * Copies fileToCopy to newFile in 10 KB chunks and returns true only after the full copy and a
     * flush. Failures are swallowed and return false, which can leave a partial target. Each
     * stream is closed in its own try, so a failure closing one does not skip the other.
     */
    public static boolean copyFileStreams(File fileToCopy, File newFile) {
        boolean result = false;

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(fileToCopy);
            out = new FileOutputStream(newFile);

            byte[] buffer = new byte[10240];
            int read;

            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            result = true;
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {

            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }

        return result;
    }
    
    /**
     * True when any selected item has the key contacts; an empty list gives false.
     */
    public static boolean hasSelectedContacts(ArrayList<LabelItem> localLabelItems) {
        boolean result = false;
        for (LabelItem labelItem : localLabelItems) {
            if (labelItem.selected && "contacts".equals(labelItem.key)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
