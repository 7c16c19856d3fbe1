/*
 * Checks the crash handler that starting the launcher activity installs. Starting the activity
 * twice must start UncaughtExceptionUtilityHandlerService only once and reset the stored restart
 * count to zero. Each uncaught exception ends the process with status 2, which the test expects to
 * surface as a SecurityException naming the exit. The launcher is relaunched on each crash until
 * the count reaches three.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.uncaughtexceptionutility.UncaughtExceptionUtilityHandlerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(NoExitRunner.class)
@Config(instrumentedPackages = "arcana.appspot.uncaughtexceptionutility")
public class CrashRestartTest {
    /**
     * Holds the JVM's own default handler, so tearDown can put it back and later tests do not run
     * with the app's handler.
     */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // The flag is static, so a value left over from another test would skip the install step.
        UncaughtExceptionUtilityHandlerService.isRunning = false;
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashesRelaunchTheAppThreeTimesInARowAndAlwaysEndTheProcess() {
        Application app = (Application) TestDevice.context();
        PreferenceStore store = new PreferenceStore(app);
        // Starts from a non-zero count to show that launching resets it.
        store.setRestartRetriesCount(3);
        TestDevice.start();
        TestDevice.start();
        int started = 0;
        // Drains every queued service start and counts only those of the handler service.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started += i.getComponent().getClassName().endsWith("UncaughtExceptionUtilityHandlerService") ? 1 : 0;
        }
        assertEquals(1, started);
        assertEquals(0, store.getRestartRetriesCount());
        for (int crash = 1; crash <= 4; crash++) {
            SecurityException exit = assertThrows(SecurityException.class, () -> Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crash")));
            assertEquals("System.exit(2)", exit.getMessage());
            Intent relaunch = shadowOf(app).getNextStartedActivity();
            assertEquals(crash <= 3, relaunch != null && relaunch.getComponent().getClassName().endsWith("ASActivityWithPermissionRequest"));
            // The count goes 1, 2, 3 and then stays at 3, and the fourth crash exits without a
            // relaunch.
            assertEquals(Math.min(crash, 3), store.getRestartRetriesCount());
        }
    }
}
