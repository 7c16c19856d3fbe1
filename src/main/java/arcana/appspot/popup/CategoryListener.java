/*
 * Callback contract for the two view-mode choices, list or grid, made in the view menu popup.
 */
package arcana.appspot.popup;

public interface CategoryListener {
	public void switchToList();
	public void showGrid();
}
