/*
 * Shows the main menu as a drop-down under an anchor view and wires each row to a MainMenuListener
 * call. Tapping the layout outside the rows dismisses the menu. The row handlers only call the
 * listener and leave closing to it or to PopupManager.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.R;
import arcana.appspot.util.Logger;

public class MainMenuPopup extends BasePopup {
	private static final String TAG = MainMenuPopup.class.getSimpleName();
	private MainMenuListener listener;
	
	public MainMenuPopup(Activity activity) {
		super(activity);		
	}

	/**
	 * Only logs if this instance already shows a window; any failure during setup is logged, not
	 * thrown.
	 */
	public void show(MainMenuListener listener, View anchor) {
		try {
			if(isShowing()){
				Logger.info(TAG, "Popup Main Menu already VISIBLE!");
				
			} else {
				this.listener = listener;
				View menuLayout = inflateLayout(R.layout.popup_main_menu);
				menuLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
				menuLayout.findViewById(R.id.itemMAinMenuSort).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MainMenuPopup.this.listener.onSort();
					}
				});
				menuLayout.findViewById(R.id.itemMainMenuRefresh).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MainMenuPopup.this.listener.refreshAll();
					}
				});
				menuLayout.findViewById(R.id.itemMainMenuView).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MainMenuPopup.this.listener.onView();
					}
				});
				menuLayout.findViewById(R.id.itemMainMenuSettings).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MainMenuPopup.this.listener.onSettings();
					}
				});
				menuLayout.findViewById(R.id.itemMainMenuHelp).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						MainMenuPopup.this.listener.onHelp();
					}
				});

				setPopupWindow( new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				final float rowHeight = this.getActivity().getResources().getDimensionPixelSize(R.dimen.popup_menu_row_height);
				float offsetY = 0f;
				// The menu's height is counted as 3.5 rows for the fit test.
				final float numItems = 3.5f;
				if (hasNoRoomBelow(anchor, numItems, rowHeight)) {
					offsetY = computeOffset(numItems, rowHeight);
				}
				// The int cast comes before the minus, so 336.0 becomes -336 and the menu is
				// shifted up by its own height. When there is room the offset stays 0 and the menu
				// sits right below the anchor.
				getPopupWindow().showAsDropDown(anchor, 0, (int) offsetY * -1);
			}	
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
	}
}
