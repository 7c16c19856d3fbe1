/*
 * Checks that AppSorter.sort reorders the list it is given in place: by name with case ignored,
 * and by install time and by last-modified time, newest first.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;

import arcana.appspot.apps.SortOrder;
import arcana.appspot.util.AppSorter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSorterTest {
    private static AppInfo app(String name, long installed, long modified) {
        AppInfo app = new AppInfo();
        app.setAppName(name);
        app.setFirstInstallTime(installed);
        app.setLastModified(modified);
        return app;
    }

    private static List<String> sorted(ArrayList<AppInfo> apps, SortOrder order) {
        // The sort changes the passed list itself, and the names are then read from that same
        // list.
        AppSorter.getInstance().sort(apps, order);
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.getAppName());
        }
        return names;
    }

    @Test
    public void ordersByNameIgnoringCaseAndByTimesNewestFirst() {
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(
                app("gamma", 2, 30_000_000_000L), app("Beta", 3, 10), app("alpha", 1, 20)));
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), sorted(apps, SortOrder.ByName));
        // Install times of 3, 2 and 1 give Beta, gamma, alpha.
        assertEquals(Arrays.asList("Beta", "gamma", "alpha"), sorted(apps, SortOrder.ByFirstInstallTime));
        assertEquals(Arrays.asList("gamma", "alpha", "Beta"), sorted(apps, SortOrder.ByLastModified));
    }
}
