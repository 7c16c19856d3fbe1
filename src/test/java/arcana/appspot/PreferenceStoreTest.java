/*
 * Checks PreferenceStore's view mode and sort order. The defaults are List and ByName, and each
 * value is stored separately, so changing one leaves the other alone. Values persist into a fresh
 * store built on the same context, while a store built with a null context ignores writes and
 * keeps returning the defaults.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;

import arcana.appspot.apps.SortOrder;
import arcana.appspot.apps2.ViewMode;
import arcana.appspot.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    @Test
    public void keepsViewAndSortModesApartWithListByNameAsDefaults() {
        PreferenceStore store = new PreferenceStore(TestDevice.context());
        assertEquals(ViewMode.List, store.getViewMode());
        assertEquals(SortOrder.ByName, store.getSortKind());
        store.setViewMode(ViewMode.Grid);
        // A new instance reads back stored values, so this shows that setting the view mode left
        // the sort order at its default.
        assertEquals(SortOrder.ByName, new PreferenceStore(TestDevice.context()).getSortKind());
        store.setSortKind(SortOrder.ByLastModified);
        PreferenceStore later = new PreferenceStore(TestDevice.context());
        assertEquals(ViewMode.Grid, later.getViewMode());
        assertEquals(SortOrder.ByLastModified, later.getSortKind());
        // With a null context the Grid write is dropped, and both reads return the defaults.
        PreferenceStore none = new PreferenceStore(null);
        none.setViewMode(ViewMode.Grid);
        assertEquals(ViewMode.List, none.getViewMode());
        assertEquals(SortOrder.ByName, none.getSortKind());
    }
}
