/*
 * Tests the rate-me popup, which appears on a launch that begins with a stored launch count of
 * five. launch writes that count, starts the activity and idles the main looper for two seconds so
 * the prompt can appear. latestPopup reads the last PopupWindow the application recorded. The
 * tests cover three cases: OK opens the store page and suppresses later prompts, the count changes
 * on each launch, and Later or Back close the prompt while the activity stays open.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RateMeTest {
    /**
     * Built once per test instance; the count assertions read through it, while launch writes
     * through a separate store on the same context.
     */
    private final PreferenceStore store = new PreferenceStore(TestDevice.context());

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
    }

    private static ActivityController<ASActivityWithPermissionRequest> launch(long count) {
        new PreferenceStore(TestDevice.context()).setAppLaunchesCount(count);
        ActivityController<ASActivityWithPermissionRequest> controller = TestDevice.start();
        // Advances two seconds of main-looper time so tasks posted with a delay up to that long
        // run before the caller checks for the popup.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    private static PopupWindow latestPopup() {
        return shadowOf((Application) TestDevice.context()).getLatestPopupWindow();
    }

    @Test
    public void okOnThePromptOpensTheStorePageAndItNeverShowsAgain() {
        ASActivityWithPermissionRequest activity = launch(5).get();
        PopupWindow prompt = latestPopup();
        assertTrue(prompt.isShowing());
        TestDevice.click(prompt.getContentView().findViewById(R.id.rate_me_ok));
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=arcana.appspot", store.getDataString());
        // A launch at count five would normally prompt; the same popup still being the latest
        // shows that no new one was created.
        launch(5);
        assertSame(prompt, latestPopup());
    }

    @Test
    public void promptComesOnTheFifthLaunchAtMostOncePerActivity() {
        ActivityController<ASActivityWithPermissionRequest> fourth = launch(4);
        assertNull(latestPopup());
        // Starting from four, the launch raises the stored count to five without showing a prompt.
        assertEquals(5, store.getAppLaunchesCount());
        // Pausing and resuming the same activity is not counted as a launch, so the count stays at
        // five and no prompt appears.
        fourth.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(latestPopup());
        assertEquals(5, store.getAppLaunchesCount());
        launch(5);
        assertTrue(latestPopup().isShowing());
        // After the launch that prompts, the stored count reads one.
        assertEquals(1, store.getAppLaunchesCount());
    }

    @Test
    public void laterAndBackCloseThePrompt() {
        ASActivityWithPermissionRequest activity = launch(5).get();
        TestDevice.click(latestPopup().getContentView().findViewById(R.id.remind_me_later));
        assertFalse(latestPopup().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity = launch(5).get();
        assertTrue(latestPopup().isShowing());
        // Back is sent as a down/up pair. It dismisses the popup, and the asserts below check that
        // no toast is shown and the activity does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(latestPopup().isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }
}
