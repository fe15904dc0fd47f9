/*
 * Keeps a root shell for later commands. obtainRootShell stores the shell returned by a RootTools
 * call in the shell field. If that call throws IOException, TimeoutException or
 * RootToolsException, it logs the failure and returns false. The constructors set the verbosity
 * and root-granted flags.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootHelper {
    RootShell shell;
    NamePair command;

    private boolean verbose;
    private Context context;
    private boolean rootGranted;
    private String tag;

    public RootHelper(Context context) {
        this.context = context;
        rootGranted = false;
    }

    public RootHelper(Context context, boolean verbose) {
        this(context);
        this.verbose = verbose;
        // Only this constructor sets rootGranted to true. The one-argument form leaves it false.
        rootGranted = true;
    }

    private boolean rootChecked = false;
    FileAttributes monitor;

    public boolean obtainRootShell() {
        try {
            shell = com.stericson.roottools.b.b(true);

        } catch (IOException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            return false;
        } catch (TimeoutException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            return false;
        } catch (RootToolsException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            return false;
        }

        // True means only that the call returned without throwing. shell is replaced on every call
        // that succeeds.
        return true;
    }
}
