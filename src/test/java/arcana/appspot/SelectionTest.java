package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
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
    private static final String DEBUG = "com.example.debug";

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install(BETA, "Beta", true, 0);
    }

    private static View check(ASActivityWithPermissionRequest a, int tab, String pkg) {
        return TestDevice.row(a, tab, pkg).findViewById(R.id.menuItemCheck);
    }

    private static void assertSelectionShown(Activity a, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, a.findViewById(R.id.appsSelectionPanel).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, a.findViewById(R.id.appsMainHeadersPanel).getVisibility());
    }

    @Test
    public void longPressStartsSelectionTapsToggleFinishAndBackLeave() {
        TestDevice.install(DEBUG, "Debug", true, ApplicationInfo.FLAG_DEBUGGABLE);
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, true);
        assertEquals("Selected: 1", ((TextView) a.findViewById(R.id.txtSelectedItems)).getText().toString());
        assertTrue(a.findViewById(R.id.btnSave).isShown() && a.findViewById(R.id.btnShortcut).isShown());
        assertEquals(View.VISIBLE, check(a, 1, DEBUG).getVisibility());
        assertTrue(check(a, 1, BETA).isSelected());
        TestDevice.click(check(a, 1, DEBUG));
        TestDevice.click(TestDevice.row(a, 0, BETA).findViewById(R.id.imgIconAppList));
        assertTrue(check(a, 0, DEBUG).isSelected());
        assertFalse(check(a, 0, BETA).isSelected());

        TestDevice.click(a.findViewById(R.id.btnSelectionFinish));
        assertSelectionShown(a, false);
        assertEquals(View.INVISIBLE, check(a, 0, DEBUG).getVisibility());
        assertFalse(check(a, 1, DEBUG).isSelected());

        TestDevice.row(a, 1, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, true);
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestDevice.settle();
        assertSelectionShown(a, false);
        assertFalse(check(a, 1, BETA).isSelected());
    }

    @Test
    public void gridCellTapTogglesInSelectionMode() {
        TestDevice.install(DEBUG, "Debug", true, ApplicationInfo.FLAG_DEBUGGABLE);
        new PreferenceStore(TestDevice.context()).setViewMode(ViewMode.Grid);
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        TestDevice.click(TestDevice.row(a, 0, DEBUG));
        assertSelectionShown(a, true);
        assertTrue(check(a, 0, BETA).isSelected() && check(a, 0, DEBUG).isSelected());
    }

    @Test
    public void withNoDebuggableAppSelectionEndsAtOnce() {
        ASActivityWithPermissionRequest a = TestDevice.start().get();
        TestDevice.row(a, 0, BETA).performLongClick();
        TestDevice.settle();
        assertSelectionShown(a, false);
        assertFalse(check(a, 0, BETA).isSelected());
    }
}
