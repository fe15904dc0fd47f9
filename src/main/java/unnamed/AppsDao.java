/*
 * Backs up and restores third-party launcher apps through root shell calls. getAppList builds
 * AttachmentItems holding the label, package file path, package name and PNG icon bytes, sorted by
 * name. backupApp zips the package file with the top-level OBB entries. backupAppData hands the
 * private data folder and a temporary folder, dir plus "tmp", to a RootTools call, then zips that
 * temporary folder. Each backup returns the zip path, or an empty string on failure.
 * restoreAppData passes the data back and resets its owner and permissions. installApp queues a pm
 * install on a root shell and polls fields that the install callback can reach. The overwrite flag
 * set at construction changes the restore and install options.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class AppsDao implements AppBackupTarget {

    private Context context;
    private RootShell shell;
    private String error;
    /**
     * Set only by the two-argument constructor and false otherwise. It adds -rf to restore and -r
     * to install.
     */
    private boolean overwrite;
    NamePair command;
    FileAttributes processMonitor;

    /**
     * installApp's wait loop ends once this is true. installApp sets it itself when the file is
     * missing or the root shell cannot be obtained.
     */
    boolean installSuccess = false;

    /**
     * installApp returns this value and resets it to false at the start of each call. This class
     * never sets it to true, so a true result must come through the ApkInstallCallback, which
     * receives this object.
     */
    boolean finished = false;

    public AppsDao(Context context) {
        this.context = context;
        error = "";
    }

    public AppsDao(Context context, boolean overwrite) {
        this(context);
        this.overwrite = overwrite;
        error = "";
    }

    @Override
    public int getAppCount() {
        // Counts the same third-party launcher list that getAppList walks.
        return AppUtils.getThirdPartyLaunchers(context).size();
    }

    /**
     * Logs every entry from getAllLaunchers, not just the third-party list, as one tab-separated
     * line: label, category derived from the path, package name and path.
     */
    private void logAppList() {
        ArrayList<ResolveInfo> packages = AppUtils.getAllLaunchers(context);
        List<AttachmentItem> result = new ArrayList<AttachmentItem>();

        for (ResolveInfo ri : packages) {
            String appName = AppUtils.getAppLabel(ri.activityInfo.applicationInfo, context);
            String path = ri.activityInfo.applicationInfo.publicSourceDir;
            String pkgName = ri.activityInfo.applicationInfo.packageName;
            String mountPoint = AppUtils.getAppCategory(path);
            BackupUtils.writeLog(appName + new StringBuilder("\t").append(mountPoint).append("\t").append(pkgName)
                    .append("\t").append(path).toString());
        }
    }

    @Override
    public ArrayList<AttachmentItem> getAppList() {

        ArrayList<ResolveInfo> packages = AppUtils.getThirdPartyLaunchers(context);
        List<AttachmentItem> result = new ArrayList<AttachmentItem>();

        for (ResolveInfo ri : packages) {
            Drawable appIcon = AppUtils.getAppIcon(ri.activityInfo.applicationInfo, context);
            String appName = AppUtils.getAppLabel(ri.activityInfo.applicationInfo, context);
            String path = ri.activityInfo.applicationInfo.publicSourceDir;
            String pkgName = ri.activityInfo.applicationInfo.packageName;
            // encodeIcon turns the icon into PNG bytes, or null when no bitmap is obtained.
            result.add(new AttachmentItem(appName, path, pkgName, encodeIcon(appIcon), context));
        }
        // If sorting throws IllegalArgumentException, the list is returned in whatever order
        // sorting left it.
        try {
            Collections.sort(result, new NameComparator());
        } catch (IllegalArgumentException unused) {
        }
        // The cast holds because result was created as an ArrayList.
        return (ArrayList<AttachmentItem>) result;
    }

    private byte[] encodeIcon(Drawable appIcon) {
        Bitmap bitmap = toBitmap(appIcon);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return baos.toByteArray();
    }

    /**
     * The drawable draws within whatever bounds it already has, since nothing sets them here.
     */
    public Bitmap drawToBitmap(Drawable src, Point size) {
        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        src.draw(resultCanvas);
        return result;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // The size comes from the minimum width and height. createBitmap throws if either one is
        // zero.
        Bitmap result = Bitmap.createBitmap(drawable.getMinimumWidth(), drawable.getMinimumHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);
        drawable.draw(resultCanvas);
        Rect srcRect = new Rect(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        resultCanvas.drawBitmap(result, srcRect, srcRect, null);
        return result;
    }

    /**
     * A BitmapDrawable's own bitmap is reused. Any other drawable is rendered at its intrinsic
     * size, with 1 standing in for a non-positive size. For example, a ColorDrawable reports -1 by
     * -1 and becomes a 1x1 bitmap.
     */
    public Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into its previous area
            // instead of filling the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Reverse of encodeIcon. iconBytes must not be null, because its length is read.
     */
    private Drawable bytesToDrawable(byte[] iconBytes) {
        Bitmap img = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        return new BitmapDrawable(img);
    }

    @Override
    public String backupApp(AttachmentItem appInfo, String dir) {
        String fileName = "";

        List<File> files = new ArrayList<File>();
        File apkFile = new File(appInfo.getApkPath());
        files.add(apkFile);
        String obbDir = AppUtils.getObbDirPath(appInfo.getPackageName());
        if (AppUtils.obbExists(obbDir)) {
            File f = new File(obbDir);
            // Only the top-level names in the OBB folder are listed. Nested entries are not walked
            // here.
            for (String file : f.list()) {
                files.add(new File(obbDir + File.separator + file));
            }

        }

        try {
            if (StringUtils.isNotEmpty(appInfo.getPackageName())) {
                fileName = dir + appInfo.getPackageName();
            } else {
                fileName = dir + AppUtils.getAppDirName(appInfo.getApkPath());
            }
            BackupUtils.writeLog("app file name: " + fileName);
            // The old archive is deleted first, so the zip holds only this run's files.
            if (BackupUtils.fileExists(fileName)) {
                BackupUtils.deleteFile(fileName);
            }

            ZipFile zipFile = new ZipFile(fileName);
            ZipParameters parameters = new ZipParameters();

            // 8 = deflate
            parameters.setCompressionMethod(8);
            // Set compression level. Higher levels compress more.
            parameters.setCompressionLevel(1);

            // Add files, folders to the zip
            zipFile.addFiles((ArrayList<File>) files, parameters);
        } catch (Exception e) {
            Log.e("zipAppFiles", e.getMessage(), e);
            BackupUtils.writeLog("copyAndPackApp error fileName: " + fileName);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            fileName = "";
        }
        // Verification also runs after an exception, when fileName is already empty, so failure
        // always yields an empty string.
        if (!BackupUtils.verifyBackupZip(fileName)) {
            fileName = "";
        }
        return fileName;
    }

    /**
     * Adds every file under f recursively, with no extension filter because the filter is null.
     * Does nothing when f does not exist.
     */
    private void collectFiles(File f, List<File> input) {
        if (f.exists()) {
            for (File file : FileUtils.listFiles(f, null, true)) {
                input.add(file);
                System.out.println("File = " + file.getAbsolutePath());
            }
        }
    }

    @Override
    public String backupAppData(AttachmentItem appInfo, String dir) {
        String fileName = "";

        StringBuilder sb = new StringBuilder(dir);
        sb.append("tmp");

        // Both paths are single-quoted for the shell, and the -r option is joined onto the source
        // argument.
        com.stericson.roottools.b.a("-r " + shellQuote("/data/data/" + appInfo.getPackageName()),
                shellQuote(sb.toString()), false, false);

        File tmpFile = new File(sb.toString());
        try {
            if (StringUtils.isNotEmpty(appInfo.getPackageName())) {
                fileName = dir + appInfo.getPackageName();
            } else {
                fileName = dir + AppUtils.getAppDirName(appInfo.getApkPath());
            }
            if (BackupUtils.fileExists(fileName)) {
                BackupUtils.deleteFile(fileName);
            }

            ZipFile zipFile = new ZipFile(fileName);
            ZipParameters parameters = new ZipParameters();

            // 8 = deflate
            parameters.setCompressionMethod(8);
            // Set compression level. Higher levels compress more.
            parameters.setCompressionLevel(3);

            // Add files, folders to the zip
            zipFile.createZipFileFromFolder(tmpFile, parameters, false, -1L);
        } catch (Exception e) {
            Log.e("zipAppDataFiles", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            fileName = "";
        }
        if (!BackupUtils.verifyBackupZip(fileName)) {
            fileName = "";
        }

        // forceDelete throws when the folder is absent, for example if the earlier call produced
        // nothing. That case is only logged.
        try {
            FileUtils.forceDelete(tmpFile);
        } catch (IOException e2) {
            Log.e("zipAppDataFiles remove", e2.getMessage(), e2);
            BackupUtils.logMessageWithException("BackupYourMobile", e2);
        }
        return fileName;
    }

    /**
     * Follows the same flow as backupAppData, with two differences. It passes the folder's
     * contents as a glob, with -r as a separate argument. It always names the zip from the package
     * path, never from the package name.
     */
    public String backupAppDataNoCopy(AttachmentItem appInfo, String dir) {
        String fileName = "";

        StringBuilder sb = new StringBuilder(dir);
        sb.append("tmp");

        // The * stays outside the quotes so the shell expands it to the folder's entries.
        com.stericson.roottools.b.a(shellQuote("/data/data/" + appInfo.getPackageName() + "/") + "*",
                shellQuote(sb.toString()), "-r ", false);

        File tmpFile = new File(sb.toString());
        try {
            fileName = dir + AppUtils.getAppDirName(appInfo.getApkPath());
            if (BackupUtils.fileExists(fileName)) {
                BackupUtils.deleteFile(fileName);
            }

            ZipFile zipFile = new ZipFile(fileName);
            ZipParameters parameters = new ZipParameters();

            // 8 = deflate
            parameters.setCompressionMethod(8);
            // Set compression level. Higher levels compress more.
            parameters.setCompressionLevel(3);

            // Add files, folders to the zip
            zipFile.createZipFileFromFolder(tmpFile, parameters, false, -1L);
        } catch (Exception e) {
            Log.e("zipAppDataFiles", e.getMessage(), e);
            BackupUtils.logMessageWithException("BackupYourMobile", e);
            fileName = "";
        }
        if (!BackupUtils.verifyBackupZip(fileName)) {
            fileName = "";
        }

        try {
            FileUtils.forceDelete(tmpFile);
        } catch (IOException e2) {
            Log.e("zipAppDataFiles remove", e2.getMessage(), e2);
            BackupUtils.logMessageWithException("BackupYourMobile", e2);
        }
        return fileName;
    }

    @Override
    public String restoreAppData(String fromDir, String pkgName) {
        if (overwrite) {
            com.stericson.roottools.b.a(fromDir, shellQuote("/data/data/" + pkgName + "/"), "-rf ", false);
        } else {
            com.stericson.roottools.b.a(fromDir, shellQuote("/data/data/" + pkgName + "/"), "-r ", false);
        }
        try {
            // The uid comes from PackageManager. If the package is not installed, chown is skipped
            // and only the error is logged.
            int uid = context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
            SuShell.runCommand("chown -Rf " + uid + ":" + uid + " " + shellQuote("/data/data/" + pkgName + "/"), true);
        } catch (PackageManager.NameNotFoundException e) {
            BackupUtils.logException(e);
        }
        // Capital X adds execute only to directories and to files some class can already execute.
        // So directories stay searchable, and ordinary data files do not become executable.
        SuShell.runCommand("chmod -Rf u+rwX,go-w " + shellQuote("/data/data/" + pkgName + "/"), true);
        return "";
    }

    /**
     * Wraps the value in single quotes and rewrites each embedded quote as '\'', which closes the
     * quote, adds an escaped quote and reopens. For example, it's becomes 'it'\''s' and reaches
     * the shell as one literal word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Deprecated
    private boolean installPackage(String filePath, boolean overwrite) {
        try {
            Process proc = null;
            if (overwrite) {
                proc = Runtime.getRuntime().exec("pm install -r " + filePath);
            } else {
                proc = Runtime.getRuntime().exec("pm install " + filePath);
            }

            int waitVal = proc.waitFor();
            Log.e("TEST", "" + waitVal);
            return waitVal == 1;
        } catch (IOException e) {
            BackupUtils.logException(e);
        } catch (InterruptedException e) {
            BackupUtils.logException(e);
        }
        return false;
    }

    private boolean installWithBusybox(String filePath) {
        try {
            Process proc = null;
            // The source path is filePath with XXX.apk appended. The result is judged by exit code
            // 1, as in installPackage.
            proc = Runtime.getRuntime().exec("/system/bin/busybox install " + filePath + "XXX.apk /data/app/XXX.apk");

            int waitVal = proc.waitFor();
            Log.e("TEST", "" + waitVal);
            return waitVal == 1;
        } catch (IOException e) {
            BackupUtils.logException(e);
        } catch (InterruptedException e) {
            BackupUtils.logException(e);
        }
        return false;
    }

    @Override
    public boolean installApp(String filePath) {
        installSuccess = false;
        finished = false;
        File f = new File(filePath);
        if (f.exists()) {

            String commandLine = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install ";
            if (overwrite) {
                commandLine = "LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install  -r ";
            }
            commandLine = commandLine + shellQuote(filePath);
            try {
                shell = com.stericson.roottools.b.b(true);
                ApkInstallCallback callback = new ApkInstallCallback(this, 0, commandLine);
                shell.add(callback);
            } catch (IOException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                // When the shell cannot be obtained, setting installSuccess lets the wait loop
                // exit at once. finished stays false, so the call returns false.
                installSuccess = true;
            } catch (TimeoutException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                installSuccess = true;
            } catch (RootToolsException e) {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                installSuccess = true;
            }
        } else {
            // A missing file also skips the wait and returns false.
            installSuccess = true;
        }
        // wait up to 300 seconds for the install callback
        int i = 0;
        // If nothing sets installSuccess, this sleeps 300 times at one second each, about five
        // minutes, then returns whatever finished holds.
        while (!installSuccess && i++ < 300) {
            SystemClock.sleep(1000);
        }
        return finished;
    }

    @Override
    public int countAppsIn(List<AttachmentItem> apps) {
        return 0;
    }

    @Override
    public String getError() {
        return this.error;
    }

    @Override
    public void setError(String error) {
        this.error = error;
    }
}
