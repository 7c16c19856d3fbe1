/*
 * Shows the delete confirmation dialog under Robolectric with two folders and a 12.5 group size,
 * then reads the window manager's attached views to see whether it is on screen. A callback
 * records each event as a string in calls, so each test checks both the order of callback calls
 * and that the dialog's view is gone. setUp resets the test device before each test.
 */
package arcana.appspot.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import arcana.appspot.R;
import arcana.appspot.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeleteConfirmDialogTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final DeleteCallback callback = new DeleteCallback() {
        public void onDeleteConfirmed(boolean deleteBackupFiles) { calls.add("confirmed " + deleteBackupFiles); }
        public void onDeleteCancelled() { calls.add("cancelled"); }
    };
    private WindowManager windowManager;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // The shadow of this window manager lists every attached view, which shown() relies on.
        windowManager = (WindowManager) TestDevice.context().getSystemService("window");
    }

    private View show() {
        HashMap<String, String> files = new HashMap<>();
        files.put("/sdcard/DCIM/Camera", "Camera");
        files.put("/sdcard/Pictures/WhatsApp Images", "WhatsApp Images");
        CacheGroup group = new CacheGroup("Cam", "com.cam");
        group.setSize(12.5f);
        new DeleteConfirmDialog(TestDevice.context(), files, group, callback).show();
        // Settling runs before the count, which must be exactly one view.
        TestDevice.settle();
        assertEquals(1, shown().size());
        return shown().get(0);
    }

    private List<View> shown() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private List<String> texts(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a bare TextView or a layout holding removedAppName; the text is read
            // either way.
            texts.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.removedAppName))).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsGroupWithSizeAndFilesByName() {
        ExpandableListView list = show().findViewById(R.id.lvExp);
        list.expandGroup(0);
        TestDevice.settle();
        List<String> texts = texts(list);
        assertEquals("Cam (12.5MB)", texts.get(0));
        // The file names are compared as a set because the HashMap gives no fixed order for the
        // children.
        assertEquals(Set.of("Camera", "WhatsApp Images"), new HashSet<>(texts.subList(1, texts.size())));
    }

    @Test
    public void checkboxAndLabelToggleAndYesReportsConfirmThenCancel() {
        View view = show();
        View checkbox = view.findViewById(R.id.delete_mb_backup_media_checkbox);
        checkbox.performClick();
        assertTrue(checkbox.isSelected());
        view.findViewById(R.id.delete_mb_backup_media_checkbox_text).performClick();
        // The label toggles the same selection, so the next click leaves it selected and yes
        // reports true.
        assertFalse(checkbox.isSelected());
        checkbox.performClick();
        view.findViewById(R.id.delete_yes).performClick();
        // A single yes click is expected to report the confirmation first and then a cancel.
        assertEquals(List.of("confirmed true", "cancelled"), calls);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void noAndEachOutsideMarginClose() {
        show().findViewById(R.id.delete_no).performClick();
        assertEquals(List.of("cancelled"), calls);
        assertTrue(shown().isEmpty());
        // Each margin reopens a fresh dialog, and calls must still hold one cancel, so margin taps
        // close without calling back.
        for (int id : new int[] {R.id.mb_delete_transparent_bg_left, R.id.mb_delete_transparent_bg_right,
                R.id.mb_delete_transparent_bg_top, R.id.mb_delete_transparent_bg_bottom}) {
            show().findViewById(id).performClick();
            assertTrue(shown().isEmpty());
        }
        assertEquals(List.of("cancelled"), calls);
    }
}
