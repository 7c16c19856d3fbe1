/*
 * Drives the app's notification under Robolectric. Each test starts the app through TestDevice and
 * runs any queued ASNotificationIntentService starts by hand. It then reads the notification
 * posted under id 123 from the shadow NotificationManager. Buttons are clicked on a view tree
 * inflated from the notification's RemoteViews, and the resulting intents are checked. The
 * hide-forever flag in PreferenceStore decides whether anything is posted, and setUp nulls
 * NotificationHelper's static notificationManager so no test sees the value a previous one left
 * there.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import arcana.appspot.notfication.ASNotificationIntentService;
import arcana.appspot.notfication.NotificationHelper;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfMicrophoneTap;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfRecent;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfTextTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's NotificationManager; notifications posted by the service are
     * read back from it by id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    /**
     * Starts each queued service intent that names ASNotificationIntentService, then idles that
     * service's own looper so its work runs before the test continues. Intents for other services
     * are dequeued and skipped, and the loop ends only once the started-service queue is empty.
     */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ASNotificationIntentService.class.getName())) {
                ASNotificationIntentService service = Robolectric.buildService(ASNotificationIntentService.class, intent)
                        .create().startCommand(0, 1).get();
                // mServiceLooper is read by reflection because the command that startCommand
                // queued runs on that looper, not on the main one.
                shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
        }
    }

    /**
     * Clicks the view with the given id under root and returns the next activity intent the
     * application recorded, or null if none was started.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listScreenPostsOngoingNotificationWhoseButtonsOpenTheirScreens() {
        new PreferenceStore(context).setHideNotificationForever(false);
        TestDevice.start();
        runServices();
        Notification n = notifications.getNotification(123);
        // Masks out every other flag, so the check passes only when both ongoing and no-clear are
        // set, whatever else the notification carries.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
        // Drops activities started while the app launched, so each click below reads only the
        // intent it caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Inflates the RemoteViews into a real view tree so the buttons' click handlers can be
        // fired with performClick.
        View root = n.contentView.apply(context, new FrameLayout(context));
        assertEquals(ASActivityWithPermissionRequest.class.getName(),
                click(root, R.id.btnNotificationSearchIcon).getComponent().getClassName());
        assertEquals(ASFakeActivityOfTextTap.class.getName(),
                click(root, R.id.btnNotificationSearchTxt).getComponent().getClassName());
        assertEquals(ASFakeActivityOfMicrophoneTap.class.getName(),
                click(root, R.id.btnNotificationMicrofon).getComponent().getClassName());
        assertEquals(ASFakeActivityOfRecent.class.getName(),
                click(root, R.id.btnNotificationRecentTask).getComponent().getClassName());
        // The settings button opens a system screen, so it is checked by action rather than by
        // component class.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, click(root, R.id.btnNotificationSettingsIcon).getAction());
    }

    @Test
    public void hideCancelsForGoodAndTheFlagStartsSet() {
        // No preference is written before this start, so the empty result below shows that
        // hide-forever starts out set.
        TestDevice.start();
        runServices();
        assertEquals(0, notifications.size());
        new PreferenceStore(context).setHideNotificationForever(false);
        // Clearing the flag takes effect only once an update is requested and the service runs
        // again.
        ASNotificationIntentService.requestUpdate(context);
        runServices();
        View root = notifications.getNotification(123).contentView.apply(context, new FrameLayout(context));
        // The hide button's intent is handled by the service, so runServices must run before the
        // notification is gone.
        root.findViewById(R.id.btnNotificationHideIcon).performClick();
        runServices();
        assertNull(notifications.getNotification(123));
        assertTrue(new PreferenceStore(context).isHideNotificationForever());
        // A second update after hiding must post nothing, which shows the flag was stored and not
        // just the notification cancelled.
        ASNotificationIntentService.requestUpdate(context);
        runServices();
        assertEquals(0, notifications.size());
    }
}
