/*
 * Shows a centered popup menu for choosing list or grid view. It marks the current mode as
 * selected and forwards each choice to a CategoryListener. Window creation and the showing state
 * come from BasePopup, so this class only builds the content view and wires its clicks.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.R;
import arcana.appspot.apps2.ViewMode;
import arcana.appspot.util.Logger;

public class CategoryPopup extends BasePopup {

	private final static String TAG = CategoryPopup.class.getSimpleName();
	private CategoryListener callback = null;

	public CategoryPopup(Activity activity) {
		super(activity);
	}
	
	public void showPopupViewMenu(final CategoryListener callback, ViewMode viewMode) {
		try {
			// Returns early while a popup is already up, so a second call does not stack another
			// window over it.
			if(isShowing()) {
				Logger.info(TAG, "Popup View Menu already VISIBLE!");
				return;
			}
			
			// The callback is kept in a field and read at click time, so the listener below calls
			// the one passed to the most recent call that got this far.
			this.callback = callback;
			
			View popupView = inflateLayout(R.layout.popup_view_menu);
			
			// One listener serves both rows and dispatches on the clicked view's id.
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.itemViewGrid) {
						CategoryPopup.this.callback.showGrid();
					} else if (id == R.id.itemViewList) {
						CategoryPopup.this.callback.switchToList();
					}
				}
			};

			View lv = popupView.findViewById(R.id.itemViewList);
			lv.setOnClickListener(listener);
			
			View gv = popupView.findViewById(R.id.itemViewGrid);
			gv.setOnClickListener(listener);

			// Selection state on the radio views mirrors the current mode; for example, List
			// selects the list radio and clears the grid one.
			switch (viewMode) {
			case List:
				popupView.findViewById(R.id.itemViewListRadio).setSelected(true);
				popupView.findViewById(R.id.itemViewGridRadio).setSelected(false);
				break;
			case Grid:
				popupView.findViewById(R.id.itemViewGridRadio).setSelected(true);
				popupView.findViewById(R.id.itemViewListRadio).setSelected(false);
				break;
			}

			// The popup wraps its content and is centered on the activity's decor view with no
			// offset.
			setPopupWindow(new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			getPopupWindow().showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		} catch (Exception e) {
			// Any failure, such as a view id missing from the layout, is logged and swallowed, and
			// no popup appears.
			Logger.errorWithThrowable(TAG, "", e);
		}
	}
}
