/*
 * Base fragment that loads apps in the background, shows them in a list or a grid, and passes
 * per-item menu actions to the hosting activity. onViewCreated calls initViews, which finds the
 * views, registers three broadcast receivers and starts the first ReloadTask. That task
 * initializes the shared AppManager off the main thread, then commits pending changes, clears the
 * icon cache and binds or refreshes the adapters. Search text goes through FilterTask, which
 * matches app names from the subclass's getApps() and pushes the matches into the
 * AppListController. Subclasses supply the layout, the app source, the list scope and
 * pending-uninstall handling.
 */
package arcana.appspot.apps.fragment;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.apps2.SelectionMode;
import arcana.appspot.apps2.ViewMode;
import arcana.appspot.apps.adapter.AdapterListener;
import arcana.appspot.apps.adapter.AppListController;
import arcana.appspot.apps.adapter.AppAdapter;
import arcana.appspot.apps.adapter.SelectionProvider;
import arcana.appspot.cache.AppIconLoader;
import arcana.appspot.popup.AppMenuListener;
import arcana.appspot.popup.AppsEventListener;
import arcana.appspot.apps.AppManager;
import arcana.appspot.apps.SortOrder;
import arcana.appspot.notfication.ASNotificationIntentService;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.ui.activities.AppsListActivity;
import arcana.appspot.util.Logger;
import arcana.appspot.util.Utils;
import arcana.appspot.util.uninstall.RootUninstallManager;

import java.util.ArrayList;

public abstract class AppsListFragment extends AdFragment implements AbsListView.OnScrollListener, AdapterListener, AppMenuListener, SelectionProvider, AppsEventListener {

	private static final String TAG = AppsListFragment.class.getSimpleName();
	
	protected ListView listView = null;
	protected GridView gridView = null;

	/**
	 * Stays null until initViews runs, so getAppsManager, and the subclasses' getApps built on it,
	 * only work after the view exists.
	 */
	private AppManager appsManager = null;

	/**
	 * At most one reload and one filter are tracked; starting a new one cancels the previous, and
	 * under AsyncTask a cancelled task gets no onPostExecute.
	 */
	private ReloadTask reloadTask = null;
	private FilterTask filterTask = null;

	private SelectionMode selectionState = SelectionMode.AppsNone;
	private AppListController adaptersManager;
	
	private SwipeRefreshLayout listRefresh = null;
	private SwipeRefreshLayout gridRefresh = null;
	private TextView headerText;
	private LinearLayout listWrapper = null;
	private LinearLayout gridWrapper = null;
	
	/**
	 * Replaced by the stored sort order in initViews and by every reloadWithSort call, so refresh
	 * reuses the last chosen order.
	 */
	private SortOrder sortOrder = SortOrder.ByName;
	/**
	 * True only from registration in initViews until the first unregistration, which is either the
	 * end of a reload or onDestroyView.
	 */
	private boolean receiverRegistered = false;

