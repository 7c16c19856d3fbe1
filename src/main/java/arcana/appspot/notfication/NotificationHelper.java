/*
 * Posts and cancels notifications by id through one NotificationManager, fetched from the first
 * Context passed in and cached in a static field for all later calls.
 */
package arcana.appspot.notfication;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    private static NotificationManager notificationManager;

    public static void cancelNotification(Context context, int nId) {
        initManager(context);

        // Cancelling an id that is not showing has no effect.
        notificationManager.cancel(nId);
    }

    private static void initManager(Context ctx) {
        if(notificationManager == null) {
            notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    public static void showNotification(Context context, Notification notification, int nId) {
        initManager(context);

        notificationManager.notify(nId, notification);
    }
}
