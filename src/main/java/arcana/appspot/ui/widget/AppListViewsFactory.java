/*
 * Feeds the widget grid from AppManager's runnable-app list. It reads the list when constructed
 * and again on every onDataSetChanged. Each cell shows the app name and icon and adds a fill-in
 * intent holding the package name. When the list is empty, or a cell cannot be built, it
 * broadcasts ASACTION_REFRESH_APP_LISTS so the provider starts a reload.
 */
package arcana.appspot.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.cache.AppIconLoader;
import arcana.appspot.util.Logger;

import java.util.ArrayList;

class AppListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	// Tag
	private static final String TAG = AppListViewsFactory.class.getSimpleName();
	
	// Members	
	private ArrayList<AppInfo> apps = null;
    private Context context;
    /**
     * Guards the apps reference between loads.
     */
    private Object lock = new Object();    
    
    public AppListViewsFactory(Context context, Intent intent) {
    	
    	Logger.info(TAG, "CTR");
    	
        this.context = context;
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Loading in the constructor means getCount has a list before the first onDataSetChanged.
        loadApps();
    }

    private void loadApps() {
    	synchronized( lock ) {
    		Logger.info(TAG, "initialize()");
    		apps = AppManager.getInstance(context).getRunnableApps();    
    	}//synchronized
    }
    
    @Override
    public void onCreate() {
    	
    }

    @Override
    public void onDataSetChanged() {    	
    	// Widget loads the apps...
    	synchronized( lock ) {
    		// loadApps takes the same lock again. This is allowed because Java monitors are
    		// reentrant.
    		loadApps();
    	}
    }

    @Override
    public void onDestroy() {	
    	Logger.info(TAG, "onDestroy()");
    }

    @Override
    public int getCount() {
    	int size = apps != null ? apps.size() : 0;    	
    	// An empty or null list triggers a refresh broadcast. When the provider handles it, the
    	// reload ends in notifyAppWidgetViewDataChanged, which calls onDataSetChanged here.
    	if ( size == 0 ) {
    		// try to reload the list of apps!
    		Intent appListBroadcast = new Intent("ASACTION_REFRESH_APP_LISTS");
    		context.sendBroadcast(appListBroadcast);
    	} 
        return size;
    }

    @Override
    public RemoteViews getViewAt(int position) {    	
    	RemoteViews remoteView = null;
    	
	    try {    		
	    	// A null list or an out-of-range position throws. The catch then returns a blank cell
	    	// and requests a reload.
	    	AppInfo app = apps.get(position);    	    	
	    	remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_grid_cell);    				    			
			remoteView.setTextViewText(R.id.txtAppName, app.getAppName());	
			
			AppIconLoader.getInstance(context.getApplicationContext()).display(app, remoteView);			
	        
	        Intent fillInIntent = new Intent();
	        Bundle extras = new Bundle();           
	        // This key must match the one onReceive reads in the provider.
	        extras.putString("APPSPOT_EXTRA_PACKAGE_NAME", app.getPackageName());         
	        fillInIntent.putExtras(extras);

	        remoteView.setOnClickFillInIntent(R.id.widgetCell, fillInIntent);
	    }
	    catch(Exception e) {    		
			Logger.error(TAG, "################## CREATE FAKE RemoteViews!!! ##################");    		    		    				
		    remoteView = new RemoteViews("arcana.appspot", R.layout.widget_grid_cell);
		    // Reload the list of apps anyway
		    final Intent appListBroadcast = new Intent("ASACTION_REFRESH_APP_LISTS");
		    context.sendBroadcast(appListBroadcast);
		}
    	
        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null keeps the system's default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions and are declared not stable, so they shift whenever the list
        // changes.
        return position;
    }    

    @Override
    public boolean hasStableIds() {
        return false;
    }


}
