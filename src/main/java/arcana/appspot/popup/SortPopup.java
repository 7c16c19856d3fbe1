/*
 * Shows the sort options centred on screen, forwards each choice to a ListingCallback and marks
 * the current order's radio view as selected. Row clicks only call the listener; they neither move
 * the selection marks nor close the window.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.R;
import arcana.appspot.apps.SortOrder;
import arcana.appspot.util.Logger;

public class SortPopup extends BasePopup {
	private static final String TAG = SortPopup.class.getSimpleName();
	private ListingCallback listener = null;
	
	public SortPopup(Activity activity) {
		super(activity);	
	}

	/**
	 * Failures are logged, not thrown; this includes a null sortOrder, which makes the switch
	 * throw.
	 */
	public void show(ListingCallback listener, SortOrder sortOrder) {
		try {			
			if (isShowing()) {
				Logger.info(TAG, "Popup Sort Menu already VISIBLE!");

			} else {
				this.listener = listener;
				final View menuLayout = inflateLayout(R.layout.popup_sort_menu);

				menuLayout.findViewById(R.id.itemSortByName).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SortPopup.this.listener.sortByName();
					}
				});
				menuLayout.findViewById(R.id.itemSortByFirstInstalled).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SortPopup.this.listener.sortByFirstInstallTime();
					}
				});
				menuLayout.findViewById(R.id.itemSortByLastModified).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SortPopup.this.listener.sortByLastModified();
					}
				});
				
				// Each case sets all three radio views, so exactly one ends up selected whatever
				// the layout's defaults are.
				switch (sortOrder) {
				case ByName:
					menuLayout.findViewById(R.id.itemSortByNameRadio).setSelected(true);
					menuLayout.findViewById(R.id.itemSortByFirstInstalledRadio).setSelected(false);
					menuLayout.findViewById(R.id.itemSortByLastModifiedRadio).setSelected(false);					
					break;
					
				case ByFirstInstallTime:
					menuLayout.findViewById(R.id.itemSortByNameRadio).setSelected(false);
					menuLayout.findViewById(R.id.itemSortByFirstInstalledRadio).setSelected(true);
					menuLayout.findViewById(R.id.itemSortByLastModifiedRadio).setSelected(false);					
					break;
					
				case ByLastModified:
					menuLayout.findViewById(R.id.itemSortByNameRadio).setSelected(false);
					menuLayout.findViewById(R.id.itemSortByFirstInstalledRadio).setSelected(false);
					menuLayout.findViewById(R.id.itemSortByLastModifiedRadio).setSelected(true);					
					break;
				}
				setPopupWindow(new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				getPopupWindow().showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
	}
}
