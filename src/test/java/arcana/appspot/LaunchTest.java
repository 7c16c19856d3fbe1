/*
 * Installs one launchable and one non-launchable app, starts the launcher activity, and checks
 * that there are exactly two tabs, Runnable and All. Runnable lists the launchable app and this
 * app itself, and All adds the other app, with each tab in the order shown.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
        // With false as its flag, Beta is expected only in the All tab.
        TestDevice.install("com.example.beta", "Beta", false, 0);
    }

    @Test
    public void launcherShowsBothTabsWithTheDevicesApps() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Runnable", tabs.getTabAt(0).getText().toString());
        assertEquals("All", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("com.example.alpha", "arcana.appspot"), TestDevice.shown(activity, 0));
        assertEquals(Arrays.asList("com.example.alpha", "arcana.appspot", "com.example.beta"),
                TestDevice.shown(activity, 1));
    }
}
