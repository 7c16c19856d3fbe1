/*
 * Callbacks for the main menu's items: view mode, sorting, settings, help and refreshing the list.
 */
package arcana.appspot.popup;

public interface MainMenuListener {
	void onView();
	void onSort();	
	void onSettings();
	void onHelp();
	void refreshAll();
}
