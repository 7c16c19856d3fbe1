/*
 * Callbacks for the per-app menu, each given the list position of the app the menu was opened for.
 */
package arcana.appspot.popup;

public interface AppMenuListener {
	void onSettings(int position);
	void onDetails(int position);
	void onShare(int position);
	void onLaunch(int position);
	void onUninstall(int position);
}
