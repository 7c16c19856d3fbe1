/*
 * Robolectric tests of the uninstall flow on the All tab. Each test starts from a device holding a
 * launchable app, a debuggable app, and a system app whose sourceDir is a real temporary file.
 * select() picks rows by long-pressing the first and ticking the rest, then presses the uninstall
 * button. The tests then read the started intents, the latest popup, toasts, the file on disk and
 * the reloaded list. With the NotRooted shadow the flow must fall back to one system delete screen
 * per app; without it the tests expect the su confirmation popup.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;
import arcana.appspot.util.RootChecker;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall screen lets every row be laid out, which TestDevice.row needs in order to find a
 * package's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UninstallTest {
    private static final String BETA = "com.example.beta";
    private static final String DEBUG = "com.example.debug";
    private static final String SYS = "com.example.sys";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Backs SYS, so whether this file still exists tells whether the su uninstall removed the
     * system app.
     */
    private File apk;
    private ASActivityWithPermissionRequest activity;

    /** The su check answering as on a device without root. */
    @Implements(RootChecker.class)
    public static class NotRooted {
        /**
         * Replaces the real su check only in tests that list this class among their Config
         * shadows.
         */
        @Implementation
        public boolean isRooted() {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared first so each test loads the installed apps into fresh app state
        // rather than state left by an earlier test.
        TestDevice.reset();
        TestDevice.install(BETA, "Beta", true, 0);
        TestDevice.install(DEBUG, "Debug", false, ApplicationInfo.FLAG_DEBUGGABLE);
        apk = tmp.newFile("sys.apk");
        // The system app points at an existing file so its removal can be checked with
        // apk.exists().
        TestDevice.install(SYS, "Sys", false, ApplicationInfo.FLAG_SYSTEM).applicationInfo.sourceDir = apk.getPath();
    }

    private void startOnAllTab() {
        activity = TestDevice.start().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Settling after selecting index 1 lets the All tab's fragment show its list before rows
        // are looked up.
        TestDevice.settle();
    }

    private void select(String... packages) {
        startOnAllTab();
        // Needs at least one package; the long press on the first row starts the selection, and
        // later rows are added through their check box.
        TestDevice.row(activity, 1, packages[0]).performLongClick();
        for (int i = 1; i < packages.length; i++) {
            TestDevice.click(TestDevice.row(activity, 1, packages[i]).findViewById(R.id.menuItemCheck));
        }
        TestDevice.click(activity.findViewById(R.id.btnUninstall));
    }

    private static PopupWindow popup() {
        // Returns the newest popup, so after a row menu item opens the uninstall dialog, a second
        // call gives the dialog rather than the menu.
        return shadowOf((Application) TestDevice.context()).getLatestPopupWindow();
    }

    private static List<String> rows(PopupWindow popup) {
        ListView list = popup.getContentView().findViewById(R.id.uninstallListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse; the icon check requires every listed
            // app to show a drawable as well as its name.
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.removedAppIcon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.removedAppName)).getText().toString());
        }
        return names;
    }

    @Test
    @Config(shadows = NotRooted.class)
    public void notRootedOpensSystemUninstallPerAppAndRefusesItself() {
        // Includes the app's own package, which must be refused with a toast rather than sent to
        // the system.
        select(BETA, DEBUG, "arcana.appspot");
        List<String> deleted = new ArrayList<>();
        // Drains every recorded start until none is left; each must be a delete request whose data
        // is the package URI.
        for (Intent i; (i = shadowOf((Application) TestDevice.context()).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, i.getAction());
            deleted.add(i.getData().toString());
        }
        // Robolectric hands back the newest start first.
        assertEquals(Arrays.asList("package:" + BETA, "package:" + DEBUG), deleted);
        assertEquals("This app cannot uninstall itself.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rootedOkRunsSuPerAppReportsAndReloads() throws Exception {
        // Its sourceDir names a file that is never created, so this app's uninstall is expected to
        // fail with a toast.
        TestDevice.install("com.example.gone", "Gone", false, ApplicationInfo.FLAG_SYSTEM)
                .applicationInfo.sourceDir = new File(tmp.getRoot(), "gone.apk").getPath();
        select(BETA, SYS, "com.example.gone");
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.su_uninstall_body_txt_1).getVisibility());
        // Selected as Beta, Sys, Gone, but listed with the two system apps first.
        assertEquals(Arrays.asList("Sys", "Gone", "Beta"), rows(popup));
        popup.getContentView().findViewById(R.id.sys_uninstall_ok).performClick();
        // su's pm stand-in removes nothing: the device's package list drops Beta as pm would.
        shadowOf(TestDevice.context().getPackageManager()).removePackage(BETA);
        // Settling only after removing Beta makes the reload that follows OK see the package gone.
        TestDevice.settle();
        assertFalse(popup.isShowing());
        assertFalse(apk.exists());
        assertTrue(ShadowToast.showedToast("Beta uninstalled") && ShadowToast.showedToast("Sys uninstalled"));
        assertTrue(ShadowToast.showedToast("Could not uninstall Gone"));
        assertFalse(TestDevice.shown(activity, 1).contains(BETA));
    }

    @Test
    public void rootedCancelFromRowMenuClosesAndChangesNothing() {
        startOnAllTab();
        // Opens the row's own menu instead of selecting, covering the single-app path.
        TestDevice.click(TestDevice.row(activity, 1, SYS).findViewById(R.id.rowMenu));
        TestDevice.click(popup().getContentView().findViewById(R.id.itemMenuUninstall));
        PopupWindow popup = popup();
        assertEquals(Arrays.asList("Sys"), rows(popup));
        TestDevice.click(popup.getContentView().findViewById(R.id.sys_uninstall_cancel));
        assertFalse(popup.isShowing());
        assertTrue(apk.exists());
        // No toast at all shows that cancel reported nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The All tab still lists every installed package, the app itself included.
        assertEquals(Arrays.asList("arcana.appspot", BETA, DEBUG, SYS), TestDevice.shown(activity, 1));
    }

    @Test
    public void oldCopyAtFirstLoadStartsItsUninstallOnce() {
        // An installed copy under this package name, together with the stored flag, makes the
        // first load offer its uninstall.
        TestDevice.install("com.ma.appspot", "Old", true, 0);
        PreferenceStore store = new PreferenceStore(TestDevice.context());
        store.setUninstallBridgedApps(true);
        TestDevice.start();
        assertTrue(popup().isShowing());
        assertEquals(Arrays.asList("Old"), rows(popup()));
        // Unlike the su dialog for selected apps, this popup hides the first body text.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.su_uninstall_body_txt_1).getVisibility());
        // The load clears the flag, so a later start does not offer the uninstall again.
        assertFalse(store.isUninstallBridgedApps());
    }
}
