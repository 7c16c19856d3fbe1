/*
 * Base for the app's pop-ups: it keeps the host activity and the current PopupWindow, inflates
 * layouts and decides whether a menu fits below its anchor. Subclasses build a layout, store a new
 * window through setPopupWindow and show it. isShowing and dismiss then work on that stored
 * window.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import arcana.appspot.util.Logger;

public abstract class BasePopup {
	private static final String TAG = BasePopup.class.getSimpleName();
	private Activity activity;
	private PopupWindow popupWindow;

	public BasePopup(Activity activity) {
		setActivity(activity);
	}

	public Activity getActivity() {
		return activity;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Height in pixels of numItems rows; for example, 3.5 rows of 96 px give 336.
	 */
	protected float computeOffset(float numItems, float heightItem) {
		return numItems * heightItem;
	}

	/**
	 * The window reference is cleared only when the window was showing; a hidden window stays
	 * stored.
	 */
	public void dismiss() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
	}

	protected View inflateLayout(final int pResource) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent view, the layout_ attributes on the XML root are not applied.
		view = inflater.inflate(pResource, null);
		return view;
	}

	protected boolean hasNoRoomBelow(View anchor, float numItems, float heightItem) {
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		int disY = display.getHeight();

		Rect anchorRect = getAnchorRect(anchor);
		float offsetY = computeOffset(numItems, heightItem);

		// Example: on a screen 1280 px high, with the anchor's bottom at 1000 and 336 px of menu,
		// 1280 - 1336 = -56, so there is no room below.
		float freespaceOnScreen = disY - (anchorRect.bottom + offsetY);

		if (freespaceOnScreen < 0) {
			return true;

		} else {
			return false;
		}
	}

	public boolean isShowing() {
		if (popupWindow != null && popupWindow.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * Screen coordinates of the anchor's bounds, or null when the anchor is null.
	 */
	protected Rect getAnchorRect(View anchorView) {
		Rect r = null;
		int location[] = { 0, 0 };

		if (anchorView == null) {
			return r;
		}

		try {
			anchorView.getLocationOnScreen(location);
			r = new Rect();
			r.left = location[0];
			r.top = location[1];
			r.right = r.left + anchorView.getWidth();
			r.bottom = r.top + anchorView.getHeight();

		} catch (NullPointerException ex) {
			// location unavailable, no rect
		}
		return r;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

}
