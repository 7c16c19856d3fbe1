/*
 * Exercises the main screen with three installed apps, two of them launchable. It covers header
 * counts, the view and sort popups and whether their choices persist, refreshing from the menu and
 * by swipe, search filtering across both tabs, back-key handling and the help item. Popups are
 * opened from the main menu icon and read back as the latest popup window. TestDevice.reset
 * followed by start acts as a relaunch, so what survives it shows which settings were stored.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String ALPHA = "com.example.alpha", BETA = "com.example.beta", GAMMA = "com.example.gamma";
    private static final String SELF = "arcana.appspot";
    private PackageInfo alpha, beta, gamma;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        alpha = TestDevice.install(ALPHA, "Alpha", true, 0);
        // The lower-case label checks that name order ignores case: "beta" lands before "Gamma",
        // while a plain comparison would put it after, since 'b' is 98 and 'G' is 71.
        beta = TestDevice.install(BETA, "beta", false, 0);
        gamma = TestDevice.install(GAMMA, "Gamma", true, 0);
    }

    private static View menuItem(ASActivityWithPermissionRequest activity, int id) {
        // Opens the main menu and taps an item; the popup returned is the one that item opened,
        // not the menu itself.
        TestDevice.click(activity.findViewById(R.id.imgIconMainMenu));
        TestDevice.click(popup().getContentView().findViewById(id));
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String header(ASActivityWithPermissionRequest activity, int tab) {
        return ((TextView) TestDevice.tab(activity, tab).getView().findViewById(R.id.txtAppsHeader)).getText().toString();
    }

    private static boolean grid(ASActivityWithPermissionRequest activity, int tab) {
        return TestDevice.tab(activity, tab).getView().findViewById(R.id.appsGridViewWrapper).getVisibility() == View.VISIBLE;
    }

    private static void back(ASActivityWithPermissionRequest activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void assertTabs(ASActivityWithPermissionRequest activity, List<String> runnable, List<String> all) {
        assertEquals(runnable, TestDevice.shown(activity, 0));
        assertEquals(all, TestDevice.shown(activity, 1));
    }

    @Test
    public void tabHeadersCountTheirApps() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        // A no-break space joins the count and the word. Runnable counts alpha, gamma and this
        // app, and All adds beta, giving 4.
        assertEquals("3\u00A0applications", header(activity, 0));
        assertEquals("4\u00A0applications", header(activity, 1));
    }

    @Test
    public void viewPopupSwitchesBothTabsAndIsKept() throws Exception {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        View view = menuItem(activity, R.id.itemMainMenuView);
        // List view is selected when nothing has been chosen yet.
        assertTrue(view.findViewById(R.id.itemViewListRadio).isSelected());
        TestDevice.click(view.findViewById(R.id.itemViewGrid));
        // Picking an option dismisses the popup and switches both tabs at once.
        assertFalse(popup().isShowing());
        assertTrue(grid(activity, 0) && grid(activity, 1));

        TestDevice.reset();
        activity = TestDevice.start().get();
        // Grid mode is still on after the relaunch, so the choice was stored.
        assertTrue(grid(activity, 0) && grid(activity, 1));
        // The settings item opens a popup with the same view radios, now showing grid as the kept
        // choice.
        view = menuItem(activity, R.id.itemMainMenuSettings);
        assertTrue(view.findViewById(R.id.itemViewGridRadio).isSelected());
        TestDevice.click(view.findViewById(R.id.itemViewList));
        assertFalse(grid(activity, 0) || grid(activity, 1));
    }

    @Test
    public void sortPopupReordersBothTabsAndIsKept() throws Exception {
        // Beta is newest and gamma second; alpha and this app are expected to be older, since they
        // sort after gamma.
        beta.firstInstallTime = 3000;
        gamma.firstInstallTime = 2000;
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        View sort = menuItem(activity, R.id.itemMAinMenuSort);
        assertTrue(sort.findViewById(R.id.itemSortByNameRadio).isSelected());
        TestDevice.click(sort.findViewById(R.id.itemSortByFirstInstalled));
        assertFalse(popup().isShowing());
        assertTabs(activity, Arrays.asList(GAMMA, ALPHA, SELF), Arrays.asList(BETA, GAMMA, ALPHA, SELF));

        // Last-modified order follows the APK files' modification times: alpha 3 days ahead, gamma
        // 2 and beta 1. This app, with no such file, comes last.
        alpha.applicationInfo.sourceDir = apk(3);
        beta.applicationInfo.sourceDir = apk(1);
        gamma.applicationInfo.sourceDir = apk(2);
        TestDevice.reset();
        activity = TestDevice.start().get();
        assertTabs(activity, Arrays.asList(GAMMA, ALPHA, SELF), Arrays.asList(BETA, GAMMA, ALPHA, SELF));
        sort = menuItem(activity, R.id.itemMAinMenuSort);
        // The sort choice survived the relaunch.
        assertTrue(sort.findViewById(R.id.itemSortByFirstInstalledRadio).isSelected());
        TestDevice.click(sort.findViewById(R.id.itemSortByLastModified));
        assertTabs(activity, Arrays.asList(ALPHA, GAMMA, SELF), Arrays.asList(ALPHA, GAMMA, BETA, SELF));
    }

    private static String apk(long daysAhead) throws Exception {
        File file = File.createTempFile("apk", ".apk");
        file.deleteOnExit();
        // One day is 86,400,000 ms, so 3 days ahead is 259,200,000 ms past the current time.
        file.setLastModified(System.currentTimeMillis() + daysAhead * 86_400_000L);
        return file.getPath();
    }

    @Test
    public void refreshFromMenuAndSwipeLoadsNewApps() throws Exception {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        // An app installed after start is not listed until a refresh.
        TestDevice.install("com.example.delta", "Delta", true, 0);
        menuItem(activity, R.id.itemMainMenuRefresh);
        assertTrue(TestDevice.shown(activity, 0).contains("com.example.delta"));

        TestDevice.install("com.example.epsilon", "Epsilon", false, 0);
        SwipeRefreshLayout swipe = TestDevice.tab(activity, 0).getView().findViewById(R.id.swipeContainerList);
        long t = SystemClock.uptimeMillis();
        // One down event, ten moves of 40 px each and an up event make a 400 px pull from the top
        // of the list.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 20 + i * 40, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 420, 0));
        // Robolectric never calls View.onAnimationEnd, where SwipeRefreshLayout tells its listener.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
        TestDevice.settle();
        assertTrue(TestDevice.shown(activity, 1).contains("com.example.epsilon"));
        // The loading indicator is cleared once the new list is in.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchFiltersBothTabsClearsAndHidesKeyboardOnSubmit() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        TestDevice.click(activity.findViewById(R.id.imgSearchIcon));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerSearch).getVisibility());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        TextView search = activity.findViewById(R.id.autocompleteSearchTxt);
        // "BET" matches beta with case ignored. Beta is not launchable, so the Runnable tab is
        // empty and its header reads 0, while All uses the singular word for one app.
        search.setText("BET");
        TestDevice.settle();
        assertTabs(activity, Arrays.asList(), Arrays.asList(BETA));
        assertEquals("0\u00A0applications", header(activity, 0));
        assertEquals("1\u00A0application", header(activity, 1));
        search.setText("");
        TestDevice.settle();
        assertTabs(activity, Arrays.asList(ALPHA, SELF, GAMMA), Arrays.asList(ALPHA, SELF, BETA, GAMMA));
        // "mA" matches only Gamma's label, with case ignored.
        search.setText("mA");
        TestDevice.settle();
        assertTabs(activity, Arrays.asList(GAMMA), Arrays.asList(GAMMA));
        // The clear button restores the full list of 4 in All.
        TestDevice.click(activity.findViewById(R.id.clear_txt));
        assertEquals(4, TestDevice.shown(activity, 1).size());
        // The IME search action hides the soft keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void filterHoldsInGridModeAndThroughARefresh() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TestDevice.click(menuItem(activity, R.id.itemMainMenuView).findViewById(R.id.itemViewGrid));
        TestDevice.click(activity.findViewById(R.id.imgSearchIcon));
        ((TextView) activity.findViewById(R.id.autocompleteSearchTxt)).setText("aL");
        TestDevice.settle();
        assertTabs(activity, Arrays.asList(ALPHA), Arrays.asList(ALPHA));
        // Alto matches "aL", and the refresh adds it to All while keeping the filter applied.
        TestDevice.install("com.example.alto", "Alto", false, 0);
        menuItem(activity, R.id.itemMainMenuRefresh);
        assertTabs(activity, Arrays.asList(ALPHA), Arrays.asList(ALPHA, "com.example.alto"));
    }

    @Test
    public void switchingToGridKeepsTheActiveSearch() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TestDevice.click(activity.findViewById(R.id.imgSearchIcon));
        ((TextView) activity.findViewById(R.id.autocompleteSearchTxt)).setText("p");
        TestDevice.settle();
        TestDevice.click(menuItem(activity, R.id.itemMainMenuView).findViewById(R.id.itemViewGrid));
        assertTrue(grid(activity, 0) && grid(activity, 1));
        // The filter from before the switch still holds in grid mode.
        assertTabs(activity, Arrays.asList(ALPHA, SELF), Arrays.asList(ALPHA, SELF));
        // Headers count the filtered rows, not all installed apps.
        assertEquals("2\u00A0applications", header(activity, 0));
        assertEquals("2\u00A0applications", header(activity, 1));
    }

    @Test
    public void backClosesPopupAndSearchThenExitsOnlyOnQuickSecondPress() throws Exception {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TestDevice.click(activity.findViewById(R.id.imgSearchIcon));
        TestDevice.click(activity.findViewById(R.id.imgIconMainMenu));
        // One back press closes both the popup and the search bar, with no exit toast.
        back(activity);
        assertFalse(popup().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.headerSearch).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
        back(activity);
        // The first back press on the plain screen only warns.
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        // After 1.6 s the earlier press no longer counts, so the next press warns again instead of
        // exiting.
        Thread.sleep(1600);
        back(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A press right after a warning finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensManageApplicationsSettings() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        menuItem(activity, R.id.itemMainMenuHelp);
        // The help item opens the system's manage applications settings.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
