/*
 * Drives the home-screen widget. Each broadcast enters onReceive under a lock, which stores the
 * context, the widget manager and every widget id for this provider. A grid-item click launches
 * the package carried in the intent; an update or refresh action starts a LoadAppsTask. That task
 * initializes AppManager in the background, then on the main thread commits the result and
 * rebuilds every widget's RemoteViews. The rebuild binds the button PendingIntents, the header
 * count and an adapter served by ASWidgetService. The grid's click template broadcasts back to
 * this provider, where the package name added by each cell completes the round trip.
 */
package arcana.appspot.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.Logger;

public class ASWidgetProvider extends AppWidgetProvider {
	
	
	// Tag
	private static final String TAG = ASWidgetProvider.class.getSimpleName();
	
	// Members
    private LoadAppsTask loadTask = null;
    /**
     * Set on every onReceive. createPendingIntent, getPreferenceStore, LoadAppsTask and
     * updateWidgetViews all read it, so they only work after onReceive has run on this instance.
     */
    private Context context = null;
    private AppWidgetManager widgetManager = null;
    /**
     * Refreshed on each onReceive with all ids for this provider, and looped over by
     * updateWidgetViews.
     */
    int[] widgetIds = null;
    /**
     * Serializes onReceive calls made on the same instance.
     */
    private Object lock = new Object();    
    /**
     * Created lazily by getPreferenceStore from whatever context is current at the first call.
     */
    private PreferenceStore preferenceStore = null;
    
    /**
     * Maps a WidgetAction to the matching AppNavigator intent and wraps it in an activity
     * PendingIntent. It returns null for an unmatched action, or when any step throws; in that
     * case the error is logged.
     */
    private PendingIntent createPendingIntent(WidgetAction action) {
    	PendingIntent retIntent = null;
    	try {
    		Intent intent = null;
    		switch ( action ) {
    			case ACTION_WIDGET_PRESSED_SEARCH: {    				
    					intent  = AppNavigator.getInstance(context.getApplicationContext()).getLaunchIntent();    					
    				}
    				break;
    			case ACTION_WIDGET_PRESSED_SEARCH_TEXT: {
    					intent = AppNavigator.getInstance(context.getApplicationContext()).getTextTapIntent();    					    				
    				}
    				break;
    			case ACTION_WIDGET_PRESSED_MICROPHONE: {
	    				intent = AppNavigator.getInstance(context.getApplicationContext()).getMicrophoneTapIntent();	    					
	    			}
	    			break;
    			case ACTION_WIDGET_PRESSED_RECENT: {
    					intent = AppNavigator.getInstance(context.getApplicationContext()).getRecentIntent();    					    				
    				}
    				break;
    			case ACTION_WIDGET_PRESSED_SETTINGS: {
    					intent = AppNavigator.getInstance(context.getApplicationContext()).getAppSettingsIntent();    					    				
    				}
    				break;
    			default:
    				return retIntent;
    		}    		

			// Every action uses request code 0. Two PendingIntents therefore stay distinct only if
			// their intents differ under Intent.filterEquals, which ignores extras.
			retIntent = PendingIntent.getActivity( context.getApplicationContext(), 0, intent, 0);					
    	}
    	catch(Throwable t) {
    		Logger.errorWithThrowable(TAG, "", t);
    	}
    	
    	return retIntent;
    }
    
