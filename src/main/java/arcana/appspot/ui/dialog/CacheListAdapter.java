/*
 * Feeds an ExpandableListView with app groups and, under each group, the file paths that belong to
 * it. Groups come from a list by position. Each group's children come from a map keyed by the
 * group object itself, so the list and the map must share the same CacheGroup instances. Group
 * rows show the app icon, name and size; child rows show only a file's name.
 */
package arcana.appspot.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arcana.appspot.R;
import arcana.appspot.storage.FileBackupManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CacheListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Children are full file paths; getChildView reduces each one to its last path segment.
     */
    private HashMap<CacheGroup, List<String>> childrenByGroup;
    private List<CacheGroup> groups;

    public CacheListAdapter(Context context, List<CacheGroup> groups, HashMap<CacheGroup, List<String>> childrenByGroup) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // If the group has no entry in the map, get returns null and this call throws a
        // NullPointerException.
        return this.childrenByGroup.get(this.groups.get(groupPosition)).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not expected to
        // survive data changes.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // For example, a path ending in "/cache/img.tmp" is displayed as "img.tmp".
        String filePath = (String) getChild(groupPosition, childPosition);
        // A new row is inflated only when none is given for recycling; a recycled row is reused
        // and just gets new text.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.directoryName)).setText(new File(filePath).getName());
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return this.childrenByGroup.get(this.groups.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CacheGroup cg = (CacheGroup) getGroup(groupPosition);
        // The float size is concatenated as Java prints it; for example, the name "Maps" with size
        // 2.5 gives "Maps (2.5MB)".
        String appName = cg.getName() + " (" + cg.getSize() + "MB)" ;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_group, null);
        }

        // The icon is loaded by package name each time a group row is bound.
        Bitmap icon = FileBackupManager.getInstance().loadImageBitmap(this.context, "ASAI", cg.getPackageName());
	    // Without a bitmap, the icon view is cleared so a recycled row shows no other app's icon.
	    if (icon != null) {
            ((ImageView) convertView.findViewById(R.id.removedAppIcon)).setImageBitmap(icon);
            convertView.findViewById(R.id.removedAppIcon).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) convertView.findViewById(R.id.removedAppIcon)).setImageBitmap(null);
        }
        ((TextView) convertView.findViewById(R.id.removedAppName)).setText(appName);
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows accept clicks, so the list's child click listener is reached.
        return true;
    }
}
