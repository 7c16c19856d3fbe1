/*
 * Callback contract for acting on a list of selected apps, or for reporting that their uninstall
 * was cancelled.
 */
package arcana.appspot.popup;

import java.util.ArrayList;

import arcana.appspot.AppInfo;

public interface AppsEventListener {

	public void onAppsAction(ArrayList<AppInfo> items);
	public void onUninstallCanceled(ArrayList<AppInfo> items);
}
