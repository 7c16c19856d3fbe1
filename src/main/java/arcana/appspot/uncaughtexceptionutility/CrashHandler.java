/*
 * Tries to relaunch the app after an exception that no thread-level handler caught. init saves the
 * previous default handler, installs this object as the process default and keeps the context. On
 * a crash, uncaughtException prints the trace and calls restartApp, which counts retries in
 * PreferenceStore, relaunches the app's own package while the count is at most three, and exits
 * with status 2. init must run before the first crash, because restartApp needs the context.
 */
package arcana.appspot.uncaughtexceptionutility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import arcana.appspot.share.AppNavigator;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static final String TAG = CrashHandler.class.getSimpleName();
    private Context context;

    /**
     * Lazily builds the one shared instance; LOCK, a static field set during class initialization,
     * makes racing first calls get the same object.
     */
    public static CrashHandler getInstance() {
        synchronized (LOCK) {
            if (CrashHandler.instance == null) {
                CrashHandler.instance = new CrashHandler();
            }
            return CrashHandler.instance;
        }
    }

    private static Object LOCK = new Object();

    // Relaunches the app at most three times in a row, then gives up; the process exits either way.
    private void restartApp() {
        try {
            PreferenceStore store = new PreferenceStore(context);
            int count = store.getRestartRetriesCount();
            // Example: a stored 2 becomes 3, is saved and triggers a relaunch; a stored 3 becomes
            // 4, is not saved, so the stored value stays 3 and no relaunch happens.
            count++;

            if (count <= 3) {
                store.setRestartRetriesCount(count);

                Logger.error(TAG, "################################ " + "\nRESTARTED "
                        + store.getRestartRetriesCount() + "times! " + "\n#############################");

                AppNavigator.getInstance(this.context.getApplicationContext())
                        .launchPackageNow(this.context.getPackageName());
            } else {
                Logger.error(TAG, "############################# " + "\nNO MORE RESTARTING! :-( "
                        + "\n#################################");
            }
        } catch (Exception e) {
            // ignored: the process exits below anyway
        }
        // Runs whether or not a relaunch was requested and whether or not something above threw.
        System.exit(2);
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        collectAppInfo(context);
        this.context = context;
    }

    void collectAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Only the app's own package is looked up; a NameNotFoundException is printed and
            // otherwise ignored.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            String packageName = pi.packageName;
            String filePath = context.getFilesDir().getAbsolutePath();
            String phoneModel = Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String display = Build.DISPLAY;
            String fingerPrint = Build.FINGERPRINT;
            String product = Build.PRODUCT;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) ex.printStackTrace();
        restartApp();
        defaultHandler.uncaughtException(thread, ex);
    }
}
