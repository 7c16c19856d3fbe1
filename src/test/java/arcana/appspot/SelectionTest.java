/*
 * Tests multi-selection on tabs 0 and 1, which share a single selection. A long press starts
 * selection mode, in which a panel replaces the main headers and shows a Selected: n count. Taps
 * on check boxes, list icons or grid cells then toggle apps in and out. Finish, Back and unticking
 * the last app each end selection and clear the marks. The h1200dp qualifier gives a 1200dp-tall
 * screen.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import arcana.appspot.apps2.ViewMode;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SelectionTest {
    private static final String BETA = "com.example.beta";
    private static final String GAMMA = "com.example.gamma";

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install(BETA, "Beta", true, 0);
    }

    /**
     * Returns the check view inside the row that shows pkg on the given tab.
     */
    private static View check(ASActivityWithPermissionRequest a, int tab, String pkg) {
        return TestDevice.row(a, tab, pkg).findViewById(R.id.menuItemCheck);
    }

    private static void assertSelectedCount(Activity a, int count) {
        assertEquals("Selected: " + count, ((TextView) a.findViewById(R.id.txtSelectedItems)).getText().toString());
    }

    /**
     * Selection mode swaps the two panels, so exactly one is VISIBLE and the other is GONE.
     */
    private static void assertSelectionShown(Activity a, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(R.id.appsSelectionPanel).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, a.findViewById(R.id.appsMainHeadersPanel).getVisibility());
    }

    @Test
    public void longPressStartsSelectionTapsToggleFinishAndBackLeave() {
        TestDevice.install(GAMMA, "Gamma", true, 0);
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, true);
        assertSelectedCount(a, 1);
        assertTrue(a.findViewById(R.id.btnSave).isShown() && a.findViewById(R.id.btnShortcut).isShown());
        // Once selection starts, check boxes show on every row, including rows not yet picked and
        // rows on the other tab.
        assertEquals(View.VISIBLE, check(a, 1, GAMMA).getVisibility());
        // Beta was long-pressed on tab 0 and reads as selected on tab 1, so both tabs share one
        // selection.
        assertTrue(check(a, 1, BETA).isSelected());
        TestDevice.click(check(a, 1, GAMMA));
        assertSelectedCount(a, 2);
        // In selection mode a tap on the list icon toggles the app instead of launching it: Beta
        // goes off, leaving only Gamma and a count of 1.
        TestDevice.click(TestDevice.row(a, 0, BETA).findViewById(R.id.imgIconAppList));
        assertSelectedCount(a, 1);
        assertTrue(check(a, 0, GAMMA).isSelected());
        assertFalse(check(a, 0, BETA).isSelected());

        TestDevice.click(a.findViewById(R.id.btnSelectionFinish));
        assertSelectionShown(a, false);
        // After Finish the check box stays in the layout but becomes INVISIBLE.
        assertEquals(View.INVISIBLE, check(a, 0, GAMMA).getVisibility());
        assertFalse(check(a, 1, GAMMA).isSelected());

        TestDevice.row(a, 1, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, true);
        // onKeyUp is called directly with BACK, which leaves selection mode while the activity
        // stays open.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestDevice.settle();
        assertSelectionShown(a, false);
        assertFalse(check(a, 1, BETA).isSelected());
    }

    @Test
    public void gridCellTapTogglesInSelectionMode() {
        TestDevice.install(GAMMA, "Gamma", true, 0);
        new PreferenceStore(TestDevice.context()).setViewMode(ViewMode.Grid);
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        // A tap on the grid cell itself, not on its check box, toggles Gamma in.
        TestDevice.click(TestDevice.row(a, 0, GAMMA));
        assertSelectionShown(a, true);
        assertTrue(check(a, 0, BETA).isSelected() && check(a, 0, GAMMA).isSelected());
    }

    @Test
    public void untickingTheLastSelectedAppEndsSelection() {
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, true);
        // Beta was the only selected app, so unticking it leaves none selected and ends selection
        // mode.
        TestDevice.click(check(a, 0, BETA));
        assertSelectionShown(a, false);
        assertFalse(check(a, 0, BETA).isSelected());
    }
}
