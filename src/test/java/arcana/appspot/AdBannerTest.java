/*
 * Checks that the ad banner wrapper on the app list and on the details screen stays hidden until
 * the ad listener reports a loaded or an opened ad. It also checks that destroying the activity
 * shuts down the list fragment's ad refresh scheduler. The listener is read by reflection from the
 * AdView, and its callbacks are called directly.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
    }

    /** The listener the screen's fragment set on its stand-in AdView. */
    private static AdListener listenerOf(View screen) throws Exception {
        // AdView exposes no getter for its listener, so the private adListener field is read
        // through reflection.
        Field field = AdView.class.getDeclaredField("adListener");
        field.setAccessible(true);
        return (AdListener) field.get(screen.findViewById(R.id.adView));
    }

    @Test
    public void listAndDetailsBannersShowOnlyWhenAnAdLoadsOrOpens() throws Exception {
        ASActivityWithPermissionRequest activity = TestDevice.start().get();
        View list = TestDevice.tab(activity, 0).getView();
        View wrapper = list.findViewById(R.id.adViewWrapper);
        AdListener ads = listenerOf(list);
        // Failing to load, closing and leaving the application must all leave the banner hidden.
        ads.onAdFailedToLoad(3);
        ads.onAdClosed();
        ads.onAdLeftApplication();
        assertEquals(View.GONE, wrapper.getVisibility());
        ads.onAdLoaded();
        assertEquals(View.VISIBLE, wrapper.getVisibility());

        ListView rows = list.findViewById(R.id.appsListView);
        // Taps the first row to open the details screen.
        TestDevice.click(rows.getAdapter().getView(0, null, rows));
        View details = activity.findViewById(R.id.details_fragment_container);
        assertEquals(View.VISIBLE, details.getVisibility());
        // The details banner starts hidden even though the list banner is showing, so each screen
        // tracks its own ad state.
        assertEquals(View.GONE, details.findViewById(R.id.adViewWrapper).getVisibility());
        listenerOf(details).onAdOpened();
        assertEquals(View.VISIBLE, details.findViewById(R.id.adViewWrapper).getVisibility());
    }

    @Test
    public void closingTheScreenStopsItsAdRefresh() {
        ActivityController<ASActivityWithPermissionRequest> screen = TestDevice.start();
        // The scheduler is taken from the first tab's fragment before teardown, because the
        // fragment may not be reachable afterwards.
        ScheduledExecutorService refresh = ReflectionHelpers.getField(TestDevice.tab(screen.get(), 0), "scheduler");
        // Runs the full pause, stop and destroy sequence rather than destroy alone.
        screen.pause().stop().destroy();
        assertTrue(refresh.isShutdown());
    }
}
