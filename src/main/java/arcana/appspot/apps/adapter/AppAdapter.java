/*
 * Backs both app views by keeping an all-apps list, a runnable list and an optional override list,
 * with getVisibleApps choosing which one supplies rows, counts and items. Subclasses supply
 * getView and the two row backgrounds. Their click handlers call handleItemClick,
 * handleItemLongClick and selectItem, and each of these toggles selection through applySelection.
 * A toggle flips the app's flag, repaints the row, closes popups and tells the refresher. Data
 * setters refresh through notifyChanged, which posts to the main looper so callers need not be on
 * the UI thread.
 */
package arcana.appspot.apps.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import arcana.appspot.AppInfo;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.apps2.SelectionMode;
import arcana.appspot.ui.helper.ImageLoader;
import arcana.appspot.popup.AppMenuListener;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.ui.activities.AppsListActivity;

/**
 * Base adapter holding all, runnable and override lists; subclasses only build rows and pick
 * backgrounds.
 */
public abstract class AppAdapter extends BaseAdapter {
	
	private ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> runnableApps = new ArrayList<AppInfo>();
	/**
	 * Null means no override, so getVisibleApps falls back to the list chosen by the scope.
	 */
	private ArrayList<AppInfo> overrideApps = null;
	
	private AdapterListener listener;
	private SelectionProvider selectionProvider = null;
	protected AppsListActivity context = null;
	/**
	 * Defaults to Runnable. Changing it does not refresh anything by itself, so a list setter or
	 * notifyChanged must follow.
	 */
	private AppScope scope = AppScope.Runnable;
	private Refreshable refresher = null;
	private AppMenuListener source;
	protected PopupManager popupManager;
	
	/**
	 * Only apps in the currently visible list are unselected; apps hidden by the scope or by an
	 * override keep their flag.
	 */
	public void clearSelection(){
		for (AppInfo app : getVisibleApps()) {
			app.setSelected(false);
		}
		notifyChanged();
	}
	
	public AppAdapter(AppsListActivity activity, 
			PopupManager popupManager,
			AdapterListener listener,
			Refreshable refresher,
			SelectionProvider selectionProvider,			
			AppMenuListener adapterSource) {

		context = activity;
		this.popupManager = popupManager;
		setListener(listener);
		setRefresher(refresher);
		setSelectionProvider(selectionProvider);
		setSource(adapterSource);
	}
	
	public AdapterListener getListener() {
		return listener;
	}

	public AppScope getScope() {		
		return scope;
	}

	public SelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	protected abstract int getSelectedBackground();

	protected abstract int getBackground();

	@Override
	public int getCount() {
		// The size goes to the listener every time the view asks for the count, not only when the
		// data changes.
		if (getListener()!=null){
			getListener().onCountChanged(getVisibleApps().size());
		}
		return getVisibleApps().size();
	}

	@Override
	public Object getItem(int position) {
		return getVisibleApps().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public AppMenuListener getSource() {
		return source;
	}
	
	public Refreshable getRefresher() {
		return refresher;
	}

	// An override list takes precedence; otherwise the scope picks runnable or all apps.
	protected ArrayList<AppInfo> getVisibleApps() {
		// Example: with scope Runnable and no override, the runnable list is returned; after
		// setOverrideApps(list), that list wins whatever the scope.
		ArrayList<AppInfo> visibles= overrideApps;
		if (visibles==null){
			visibles= (getScope()==AppScope.Runnable)
				?runnableApps:allApps;
		}
		return visibles;
	}

	protected View inflateIfNeeded(View convertView, int resource) {
		return convertView == null ? LayoutInflater.from(context).inflate(resource, null) : convertView;
	}

	protected void updateCheckbox(View row, AppInfo app, ImageView appChkBox) {
		// Needs a non-null selection provider. Because INVISIBLE is used rather than GONE, the
		// hidden checkbox still takes up its layout space.
		appChkBox.setVisibility(getSelectionProvider().getSelectionMode() == SelectionMode.AppsSelection ? View.VISIBLE : View.INVISIBLE);
		appChkBox.setSelected(app.isSelected());
	}

	public void notifyChanged() {
		// Posting moves the refresh to the main thread, so the view sees the change after this
		// call returns, not during it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	protected void selectItem(final View row, final AppInfo app, final ImageView appChkBox) {
		applySelection(app, row, getSelectedBackground(), getBackground());		
		updateSelectedState(app, appChkBox);		
		this.notifyDataSetChanged();
	}

	protected void handleItemClick(final View row, final AppInfo app, final ImageView appChkBox) {
		// Outside selection mode a click opens details instead of toggling, and with no listener
		// it does nothing.
		if (getSelectionProvider().getSelectionMode() == SelectionMode.AppsSelection) {
			applySelection(app, row, getSelectedBackground(), getBackground());
			updateSelectedState(app, appChkBox);	
			this.notifyDataSetChanged();
		}else {
			if (getListener()!=null){
				getListener().showAppDetails(app);	
			}			
		}
	}

	protected void handleItemLongClick(final View row, final AppInfo app, final ImageView appChkBox) {
		// Unlike a plain click, a long press toggles selection in any mode, after first closing
		// the rate-me popup.
		popupManager.dismissRateMe();
		applySelection(app, row, getSelectedBackground(), getBackground());
		updateSelectedState(app, appChkBox);
		this.notifyDataSetChanged();
	}

	protected void updateSelectedState(final AppInfo app, final ImageView appChkBox) {
		appChkBox.setSelected(app.isSelected());
	}

	protected void applySelection(final AppInfo app, final View row, int currentBackground, int newBackground) {
		popupManager.dismissAll();
		// When selected, the drawable is loaded through ImageLoader; when unselected, the resource
		// id is set directly. Callers pass the selected background first.
		app.setSelected(!app.isSelected());
		if (app.isSelected()) {
			ImageLoader.getInstance().setBackground(row, ImageLoader.getInstance().getDrawable(context, currentBackground));
		} else {
			row.setBackgroundResource(newBackground);
		}
		// Requires a non-null refresher, which is notified on both select and unselect.
		getRefresher().onStartSelection();		
	}

	
	public void setAllApps(ArrayList<AppInfo> allApps) {
		// Null becomes an empty list, so the scope lists that getVisibleApps falls back to are
		// never null.
		this.allApps = allApps==null?new ArrayList<AppInfo>():allApps;
		notifyChanged();
	}

	public void setListener(AdapterListener listener) {
		this.listener = listener;
	}

	public void setScope(AppScope scope) {
		this.scope=scope;		
	}

	public void setSelectionProvider(SelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	public void setOverrideApps(ArrayList<AppInfo> overrideApps) {
		this.overrideApps=overrideApps;
		notifyChanged();
	}
	
	public void setSource(AppMenuListener source) {
		this.source = source;
	}
	
	public void setRefresher(Refreshable refresher) {
		this.refresher = refresher;
	}

	public void setRunnableApps(ArrayList<AppInfo> runnableApps) {
		this.runnableApps = runnableApps==null?new ArrayList<AppInfo>():runnableApps;
		notifyChanged();
	}
}