    private BroadcastReceiver showAppsReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(final Context context, Intent intent) {
			// intentionally empty
	    }
    };

    
	/**
	 * Turns on the spinners of both views when an ASACTION_REFRESH_PANEL_SHOW broadcast arrives;
	 * the next receiver turns them off for the HIDE action.
	 */
	BroadcastReceiver refreshShowReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			setRefreshing(true);
		}
	};

	BroadcastReceiver refreshHideReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			setRefreshing(false);
		}
	};

    @Override
    public void onResume() {
    	super.onResume();
    	// Null-guarded inside refreshAdapters, since the controller only exists after initViews.
    	refreshAdapters();
    }

	public AppsListFragment(AppsListActivity activity) {
        super(activity);
	}

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        initViews();
    }

	protected AppManager getAppsManager() {
		return appsManager;
	}

	/**
	 * Source that FilterTask searches; a null return leaves the filter result null.
	 */
	public abstract ArrayList<AppInfo> getApps();
    
	/**
	 * On the first load the saved view mode is applied, which binds an adapter. Later reloads only
	 * refresh the adapters already bound. When search text is set it is filtered again; on a first
	 * load this replaces the filter that applyViewMode started, because filterApps cancels the
	 * earlier task.
	 */
	private void onAppsLoaded(boolean isFirstStart) {
		try {
			// apply current viewMode or refresh the existing adapters
			if (isFirstStart) {
				applyViewMode(getPreferenceStore().getViewMode());
			} else {
				adaptersManager.refreshAdapters();
			}
			if (!TextUtils.isEmpty(getBaseActivity().getSearchText())) {
				filterApps(getBaseActivity().getSearchText(), false);
			}
			sendWidgetUpdate();
			setRefreshing(false);
		} catch (Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
	}
	
	/**
	 * cancel(false) lets a running doInBackground finish, but the cancelled task's onPostExecute
	 * is skipped, so only the newest reload updates the UI.
	 */
	private void startReloadTask(boolean reload, boolean isFirstStart) {
		if (reloadTask != null) {
			reloadTask.cancel(false);
		}
		reloadTask = new ReloadTask(reload, isFirstStart);
		reloadTask.execute();		
	}

	/**
	 * Sent after every load, with no extras.
	 */
	private void sendWidgetUpdate() {
		getBaseActivity().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}

	class ReloadTask extends AsyncTask<Void, Void, Void>{

	    boolean forceRefresh;
    	boolean isFirstStart;
	    
    	public ReloadTask(boolean forceRefresh, boolean isFirstStart) {
    		this.forceRefresh = forceRefresh;
    		this.isFirstStart = isFirstStart;
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
			// Runs on a worker thread. Every other AppManager call in this class runs on the main
			// thread.
			appsManager.initialize(sortOrder, forceRefresh, isFirstStart);
			return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
			// Runs on the main thread, before the icon cache is cleared and the adapters are
			// refreshed in onAppsLoaded.
			appsManager.commitPending();
			try {
				// A failure while clearing the icon cache is logged, and the rest of the post-load
				// steps still run.
				AppIconLoader.getInstance(getBaseActivity().getApplicationContext()).clearCache();
			} catch (Throwable e) {
				Logger.errorWithThrowable(TAG, "", e);
			}
			onAppsLoaded(isFirstStart);
			// The flag keeps showAppsReceiver from being unregistered twice, since onDestroyView also
			// unregisters it.
			if (receiverRegistered) {
				getBaseActivity().unregisterReceiver(showAppsReceiver);
			}
			receiverRegistered = false;		
			// Called after every finished reload, not only the first; a subclass may start an
			// uninstall from inside this call.
			boolean pending = hasPendingUninstall();
			// On a plain first load with no pending uninstall, the activity is told loading is
			// finished. When an uninstall is pending, the uninstall flow takes over instead.
			if (isFirstStart && !pending) {
				getBaseActivity().onLoadFinished(false);
			}
			// The activity is asked to refresh its lists after every reload, forced or not.
			getBaseActivity().refreshLists();
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// Shows the spinners on the main thread before background loading starts.
    		setRefreshing(true);
    	}
	}

    /**
     * Returns null when the view for the mode was not found or has no adapter bound. The cast
     * expects every bound adapter to be an AppAdapter. The per-item menu handlers call getItem on
     * the result directly, so they need an adapter bound for the saved view mode.
     */
    public AppAdapter getAdapter(ViewMode viewMode) {
    	if (getAbsListView(viewMode) != null) {
    		Adapter adapter = getAbsListView(viewMode).getAdapter();
    		if (adapter != null) {
        		return (AppAdapter) adapter;
    		}
    	}
    	return null;
    }
	
    protected AbsListView getAbsListView(ViewMode viewMode) {
    	// Any mode other than List maps to the grid.
    	return viewMode == ViewMode.List ? listView : gridView;
    }
    
    /**
     * Both spinners are set together, so switching view mode shows a consistent state; each is
     * null before initViews.
     */
    private void setRefreshing(boolean refreshing) {
    	if (listRefresh != null) {
    		listRefresh.setRefreshing(refreshing);
    	}
    	if (gridRefresh != null) {
    		gridRefresh.setRefreshing(refreshing);
    	}
    }

    /**
     * Opens the details screen intent for the package, then tells the activity an app was
     * launched.
     */
    private void launchApp(String packageName) {
    	startActivity(AppNavigator.getInstance(getBaseActivity().getApplicationContext()).getAppDetailsIntent(packageName));
    	getBaseActivity().onAppLaunched();
    }

    @Override
	public void onSettings(int position) {
    	getBaseActivity().closePopups();		
    	
		// The position indexes the adapter of the view mode that is currently saved, so it must
		// come from that same view.
		AppInfo app = (AppInfo) getAdapter(getPreferenceStore().getViewMode()).getItem(position);
		launchApp(app.getPackageName());
	}

	@Override
	public void onDetails(int position) {
		getBaseActivity().closePopups();
		AppInfo app = (AppInfo) getAdapter(getPreferenceStore().getViewMode()).getItem(position);
		getBaseActivity().showDetails(appsManager, app);
	}

	@Override
	public void showAppDetails(AppInfo app) {
		getBaseActivity().showDetails(appsManager, app);
	}

	@Override
	public void onShare(int position) {
		getBaseActivity().closePopups();
		
		AppInfo appInfo = (AppInfo) getAdapter(getPreferenceStore().getViewMode()).getItem(position);
		// Runnable apps open the action sheet; other apps go straight to sharing their APK.
		boolean isRunnableApp = AppManager.getInstance(getBaseActivity().getApplicationContext()).isRunnable(appInfo);
		if (isRunnableApp) {
			getBaseActivity().openAppActions(appInfo, isRunnableApp);				
		} else {
			getBaseActivity().shareSingleApkVia(appInfo);
		}
	}

	@Override
	public void onLaunch(int position) {
		getBaseActivity().closePopups();
		AppInfo app = (AppInfo) getAdapter(getPreferenceStore().getViewMode()).getItem(position);
		AppNavigator.getInstance(getBaseActivity().getApplicationContext()).launchPackage(app.getPackageName());
	}

	@Override
	public void onUninstall(int position) {
		// Wraps the single app in a list so it takes the same batch uninstall path as a
		// multi-selection. Unlike the other handlers, popups are not closed here.
		AppInfo app = (AppInfo) getAdapter(getPreferenceStore().getViewMode()).getItem(position);
		ArrayList<AppInfo> apps = new ArrayList<>();
		apps.add(app);
		getBaseActivity().uninstallApps(apps);
	}

	@Override
	public void onAppsAction(ArrayList<AppInfo> applications) {
		getBaseActivity().getMenuController().dismissUninstall();
		// Closes the uninstall prompt first, then hands the whole list to RootUninstallManager.
		RootUninstallManager.getInstance(getBaseActivity().getApplicationContext()).uninstallAll(applications);
	}

	@Override
	public void onUninstallCanceled(ArrayList<AppInfo> appList) {
		getBaseActivity().getMenuController().dismissUninstall();
		Logger.error(TAG, "SU Uninstall CANCELED!");		
	}

	protected void setSelectionState(SelectionMode selectionState) {
		this.selectionState = selectionState;
	}
	
	@Override
	public SelectionMode getSelectionMode() {
		return this.selectionState;
	}
	
	public abstract AppScope getListType();	

	/**
	 * The order matters. The manager and controller must exist before startReloadTask, because
	 * doInBackground uses appsManager and onPostExecute uses adaptersManager. The spinners must be
	 * found before the refresh receivers can show them.
	 */
	protected void initViews() {
		setSelectionState(SelectionMode.AppsNone);
		listWrapper = getView().findViewById(R.id.appsListViewWrapper);
		gridWrapper = getView().findViewById(R.id.appsGridViewWrapper);
		listRefresh = getView().findViewById(R.id.swipeContainerList);
		listRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				}
		);
		listRefresh.setColorSchemeResources(R.color.colorPrimaryDark,
				R.color.colorPrimary,
				R.color.colorAccent            
		);
		gridRefresh = getView().findViewById(R.id.swipeContainerGrid);
		gridRefresh.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				}
		);
		gridRefresh.setColorSchemeResources(R.color.colorPrimaryDark,
				R.color.colorPrimary,
				R.color.colorAccent            
		);
		headerText = getView().findViewById(R.id.txtAppsHeader);
		listView = getView().findViewById(R.id.appsListView);
		gridView = getView().findViewById(R.id.appsGridView);
		listView.setOnScrollListener(this);
		gridView.setOnScrollListener(this);
		// Read from preferences so the first reload uses the stored sort order.
		sortOrder = getPreferenceStore().getSortKind();
		appsManager = AppManager.getInstance(getBaseActivity().getApplicationContext());		
		adaptersManager = new AppListController(getBaseActivity(), appsManager, getBaseActivity().getMenuController());
		ASNotificationIntentService.requestUpdate(getBaseActivity().getApplicationContext());
		// The broadcasts registered here are unregistered in onDestroyView. The refresh receivers are
		// unregistered there without a flag, so onDestroyView must run only after initViews.
		getBaseActivity().registerReceiver(refreshShowReceiver, new IntentFilter("ASACTION_REFRESH_PANEL_SHOW"));			
		getBaseActivity().registerReceiver(refreshHideReceiver, new IntentFilter("ASACTION_REFRESH_PANEL_HIDE"));	
		getBaseActivity().registerReceiver(showAppsReceiver, new IntentFilter("ASSHOW_APPS"));
		// Marks showAppsReceiver as registered, so the first finished reload or onDestroyView
		// unregisters it once.
		receiverRegistered = true;		
		// First load: no forced refresh, isFirstStart true. That selects applyViewMode in
		// onAppsLoaded and allows onLoadFinished.
		startReloadTask(false, true);
	}
	
	/**
	 * Safe to call before initViews, as onResume may do; it does nothing until the controller
	 * exists.
	 */
	public void refreshAdapters() {
		if (adaptersManager != null) {
			adaptersManager.refreshAdapters();
		}
	}

	/**
	 * Resets the state to AppsNone, shows the header panel and clears the adapter's selection.
	 * Errors are logged, not thrown.
	 */
	public void endSelection() {
		try {
			setSelectionState(SelectionMode.AppsNone);
			getBaseActivity().showHeaderPanel();
			AppAdapter adapter = getAdapter(getPreferenceStore().getViewMode());
			if (adapter != null) {
	    		adapter.clearSelection();
			}			
		} catch (Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	public void startSelection() {
		try {
			setSelectionState(SelectionMode.AppsSelection);
			getBaseActivity().showSelectionPanel();
			// The selected count is the number of selected apps. When it is 0, selection
			// state and the header are reset at once.
			int count = appsManager.countSelectedApps();
			getBaseActivity().setSelectedCount(count);
			getBaseActivity().hideSoftKeyboard();
	    	// With nothing selected the selection panel just shown is swapped back for the header
	    	// panel.
	    	if (count == 0) {
		    	endSelection();
	    	}
		} catch (Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Any change of scroll state, in either the list or the grid, closes open popups.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			getBaseActivity().closePopups();
		} catch (Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
	}

	/**
	 * Triggered by the swipe gesture on either view. It reloads with the current sort and a forced
	 * refresh.
	 */
	public void refresh() {
		reloadWithSort(sortOrder);
	}	
	
	/**
	 * Both list and grid are set up, but only the view for viewMode gets the adapter. The mode is
	 * saved so later reloads and filters use it. Any active search text is then applied again.
	 */
	public void applyViewMode(ViewMode viewMode) {
		// update view config for adapter
		adaptersManager.setupGrid(this, getBaseActivity(), this, this, getListType());
		adaptersManager.setupList(this, getBaseActivity(), this, this, getListType());
		adaptersManager.bindAdapter(getAbsListView(viewMode), viewMode);
		// The mode must be saved before updateViewVisibility, which reads it back from the
		// preference store.
		getPreferenceStore().setViewMode(viewMode);
		updateViewVisibility();
		if (!TextUtils.isEmpty(getBaseActivity().getSearchText())) {
			filterApps(getBaseActivity().getSearchText(), false);
		}
	}
	
	/**
	 * The chosen order is stored and a forced, non-first reload starts. That reload only refreshes
	 * the bound adapters, and it still runs hasPendingUninstall.
	 */
	public void reloadWithSort(SortOrder sortOrder) {
		setRefreshing(true);
		getBaseActivity().closePopups();
		this.sortOrder = sortOrder;
		getPreferenceStore().setSortKind(this.sortOrder);
		startReloadTask(true, false);
	}		
	
	/**
	 * cancel(true) may interrupt a filter still running. A later keystroke therefore discards the
	 * earlier result.
	 */
	public void filterApps(CharSequence text, boolean launchSingleMatch) {
    	if (filterTask != null) {
    		filterTask.cancel(true);
    	}
    	filterTask = new FilterTask(text, launchSingleMatch);
    	filterTask.execute();
	}
	
	/**
	 * A null list is passed on as is when the query was empty or getApps returned null. The
	 * controller is then rebound to the view for the saved mode.
	 */
	private void updateAdapter(ArrayList<AppInfo> filteredApps) {
		if (adaptersManager != null) {
			adaptersManager.setApps(filteredApps);
			adaptersManager.bindAdapter(getAbsListView(getPreferenceStore().getViewMode()), getPreferenceStore().getViewMode());
		} else {
			Logger.error(TAG, "Something went WRONG: adaptersManager is NULL");
		}
	}	
	
	protected abstract boolean hasPendingUninstall();

	class FilterTask extends AsyncTask<Void, Void, Void> {
		private CharSequence query;
		private ArrayList<AppInfo> results = null;
		boolean launchSingleMatch;
    	
    	public FilterTask(CharSequence query, boolean launchSingleMatch) {
    		this.query = query;
    		this.launchSingleMatch = launchSingleMatch;
    	}
		
		@Override
		protected Void doInBackground(Void... params) {
			// An empty query or a null source leaves results null instead of an empty list.
			if (!Utils.isEmptySequence(query) && (getApps() != null)) {
				results = new ArrayList<>();
				String val;
				for (AppInfo app : getApps()) {
					val = app.getAppName();
					// Case-insensitive substring match on the app name; for example, the query
					// "cal" matches both "Calendar" and "Calculator".
					if (val.toLowerCase().contains(query.toString().toLowerCase())) {
						results.add(app);
					}
				}
			}			
			return null;
		}
		
		@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
			try {
	    		setRefreshing(false);
	    		updateAdapter(results);
	    		// a single match is launched directly when requested
	    		if (results != null && results.size() == 1 && launchSingleMatch) {
	        		AppNavigator.getInstance(getBaseActivity().getApplicationContext()).launchPackage(results.get(0).getPackageName());
	    		}
	    		// Every filter result ends any selection in progress, after the adapter has been
	    		// swapped.
	    		endSelection();
	    		// Lets the activity act on any pending notification action once the filtered list
	    		// is shown.
	    		getBaseActivity().handleNotificationActions();
			} catch (Throwable t) {
				Logger.errorWithThrowable(TAG, "", t);
			}
    	}
	}
	
	public void updateHeader(int size) {
    	try {
			if (headerText != null) {
				// The count and the label are joined by a non-breaking space. The singular label
				// is used only for exactly 1; 0 and 2 or more get the plural.
				String data = String.valueOf(size) + getString(R.string.non_breakable_space_txt) + (size == 1 ? getString(R.string.application_header_txt) : getString(R.string.applications_header_txt));	
				headerText.setText(data);
			}
    	} catch (Exception e) {
    		Logger.errorWithThrowable(TAG, "", e);
    	}
	}

	@Override
	public void onCountChanged(int size) {
		updateHeader(size);
	}
	
	protected void updateViewVisibility() {
		// Exactly one wrapper is visible at a time: the list wrapper for List, the grid wrapper
		// for any other mode.
		if (getPreferenceStore().getViewMode() == ViewMode.List) {
			listWrapper.setVisibility(View.VISIBLE);
			gridWrapper.setVisibility(View.GONE);
		} else {
			listWrapper.setVisibility(View.GONE);
			gridWrapper.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The flag keeps showAppsReceiver from being unregistered a second time after a reload has
		// already removed it.
		if (receiverRegistered) {
			getBaseActivity().unregisterReceiver(showAppsReceiver);
		}
		receiverRegistered = false;
		getBaseActivity().unregisterReceiver(refreshShowReceiver);			
		getBaseActivity().unregisterReceiver(refreshHideReceiver);			
	}
}
