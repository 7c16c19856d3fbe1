/*
 * Shows the per-app menu under a list row and forwards each item to an AppMenuListener, together
 * with the row position given to show. Tapping the layout itself dismisses the menu, while the
 * item handlers leave closing to the listener. Like the main menu, it shifts up over the anchor
 * when its estimated height would run past the bottom of the screen.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.R;
import arcana.appspot.util.Logger;

public class RowMenuPopup extends BasePopup {
	private static final String TAG = RowMenuPopup.class.getSimpleName();
	private AppMenuListener listener = null;
	
	public RowMenuPopup(Activity activity) {
		super(activity);		
	}

	/**
	 * position is captured once, so every handler reports the row the menu was opened for.
	 */
	public void show(final AppMenuListener listener, final int position, View anchor) {
		try {
			if(isShowing()){
				Logger.info(TAG, "Popup Row Menu already VISIBLE!");
				
			} else {
				this.listener = listener;
				View menuLayout = inflateLayout(R.layout.popup_row_menu);
				menuLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
				menuLayout.findViewById(R.id.itemMenuLaunch).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RowMenuPopup.this.listener.onLaunch(position);
					}
				});
				menuLayout.findViewById(R.id.itemMenuDetails).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RowMenuPopup.this.listener.onDetails(position);
					}
				});
				menuLayout.findViewById(R.id.itemMenuShare).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RowMenuPopup.this.listener.onShare(position);
					}
				});
				menuLayout.findViewById(R.id.itemMenuSettings).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RowMenuPopup.this.listener.onSettings(position);
					}
				});
				menuLayout.findViewById(R.id.itemMenuUninstall).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						RowMenuPopup.this.listener.onUninstall(position);
					}
				});

				setPopupWindow( new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				final float rowHeight = this.getActivity().getResources().getDimensionPixelSize(R.dimen.popup_menu_row_height);
				float offsetY = 0f;
				// The height is counted as 5.5 rows, two more than the main menu's 3.5.
				final float numItems = 5.5f;
				if (hasNoRoomBelow(anchor, numItems, rowHeight)) {
					offsetY = computeOffset(numItems, rowHeight);
				}
				// Example: with 96 px rows the menu is estimated at 528 px, so when there is no
				// room showAsDropDown gets a y offset of -528.
				getPopupWindow().showAsDropDown(anchor, 0, (int) offsetY * -1);
			}	
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
	}
}
