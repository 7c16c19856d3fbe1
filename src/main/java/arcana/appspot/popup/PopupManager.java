/*
 * Owns at most one instance of each pop-up type for an activity and keeps them from overlapping.
 * Most show methods act as toggles: if that pop-up is showing they close it, otherwise they close
 * the others through dismissAll and build a fresh instance. The rate-me and uninstall pop-ups are
 * only opened, never toggled closed. Each dismiss method drops its reference even when nothing was
 * showing, so the next show always builds a new object.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.View;

import arcana.appspot.AppInfo;
import arcana.appspot.apps.SortOrder;
import arcana.appspot.apps2.ViewMode;

import java.util.ArrayList;

public class PopupManager {
	private Activity activity;
	
	private MainMenuPopup mainMenuPopup = null;
	private RowMenuPopup rowMenuPopup = null;
	private SortPopup sortPopup = null;
	private CategoryPopup categoryPopup = null;
	private SharePopup sharePopup = null;
	private RateMePopup rateMePopup = null;
	private UninstallPopup uninstallPopup = null;
	
	public PopupManager(Activity activity) {
		setActivity(activity);
	}
	
	private void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Each call touches only its own field, so the order does not matter. The rate-me pop-up is
	 * not included and is closed only by dismissRateMe.
	 */
	public void dismissAll() {
		dismissMainMenu();
		dismissRowMenu();
		dismissSort();
		dismissCategory();
		dismissShare();
		dismissUninstall();
	}
	
	public void dismissRowMenu() {
		if(rowMenuPopup != null) {
			rowMenuPopup.dismiss();
		}
		rowMenuPopup = null;
	}
	
	public void dismissMainMenu() {
		if(mainMenuPopup != null) {
			mainMenuPopup.dismiss();
		}
		mainMenuPopup = null;
	}
	
	public void dismissRateMe() {
		if(rateMePopup != null) {
			rateMePopup.dismiss();
		}
		rateMePopup = null;
	}
	
	public void dismissShare() {
		if(sharePopup != null) {
			sharePopup.dismiss();
		}
		sharePopup = null;
	}
	
	public void dismissSort() {
		if(sortPopup != null) {
			sortPopup.dismiss();
		}
		sortPopup = null;
	}
	
	public void dismissUninstall() {
		if(uninstallPopup != null) {
			uninstallPopup.dismiss();
		}
		uninstallPopup = null;
	}
	
	public void dismissCategory() {
		if(categoryPopup != null) {
			categoryPopup.dismiss();
		}
		categoryPopup = null;
	}
	
	public boolean isRowMenuShowing() {
		if(rowMenuPopup!=null && rowMenuPopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isMainMenuShowing() {
		if(mainMenuPopup!=null && mainMenuPopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isRateMeShowing() {
		if(rateMePopup!=null && rateMePopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isShareShowing() {
		if(sharePopup!=null && sharePopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isSortShowing() {
		if(sortPopup!=null && sortPopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isUninstallShowing() {
		if(uninstallPopup!=null && uninstallPopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	public boolean isCategoryShowing() {
		if(categoryPopup!=null && categoryPopup.isShowing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Calling again for any row while the row menu is open only closes it; the menu does not
	 * reopen for the new row.
	 */
	public void showRowMenu(AppMenuListener listener, int position, View anchorView) {
		if (isRowMenuShowing()) {
			dismissRowMenu();

		} else {
			dismissAll();
			rowMenuPopup = new RowMenuPopup(activity);
			rowMenuPopup.show(listener, position, anchorView);
		}
	}
	
	public void showMainMenu(final MainMenuListener listener, View anchorView) {
		if (isMainMenuShowing()) {
			dismissMainMenu();

		} else {
			dismissAll();
			mainMenuPopup = new MainMenuPopup(activity);
			mainMenuPopup.show(listener, anchorView);
		}
	}
	
	/**
	 * A second call while the prompt is visible does nothing.
	 */
	public void showRateMe(RateMeListener listener) {
		if(!isRateMeShowing()) {
			dismissAll();
			rateMePopup = new RateMePopup(activity);
			rateMePopup.show(listener);
		}
	}
	
	/**
	 * A null pAppinfo makes the share pop-up call the listener's multi-app methods; showShare
	 * takes that path.
	 */
	public void showShareForApp(final SelectionCallback selectionCallback, AppInfo pAppinfo, boolean bShowShareMarketUrls) {
		if(isShareShowing()) {
			dismissShare();
			
		} else {
			dismissAll();
			sharePopup = new SharePopup(activity, pAppinfo);
			sharePopup.show(selectionCallback, bShowShareMarketUrls);
		}
	}
	
	public void showShare(final SelectionCallback listener, boolean bShowShareMarketUrls) {
		showShareForApp(listener, null, bShowShareMarketUrls);
	}
	
	public void showSort(final ListingCallback listener, SortOrder sortOrder) {
		if(isSortShowing()) {
			dismissSort();
			
		} else {
			dismissAll();
			sortPopup = new SortPopup(activity);
			sortPopup.show(listener, sortOrder);
		}
	}
	
	/**
	 * unPkgs is passed unchanged to the pop-up and from there back to the listener.
	 */
	public void showUninstall(final AppsEventListener listener, ArrayList<AppInfo> unPkgs) {
		if(!isUninstallShowing()) {
			dismissAll();
			uninstallPopup = new UninstallPopup(activity);
			uninstallPopup.show(listener, unPkgs);
		}
	}
	
	/**
	 * The category pop-up is opened with showPopupViewMenu rather than show.
	 */
	public void showCategory(final CategoryListener listener, ViewMode viewMode) {
		if(isCategoryShowing()) {
			dismissCategory();
			
		} else {
			dismissAll();
			categoryPopup = new CategoryPopup(activity);
			categoryPopup.showPopupViewMenu(listener, viewMode);
		}
	}
	
}
