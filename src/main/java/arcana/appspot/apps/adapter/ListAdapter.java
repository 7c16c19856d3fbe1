/*
 * Builds each list row with icon, name, version name and version code, reusing an
 * ExtendedViewHolder kept in the row's tag. A row tap always asks the listener for details, even
 * in selection mode. An icon tap toggles selection in selection mode and otherwise launches the
 * app's package. Long presses and checkbox taps toggle selection through the base adapter, and the
 * menu button shows the row menu for the activity's visible list.
 */
package arcana.appspot.apps.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps2.SelectionMode;
import arcana.appspot.viewholder.ExtendedViewHolder;
import arcana.appspot.cache.AppIconLoader;
import arcana.appspot.ui.helper.ImageLoader;
import arcana.appspot.popup.AppMenuListener;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.ui.activities.AppsListActivity;

public class ListAdapter extends AppAdapter {

	public ListAdapter(AppsListActivity activity, 
			PopupManager popupManager,
			AdapterListener listener,
			Refreshable refresher,
			SelectionProvider selectionProvider,			
			AppMenuListener adapterSource) {
		super(activity,popupManager, listener, refresher, selectionProvider,  adapterSource);
	}
	
	@Override
	protected int getSelectedBackground() {
		return R.drawable.list_selected;
	}
	
	@Override
	protected int getBackground() {		
		return R.drawable.listitem_selector;
	}
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		final View row = inflateIfNeeded(convertView, R.layout.list_row);
		
		final ExtendedViewHolder viewHolder;

		// A null convertView means a new inflation, so the holder is built here; a recycled row
		// reuses the holder in its tag.
		if (convertView == null) {
			viewHolder=new ExtendedViewHolder();
			viewHolder.iconView = row.findViewById(R.id.imgIconAppList);			
			viewHolder.checkBoxView = row.findViewById(R.id.menuItemCheck);
			viewHolder.rowMenuView = row.findViewById(R.id.rowMenu);
			viewHolder.titleView = row.findViewById(R.id.txtAppName);
			viewHolder.subtitleView = row.findViewById(R.id.txtAppVersionName);
			viewHolder.detailView = row.findViewById(R.id.txtAppVersionCode);
			row.setTag(viewHolder);
		}else {
			viewHolder=(ExtendedViewHolder)row.getTag();
		}
		final AppInfo app= (AppInfo)getItem(position);
		
		// Reset on every bind so a recycled row does not keep the previous app's background.
		if (app.isSelected()) {
			ImageLoader.getInstance().setBackground(row, ImageLoader.getInstance().getDrawable(context, R.drawable.list_selected));
		} else {
			row.setBackgroundResource(R.drawable.listitem_selector);
		}		
		final ImageView appChkBox = viewHolder.checkBoxView;
		updateCheckbox(row, app, appChkBox);
		viewHolder.titleView.setText(app.getAppName());
		
		final String verNameHeader = context.getResources().getString(R.string.version_name_txt);
		// The text is the header, a space, then the value, so header H and version name 1.0 give
		// "H 1.0". The item read from getVisibleApps at this position is the same app as above.
		viewHolder.subtitleView.setText(verNameHeader + " " + getVisibleApps().get(position).getVersionName());
		
		final String verCodeHeader = context.getResources().getString(R.string.version_code_txt);
		viewHolder.detailView.setText(verCodeHeader + " " + getVisibleApps().get(position).getVersionCode());
		
		final ImageView rowMenu = viewHolder.rowMenuView;
		final ImageView img=viewHolder.iconView;
		
		if (img != null) {	
			AppIconLoader.getInstance(context.getApplicationContext())
			.display(app,img);			
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In selection mode the icon acts as a selection toggle; otherwise it launches
					// the package through AppNavigator.
					if (getSelectionProvider().getSelectionMode() == SelectionMode.AppsSelection) {
						handleItemClick(row, app, appChkBox);
					} else {
						AppNavigator.getInstance(context
								.getApplicationContext()).launchPackage(app
								.getPackageName());
					}
				}
			});
			img.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {					
					handleItemLongClick(row, app, appChkBox);
					return true;
				}
			});
		}
		if (rowMenu != null) {
			rowMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupManager.dismissRateMe();
					// The menu is built for the activity's visible list rather than for the
					// adapter's source, which is what the grid uses.
					popupManager.showRowMenu(context.getVisibleList(), position, rowMenu);
				}
			});
		}
		row.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// No selection-mode check here, so rows open details even while selecting;
				// toggling is left to the icon, checkbox and long press.
				if (getListener()!=null){
					getListener().showAppDetails(app);
				}
			}
		});
		row.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handleItemLongClick(row, app, appChkBox);
				return true;
			}
		});
		viewHolder.checkBoxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(row, app, appChkBox);				
			}
		});
		return row;
	}
}
