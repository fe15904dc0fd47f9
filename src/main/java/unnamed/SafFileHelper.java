/*
 * Connects the app's local backup files with a Storage Access Framework tree that the user chose,
 * whose URI is read from the preference "saf_sdcard_choosen_root_uri" on every call. The
 * getOrCreate folder methods resolve a folder named after the package under that root, and beneath
 * it "applications" and "applications/data", creating any that are missing. The file methods take
 * a local-style path and reduce it to a bare file name with getBackupFileName or
 * getTmpBackupFileName. They then choose one of those three folders by whether the path contains
 * "/applications" or "/applications/data". Data moves between local files and the tree through
 * ContentResolver streams and IOUtils.copy. Removable-volume detection reads /proc/mounts or, on
 * Lollipop and later, the StorageManager volume list through reflection.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.support.v4.provider.DocumentFile;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.obratix.full.gui.BYMApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Has only static members and keeps no state between calls, so each operation reads the chosen
 * root preference again and looks up its folders again through DocumentFile.
 */
public class SafFileHelper {

    /**
     * Find a file or create it, if it doesn't exists.
     *
     * @param path              Relative part of the path of the file, after the volume.
     * @param treeUri           Uri for the storage volume.
     * @param isDirectory       Only used when new file has to be created.
     * @param createIfNotExists If set true and the file/dir does not exist it will be created.
     * @param context           Context for accessing system resources.
     * @return DocumentFile for file or null, if file does not exists and should not be created.
     */
    public static DocumentFile findOrCreateFile(final String path, final Uri treeUri,
            boolean isDirectory, boolean createIfNotExists, final Context context) {
        // Copied once and never changed: it only affects the last path segment, because every
        // earlier segment is always treated as a directory.
        boolean newDir = isDirectory;
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);

