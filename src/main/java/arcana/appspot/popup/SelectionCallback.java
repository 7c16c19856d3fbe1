package arcana.appspot.popup;

import arcana.appspot.AppInfo;

/**
 * Share actions offered by the share popup, for one app or for the selected apps.
 */
public interface SelectionCallback {
	
	public void shareSingleApkVia(AppInfo app);
	public void shareApksVia();
	public void shareSingleApkOnDisk(AppInfo app);
	public void shareApkArrayDisk();
	public void shareSingleAppPlayLink(AppInfo app);
	public void shareAppsPlayLinks();
	public void shareSingleAppIcon(AppInfo app);
	public void shareIconsOfApps();
}
