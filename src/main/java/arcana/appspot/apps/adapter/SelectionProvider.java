/*
 * Supplies the current selection mode, which decides how adapter taps behave.
 */
package arcana.appspot.apps.adapter;

import arcana.appspot.apps2.SelectionMode;

public interface SelectionProvider {
	public SelectionMode getSelectionMode();
}
