package arcana.appspot.popup;

/**
 * Hooks around a listing: before it starts, after it ends, and on reset.
 */
public interface ListingCallback {

	public void onPrepare();
	public void onFinish();
	public void onReset();
}