        if (doc != null) {
            // Drops the first "/bar".length() + 1 = 5 characters, then splits on '/'. For example,
            // "/bar/a/b.txt" becomes "a/b.txt" and then ["a", "b.txt"]. The path must be at least
            // five characters long or substring throws.
            String relPath = path.substring("/bar".length() + 1);
            String[] parts = relPath.split("\\/");

            // Walks one segment per level, moving doc down to the child that was found or just
            // created, so the next findFile searches inside it.
            for (int i = 0; i < parts.length; i++) {
                DocumentFile nextDoc = doc.findFile(parts[i]);

                if (nextDoc == null) {
                    // Worked case: with parts ["a", "b.txt"] and isDirectory false, a missing "a"
                    // is created as a directory and a missing "b.txt" as a file. With isDirectory
                    // true, both would be directories.
                    if ((i < parts.length - 1) || newDir) {
                        if (createIfNotExists) {
                            nextDoc = doc.createDirectory(parts[i]);
                        } else {
                            return null;
                        }
                    } else {
                        if (createIfNotExists) {
                            // The MIME type comes from the segment's own extension, for example
                            // "txt" for "b.txt". A name with no dot gets the compressed-binary
                            // fallback from getMimeTypeForExtension.
                            nextDoc = doc.createFile(
                                    getMimeTypeForExtension(getFileExtension(parts[i])), parts[i]);
                        } else {
                            return null;
                        }
                    }
                }
                doc = nextDoc;
            }
        }
        // Null when fromTreeUri gives null, or when a segment is missing and creation was not
        // requested; otherwise the document for the last segment, or the tree root if the path had
        // no segments.
        return doc;
    }

    /**
     * Keeps the text after the last '/', then the text after its last '.'. So "dir/archive.tar.gz"
     * gives "gz", while "name", "name." and an empty input all give "".
     */
    private static String getFileExtension(final String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        if (StringUtils.isEmpty(fileName) || (!fileName.contains("."))) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * A plain substring test, so it accepts a bare tree URI as well as any longer document URI
     * under an external-storage tree; null or empty input gives false.
     */
    public static boolean isExternalStorageTreeUri(final String uriOrPath) {
        if (StringUtils.isEmpty(uriOrPath)) {
            return false;
        }
        /** content://[package name of ExternalStorageProvider]/tree/[root path of a storage volume]/**/
        if (uriOrPath.contains("content://com.android.externalstorage.documents/tree")) {
            return true;
        }
        return false;
    }

    /**
     * Reads /proc/mounts line by line and returns true at the first line that mentions both "vfat"
     * and "media_rw", ignoring case. A read failure is printed and gives false; the finally block
     * closes the reader on every path, including the early return.
     */
    public static boolean hasVfatMediaRwMount() {
        BufferedReader reader = null;
        try {
            Set<String> list = new HashSet<String>();
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lowerLine = "";
                // readLine never returns an empty string as null, so an empty line leaves lowerLine
                // as "" and it simply fails both checks.
                if (line != null && line.length() > 0) {
                    lowerLine = line.toLowerCase();
                }
                if (lowerLine.contains("vfat") && lowerLine.contains("media_rw")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Matches each removable-volume name as a substring of the given text. Those names are the
     * last path segment on API 23+ or the UUID on API 21–22. Empty input or a null list, which
     * getRemovableVolumeNames returns after a reflection failure, gives false. The volume lookup
     * runs before the empty check.
     */
    public static boolean isPathOnRemovableVolume(final String pathOrUri, final Context context) {
        List<String> removableIds = getRemovableVolumeNames(context);

        if (StringUtils.isEmpty(pathOrUri) || (removableIds == null)) {
            return false;
        }
        for (String removableVolume : removableIds) {
            if (pathOrUri.contains(removableVolume)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers declared methods that are public or protected, from the class and then from each
     * superclass, so a method overridden along the chain appears once per declaring class; private
     * and package-private methods are left out.
     */
    public static Method[] getPublicMethods(Class theClass) {
        List<Method> methods = new ArrayList<Method>();
        Class clazz = theClass;
        while (clazz != null) {
            for (Method m : clazz.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isPublic(mod) || Modifier.isProtected(mod)) {
                    methods.add(m);
                }
            }
            // getSuperclass returns null after Object, which ends the walk.
            clazz = clazz.getSuperclass();
        }
        Method[] arr = new Method[methods.size()];
        methods.toArray(arr);
        return arr;
    }

    /**
     * Returns true as soon as any volume is non-primary, removable and mounted. Two tests run per
     * volume, a text match on its toString and the reflected getters, and either one is enough.
     * Below Lollipop, and on any exception, the result is false.
     */
    public static boolean isRemovableVolumeMounted(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList is looked up on the runtime StorageManager class and returns an array,
            // so its elements are reached with java.lang.reflect.Array rather than a typed cast.
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");

            Object storageVolumeList = getVolumeList.invoke(sm);

            Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method[] methods = getPublicMethods(storageVolumeClazz);

            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getState = storageVolumeClazz.getMethod("getState");

            Object storageVolumeListObj = storageVolumeList;
            int count = Array.getLength(storageVolumeListObj);
            for (int i = 0; i < count; ++i) {
                Object storageVolumeObject = Array.get(storageVolumeListObj, i);

                Boolean isPrimaryResult = (Boolean) isPrimary.invoke(storageVolumeObject);
                Boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeObject);
                String getStateResult = (String) getState.invoke(storageVolumeObject);

                String elementStr = storageVolumeObject.toString();
                if (StringUtils.isNotEmpty(elementStr)) {
                    String elementStrLower = elementStr.toLowerCase();
                    // Lowercasing lets a toString containing "mPrimary=false", "mRemovable=true"
                    // and "mState=mounted" match regardless of case.
                    if (elementStrLower.contains("mprimary=false") && elementStrLower.contains("mremovable=true") &&
                            elementStrLower.contains("mstate=mounted")) {
                        return true;
                    }
                }
                // Unboxes the reflected Booleans; a null result would throw NullPointerException,
                // which the catch below turns into false.
                if (!isPrimaryResult && isRemovableResult && "mounted".equalsIgnoreCase(getStateResult)) {
                    return true;
                }
            }
            // Reached only when no volume qualified, so the full list is logged only on a negative
            // result.
            logVolumeList(storageVolumeListObj);
        } catch (final Exception e) {
            BackupUtils.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Writes the volume count, then for each volume its primary, removable and state values and
     * its toString, through BackupUtils.writeLog. A null list is ignored, and exceptions are
     * logged instead of thrown.
     */
    public static void logVolumeList(Object storageVolumeList) {
        if (storageVolumeList == null) {
            return;
        }
        try {
            // try to logging volumeList
            Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method[] methods = getPublicMethods(storageVolumeClazz);
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getState = storageVolumeClazz.getMethod("getState");

            Object storageVolumeListObj = storageVolumeList;
            int count = Array.getLength(storageVolumeListObj);
            BackupUtils.writeLog("logVolumeList: " + count);
            for (int i = 0; i < count; ++i) {
                Object storageVolumeObject = Array.get(storageVolumeListObj, i);

                Boolean isPrimaryResult = (Boolean) isPrimary.invoke(storageVolumeObject);
                Boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeObject);
                String getStateResult = (String) getState.invoke(storageVolumeObject);
                BackupUtils.writeLog("logVolumeList: isPrimary:" + isPrimaryResult + " isRemovable:" + isRemovableResult + " state:" + getStateResult);

                String elementStr = storageVolumeObject.toString();
                if (StringUtils.isNotEmpty(elementStr)) {
                    BackupUtils.writeLog("logVolumeList elemnt: " + elementStr);
                }
            }
        } catch (final Exception e) {
            BackupUtils.logException(e);
        }
    }

    /**
     * Returns one identifier for each volume that is non-primary, removable and mounted, judged by
     * the same two tests as isRemovableVolumeMounted. Below Lollipop the list is empty; any
     * exception replaces the result with null and drops names already collected.
     */
    public static List<String> getRemovableVolumeNames(final Context context) {
        List<String> names = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = sm.getClass().getMethod("getVolumeList");
                Method getPathMethod = storageVolumeClazz.getMethod("getPath");
                Object storageVolumeList = getVolumeList.invoke(sm);
                Method getUuid = storageVolumeClazz.getMethod("getUuid");
                Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Method getState = storageVolumeClazz.getMethod("getState");

                Object storageVolumeListObj = storageVolumeList;
                int count = Array.getLength(storageVolumeListObj);
                for (int i = 0; i < count; ++i) {
                    Object storageVolumeObject = Array.get(storageVolumeListObj, i);

                    String elementStr = storageVolumeObject.toString();

                    Boolean isPrimaryResult = (Boolean) isPrimary.invoke(storageVolumeObject);
                    Boolean isRemovableResult = (Boolean) isRemovable.invoke(storageVolumeObject);
                    String getStateResult = (String) getState.invoke(storageVolumeObject);

                    // A volume whose toString is empty is skipped entirely, even if its getters
                    // would qualify it.
                    if (StringUtils.isNotEmpty(elementStr)) {
                        String elementStrLower = elementStr.toLowerCase();
                        if (
                                (elementStrLower.contains("mprimary=false") && elementStrLower.contains("mremovable=true") &&
                                        elementStrLower.contains("mstate=mounted")) ||
                                        ((!isPrimaryResult && isRemovableResult) && "mounted".equalsIgnoreCase(getStateResult))
                                        ) {
                            // LOLLIPOP_MR1 is API 22, so this branch covers API 23+. It keeps the
                            // last path segment: "/storage/ABCD-1234" becomes "ABCD-1234". API
                            // 21–22 use the UUID instead.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                String getPathResult = (String) getPathMethod.invoke(storageVolumeObject);
                                names.add(getPathResult.substring(getPathResult.lastIndexOf('/') + 1));
                            } else {
                                String getUuidResult = (String) getUuid.invoke(storageVolumeObject);
                                names.add(getUuidResult);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Nothing found
                names = null;
            }
        }
        return names;
    }

    /**
     * Logs the URI, then counts the names that getBackupsFileNamesInDirectory collects.
     */
    public static int getBackupsAmountInDirectory(final Context context, final String directoryUri) {
        BackupUtils.writeLog("SAF BackupsAmountInDirectory: " + directoryUri);
        return getBackupsFileNamesInDirectory(context, directoryUri).size();
    }

    /**
     * Lists the tree root for directoryUri. A child directory whose URI string equals directoryUri
     * exactly adds its non-directory children whose names start with "backup_". A top-level file
     * with a non-empty "backup_" name is added directly. Only names are returned, so the same name
     * can appear twice.
     */
    public static List<String> getBackupsFileNamesInDirectory(final Context context, final String directoryUri) {
        List<String> backupsList = new ArrayList<>();
        BackupUtils.writeLog("SAF getBackupsFileNamesInDirectory: " + directoryUri);
        DocumentFile parent = DocumentFile.fromTreeUri(context, Uri.parse(directoryUri));
        DocumentFile[] parentDocs = parent.listFiles();
        if (parentDocs != null) {
            for (final DocumentFile document : parentDocs) {
                if (document.isDirectory() && (document.getUri().toString().equals(directoryUri))) {
                    DocumentFile[] cDirChilds = document.listFiles();
                    if (cDirChilds != null) {
                        for (final DocumentFile crDirChild : cDirChilds) {
                            if ((!crDirChild.isDirectory()) && (crDirChild.getName().startsWith("backup_"))) {
                                backupsList.add(crDirChild.getName());
                            }
                        }
                    }
                } else if ((!document.isDirectory()) && (document.isFile()) && (StringUtils.isNotEmpty(document.getName())) &&
                        (document.getName().startsWith("backup_"))) {
                    backupsList.add(document.getName());
                }
            }
        }
        return backupsList;
    }

    /**
     * Returns the names of every non-directory entry in the applications folder, with no prefix
     * filter. Resolving the folder creates the package and applications folders if they are
     * absent.
     */
    public static List<String> getAppsFileNames(final Context context) {
        List<String> backupsList = new ArrayList<>();
        BackupUtils.writeLog("SAF getAppsFileNames");
        DocumentFile parent = getOrCreateApplicationsFolder(context);
        DocumentFile[] parentDocs = parent.listFiles();
        if (parentDocs != null) {
            for (final DocumentFile document : parentDocs) {
                if (!document.isDirectory()) {
                    backupsList.add(document.getName());
                }
            }
        }
        return backupsList;
    }

    /**
     * Same listing one level deeper, in applications/data, which is created along with its parents
     * when missing.
     */
    public static List<String> getAppsDataFileNames(final Context context) {
        List<String> backupsList = new ArrayList<>();
        BackupUtils.writeLog("SAF getAppsDataFileNames");
        DocumentFile parent = SafFileHelper.getOrCreateAppsDataFolder(context);
        DocumentFile[] parentDocs = parent.listFiles();
        if (parentDocs != null) {
            for (final DocumentFile document : parentDocs) {
                if (!document.isDirectory()) {
                    backupsList.add(document.getName());
                }
            }
        }
        return backupsList;
    }

    /**
     * Toggles the package folder at the end of an encoded SAF path.
     * "...%3Asd%2Fcom.obratix.full" becomes "...%3Asd", and "...%3A" becomes
     * "...%3Acom.obratix.full".
     */
    public static String toSafPackagePath(final String directoryUri) {
        String newString = directoryUri;
        final String packageName = "com.obratix.full";
        if (directoryUri.endsWith(packageName)) {
            newString = newString.substring(0, directoryUri.length() - packageName.length());
            if (newString.endsWith("%2F")) {
                newString = newString.substring(0, newString.length() - "%2F".length());
            }
        } else {
            // A value ending in "%3A" is at the volume root, so the package name follows directly
            // with no "%2F" separator.
            if (newString.endsWith("%3A")) {
                newString = newString + packageName;
            } else {
                newString = newString + "%2F" + packageName;
            }
        }
        return newString;
    }

    /**
     * Looks the folder up without creating it. Returns the chosen root itself when its URI already
     * ends with the package name, otherwise the package-named child. Returns null when no root is
     * stored or the child is absent.
     */
    public static String getBackupFolderUri(final Context context) {
        final String packageName = "com.obratix.full";
        final String backupFolder = BackupUtils.getPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri");
        String newUri = null;
        if (StringUtils.isEmpty(backupFolder)) {
            return null;
        }
        final DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(backupFolder));
        if (directory.getUri().toString().endsWith(packageName)) {
            newUri = directory.getUri().toString();
        } else {
            DocumentFile backupDirectory = directory.findFile(packageName);
            if (backupDirectory != null && backupDirectory.exists()) {
                newUri = backupDirectory.getUri().toString();
            }
        }
        return newUri;
    }

    /**
     * Any exception, for example from parsing a null URI, is logged and leaves the result false.
     */
    public static boolean isUriWritable(final String folderUri, final Context context) {
        boolean isWritable = false;
        try {
            final DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(folderUri));
            isWritable = directory.canWrite();
        } catch (Exception e) {
            BackupUtils.logException(e);
        }
        return isWritable;
    }

    /**
     * Resolves the folder the same way as getBackupFolderUri, but creates the package-named child
     * when it is missing. It also does not check for an empty preference before parsing.
     */
    public static DocumentFile getOrCreateBackupFolder(final Context context) {
        final String packageName = "com.obratix.full";
        final String backupFolder = BackupUtils.getPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri");
        final DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(backupFolder));
        DocumentFile newDirectory = null;
        if (directory.getUri().toString().endsWith(packageName)) {
            newDirectory = directory;
        } else {
            newDirectory = directory.findFile(packageName);
            if (newDirectory == null || (!newDirectory.exists())) {
                newDirectory = directory.createDirectory(packageName);
            }
        }
        return newDirectory;
    }

    /**
     * Reuses the chosen root as the base when its URI already ends with the package name;
     * otherwise it finds or creates the package folder. Then it finds or creates "applications"
     * inside that base.
     */
    public static DocumentFile getOrCreateApplicationsFolder(final Context context) {
        final String packageName = "com.obratix.full";
        final String applicationsDirectoryName = "applications";
        final String backupFolder = BackupUtils.getPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri");
        DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(backupFolder));
        final DocumentFile baseDirectory;
        DocumentFile applicationsDirectory = null;
        if (!directory.getUri().toString().endsWith(packageName)) {
            baseDirectory = directory.findFile(packageName);
            if (baseDirectory == null || (!baseDirectory.exists())) {
                directory = directory.createDirectory(packageName);
            } else {
                directory = baseDirectory;
            }
        }
        applicationsDirectory = directory.findFile(applicationsDirectoryName);
        if (applicationsDirectory == null || (!applicationsDirectory.exists())) {
            applicationsDirectory = directory.createDirectory(applicationsDirectoryName);
        }

        return applicationsDirectory;
    }

    /**
     * Goes one level beyond getOrCreateApplicationsFolder, finding or creating "data" inside
     * "applications", which gives applications/data.
     */
    public static DocumentFile getOrCreateAppsDataFolder(final Context context) {
        final String packageName = "com.obratix.full";
        final String applicationsDirectoryName = "applications";
        final String dataDirectoryName = "data";
        final String backupFolder = BackupUtils.getPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri");
        DocumentFile directory = DocumentFile.fromTreeUri(context, Uri.parse(backupFolder));
        final DocumentFile baseDirectory;
        DocumentFile applicationsDirectory = null;
        DocumentFile dataDirectory = null;
        if (!directory.getUri().toString().endsWith(packageName)) {
            baseDirectory = directory.findFile(packageName);
            if (baseDirectory == null || (!baseDirectory.exists())) {
                directory = directory.createDirectory(packageName);
            } else {
                directory = baseDirectory;
            }
        }
        applicationsDirectory = directory.findFile(applicationsDirectoryName);
        if (applicationsDirectory == null || (!applicationsDirectory.exists())) {
            applicationsDirectory = directory.createDirectory(applicationsDirectoryName);
        }
        dataDirectory = applicationsDirectory.findFile(dataDirectoryName);
        if (dataDirectory == null || (!dataDirectory.exists())) {
            dataDirectory = applicationsDirectory.createDirectory(dataDirectoryName);
        }
        return dataDirectory;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getAvailableBytes(final Context context) {
        long freeSpace = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Opens the chosen tree root for reading only to obtain a descriptor on that volume
            // for fstatvfs. The descriptor is closed once the stats have been read.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(BackupUtils.getPreferenceString(BackupUtils.getAppPreferences(context), "saf_sdcard_choosen_root_uri")), "r");
            // assert only checks when assertions are enabled. Otherwise a null descriptor throws
            // NullPointerException at getFileDescriptor, which the outer catch turns into -1.
            assert pfd != null;
            try {
                StructStatVfs stats = Os.fstatvfs(pfd.getFileDescriptor());
                // Available blocks times block size; for example 1000 blocks of 4096 bytes give
                // 4,096,000. Both fields are long, so the product is computed in long.
                freeSpace = stats.f_bavail * stats.f_bsize;
            } finally {
                pfd.close();
            }
        } catch (Exception e) {
            BackupUtils.logException(e);
        }
        return freeSpace;
    }

    public static String getBackupFileName(final String fullFileName) {
        String newFileName = fullFileName;
        String path = newFileName.substring(newFileName.lastIndexOf(File.separator) + 1);
        if (path.contains("/")) {
            path = newFileName.substring(newFileName.lastIndexOf('/') + 1);
        }
        if (path.contains("backup_") && !path.startsWith("backup_")) {
            path = path.substring(path.indexOf("backup_"));
        }
        if (path.contains("%3Acom.backup")) {
        }
        return path;
    }

    /**
     * Same trimming for the "tmpbackup_" prefix. For "/sd/tmpbackup_1.zip" the result is
     * "tmpbackup_1.zip".
     */
    public static String getTmpBackupFileName(final String fullFileName) {
        String newFileName = fullFileName;
        String path = newFileName.substring(newFileName.lastIndexOf(File.separator) + 1);
        if (path.contains("tmpbackup_") && !path.startsWith("tmpbackup_")) {
            path = path.substring(path.indexOf("tmpbackup_"));
        }
        return path;
    }

    /**
     * @return Full path on storage, in fact
     */
    public static String getExternalBackupPath() {
        // The result always ends with a separator: the external storage root, then Android/data
        // with the package-named folder.
        return AppPaths.getExternalStoragePath() + File.separator + "Android/data/com.obratix.full" + File.separator;
    }

    /**
     * Copies a local file into the SAF folder chosen by its path, replacing any document with the
     * same name. The result is false only when an IOException is caught; otherwise it is true.
     */
    public static boolean copyFileToSaf(final Context context, final String fileNameAndPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String fileName = getBackupFileName(fileNameAndPath);
            String ext = "";
            // The extension is the text after the last dot, for example "zip" for "backup_1.zip",
            // or empty when there is none.
            if (fileName.contains(".")) {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
            DocumentFile parent = getOrCreateBackupFolder(context);
            // Here the markers need their trailing slash. "/applications/data/" paths go to the
            // data folder, other "/applications/" paths go to applications, and everything else
            // goes to the package backup folder.
            if ((fileNameAndPath.contains("/applications/")) && (!fileNameAndPath.contains("/applications/data/"))) {
                parent = getOrCreateApplicationsFolder(context);
            } else if (fileNameAndPath.contains("/applications/data/")) {
                parent = getOrCreateAppsDataFolder(context);
            }
            // Removes an existing document with the same name first, so the new one replaces it
            // instead of sitting beside it.
            DocumentFile fileInSafToDelete = parent.findFile(fileName);
            if ((fileInSafToDelete != null) && (fileInSafToDelete.exists())) {
                fileInSafToDelete.delete();
            }

            inputStream = new FileInputStream(fileNameAndPath);
            DocumentFile destFile = parent.createFile(ext, fileName);
            outputStream = context.getContentResolver().openOutputStream(destFile.getUri());
            IOUtils.copy(inputStream, outputStream);

        } catch (IOException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e("SAF copyFileFromNotSAF", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile copyFileFromNotSAF", e);
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                BackupUtils.logException(e);
            }
        }
        return true;
    }

    /**
     * Write input data stream to SAF.
     *
     * @param fullFileName with folder name!
     * @param fileName     without folder name
     */
    public static boolean writeStreamToSaf(final Context context, final InputStream inputStream, final String fullFileName,
                                           final String fileName) {
        OutputStream outputStream = null;
        try {
            String ext = "";
            if (fileName.contains(".")) {
                ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
            DocumentFile parent = getOrCreateBackupFolder(context);
            // These markers have no trailing slash, so, for example, "/x/applications/data/a.tar"
            // goes to the data folder and "/x/applications/a.apk" goes to applications.
            if ((fullFileName.contains("/applications")) && (!fullFileName.contains("/applications/data"))) {
                parent = getOrCreateApplicationsFolder(context);
            } else if (fullFileName.contains("/applications/data")) {
                parent = getOrCreateAppsDataFolder(context);
            }
            DocumentFile fileInSafToDelete = parent.findFile(fileName);
            if ((fileInSafToDelete != null) && fileInSafToDelete.exists()) {
                fileInSafToDelete.delete();
            }
            DocumentFile destFile = parent.createFile(ext, fileName);
            outputStream = context.getContentResolver().openOutputStream(destFile.getUri());
            IOUtils.copy(inputStream, outputStream);

        } catch (IOException e) {
            BYMApplication.getMyContext().setStorageError(true);
            Log.e("SAF writeStreamInSAF", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile writeStreamInSAF", e);
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                BackupUtils.logException(e);
            }
        }
        return true;
    }

    /**
     * Create new file for saving backup and open a stream for writing to it.
     *
     * @param context    Context (must not be null).
     * @param fileFolder Folder of the file.
     * @param fileName   - File name for recording 'backup_' must be partial.
     * @return Output stream of the new file, or null on failure.
     */
    public static OutputStream getOutputStreamInDir(final Context context,
                                                    final String fileFolder, final String fileName) {
        // A folder that already ends in a separator gives a doubled separator here. That does not
        // change the name, which is taken from the text after the last separator.
        String fullFileName = fileFolder + File.separator + fileName;
        return getOutputStream(context, fullFileName);
    }

    /**
     * Create new file for saving backup and open a stream for writing to it.
     *
     * @param context  Context (must not be null).
     * @param fullFileName - File name with full path for recording
     * @return Output stream of the new file, or null on failure.
     */
    public static OutputStream getOutputStream(final Context context,
                                               final String fullFileName) {
        String fileName = null;
        // The temporary-name branch is needed because getBackupFileName would turn
        // "tmpbackup_1.zip" into "backup_1.zip", as "backup_" occurs inside it but not at its
        // start.
        if (fullFileName.contains("tmpbackup")) {
            fileName = getTmpBackupFileName(fullFileName);
        } else {
            fileName = getBackupFileName(fullFileName);
        }
        OutputStream outputStream = null;
        String ext = "";
        if (fileName.contains(".")) {
            ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        DocumentFile parent = getOrCreateBackupFolder(context);
        if ((fullFileName.contains("/applications")) && (!fullFileName.contains("/applications/data"))) {
            parent = getOrCreateApplicationsFolder(context);
        } else if (fullFileName.contains("/applications/data")) {
            parent = getOrCreateAppsDataFolder(context);
        }
        DocumentFile fileInSafToDelete = parent.findFile(fileName);
        if ((fileInSafToDelete != null) && (fileInSafToDelete.exists())) {
            fileInSafToDelete.delete();
        }
        // Only the create and open steps are guarded; a failure there is logged and null is
        // returned.
        try {
            DocumentFile destFile = parent.createFile(ext, fileName);

            outputStream = context.getContentResolver().openOutputStream(destFile.getUri());
        } catch (FileNotFoundException e) {
            Log.e("SAF getFileOutputStream", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile getFileOutputStream", e);
        }
        return outputStream;
    }

    public static InputStream getInputStreamInDir(final Context context,
                                                  final String fileFolder, final String fileName) {
        // Avoids a doubled separator when the folder already ends with one.
        if (fileFolder.endsWith(File.separator)) {
            return getInputStream(context, fileFolder + fileName);
        }
        return getInputStream(context, fileFolder + File.separator + fileName);
    }

    /**
     * Open an existing backup file for reading.
     *
     * @param context  Context (must not be null).
     * @param fullFileName - File name for recording 'backup_' must be partial.
     * @return Input stream of the file, or null if it is missing or cannot be opened.
     */
    public static InputStream getInputStream(final Context context,
                                             final String fullFileName) {
        // Finding the parent uses the getOrCreate methods, so even a read can create missing
        // folders under the chosen root. The caller owns and closes the returned stream.
        String fileName = getBackupFileName(fullFileName);
        DocumentFile parent = getOrCreateBackupFolder(context);
        if ((fullFileName.contains("/applications")) && (!fullFileName.contains("/applications/data"))) {
            parent = getOrCreateApplicationsFolder(context);
        } else if (fullFileName.contains("/applications/data")) {
            parent = getOrCreateAppsDataFolder(context);
        }
        InputStream inputStream = null;
        DocumentFile srcFile = parent.findFile(fileName);
        if ((srcFile != null) && srcFile.exists()) {
            try {
                inputStream = context.getContentResolver().openInputStream(srcFile.getUri());
            } catch (IOException e) {
                BYMApplication.getMyContext().setStorageError(true);
                Log.e("SAF getFileIntputStream", e.getMessage(), e);
                BackupUtils.logMessageWithException("BackupYourMobile getFileIntputStream", e);
                inputStream = null;
            }
        }
        return inputStream;
    }

    public static long getFileSize(final Context context,
                                   final String fileNameAndPath) {
        String fileName = getBackupFileName(fileNameAndPath);
        long length = -1;
        DocumentFile parent = getOrCreateBackupFolder(context);
        if ((fileNameAndPath.contains("/applications")) && (!fileNameAndPath.contains("/applications/data"))) {
            parent = getOrCreateApplicationsFolder(context);
        } else if (fileNameAndPath.contains("/applications/data")) {
            parent = getOrCreateAppsDataFolder(context);
        }
        DocumentFile fileInSaf = parent.findFile(fileName);
        if ((fileInSaf != null) && fileInSaf.exists()) {
            length = fileInSaf.length();
        }
        return length;
    }

    public static boolean copyFileFromSaf(final Context context,
                                          final String fileNameAndPath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String fileName = fileNameAndPath;
        // An argument that starts with "tmpbackup" is taken as a bare temporary name and used
        // unchanged; anything else is reduced by getBackupFileName.
        if (!fileNameAndPath.startsWith("tmpbackup")) {
            fileName = getBackupFileName(fileNameAndPath);
        }
        boolean result = false;

        String fileFolder = getExternalBackupPath();
        if (!fileFolder.endsWith(File.separator)) {
            fileFolder += File.separator;
        }
        String ext = "";
        if (fileName.contains(".")) {
            ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        DocumentFile parent = getOrCreateBackupFolder(context);
        if ((fileNameAndPath.contains("/applications/")) && (!fileNameAndPath.contains("/applications/data/"))) {
            parent = getOrCreateApplicationsFolder(context);
            // This replaces the folder that had its trailing separator checked above, so
            // fileFolder + fileName relies on these directories already ending in a separator.
            fileFolder = BackupUtils.getApplicationsDirectory(context);
        } else if (fileNameAndPath.contains("/applications/data/")) {
            parent = getOrCreateAppsDataFolder(context);
            fileFolder = BackupUtils.getApplicationsDataDirectory(context);
        }
        DocumentFile fileInSaf = parent.findFile(fileName);
        if ((fileInSaf != null) && fileInSaf.exists()) {
            try {
                File outputFile = new File(fileFolder + fileName);
                // The local file is deleted before writing, and the result of delete is not
                // checked.
                outputFile.delete();
                inputStream = context.getContentResolver().openInputStream(fileInSaf.getUri());
                outputStream = new FileOutputStream(fileFolder + fileName);
                IOUtils.copy(inputStream, outputStream);
                result = true;
            } catch (IOException e) {
                result = false;
                BYMApplication.getMyContext().setStorageError(true);
                Log.e("SAF copyFileFromSAF", e.getMessage(), e);
                BackupUtils.logMessageWithException("BackupYourMobile copyFileFromSAF", e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    BackupUtils.logException(e);
                }
            }
        } else {
            // When the document is missing, nothing is opened or deleted and the result is false.
            result = false;
        }
        return result;
    }


    public static boolean copyFileFromSafIfMissing(final Context context,
                                                   final String fileNameAndPath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if (isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context)) && isExternalStorageTreeUri(fileNameAndPath)) {
            final String fileName = getBackupFileName(fileNameAndPath);
            String fileFolder = getExternalBackupPath();
            if (!fileFolder.endsWith(File.separator)) {
                fileFolder = fileFolder + File.separator;
            }
            if ((fileNameAndPath.contains("/applications/")) && (!fileNameAndPath.contains("/applications/data/"))) {
                fileFolder = BackupUtils.getApplicationsDirectory(context);
            } else if (fileNameAndPath.contains("/applications/data/")) {
                fileFolder = BackupUtils.getApplicationsDataDirectory(context);
            }
            File localFile = new File(fileFolder + fileName);
            if (!localFile.exists()) {
                return copyFileFromSaf(context, fileNameAndPath);
            }
        }
        return false;
    }

    public static String getLocalFilePath(final Context context,
                                          final String fileNameAndPath) {
        final String fileName = getBackupFileName(fileNameAndPath);
        String fileFolder = getExternalBackupPath();
        if (!fileFolder.endsWith(File.separator)) {
            fileFolder = fileFolder + File.separator;
        }
        if ((fileNameAndPath.contains("/applications/")) && (!fileNameAndPath.contains("/applications/data/"))) {
            fileFolder = BackupUtils.getApplicationsDirectory(context);
        } else if (fileNameAndPath.contains("/applications/data/")) {
            fileFolder = BackupUtils.getApplicationsDataDirectory(context);
        }
        return fileFolder + fileName;
    }

    public static boolean deleteSafFile(final Context context, final String fileName) {
        // Looks only in the package backup folder, not in applications or its data folder.
        // fileName is used unchanged. The result is true when the document was found, whatever
        // delete returns.
        boolean found = false;
        DocumentFile backupFolder = getOrCreateBackupFolder(context);
        DocumentFile fileInSaf = backupFolder.findFile(fileName);
        if ((fileInSaf != null) && (fileInSaf.exists())) {
            fileInSaf.delete();
            found = true;
        }
        return found;
    }


    private static String getMimeTypeForExtension(final String extension) {
        // Turns an extension into a MIME type. An empty extension gets the compressed-binary
        // fallback; other extensions use MimeTypeMap, which returns null for extensions it does
        // not know.
        String mime;
        if (StringUtils.isEmpty(extension)) {
            // Unknown + binary
            mime = "application/x-compressed";
        } else {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mime = mimeTypeMap.getMimeTypeFromExtension(extension);
        }
        return mime;
    }

    private static String getMimeTypeFromUrl(String url) {
        // Takes the extension from the URL text with MimeTypeMap, then maps it as above, so a URL
        // without an extension gets the compressed-binary fallback.
        return getMimeTypeForExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    }
}
