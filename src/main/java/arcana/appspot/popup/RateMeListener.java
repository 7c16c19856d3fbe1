/*
 * Callbacks for the two buttons of the rating prompt.
 */
package arcana.appspot.popup;

public interface RateMeListener {
	void onOk();
	void onRemindLater();
}
