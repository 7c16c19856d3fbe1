/*
 * Exercises the per-row overflow menu on the All tab, where rows 0, 1 and 2 are Alpha, the app
 * itself and Beta. setUp installs the two apps, starts the activity and selects the tab. openMenu
 * taps a row's menu icon and returns the latest popup, tapItem picks an item from a list-view
 * menu, and started pops the next recorded activity intent. The tests check the five item labels,
 * closing the menu with a second tap, launching from the menu and the icon, toasts for the app
 * itself and for Beta, the settings intent, and the share, uninstall and details flows replacing
 * one another.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {
    private ASActivityWithPermissionRequest activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
        TestDevice.install("com.example.beta", "Beta", false, 0);
        activity = TestDevice.start().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        TestDevice.settle();
    }

    /** Taps the menu icon of row i (All tab: Alpha, AppSpot, Beta) of the list or grid. */
    private PopupWindow openMenu(int id, int i) {
        TestDevice.click(row(id, i).findViewById(R.id.rowMenu));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View row(int id, int i) {
        // getChildAt counts laid-out children, so i picks the i-th row only while all rows are on
        // screen.
        return ((AbsListView) TestDevice.tab(activity, 1).getView().findViewById(id)).getChildAt(i);
    }

    private void tapItem(int row, int item) {
        // Always opens the list view's menu; grid menus are opened directly through openMenu.
        TestDevice.click(openMenu(R.id.appsListView, row).getContentView().findViewById(item));
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowMenuIconOpensFiveItemsAndClosesOnSecondTap() {
        PopupWindow menu = openMenu(R.id.appsListView, 0);
        assertTrue(menu.isShowing());
        int[] items = {R.id.itemMenuLaunch, R.id.itemMenuDetails, R.id.itemMenuShare, R.id.itemMenuSettings,
                R.id.itemMenuUninstall};
        String[] texts = {"Launch", "Details", "Share", "Settings", "Uninstall"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(texts[i], ((TextView) menu.getContentView().findViewById(items[i])).getText().toString());
        }
        // Tapping the same icon again closes the menu that is already showing.
        openMenu(R.id.appsListView, 0);
        assertFalse(menu.isShowing());

        // After showGrid the rows come from appsGridView, so the menu is checked there as well.
        activity.showGrid();
        TestDevice.settle();
        menu = openMenu(R.id.appsGridView, 0);
        assertTrue(menu.isShowing());
        openMenu(R.id.appsGridView, 0);
        assertFalse(menu.isShowing());
    }

    @Test
    public void launchFromMenuAndRowIconStartsTheApp() {
        tapItem(0, R.id.itemMenuLaunch);
        Intent launch = started();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals("com.example.alpha", launch.getComponent().getPackageName());

        // The row's icon is a second launch path and must start the same package.
        TestDevice.click(row(R.id.appsListView, 0).findViewById(R.id.imgIconAppList));
        assertEquals("com.example.alpha", started().getComponent().getPackageName());
    }

    @Test
    public void launchingThisAppOrAnUnlaunchableAppShowsAMessage() {
        // Row 1 is this app; tapping its icon starts nothing and shows launch_my_app_txt.
        TestDevice.click(row(R.id.appsListView, 1).findViewById(R.id.imgIconAppList));
        assertNull(started());
        assertEquals(activity.getString(R.string.launch_my_app_txt), ShadowToast.getTextOfLatestToast());

        // Row 2 is Beta, which the launch cannot start, so no activity is recorded and
        // failed_launch_app_txt is shown.
        tapItem(2, R.id.itemMenuLaunch);
        assertNull(started());
        assertEquals(activity.getString(R.string.failed_launch_app_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpensTheApplicationDetailsScreen() {
        tapItem(2, R.id.itemMenuSettings);
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: data URI names the row's package, so the details screen opens for Beta.
        assertEquals("package:com.example.beta", settings.getDataString());
    }

    @Test
    public void detailsShareAndUninstallItemsOpenTheirFlows() {
        tapItem(0, R.id.itemMenuShare);
        assertTrue(activity.getMenuController().isShareShowing());
        // Opening uninstall hides the share dialog first, so at most one of these flows is showing
        // at a time.
        tapItem(2, R.id.itemMenuUninstall);
        assertFalse(activity.getMenuController().isShareShowing());
        assertTrue(activity.getMenuController().isUninstallShowing());
        tapItem(2, R.id.itemMenuDetails);
        assertFalse(activity.getMenuController().isUninstallShowing());
        // Details opens in the activity's fragment container, filled in with the chosen row's app
        // name.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.details_fragment_container).getVisibility());
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.txtAppNameDeatails)).getText().toString());
    }
}
