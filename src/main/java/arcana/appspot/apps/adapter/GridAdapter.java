/*
 * Builds each grid cell, reusing a view holder kept in the cell's tag, and paints it with the
 * selected or normal background according to the app's flag. Icon and cell taps go through
 * handleItemClick, long presses through handleItemLongClick and checkbox taps through selectItem.
 * The menu button opens the row menu for the adapter's source.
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
import arcana.appspot.viewholder.BaseViewHolder;
import arcana.appspot.viewholder.PlainViewHolder;
import arcana.appspot.cache.AppIconLoader;
import arcana.appspot.ui.helper.ImageLoader;
import arcana.appspot.popup.AppMenuListener;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.ui.activities.AppsListActivity;

public class GridAdapter extends AppAdapter {
	
	public GridAdapter(AppsListActivity activity, 
			PopupManager popupManager,
			AdapterListener listener,
			Refreshable refresher,
			SelectionProvider selectionProvider,		
			AppMenuListener adapterSource) {
		super(activity, popupManager, listener, refresher, selectionProvider,  adapterSource);
	}
	
	
	
	@Override
	protected int getSelectedBackground() {
		return R.drawable.gridcell_selected;
	}

	@Override
	protected int getBackground() {		
		return R.drawable.gridcell_selector;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {

		final View row = inflateIfNeeded(convertView, R.layout.grid_cell);
		BaseViewHolder viewHolder;

		// A fresh inflation gets a new holder, while a recycled cell already carries one from an
		// earlier call.
		if (convertView == null) {
			viewHolder = new PlainViewHolder();
			viewHolder.iconView = row.findViewById(R.id.imgIconAppList);
			viewHolder.checkBoxView = row.findViewById(R.id.menuItemCheck);
			viewHolder.rowMenuView = row.findViewById(R.id.rowMenu);
			viewHolder.titleView = row.findViewById(R.id.txtAppName);
			row.setTag(viewHolder);
		}else {
			viewHolder=(PlainViewHolder)row.getTag();
		}

		final AppInfo app= (AppInfo)getItem(position);

		// The background is reset on every bind because a recycled cell may still show the
		// previous app's selection.
		if (app.isSelected()) {
			ImageLoader.getInstance().setBackground(row, ImageLoader.getInstance().getDrawable(context, R.drawable.gridcell_selected));
		} else {
			row.setBackgroundResource(R.drawable.gridcell_selector);
		}

		final ImageView appChkBox = viewHolder.checkBoxView;
		updateCheckbox(row, app, appChkBox);
		viewHolder.titleView.setText(app.getAppName());
		final ImageView rowMenu = viewHolder.rowMenuView;
		final ImageView img = viewHolder.iconView;

		// Icon handlers are attached only if the layout has an icon view; the cell-level handlers
		// below apply either way.
		if (img != null) {
			
			AppIconLoader.getInstance(context.getApplicationContext())
			.display(app,img);
			
			// Listeners are rebound on each call so the app they capture matches this position
			// rather than the cell's previous app.
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleItemClick(row, app, appChkBox);
				}
			});
			img.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					handleItemLongClick(row, app, appChkBox);
					// Returning true consumes the long press, so a click does not also fire for
					// it.
					return true;
				}
			});
		}
		if (rowMenu != null) {
			rowMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupManager.dismissRateMe();
					popupManager.showRowMenu(getSource(), position, rowMenu);
				}
			});
		}
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(row, app, appChkBox);
			}
		});
		row.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handleItemLongClick(row, app, appChkBox);
				return true;
			}
		});
		// The checkbox toggles through selectItem whatever the selection mode, unlike a cell tap.
		viewHolder.checkBoxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(row, app, appChkBox);
			}
		});
		return row;
	}

}
