/*
 * Callback through which adapters open an app's details and report their visible item count.
 */
package arcana.appspot.apps.adapter;

import arcana.appspot.AppInfo;

public interface AdapterListener {
	
	public void showAppDetails(AppInfo app);
	
	public void onCountChanged(int count);
}
