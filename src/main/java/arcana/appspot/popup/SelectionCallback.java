package arcana.appspot.popup;

import arcana.appspot.AppInfo;

/**
 * Notified as apps are added, removed, updated or clicked, and when the selection is cleared or
 * closed.
 */
public interface SelectionCallback {
	
	public void onAppAdded(AppInfo app);
	public void onAppRemoved(AppInfo app);
	public void onAppUpdated(AppInfo app);
	public void onAppClicked(AppInfo app);
	public void onCleared();
	public void onDismiss();
	public void onCancel();
	
	public void onRefresh();
}
