/*
 * Layout choice, where List picks the list adapter and Grid the grid adapter.
 */
package arcana.appspot.apps2;

public enum ViewMode {
	List, 
	Grid
}
