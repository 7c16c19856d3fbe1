package arcana.appspot.popup;

/**
 * Sort choices offered by the sort popup, and the end of a listing.
 */
public interface ListingCallback {

	public void sortByName();
	public void sortByFirstInstallTime();
	public void sortByLastModified();
	public void onLoadingFinished();
}
