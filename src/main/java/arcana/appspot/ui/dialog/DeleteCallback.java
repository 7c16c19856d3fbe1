/*
 * Callback contract for the delete confirmation dialog; the flag passed on confirm carries the
 * checkbox state.
 */
package arcana.appspot.ui.dialog;

public interface DeleteCallback {

	public void onDeleteConfirmed(boolean deleteBackupFiles);

	public void onDeleteCancelled();

}
