/*
 * Backs a list view with one row per app in the given list, each showing the app's icon and label.
 * getView inflates the row layout only when no recycled row is passed in. It stores the found icon
 * and title views in a PlainViewHolder kept as the row's tag, and reads that holder back when a
 * row is reused.
 */
package arcana.appspot.apps.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.cache.AppIconLoader;
import arcana.appspot.viewholder.PlainViewHolder;

/**
 * Rows of the uninstall confirmation: each app's icon and name.
 */
public class UninstallListAdapter extends BaseAdapter {

	private Activity context;
	private ArrayList<AppInfo> apps;

	public UninstallListAdapter(Activity activity, ArrayList<AppInfo> apps) {
		context = activity;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating without a parent means the layout parameters declared on the row's root
		// element are not applied.
		View row = convertView == null ? LayoutInflater.from(context).inflate(R.layout.list_group, null) : convertView;
		PlainViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new PlainViewHolder();
			viewHolder.iconView = row.findViewById(R.id.removedAppIcon);
			viewHolder.titleView = row.findViewById(R.id.removedAppName);
			row.setTag(viewHolder);
		} else {
			viewHolder = (PlainViewHolder) row.getTag();
		}

		AppInfo app = apps.get(position);
		// The icon is handed to the shared AppIconLoader, which is given the application context
		// rather than the activity.
		AppIconLoader.getInstance(context.getApplicationContext()).display(app, viewHolder.iconView);
		viewHolder.titleView.setText(app.getAppName());
		return row;
	}
}
