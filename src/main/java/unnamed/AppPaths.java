package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's storage: the primary external storage and the secondary volumes the system names
 * in SECONDARY_STORAGE.
 */
public class AppPaths {

    /** The mounted volumes, the primary one first. */
    public static ArrayList<StorageVolume> getStorageVolumes() {
        ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();
        for (StorageVolume volume : getAllStorageVolumes()) {
            String state = Environment.getExternalStorageState(new File(volume.path));
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                volumes.add(volume);
            }
        }
        return volumes;
    }

    /** Every volume that exists, mounted or not. */
    public static ArrayList<StorageVolume> getAllStorageVolumes() {
        ArrayList<StorageVolume> volumes = new ArrayList<StorageVolume>();
        File primary = Environment.getExternalStorageDirectory();
        boolean removable = Environment.isExternalStorageRemovable();
        volumes.add(new StorageVolume(primary.getAbsolutePath(), !removable, !primary.canWrite(), removable));
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            for (String path : secondary.split(File.pathSeparator)) {
                File dir = new File(path);
                if (dir.isDirectory()) {
                    volumes.add(new StorageVolume(dir.getAbsolutePath(), false, !dir.canWrite(), true));
                }
            }
        }
        return volumes;
    }

    public static String[] getStorageDirectories() {
        ArrayList<String> dirs = new ArrayList<String>();
        for (StorageVolume volume : getStorageVolumes()) {
            dirs.add(volume.path);
        }
        return dirs.toArray(new String[0]);
    }

    public static String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The first volume that is not internal, else the primary storage. */
    public static String getExternalStoragePath() {
        for (StorageVolume volume : getStorageVolumes()) {
            if (!volume.internal) {
                return volume.path;
            }
        }
        return getPrimaryStoragePath();
    }

    public static ArrayList<String> getLegacyStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(getPrimaryStoragePath());
        return paths;
    }

    public static String getTempDirectory(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }
}
