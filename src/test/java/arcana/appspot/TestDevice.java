package arcana.appspot;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AppCompatActivity;


import arcana.appspot.apps.fragment.AppsListFragment;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a device with apps installed and the app started on it the way Android starts it.
 * AsyncTasks run at once on the calling thread, so a load has finished when settle() returns.
 */
public final class TestDevice {
    /** Process-wide singletons, cleared before each test as a new process would have them. */
    private static final String[] SINGLETONS = {"apps.AppManager", "util.RootChecker", "util.AppSorter",
            "util.uninstall.RootUninstallManager", "util.uninstall.UninstallManager", "ui.helper.FragmentNavigator",
            "ui.helper.MessageDisplay", "ui.helper.ImageLoader", "cache.AppIconLoader", "share.ShareManager",
            "share.ShortcutManager", "share.AppNavigator", "session.AppSession", "storage.FileBackupManager",
            "uncaughtexceptionutility.CrashHandler"};

    private TestDevice() {
    }

    /**
     * The application Robolectric created for the current test; every helper here installs into
     * and reads from it.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app's singletons and runs AsyncTasks synchronously. */
    public static void reset() throws Exception {
        // Every listed name must resolve under arcana.appspot, or Class.forName throws and reset
        // fails. Only a static field named exactly "instance" is cleared; a singleton kept under
        // any other name survives into the next test.
        for (String name : SINGLETONS) {
            for (Field f : Class.forName("arcana.appspot." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().equals("instance")) {
                    f.setAccessible(true);
                    // A null receiver is how Field.set writes a static field.
                    f.set(null, null);
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Installs an app; a launchable one gets a MAIN/LAUNCHER activity. */
    public static PackageInfo install(String packageName, String label, boolean launchable, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        // Every app gets the same install and update times, so ordering by either time cannot tell
        // two test apps apart.
        info.firstInstallTime = 1000;
        info.lastUpdateTime = 2000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is registered before its filter so the filter has a component to attach
            // to. Only packages with this MAIN/LAUNCHER filter answer a launcher-intent query.
            shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /** Starts the launcher activity and lets the lists load. */
    public static ActivityController<ASActivityWithPermissionRequest> start() {
        ActivityController<ASActivityWithPermissionRequest> controller =
                Robolectric.buildActivity(ASActivityWithPermissionRequest.class).setup();
        // setup() runs the lifecycle through resume; work posted to the main looper meanwhile only
        // runs here.
        settle();
        return controller;
    }

    /** The list fragment of tab 0 (Runnable) or 1 (All). */
    public static AppsListFragment tab(AppCompatActivity activity, int index) {
        // Relies on the fragment manager listing the tab fragments first and in tab order; any
        // fragment added ahead of them shifts the index.
        return (AppsListFragment) activity.getSupportFragmentManager().getFragments().get(index);
    }

    /** The package names a tab's list or grid shows, in order. */
    public static List<String> shown(AppCompatActivity activity, int index) {
        // Reads whichever of grid or list is visible, deciding by the wrapper's visibility.
        AbsListView view = tab(activity, index).getView().findViewById(
                tab(activity, index).getView().findViewById(R.id.appsGridViewWrapper).getVisibility() == View.VISIBLE
                        ? R.id.appsGridView : R.id.appsListView);
        List<String> packages = new ArrayList<>();
        // Walks the adapter, not the child views, so items scrolled out of sight are included.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            packages.add(((AppInfo) view.getAdapter().getItem(i)).getPackageName());
        }
        return packages;
    }

    public static void settle() {
        // Runs every task due on the main looper, including ones queued while it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The row (or grid cell) tab 0 or 1 shows for a package; the screen must be tall enough to lay it out. */
    public static View row(AppCompatActivity activity, int index, String packageName) {
        View root = tab(activity, index).getView();
        AbsListView view = root.findViewById(root.findViewById(R.id.appsGridViewWrapper).getVisibility() == View.VISIBLE
                ? R.id.appsGridView : R.id.appsListView);
        // Only laid-out children are searched: child i holds item getFirstVisiblePosition() + i,
        // e.g. with position 3 first, child 0 is item 3.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (((AppInfo) view.getItemAtPosition(view.getFirstVisiblePosition() + i)).getPackageName().equals(packageName)) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError(packageName + " has no row laid out in tab " + index);
    }
}
