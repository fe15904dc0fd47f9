/*
 * Static helpers for an app backup tool. They list launchable apps through the package manager and
 * split them into third-party and system ones by APK path. They also derive directory names,
 * labels, icons and sizes, and manage OBB folders on external storage. loadSelectedApps and
 * saveSelectedApps move the user's app selection between disk and the shared object returned by
 * BYMApplication.getMyContext(): the first parses a record file into parallel path and package
 * arrays, the second writes package names into SharedPreferences and clears the changed flag. The
 * package list helpers build on getThirdPartyLaunchers or getAllLaunchers, so they only see apps
 * that have a launcher activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AppUtils {

    /**
     * Reads the selection file for apps (isData false) or app data (isData true) and replaces the
     * matching pair of arrays in the application object. If the file cannot be opened the error is
     * only logged and both arrays are set to empty, so a missing file clears the earlier
     * selection.
     */
    public static void loadSelectedApps(Context mContext, boolean isData) {

        final String filePath;
        if (!isData) {
            filePath = BackupUtils.getAppsFilePath(mContext, false);
        } else {
            filePath = BackupUtils.getAppsDataFilePath(mContext, false);
        }

        File appsFile = new File(filePath);
        BufferedInputStream bufInput = null;

        try {
            bufInput = new BufferedInputStream(new FileInputStream(appsFile));
        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
        }

        final int BYTE8 = 200;
        int read = 0;
        ArrayList<String> appList = new ArrayList<String>();
        ArrayList<String> packageList = new ArrayList<String>();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buf = new byte[BYTE8];

        if (bufInput != null) {

            try {
                // Reads in 200-byte chunks and appends them to output; records end with
                // Constans.END, so nothing is parsed until a whole marker has arrived, and bytes
                // after the last marker wait in output for the next chunk.
                while ((read = bufInput.read(buf, 0, buf.length)) != -1) {
                    output.write(buf, 0, read);
                    if (ByteArrayTokenizer.contains(output.toByteArray(), Constans.END)) {
                        byte[] record;
                        ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(output.toByteArray(), Constans.END);
                        while (tokenizer.hasMoreTokens()) {
                            record = (byte[]) tokenizer.nextToken();
                            AttachmentItem attach = new AttachmentItem(mContext);
                            attach.parseFrom(record);
                            // Records with no name are dropped from both lists together, which
                            // keeps them aligned.
                            if (!attach.hasNoName()) {
                                // Stores getApkPath and getPackageName in parallel lists, so entry
                                // i of each array belongs to the same record.
                                appList.add(attach.getApkPath());
                                packageList.add(attach.getPackageName());
                            }
                        }
                        // Clearing the buffer before putting back only the tail keeps records
                        // already parsed from being parsed again on the next chunk.
                        output.reset();
                        if (tokenizer.getPosition() < tokenizer.getLength()) {
                            // remaining bytes
                            byte[] remain = tokenizer.getRemaining();
                            output.write(remain, 0, remain.length);
                        }
                    }
                }
                bufInput.close();
            } catch (IOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
        }

        String[] appsArray;
        String[] packagesArray;

        // Both branches build the same arrays; isData only chooses which pair of setters receives
        // them.
        if (!isData) {
            appsArray = appList.toArray(new String[appList.size()]);
            packagesArray = packageList.toArray(new String[packageList.size()]);
            BYMApplication.getMyContext().setSelectedApps(appsArray);
            BYMApplication.getMyContext().setSelectedAppsPackages(packagesArray);
        } else {
            appsArray = appList.toArray(new String[appList.size()]);
            packagesArray = packageList.toArray(new String[packageList.size()]);
            BYMApplication.getMyContext().setSelectedAppsData(appsArray);
            BYMApplication.getMyContext().setSelectedAppsDataPackages(packagesArray);
        }

    }

    /**
     * Returns the process name of each process the ActivityManager reports as running, in the
     * order it reports them.
     */
    public static ArrayList<String> getRunningProcessNames(Context context) {

        ArrayList<String> appFiles = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proc : procInfos) {
            appFiles.add(proc.processName);
        }

        return appFiles;
    }

    /**
     * Keeps launcher activities whose APK lies outside /system/ and whose path does not contain
     * this app's own package prefix. The list holds one entry per activity, so a package with two
     * launcher activities appears twice.
     */
    public static ArrayList getThirdPartyLaunchers(Context context) {

        ArrayList launchers = new ArrayList();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo ri : packs) {
            if (!ri.activityInfo.applicationInfo.publicSourceDir.startsWith("/system/") && !ri.activityInfo.applicationInfo.publicSourceDir.contains("com.obratix.full")) {
                launchers.add(ri);
            }
        }

        return launchers;
    }

    /**
     * Classifies by path prefix only: /data/app/x.apk gives "User app", /system/app/y.apk gives
     * "System app", a path such as /mnt/asec/... gives "Other", and null or empty gives an empty
     * string.
     */
    public static String getAppCategory(String appPath) {
        String category = "";
        if (StringUtils.isEmpty(appPath)) {
            return category;
        }
        if (appPath.startsWith("/data/")) {
            category = "User app";
        } else if (appPath.startsWith("/system/")) {
            category = "System app";
        } else {
            category = "Other";
        }
        return category;
    }

    /**
     * Same query as getThirdPartyLaunchers but unfiltered, so system apps and this app are
     * included.
     */
    public static ArrayList getAllLaunchers(Context context) {

        ArrayList launchers = new ArrayList();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : packs) {
            launchers.add(ri);
        }

        return launchers;
    }

    /**
     * Returns null, not an empty array, when there are no third-party launchers.
     */
    public static String[] getThirdPartySourceDirs(Context context) {

        ArrayList launchers = getThirdPartyLaunchers(context);
        String[] sourceDirs = null;
        if (launchers.size() != 0) {
            ArrayList<String> sourceList = new ArrayList<String>();
            for (Iterator it = launchers.iterator(); it.hasNext(); ) {
                ResolveInfo ri = (ResolveInfo) it.next();
                sourceList.add(ri.activityInfo.applicationInfo.publicSourceDir);
            }
            sourceDirs = sourceList.toArray(new String[sourceList.size()]);
        }
        return sourceDirs;
    }

    /**
     * Names are taken per launcher activity, so one package can appear more than once; the list is
     * empty, never null, when nothing matches.
     */
    public static ArrayList<String> getThirdPartyPackages(Context context) {

        ArrayList<String> packages = new ArrayList<String>();
        ArrayList launchers = AppUtils.getThirdPartyLaunchers(context);
        if (launchers.size() != 0) {
            for (Iterator it = launchers.iterator(); it.hasNext(); ) {
                ResolveInfo ri = (ResolveInfo) it.next();
                packages.add(ri.activityInfo.applicationInfo.packageName);
            }
        }
        return packages;
    }

    public static String[] getThirdPartyPackageArray(Context context) {

        ArrayList<String> packages = getThirdPartyPackages(context);
        return packages.toArray(new String[packages.size()]);
    }

    public static String getAppLabel(ApplicationInfo info, Context context) {

        PackageManager packageManager = context.getPackageManager();
        return (String) info.loadLabel(packageManager);
    }

    public static Drawable getAppIcon(ApplicationInfo info, Context context) {

        PackageManager packageManager = context.getPackageManager();
        return info.loadIcon(packageManager);
    }

    /**
     * Derives a folder or file stem from an APK path. For /mnt/asec/com.example-1/pkg.apk it cuts
     * from index 10, the length of "/mnt/asec/", to the last slash, giving com.example-1, which
     * assumes the path begins with that prefix. For /system/app/Foo.apk it gives Foo. Paths ending
     * in base.apk use findAppDirStart, so /data/app/com.example-1/base.apk gives /com.example-1
     * with the leading slash kept. Empty input, or a path without both a slash and a dot, gives an
     * empty string.
     */
    public static String getAppDirName(String appSource) {

        String appDirName = "";
        if (StringUtils.isNotEmpty(appSource)) {
            if (appSource.contains("/mnt/asec/")) {
                if (appSource.endsWith("base.apk")) {
                    appDirName = appSource.substring(findAppDirStart(appSource), appSource.lastIndexOf("/"));
                } else {
                    appDirName = appSource.substring(10, appSource.lastIndexOf("/"));
                }
            } else if (appSource.contains("/") && appSource.contains(".")) {
                if (appSource.endsWith("base.apk")) {
                    appDirName = appSource.substring(findAppDirStart(appSource), appSource.lastIndexOf("/"));
                } else {
                    appDirName = appSource.substring(appSource.lastIndexOf("/") + 1, appSource.lastIndexOf("."));
                }
            }
        }

        return appDirName;
    }

    /**
     * Starts two characters before the last slash and walks back to the previous slash. The
     * returned index points at that slash, or at 0 if none is found.
     */
    private static int findAppDirStart(String appSource) {
        int pos = appSource.lastIndexOf("/") - 2;
        while (appSource.charAt(pos) != '/' && pos > 0) {
            pos--;
        }
        return pos;
    }

    /**
     * Maps the display's density bucket to a fixed square icon size. The context must be an
     * Activity because its window manager supplies the metrics.
     */
    public static Point getIconSizePixels(Context mContext) {
        int widthPx = 0;
        int heightPx = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((Activity) mContext).getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);

        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                widthPx = 36;
                heightPx = 36;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                widthPx = 48;
                heightPx = 48;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                widthPx = 72;
                heightPx = 72;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                widthPx = 96;
                heightPx = 96;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                widthPx = 114;
                heightPx = 114;
                break;
            default:
                // Densities without a case use the system density scale: at 640 dpi with density
                // 4.0, dpToPx gives 2560 and the icon side is 2560 / 6 = 426 pixels.
                widthPx = dpToPx(metrics.densityDpi) / 6;
                heightPx = dpToPx(metrics.densityDpi) / 6;
        }

        return new Point(widthPx, heightPx);
    }

    /**
     * Uses the system-wide display metrics, not a context, and truncates: 3 dp at density 1.5
     * gives 4 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Inverse of dpToPx with the same truncation, so a round trip can lose a unit: 4 px at density
     * 1.5 gives 2 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Only apps with a launcher activity are searched. The first match's APK path is returned, or
     * an empty string when none matches.
     */
    public static String getApkPathForPackage(Context context, String packageName) {

        ArrayList launchers = getAllLaunchers(context);
        if (launchers.size() != 0) {
            for (Iterator it = launchers.iterator(); it.hasNext(); ) {
                ResolveInfo ri = (ResolveInfo) it.next();
                if (packageName.equals(ri.activityInfo.applicationInfo.packageName)) {
                    return ri.activityInfo.applicationInfo.publicSourceDir;
                }
            }
        }
        return "";
    }

    /**
     * Writes only during a backup and only when the selection has changed since the last save.
     * Below Gingerbread the package names go into a string set. Otherwise they are joined with
     * "<;>" after each name, e.g. a and b give "a<;>b<;>", and a null selection gives an empty
     * string. isData chooses the preference key.
     */
    public static void saveSelectedApps(SharedPreferences prefs, boolean isData) {

        if (BYMApplication.getMyContext().isBackup() && BYMApplication.getMyContext().isSelectedAppsChanged()) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                Set<String> appsSet = new HashSet<String>();
                if (BYMApplication.getMyContext().getSelectedAppsPackages() != null) {
                    for (String app : BYMApplication.getMyContext().getSelectedAppsPackages()) {
                        appsSet.add(app);
                    }
                }
                if (!isData) {
                    BackupUtils.setPreferenceStringSet(prefs, "apps_list", appsSet);
                } else {
                    BackupUtils.setPreferenceStringSet(prefs, "apps_data_list", appsSet);
                }
            } else {
                StringBuilder sb = new StringBuilder();
                String[] packages = isData ? BYMApplication.getMyContext().getSelectedAppsDataPackages() : BYMApplication.getMyContext().getSelectedAppsPackages();
                if (packages != null) {
                    for (String app : packages) {
                        sb.append(app);
                        sb.append("<;>");
                    }
                }
                if (!isData) {
                    BackupUtils.setPreferenceString(prefs, "apps_list_old", sb.toString());
                } else {
                    BackupUtils.setPreferenceString(prefs, "apps_data_list_old", sb.toString());
                }
            }
            // Clearing the flag keeps the next call from writing the same selection again until it
            // changes.
            if (BYMApplication.getMyContext().isBackup()) {
                BYMApplication.getMyContext().setSelectedAppsChanged(false);
            }
        }
    }

    public static String getOwnPackageName(final Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Counts how many of four fixed package names are among the third-party packages; a package
     * listed twice counts once because each name is tested with contains.
     */
    public static boolean hasAjasApps(Context context) {

        int counter = 0;

        ArrayList<String> apps = getThirdPartyPackages(context);
        if (apps.contains("com.ajas.rrru")) {
            counter++;
        }
        if (apps.contains("com.ajas.fbpu")) {
            counter++;
        }
        if (apps.contains("com.ajas.zzbb")) {
            counter++;
        }
        if (apps.contains("com.ajas.jwu")) {
            counter++;
        }
        // at least two of the listed packages must be installed
        if (counter < 2) {
            return false;
        }
        return true;
    }

    /**
     * Returns an observer that is filled in asynchronously by the package manager, or null if the
     * reflective call fails or the name is empty.
     */
    public static PackageSizeObserver getPackageSize(String packageName, Context context) {

        // Above Jelly Bean the per-user overload is looked up; myUserId is static, so the receiver
        // passed to invoke is ignored.
        int sdkVersion = Build.VERSION.SDK_INT;
        PackageSizeObserver statsObserver = null;
        PackageManager mPackageManager;

        if (StringUtils.isNotEmpty(packageName)) {
            mPackageManager = context.getPackageManager();
            statsObserver = new PackageSizeObserver();
            try {
                Class<?> packageManagerClass = mPackageManager.getClass();
                if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
                    // Use reflection
                    Method myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
                    int currentUserId = (Integer) myUserIdMethod.invoke(mPackageManager);

                    // getDeclaredMethod searches only the runtime class of the package manager,
                    // not its superclasses.
                    Method getPackageSizeInfoMethod = packageManagerClass.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                    getPackageSizeInfoMethod.invoke(mPackageManager, packageName, currentUserId, statsObserver);
                } else {
                    // Use reflection
                    Method getPackageSizeInfoMethod = packageManagerClass.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    getPackageSizeInfoMethod.invoke(mPackageManager, packageName, statsObserver);
                }
            } catch (Exception e) {
                // Any reflection failure, not only a missing method, ends here and discards the
                // observer so the caller gets null.
                Log.e("BackupYourMobile", "NoSuchMethodException getPackageSizeInfo");
                e.printStackTrace();
                BackupUtils.writeLog("NoSuchMethodException ");
                BackupUtils.logException(e);
                statsObserver = null;
            }
        }

        return statsObserver;
    }

    /**
     * Returns null only for an empty path or an exception; File.length gives 0 for a file that
     * does not exist, so 0 does not prove the file is there.
     */
    public static Long getFileSize(String appSourceDir) {
        Long size = null;
        if (!StringUtils.isEmpty(appSourceDir)) {
            try {
                File file = new File(appSourceDir);
                size = file.length();
            } catch (Exception e) {
                BackupUtils.logException(e);
            }
        }
        return size;
    }

    /**
     * Builds <external storage>/Android/obb/<packageName> as a string only, without checking that
     * the folder exists; an empty name gives an empty string.
     */
    public static String getObbDirPath(String packageName) {
        String path = "";
        if (!StringUtils.isEmpty(packageName)) {
            path = Environment.getExternalStorageDirectory() + java.io.File.separator + "Android/obb" + java.io.File.separator + packageName;
        }
        return path;
    }

    public static boolean obbExists(String obbPath) {
        if (StringUtils.isEmpty(obbPath)) {
            return false;
        }
        return BackupUtils.isNonEmptyDirectory(obbPath.toString());
    }

    /**
     * Sums the lengths of the direct entries only, without descending into subfolders; an empty
     * path gives null and an empty folder gives 0.
     */
    public static Long getDirectorySize(String dirPath) {
        Long size = null;
        if (StringUtils.isEmpty(dirPath)) {
            return null;
        }
        File dir = new File(dirPath);
        size = 0L;
        String[] contents = dir.list();
        for (int i = 0; i < contents.length; i++) {
            File file = new File(dirPath + java.io.File.separator + contents[i]);
            size += file.length();
        }
        return size;
    }

    /**
     * Puts sourceFile into the package's OBB folder, creating the folder if needed. It returns
     * true without touching the source when a file of that name is already there. Otherwise it
     * tries a rename and falls back to a stream copy when the rename fails, as it does across
     * storage volumes.
     */
    public static boolean moveToObbDir(String packageName, String sourceFile) {
        String destPath = getObbDirPath(packageName);
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            if (!BackupUtils.createDirectory(destPath)) {
                return false; // cannot create directory
            }
        }
        // fileName keeps its leading separator, so /sdcard/main.obb gives /main.obb and the joined
        // path has a doubled separator, which File treats as one.
        String fileName = sourceFile.substring(sourceFile.lastIndexOf(java.io.File.separator));
        String filePath = destPath + java.io.File.separator + fileName;
        boolean success = false;
        if (BackupUtils.fileExists(filePath)) {
            return true; // already exists
        }
        success = new File(sourceFile).renameTo(new File(destPath + java.io.File.separator + fileName));
        if (!success) {
            success = BackupUtils.copyFileStreams(new File(sourceFile), new File(destPath + java.io.File.separator + fileName));
        }
        return success;
    }

}
