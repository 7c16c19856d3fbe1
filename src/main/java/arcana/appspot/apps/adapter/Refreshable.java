/*
 * Callback the adapters fire whenever a row's selection is toggled.
 */
package arcana.appspot.apps.adapter;

public interface Refreshable {	
	public void onStartSelection();	
}
