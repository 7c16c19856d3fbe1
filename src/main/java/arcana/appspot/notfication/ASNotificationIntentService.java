/*
 * Keeps a persistent custom notification on screen and removes it on request, handling both jobs
 * as intents on the IntentService worker thread. requestUpdate starts the service with the update
 * action. onHandleIntent then checks the stored hide-forever preference and, unless it is set,
 * builds a Notification, inflates the custom layout, marks it ongoing and non-clearable, attaches
 * a PendingIntent to each button and posts it under id 123. The hide button's PendingIntent
 * targets this same service, so a tap comes back through onHandleIntent, which cancels id 123 and
 * stores the preference so later updates are skipped.
 */
package arcana.appspot.notfication;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import arcana.appspot.R;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.Logger;

public class ASNotificationIntentService extends IntentService {

    private static final String TAG = ASNotificationIntentService.class.getSimpleName();

    /**
     * Replaced on each update by buildNotification; setUpNotification and setOngoingFlags
     * dereference it, so they must only run after buildNotification has assigned it.
     */
    private Notification notification = null;
    /**
     * Starts as null and is created lazily, so read it through getNotificationState rather than
     * directly.
     */
    private PreferenceStore notificationState = null;

    public ASNotificationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(TAG);
    }

    /**
     * Builds the custom notification layout, wires its buttons and posts it.
     */
    private void setUpNotification() {

        // The layout must be set before the buttons below are wired, since each
        // setOnClickPendingIntent call targets a view id inside this RemoteViews.
        notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);

        setOngoingFlags();

        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationSearchIcon, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_SEARCH));
        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationSearchTxt, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_SEARCH_TEXT));
        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationMicrofon, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_MICROPHONE));
        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationRecentTask, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_RECENT));
        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationSettingsIcon, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_SETTINGS));
        notification.contentView.setOnClickPendingIntent(R.id.btnNotificationHideIcon, createPendingIntent(NotificationAction.ACTION_NOTIFICATION_PRESSED_HIDE));

        // A tap on the notification outside the buttons opens the same launch intent as the search
        // icon.
        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, AppNavigator.getInstance(getApplicationContext()).getLaunchIntent(), 0);

        // The id 123 must match the one in cancelNotification or hiding would not remove this
        // notification; posting again with the same id replaces the shown notification instead of
        // adding a second one.
        NotificationHelper.showNotification(getApplicationContext(), notification, 123);
    }


    private void buildNotification() {

        // Notification.Builder.build exists only from Jelly Bean (API 16), so older systems use
        // the deprecated constructor, which also sets the app name as ticker text; both paths use
        // a timestamp of 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification(R.mipmap.ic_launcher, getString(R.string.app_name), 0);
        } else {
            notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher).setWhen(0).build();
        }

        setUpNotification();
    }

    private PendingIntent createPendingIntent(NotificationAction action) {
        PendingIntent result = null;
        Intent intent;

        // Five actions open activities through AppNavigator; only the hide action targets this
        // service, so its tap reaches onHandleIntent instead of an activity. An action without a
        // case, such as the update action, returns null.
        switch(action) {
            case ACTION_NOTIFICATION_PRESSED_SEARCH:
                intent = AppNavigator.getInstance(getApplicationContext()).getLaunchIntent();
                result = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                break;
            case ACTION_NOTIFICATION_PRESSED_SEARCH_TEXT:
                intent = AppNavigator.getInstance(getApplicationContext()).getTextTapIntent();
                result = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                break;
            case ACTION_NOTIFICATION_PRESSED_MICROPHONE:
                intent = AppNavigator.getInstance(getApplicationContext()).getMicrophoneTapIntent();
                result = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                break;
            case ACTION_NOTIFICATION_PRESSED_RECENT: {
                intent = AppNavigator.getInstance(getApplicationContext()).getRecentIntent();
                result = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            } break;
            case ACTION_NOTIFICATION_PRESSED_SETTINGS: {
                intent = AppNavigator.getInstance(getApplicationContext()).getAppSettingsIntent();
                result = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            } break;
            case ACTION_NOTIFICATION_PRESSED_HIDE: {
                intent = new Intent(getApplicationContext(), ASNotificationIntentService.class);
                intent.setAction(NotificationAction.ACTION_NOTIFICATION_PRESSED_HIDE.toString());
                // The action string is what onHandleIntent matches against the hide constant;
                // getService starts this service directly when the button is tapped.
                result = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
            } break;
        }

        return result;
    }

    /**
     * Cancel the notification
     */
    private void cancelNotification() {
        NotificationHelper.cancelNotification(getApplicationContext(), 123);
    }


    private PreferenceStore getNotificationState() {
        if(notificationState == null) {
            notificationState = new PreferenceStore(this);
        }

        return notificationState;
    }

    private void setOngoingFlags() {
        // FLAG_ONGOING_EVENT shows it as an ongoing event and FLAG_NO_CLEAR keeps clear-all from
        // removing it, leaving the hide button to dismiss it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }


    @SuppressLint("LongLogTag")
    public static void requestUpdate(Context ctx) {
        Logger.info(TAG, "************* update *************");
        try {
            Intent uINotify = new Intent(ctx, ASNotificationIntentService.class);
            uINotify.setAction(NotificationAction.ACTION_NOTIFICATION_UPDATE.toString());
            ctx.startService(uINotify);
        } catch(Exception e) {
            Logger.error(TAG, "Failed to show notification");
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        // An intent with no action is ignored.
        if(action != null) {
            if (action.equalsIgnoreCase(NotificationAction.ACTION_NOTIFICATION_UPDATE.toString())) {
                // Once the hide choice is stored, update requests do nothing, so the notification
                // stays gone until the preference is set back to false.
                if(!getNotificationState().isHideNotificationForever()) {
                    buildNotification();
                }
            } else if (action.equals(NotificationAction.ACTION_NOTIFICATION_PRESSED_HIDE.toString())) {
                cancelNotification();
                // remember the choice so later updates don't show it again
                getNotificationState().setHideNotificationForever(true);
            }
        }
    }
}