    @SuppressWarnings("deprecation")
	private void updateWidgetViews() {
		try {			
			
			// If onReceive has not yet set widgetIds, the value is null. The loop then throws, and
			// the catch below logs the error without updating any widget.
			for(int widgetId : widgetIds) {

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget);             				
                
                // Bind clickers			
                remoteViews.setOnClickPendingIntent(R.id.btnWidgetSearchIcon, createPendingIntent(WidgetAction.ACTION_WIDGET_PRESSED_SEARCH) );
                // Each button gets its own PendingIntent from createPendingIntent. A null result
                // leaves the click with no intent.
                remoteViews.setOnClickPendingIntent(R.id.btnWidgetSearchTxt, createPendingIntent(WidgetAction.ACTION_WIDGET_PRESSED_SEARCH_TEXT) );            
                remoteViews.setOnClickPendingIntent(R.id.btnWidgetMicrophone, createPendingIntent(WidgetAction.ACTION_WIDGET_PRESSED_MICROPHONE) );
                remoteViews.setOnClickPendingIntent(R.id.btnWidgetSettingsIcon, createPendingIntent(WidgetAction.ACTION_WIDGET_PRESSED_SETTINGS) );
                
                // Update the Widget header
                remoteViews.setTextViewText(R.id.txtAppsHeaderWidget, AppManager.getInstance(context).getRunnableApps().size() + " " + context.getString(R.string.applications_header_txt) );
                
                // bind GridView with factory
                Intent adapterIntent = new Intent(context, ASWidgetService.class);

                adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Extras are ignored when intents are compared. Putting the intent's own URI,
                // which includes the widget id, into its data makes it distinct per widget, so
                // each widget gets its own adapter factory.
                adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
                // The grid's rows come from ASWidgetService, which builds an AppListViewsFactory
                // for this intent.
                remoteViews.setRemoteAdapter(R.id.appsGridViewWidget, adapterIntent);
                
                // Bind empty view
                remoteViews.setEmptyView(R.id.appsGridViewWidget, R.id.widgetloading);
                
                // Click template for the grid items
                 Intent clickintent = new Intent(context, ASWidgetProvider.class);
                 // This string must match the check in onReceive exactly, because that comparison
                 // is case-sensitive.
                 clickintent.setAction("APPSPOT_APPS_LIST_CLICK_ACTION");
                 clickintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                 // Gives each widget its own template intent, for the same data-URI reason as the
                 // adapter intent above.
                 clickintent.setData(Uri.parse(clickintent.toUri(Intent.URI_INTENT_SCHEME)));

                 // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
                 // On a click, the fill-in intent from AppListViewsFactory adds the package-name
                 // extra to this template.
                 PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickintent, PendingIntent.FLAG_UPDATE_CURRENT);
                 // One template serves the whole grid. Individual cells only supply fill-in
                 // intents.
                 remoteViews.setPendingIntentTemplate(R.id.appsGridViewWidget, clickPendingIntentTemplate);

                
                // Update the widget views
                widgetManager.updateAppWidget(widgetId, remoteViews);
                // This line updates the list
                widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.appsGridViewWidget);

			}

		}
		catch(Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
		
	}
	
	/**
	 * Loads the app list off the main thread, then redraws the widgets once loading is done.
	 */
	class LoadAppsTask extends AsyncTask<Void,Void,Void>{

		boolean forceRefresh = false;
		/**
		 * Passed through to AppManager.initialize. Every call made from onReceive sets it to
		 * false.
		 */
		boolean refreshViews = false;

		public LoadAppsTask(boolean forceRefresh, boolean refreshViews) {
			this.forceRefresh = forceRefresh;
			this.refreshViews = refreshViews;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();					
		}

		/**
		 * Runs on a background thread and returns nothing. Errors thrown by initialize are not
		 * caught here.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the sort kind through getPreferenceStore(), which needs context set by onReceive.
			AppManager.getInstance(ASWidgetProvider.this.context).initialize(getPreferenceStore().getSortKind(), this.forceRefresh, refreshViews );										
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);						
			// Runs on the main thread. It commits the loaded state and only then rebuilds the
			// views.
			AppManager.getInstance(ASWidgetProvider.this.context).commitPending();
			updateWidgetViews();
		}
	}
	
	/**
	 * Uses cancel(false), so a load already running is not interrupted. A task cancelled this way
	 * skips onPostExecute, which means only the newest task redraws the widgets.
	 */
	private void startAppListLoad(boolean forceRefresh, boolean refreshViews) {
		Logger.info(TAG, "performInitListUIAsynchroniusly(" + forceRefresh + ")");
		// Load the app list asynchronously, cancelling a running load
		
		if ( loadTask != null ) {
			loadTask.cancel(false);
		}
		loadTask = new LoadAppsTask(forceRefresh, refreshViews);
		loadTask.execute();				
	}
    
    /**
     * Creates the store lazily on the first call and reuses it afterwards. Requires context to be
     * non-null.
     */
    protected PreferenceStore getPreferenceStore() {
		if ( preferenceStore == null ) {
			preferenceStore = new PreferenceStore( this.context.getApplicationContext() );
		}
		return preferenceStore;
	}  
    
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Logger.error(TAG, "onDeleted!");
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Logger.debug(TAG, "onDisabled!");
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Logger.debug(TAG, "onEnabled!");
	}
    
    @Override
    public void onReceive(Context context, Intent intent) 
    { 
    	// Everything below, including super.onReceive, runs while the lock is held.
    	synchronized (lock) {
    		try {
	    		this.context = context;    		
	    		this.widgetManager = AppWidgetManager.getInstance(context);
	    		// retrieve the widget ids...
	    		ComponentName thisWidget = new ComponentName(context.getPackageName(), ASWidgetProvider.class.getName());    		
	    		// Covers every placed instance of this widget, not only the ones the broadcast
	    		// names.
	    		this.widgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    				        
	            String action = intent.getAction();
	            if(action != null ) {            	
	            	Logger.info(TAG, "onReceive: action = " + action);
	            	                        
	            	// A grid cell was clicked. The template intent has been merged with the cell's
	            	// fill-in extras.
	            	if(action.equals("APPSPOT_APPS_LIST_CLICK_ACTION")) {
	            		
	            		String packageName = intent.getStringExtra("APPSPOT_EXTRA_PACKAGE_NAME");
	            		
	            		// TextUtils.isEmpty treats both null and "" as missing, so in either case
	            		// nothing is launched and an error is logged.
	            		if(!TextUtils.isEmpty(packageName)){
	            			AppNavigator.getInstance(this.context.getApplicationContext()).launchPackageNow(packageName);	            			
	            		} else {            			
	            			Logger.error(TAG, "Received EXTRA_PACKAGE_NAME is EMPTY!" );
	            		}
	            		
	            	} else if(action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
	            			|| action.equalsIgnoreCase("ASACTION_REFRESH_APP_LISTS")
	            			|| action.equalsIgnoreCase("ASACTION_REFRESH_APP_LISTS_FORCE") ) {
                    	// Only the FORCE action sets forceRefresh. For example,
                    	// ACTION_APPWIDGET_UPDATE or ASACTION_REFRESH_APP_LISTS gives (false,
                    	// false), while ASACTION_REFRESH_APP_LISTS_FORCE gives (true, false).
                    	// These action checks ignore case.
                    	startAppListLoad(action.equalsIgnoreCase("ASACTION_REFRESH_APP_LISTS_FORCE"), false );
	            	}
	            }
	            
    		} catch(Throwable ex) {
    			Logger.errorWithThrowable(TAG, "", ex);
    		}
            
            
            // Called after the custom handling, even when that handling threw. AppWidgetProvider
            // uses it to dispatch the standard callbacks such as onUpdate, onDeleted, onEnabled
            // and onDisabled.
            super.onReceive(context, intent);         
    	}//synchronized   
            
    }//onReceive
	
    
}
