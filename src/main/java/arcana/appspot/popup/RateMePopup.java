/*
 * Shows a rating prompt centred on the activity's window, with an accept button and a remind-later
 * button that are each forwarded to a RateMeListener. The buttons do not close the window; the
 * listener or PopupManager.dismissRateMe must do that. Setup failures are logged at debug level
 * only.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.R;
import arcana.appspot.util.Logger;

public class RateMePopup extends BasePopup {
	private static final String TAG = RateMePopup.class.getSimpleName();
	private RateMeListener listener;
	
	public RateMePopup(Activity activity) {
		super(activity);		
	}

	public void show(RateMeListener listener) {
		try {
			if (isShowing()){
				Logger.info(TAG, "Popup Rate Me already VISIBLE!");
				
			} else {
				this.listener = listener;
				View menuLayout = inflateLayout(R.layout.popup_rate_me);
				menuLayout.findViewById(R.id.rate_me_ok).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RateMePopup.this.listener.onOk();
					}
				});
				menuLayout.findViewById(R.id.remind_me_later).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RateMePopup.this.listener.onRemindLater();
					}
				});
				setPopupWindow( new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// Anchoring on the decor view centres the prompt on the whole window rather than
				// on one view.
				getPopupWindow().showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}	
		} catch (Exception ex){
			Logger.debugWithThrowable(TAG, "", ex);
		}
	}
}
