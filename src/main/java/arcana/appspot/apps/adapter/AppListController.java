/*
 * Owns one list adapter and one grid adapter, each created on its first setup call and filled with
 * the all-apps and runnable lists from the AppManager. bindAdapter attaches the adapter for a view
 * mode to a list view. setApps pushes an override list into the adapter for the view mode stored
 * in preferences. An adapter must be set up before it is bound or given overrides, otherwise
 * pickAdapter yields null.
 */
package arcana.appspot.apps.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import java.util.ArrayList;

import arcana.appspot.AppInfo;
import arcana.appspot.apps.AppManager;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.apps2.ViewMode;
import arcana.appspot.popup.AppMenuListener;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.AppsListActivity;

public class AppListController {
	
	private AppsListActivity activity;
	private AppManager dataSource;
	private PopupManager popupManager;
	private ListAdapter listAdapter=null;
	private GridAdapter gridAdapter=null;
	private PreferenceStore preferenceStore=null;
	
	private AppAdapter pickAdapter(ViewMode mode){
		// Any mode other than List, including null, selects the grid adapter.
		return mode==ViewMode.List? listAdapter: gridAdapter;		
	}
	
	public AppListController(AppsListActivity activity, 
			AppManager dataSource, 
			PopupManager popupManager){
		setActivity(activity);
		setDataSource(dataSource);
		setPopupManager(popupManager);
	}
	
	public AppsListActivity getActivity() {
		return activity;
	}
	
	
	
	protected PreferenceStore getPreferenceStore() {
		if (preferenceStore==null){
			preferenceStore=new PreferenceStore(getActivity());
		}
		return preferenceStore;
	}
	public void setupGrid(AdapterListener listener, 
			Refreshable refresher, 
			SelectionProvider selectionModeProvider,
			AppMenuListener source,
			AppScope scopeOverride){
		// The adapter is built only once, so the listener, refresher, selection provider and
		// source from the first call stay in effect on later calls.
		if (gridAdapter==null){
			gridAdapter= new GridAdapter(getActivity(), 
					popupManager, 
					listener, 
					refresher, 
					selectionModeProvider,
					source);			
		}
		// Scope is set before the lists so that the refresh posted by the list setters already
		// renders with the new scope.
		gridAdapter.setScope(scopeOverride);
		gridAdapter.setAllApps(dataSource.getAllApps());
		gridAdapter.setRunnableApps(dataSource.getRunnableApps());
	}
	
	public void setupList(AdapterListener listener, 
			Refreshable refresher,
			SelectionProvider selectionModeProvider,
			AppMenuListener source,
			AppScope scopeOverride){
		if (listAdapter==null){
			listAdapter= new ListAdapter(getActivity(), 
					popupManager, 
					listener, 
					refresher, 
					selectionModeProvider,
					source);
		}
		listAdapter.setScope(scopeOverride);
		listAdapter.setAllApps(dataSource.getAllApps());
		listAdapter.setRunnableApps(dataSource.getRunnableApps());		
	}
	
	public void refreshAdapters(){
		if (listAdapter!=null) listAdapter.notifyChanged();
		if (gridAdapter!=null) gridAdapter.notifyChanged();
	}

	public void setActivity(AppsListActivity activity) {
		this.activity = activity;
	}
	
	public void bindAdapter(final AbsListView listView, final ViewMode viewMode){
		// Posted to the main looper so it may be called from a worker thread; the adapter is
		// picked when the post runs.
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				listView.setAdapter(pickAdapter(viewMode));
			}			
		});
	}

	public void setDataSource(AppManager dataSource) {
		this.dataSource = dataSource;
	}
	
	public void setApps(ArrayList<AppInfo> overrideApps){
		AppAdapter adapter=pickAdapter(getPreferenceStore().getViewMode());
		// Null when the adapter for the stored view mode has not been set up yet, and then the
		// override is dropped.
		if (adapter!=null){
			adapter.setOverrideApps(overrideApps);			
			adapter.notifyChanged();
		}
	}

	public void setPopupManager(PopupManager popupManager) {
		this.popupManager = popupManager;
	}
}
