/*
 * Asks the launcher to add home-screen shortcuts through the INSTALL_SHORTCUT broadcast, for one
 * app or for each selected app in a list. One shared instance is kept, and each getInstance call
 * replaces its context. Every failure is logged and the broadcast is skipped; nothing is shown to
 * the user.
 */
package arcana.appspot.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import arcana.appspot.AppInfo;
import arcana.appspot.cache.IconLoader;
import arcana.appspot.util.Logger;

import java.util.ArrayList;

public class ShortcutManager  {

    private static final String TAG = ShortcutManager.class.getSimpleName();

    private static ShortcutManager instance = null;
    private static Object LOCK = new Object();

    private Context context = null;

    public static ShortcutManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ShortcutManager(context);
            }
            instance.setContext(context);
        }
        return instance;
    }

    private ShortcutManager(Context context) {
        super();
        setContext(context);
    }


    private void setContext(Context ctx) {
        this.context = ctx;
    }

    public void createShortcut(AppInfo app) {
        try {
            Bitmap bmp = IconLoader.loadBitmap(context, app);
            // An app without a launch intent is skipped without any log or message.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent != null) {
                // The shortcut opens this intent with ACTION_MAIN set on it.
                intent.setAction(Intent.ACTION_MAIN);
                Intent installIntent = new Intent();
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.getAppName());
                // The icon id is resolved in the target app's own context. An app with no icon id
                // gets only the loaded bitmap, which is also attached when present.
                int icon = app.getApplicationInfo().icon;
                if (icon != 0)
                    installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.createPackageContext(app.getPackageName(), 0), icon));
                if (bmp != null)
                    installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bmp);
                installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // Only sends the broadcast; whether a shortcut appears is up to the receiving
                // launcher.
                context.sendBroadcast(installIntent);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "createShortcut()", e);
        }
    }

    /**
     * Unselected apps are skipped, and each selected one is handled on its own, so one failure
     * does not stop the rest.
     */
    public void createShortcuts(ArrayList<AppInfo> apps) {
        for (AppInfo app : apps) {
            if (app.isSelected()) {
                createShortcut(app);
            }
        }
    }
}
