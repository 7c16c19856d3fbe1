/*
 * Shows a centred confirmation that lists the apps to uninstall, with an extra note when any of
 * them is a system app. Confirm and cancel both pass the same list back to an AppsEventListener,
 * and neither closes the window itself.
 */
package arcana.appspot.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.adapter.UninstallListAdapter;
import arcana.appspot.util.Logger;

import java.util.ArrayList;

public class UninstallPopup extends BasePopup {
	private static final String TAG = UninstallPopup.class.getSimpleName();
	AppsEventListener listener = null;
	
	public UninstallPopup(Activity activity) {
		super(activity);
	}
	
	/**
	 * Scans the whole list and returns true if any entry is a system app; an empty list gives
	 * false.
	 */
	private boolean hasSystemApp(ArrayList<AppInfo> unPkgs) {
		boolean hasSysApp=false;
		for(AppInfo aInfo : unPkgs)
			if(aInfo.isSystemApp())
				hasSysApp = true;
		return hasSysApp;
	}
	
	public void show(final AppsEventListener listener, final ArrayList<AppInfo> unPkgs) {
		try {		
			if(isShowing()) {
				Logger.info(TAG, "Popup Rate Me already VISIBLE!");
				
			} else {				
				this.listener = listener;
				View menuLayout = this.inflateLayout(R.layout.popup_su_uninstall);
				
				// The note is hidden first so that it appears only when hasSystemApp finds a
				// system app.
				menuLayout.findViewById(R.id.su_uninstall_body_txt_1).setVisibility(View.GONE);
				if(hasSystemApp(unPkgs))
					menuLayout.findViewById(R.id.su_uninstall_body_txt_1).setVisibility(View.VISIBLE);

				// The list view shows the same unPkgs that the buttons report back.
				UninstallListAdapter uninstallAdapter = new UninstallListAdapter(UninstallPopup.this.getActivity(), unPkgs);
				ListView listViewUninstall = menuLayout.findViewById(R.id.uninstallListView);
				listViewUninstall.setAdapter(uninstallAdapter);

				menuLayout.findViewById(R.id.sys_uninstall_ok).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						UninstallPopup.this.listener.onAppsAction(unPkgs);
					}
				});
				menuLayout.findViewById(R.id.sys_uninstall_cancel).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						UninstallPopup.this.listener.onUninstallCanceled(unPkgs);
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
