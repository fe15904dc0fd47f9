/*
 * Replaces the process-wide default uncaught-exception handler. On any uncaught exception it
 * prints and logs the throwable, then starts a service through an action intent using the context
 * given to install. Finally it kills its own process.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

    public static void install(Context context)
    {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    private Context context;

    private CrashHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        System.out.println("UncaughtException: " + ex);
        BackupUtils.logMessageWithException("UncaughtException: ",ex);
        final Intent intent = new Intent("com.ajas.autobid.gui.AutoBidService");
        // The intent goes through BackupUtils.includeStoppedPackages only on API level HONEYCOMB
        // and above.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            BackupUtils.includeStoppedPackages(intent);
        context.startService(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
