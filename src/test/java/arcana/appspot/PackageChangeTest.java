/*
 * Checks that installing a package while the app is open refreshes both app lists and the
 * home-screen widget. Alpha is installed in setUp, the activity starts, and a widget is bound.
 * Gamma is then installed and ACTION_PACKAGE_ADDED is broadcast. After TestDevice.settle, the test
 * asserts the package order of tabs 0 and 1 and the widget's count header.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;
import arcana.appspot.ui.widget.ASWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
    }

    @Test
    public void addedPackageReloadsTheListsAndTheWidget() {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int widget = widgets.createWidget(ASWidgetProvider.class, R.layout.widget);
        TestDevice.install("com.example.gamma", "Gamma", true, 0);
        // The broadcast carries a package: data URI naming the new package, in the form the system
        // uses for this action.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        TestDevice.settle();
        // The app's own package appears between Alpha and Gamma and is counted, which is why the
        // widget header reads 3 applications.
        assertEquals(Arrays.asList("com.example.alpha", "arcana.appspot", "com.example.gamma"), TestDevice.shown(activity, 0));
        assertEquals(Arrays.asList("com.example.alpha", "arcana.appspot", "com.example.gamma"), TestDevice.shown(activity, 1));
        TextView header = widgets.getViewFor(widget).findViewById(R.id.txtAppsHeaderWidget);
        assertEquals("3 applications", header.getText().toString());
    }
}
