/*
 * Shows a window-managed dialog that asks the user to confirm deleting data tied to one app. The
 * app is listed as a single expandable group whose children are the paths in the files map. show
 * inflates the layout, wires the confirm, cancel, checkbox and outside-area clicks, builds the
 * list, and then adds the view to the window manager; dismiss removes it. The confirm handler
 * passes the checkbox state to the DeleteCallback.
 */
package arcana.appspot.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import arcana.appspot.R;
import arcana.appspot.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteConfirmDialog extends PopupDialog {
	private static final String TAG = DeleteConfirmDialog.class.getSimpleName();

	private DeleteCallback callback = null;
	/**
	 * Non-null only while the dialog is built or shown; dismiss clears it, so a repeated dismiss
	 * does nothing.
	 */
	private View view = null;
	private CacheGroup group = null;
	/**
	 * Only the keys are used here, treated as file paths; they become the children of the single
	 * group.
	 */
	private HashMap<String,String> files = null;
	/**
	 * A Button used as a checkbox: its selected state is the checked state.
	 */
	private Button checkbox = null;
	ExpandableListView listView;
    CacheListAdapter adapter;
    List<CacheGroup> groups;
    HashMap<CacheGroup, List<String>> childrenMap;

	public DeleteConfirmDialog(Context context, HashMap<String,String> files, CacheGroup group, DeleteCallback callback) {
		super(context);
		
		this.files = files;
		this.callback = callback;
		this.group = group;
	}
	
	/**
	 * Needs view to be inflated first, because the list is looked up inside it.
	 */
	private void initListView() {
	   listView = view.findViewById(R.id.lvExp);
	   initGroups();
       adapter = new CacheListAdapter(getContext(), groups, childrenMap);
       listView.setAdapter(adapter);
       listView.setOnGroupClickListener(new OnGroupClickListener() {
           public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
               Logger.debug(TAG, "GROUP CLICKED " + groups.get(groupPosition).getName());
               // Returning false leaves expanding and collapsing to the list's default handling.
               return false;
           }
       });

       listView.setOnGroupExpandListener(new OnGroupExpandListener() {
           public void onGroupExpand(int groupPosition) {
               Logger.debug(TAG, groups.get(groupPosition).getName() + " EXPANDED");
           }
       });

       listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
           public void onGroupCollapse(int groupPosition) {
               Logger.debug(TAG, groups.get(groupPosition).getName() + " COLLAPSED");
           }
       });

       listView.setOnChildClickListener(new OnChildClickListener() {
           public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                       int childPosition, long id) {
               Logger.debug(TAG, "CHILD CLICKED " + childrenMap.get(groups.get(groupPosition)).get(childPosition));
               return false;
           }
       });
	}

	private void initGroups() {
		// Builds one group, the given app, and keys its children by that same instance, so the
		// adapter's identity-based map lookup succeeds.
		groups = new ArrayList<CacheGroup>();
	    childrenMap = new HashMap<CacheGroup, List<String>>();
        groups.add(group);
		// Children follow HashMap key order, which is neither sorted nor insertion order.
		List<String> keys = new ArrayList<String>(this.files.keySet());
		childrenMap.put(group, keys);
	}

	@Override
	public void dismiss() {
		// Guards against a dismiss that comes before show, or a second dismiss.
		if (view != null && getWindowManager() != null) {
			getWindowManager().removeView(view);
		}

		view = null;
		// Clearing the manager makes getWindowManager fetch a fresh one on the next show.
		setWindowManager(null);
	}
	
	public void show() {
		try {
			// Each show inflates a new view, so the checkbox state starts from the layout's
			// default.
			view = inflateLayout(getContext(), R.layout.window_delete_related_data);
			
			checkbox = view.findViewById(R.id.delete_mb_backup_media_checkbox);
			checkbox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					checkbox.setSelected(!checkbox.isSelected());
				}
			});
			
			// Tapping the label toggles the same state as tapping the box.
			view.findViewById(R.id.delete_mb_backup_media_checkbox_text).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					checkbox.setSelected(!checkbox.isSelected());
				}
			});
			
			view.findViewById(R.id.delete_yes).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog is removed before the callback runs; the checkbox field still
					// holds its Button, so its state can be read after dismiss.
					dismiss();
					boolean backup = false;
					if(checkbox != null) {
						backup = checkbox.isSelected();
					}
					callback.onDeleteConfirmed(backup);
					callback.onDeleteCancelled();
				}
			});
			
			view.findViewById(R.id.delete_no).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
					callback.onDeleteCancelled();
				}
			});
			
			// Setting a click listener makes the body clickable, so taps on it are consumed here
			// and only log.
			view.findViewById(R.id.mb_delete_bg).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Logger.debug(TAG, "Do nothing, just catch onCclick event..");
				}
			});

			// A tap on any of the four transparent margins around the dialog calls dismiss without
			// notifying the callback.
			setOutsideClickListeners(view,
			R.id.mb_delete_transparent_bg_left,
			R.id.mb_delete_transparent_bg_right, 
			R.id.mb_delete_transparent_bg_top,
			R.id.mb_delete_transparent_bg_bottom);
			
			// The list is filled before the view is added, so it appears already populated.
			initListView();
			// Adding with the base class's params makes the dialog a centered, non-focusable
			// window.
			getWindowManager().addView(view, createLayoutParams());
			
			
		} catch(Exception e) {
			// A failure anywhere, for example a missing view id, is only logged; if it happens
			// before addView, nothing is shown.
			Logger.errorWithThrowable(TAG, "", e);
		}
	}
	
}
