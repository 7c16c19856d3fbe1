/*
 * Robolectric tests of the home-screen widget. Broadcasts sent to the provider produce
 * RemoteViews, which the widget manager shadow renders into real views whose header, buttons and
 * grid are then checked. The grid's cells come from the RemoteViewsService factory, tested alone
 * and inside a hand-built adapter that applies its cells. A plain refresh is expected to reuse the
 * loaded lists, while a forced one reloads them.
 */
package arcana.appspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import arcana.appspot.ui.activities.ASActivityWithPermissionRequest;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfMicrophoneTap;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfTextTap;
import arcana.appspot.ui.widget.ASWidgetProvider;
import arcana.appspot.ui.widget.ASWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Renders each widget's latest RemoteViews into a view that tests can read and click.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * Zero means no widget exists yet; send creates one on first use and reuses it afterwards.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.install("com.example.alpha", "Alpha", true, 0);
        TestDevice.install("com.example.beta", "Beta", false, 0);
    }

    private View send(String action) {
        if (widgetId == 0) {
            // Views are rebuilt on each update rather than reapplied, so getViewFor shows exactly
            // what the latest update set.
            widgets.setAlwaysRecreateViewsDuringUpdate(true);
            widgetId = widgets.createWidget(ASWidgetProvider.class, R.layout.widget);
        }
        // Sent explicitly to the provider class; settling lets any list load it started finish
        // before the view is read.
        context.sendBroadcast(new Intent(action).setClass(context, ASWidgetProvider.class));
        TestDevice.settle();
        return widgets.getViewFor(widgetId);
    }

    private static String header(View widget) {
        // Concatenating with an empty string turns the CharSequence into a String for
        // assertEquals.
        return "" + ((TextView) widget.findViewById(R.id.txtAppsHeaderWidget)).getText();
    }

    private Intent click(View widget, int id) {
        // A click on a view that carries a pending intent is recorded as a started activity, which
        // this returns.
        widget.findViewById(id).performClick();
        return app.getNextStartedActivity();
    }

    @Test
    public void updateCountsRunnableAppsAndOnlyForceReloads() {
        View widget = send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals("2 applications", header(widget));
        assertEquals(ASActivityWithPermissionRequest.class.getName(), click(widget, R.id.btnWidgetSearchIcon).getComponent().getClassName());
        assertEquals(ASFakeActivityOfTextTap.class.getName(), click(widget, R.id.btnWidgetSearchTxt).getComponent().getClassName());
        assertEquals(ASFakeActivityOfMicrophoneTap.class.getName(), click(widget, R.id.btnWidgetMicrophone).getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, click(widget, R.id.btnWidgetSettingsIcon).getAction());
        TestDevice.install("com.example.gamma", "Gamma", true, 0);
        // Gamma is installed by now, yet a plain refresh still counts two.
        assertEquals("2 applications", header(send("ASACTION_REFRESH_APP_LISTS")));
        // Only the forced refresh reloads, so both the header and the grid's adapter reach three.
        widget = send("ASACTION_REFRESH_APP_LISTS_FORCE");
        assertEquals("3 applications", header(widget));
        assertEquals(3, ((GridView) widget.findViewById(R.id.appsGridViewWidget)).getAdapter().getCount());
    }

    private RemoteViewsService.RemoteViewsFactory factory() {
        Intent intent = new Intent(context, ASWidgetService.class);
        // Creates the service first, then asks it for the factory for this intent.
        return Robolectric.buildService(ASWidgetService.class, intent).create().get().onGetViewFactory(intent);
    }

    @Test
    public void emptyGridAsksForReload() {
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Nothing is loaded yet, so the factory reports no cells and asks for a refresh by
        // broadcast.
        assertEquals(0, factory.getCount());
        assertEquals("ASACTION_REFRESH_APP_LISTS", app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1).getAction());
        // Settling runs that refresh; onDataSetChanged then picks up both installed apps.
        TestDevice.settle();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
    }

    @Test
    public void cellShowsTheAppAndItsTapLaunchesIt() {
        GridView grid = send(AppWidgetManager.ACTION_APPWIDGET_UPDATE).findViewById(R.id.appsGridViewWidget);
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Hosts the factory's cells as the launcher does: marked as collection items, so fill-in intents apply.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews cell = factory.getViewAt(position);
                // Both addFlags and the collection-child flag are hidden from the public API, so
                // reflection reaches them.
                ReflectionHelpers.callInstanceMethod(cell, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                return cell.apply(context, parent);
            }
        });
        // Measuring and laying out at an exact 800 by 800 makes the grid create its first child.
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        grid.layout(0, 0, 800, 800);
        View cell = grid.getChildAt(0);
        assertEquals("Alpha", "" + ((TextView) cell.findViewById(R.id.txtAppName)).getText());
        assertNotNull(((ImageView) cell.findViewById(R.id.imgIconAppList)).getDrawable());
        // The item click goes through the cell's fill-in intent, and settling lets the resulting
        // launch of Alpha happen.
        grid.performItemClick(cell, 0, 0);
        TestDevice.settle();
        assertEquals("com.example.alpha", app.getNextStartedActivity().getPackage());
        // The click action sent without the fill-in extras must launch nothing.
        send("APPSPOT_APPS_LIST_CLICK_ACTION");
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void eachWidgetGetsTheGridOfItsOwnId() {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Two widgets share a single update broadcast.
        int[] ids = widgets.createWidgets(ASWidgetProvider.class, R.layout.widget, 2);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, ASWidgetProvider.class));
        TestDevice.settle();
        for (int id : ids) {
            GridView grid = widgets.getViewFor(id).findViewById(R.id.appsGridViewWidget);
            // Reads the adapter intent the framework stored for the grid, which must carry that
            // widget's own id.
            Intent adapter = ReflectionHelpers.getField(ReflectionHelpers.getField(grid, "mRemoteAdapter"), "mIntent");
            assertEquals(id, adapter.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        }
    }
}
