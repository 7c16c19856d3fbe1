/*
 * Selection states; AppsSelection shows row checkboxes and turns icon taps into toggles.
 */
package arcana.appspot.apps2;

public enum SelectionMode {
	AppsNone, 
	AppsSelection;
}
