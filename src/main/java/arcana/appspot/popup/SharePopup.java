/*
 * Shows share choices centred on screen and forwards each one to a SelectionCallback. With an
 * AppInfo the single-app method is called, with null the multi-app one. After any choice appInfo
 * is set to null, so a second tap in the same window calls the multi-app method. The play-link row
 * is hidden when showShareMarketUrls is false.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.util.Logger;

public class SharePopup extends BasePopup {
	private static final String TAG = SharePopup.class.getSimpleName();
	private SelectionCallback listener = null;
	/**
	 * The app to share, or null for the multi-app actions; it is cleared after each choice.
	 */
	AppInfo appInfo = null;
	
	public SharePopup(Activity activity, AppInfo appInfo) {
		super(activity);	
		this.appInfo = appInfo;
	}

	public void show(SelectionCallback listener, boolean showShareMarketUrls) {
		try {
			if (isShowing()) {
				Logger.info(TAG, "Popup View Menu already VISIBLE!");

			} else {
				this.listener = listener;
				View menuLayout = inflateLayout(R.layout.popup_share_menu);

				// None of the share handlers close the window; that is left to the callback or
				// PopupManager.
				menuLayout.findViewById(R.id.itemShareApkVia).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(appInfo != null)
							SharePopup.this.listener.shareSingleApkVia(appInfo);
						else
							SharePopup.this.listener.shareApksVia();
						appInfo = null;
					}
				});
				menuLayout.findViewById(R.id.itemSaveApkOnDisk).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(appInfo != null)
							SharePopup.this.listener.shareSingleApkOnDisk(appInfo);
						else
							SharePopup.this.listener.shareApkArrayDisk();
						appInfo = null;
					}
				});
				
				// When the flag is false, the row is taken out of the layout with GONE and gets no
				// click handler.
				if(showShareMarketUrls) {
					menuLayout.findViewById(R.id.itemShareMarketUrls).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if(appInfo != null)
								SharePopup.this.listener.shareSingleAppPlayLink(appInfo);
							else
								SharePopup.this.listener.shareAppsPlayLinks(); 
							appInfo = null;
						}
					});
					
				} else menuLayout.findViewById(R.id.itemShareMarketUrls).setVisibility(View.GONE);
				
				menuLayout.findViewById(R.id.itemShareIcons).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(appInfo != null)
							SharePopup.this.listener.shareSingleAppIcon(appInfo);
						else
							SharePopup.this.listener.shareIconsOfApps();
						appInfo = null;
					}
				});
				
				setPopupWindow(new PopupWindow(menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				getPopupWindow().showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}

		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
	}
}
