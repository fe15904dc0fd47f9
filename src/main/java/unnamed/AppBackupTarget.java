/*
 * Contract for backing up and restoring installed apps. It lists and counts apps, archives a
 * package file or its data into a directory, restores data by package name, installs a package
 * file and carries an error string.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface AppBackupTarget {
    public abstract int getAppCount();

    public abstract int countAppsIn(List<AttachmentItem> apps);

    public abstract ArrayList<AttachmentItem> getAppList();

    public abstract String backupApp(AttachmentItem app, String dir);

    public abstract String backupAppData(AttachmentItem app, String dir);

    public abstract String restoreAppData(String fromDir, String packageName);

    public abstract boolean installApp(String filePath);

    public abstract void setError(String error);

    public abstract String getError();
}
