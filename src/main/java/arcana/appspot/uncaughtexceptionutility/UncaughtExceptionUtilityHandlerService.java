package arcana.appspot.uncaughtexceptionutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BaseFragment together with installing the CrashHandler; BaseFragment sets isRunning
 * so both happen once per process.
 */
public class UncaughtExceptionUtilityHandlerService extends Service {

    /**
     * Static, so it is cleared only when the process ends; tests in one JVM reset it by hand.
     */
    public static boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
