/*
 * Shows every app the app manager knows of, using the list and grid machinery of AppsListFragment.
 * It inflates the all-apps layout, gives getAllApps() as the source that filtering searches, and
 * reports the All scope.
 */
package arcana.appspot.apps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.ui.activities.AppsListActivity;

import java.util.ArrayList;

public class AllAppsFragment extends AppsListFragment {

	public AllAppsFragment(AppsListActivity activity) {
		super(activity);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_all_apps, container, false);
        return v;
    }
	
	@Override
	public ArrayList<AppInfo> getApps() {
		return getAppsManager().getAllApps();
	}

	@Override
	protected boolean hasPendingUninstall() {
		// Returning false means a finished first load always calls onLoadFinished on the activity.
		return false;
	}

	@Override
	public AppScope getListType() {
		return AppScope.All;
	}
}
