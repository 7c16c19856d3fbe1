/*
 * Shows at most one toast at a time through a shared instance whose context is replaced on each
 * getInstance call.
 */
package arcana.appspot.ui.helper;

import android.content.Context;
import android.widget.Toast;

public class MessageDisplay {

	private static MessageDisplay instance = null;
	private static Object lock = new Object();

	private Context context = null;

	private Toast toast = null;

	private MessageDisplay(Context context) {
		setContext(context);
	}
	
	public static MessageDisplay getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new MessageDisplay(context);
			}

			instance.setContext(context);
			return instance;
		}
	}
	
	private void setContext(Context context) {
		this.context = context;
	}
	
	public void cancelToast() {
		if(toast != null) {
			toast.cancel();
		}
	}
	
	public void show(String msg, int duration) {
		// Cancelling first replaces a visible toast instead of queueing behind it, so rapid calls
		// show only the latest message.
		cancelToast();
		// duration is passed to Toast as is, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		toast = Toast.makeText(context,msg, duration);
		toast.show();
	}
}
