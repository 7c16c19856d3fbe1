/*
 * Shows the runnable subset of the app manager's apps in the shared list or grid of
 * AppsListFragment, with its own layout and the Runnable scope. After each finished reload it may
 * start uninstalling the manager's filtered apps when the preference store asks for it.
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

public class RunnableAppsFragment extends AppsListFragment {

	public RunnableAppsFragment(AppsListActivity activity) {
		super(activity);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_runnable_apps, container, false);
        return v;
    }

	@Override
	public ArrayList<AppInfo> getApps() {
		return getAppsManager().getRunnableApps();
	}

	@Override
	protected boolean hasPendingUninstall() {
		// The preference flag is used up on each check, so the candidates are sent to uninstall at
		// most once for each time the flag is set. Returning true stops a first load from calling
		// onLoadFinished.
		boolean result = false;
		if (getPreferenceStore().isUninstallBridgedApps()) {
			ArrayList<AppInfo> pending = getUninstallCandidates();
			if (pending != null && pending.size() > 0) {
				result = true;
		    	getBaseActivity().uninstallApps(pending);
			}
		}
		getPreferenceStore().setUninstallBridgedApps(false);
		return result;
	}

	@Override
	public AppScope getListType() {
		return AppScope.Runnable;
	}

	/**
	 * Candidates are the app manager's current filtered list; null or empty means nothing is
	 * uninstalled.
	 */
	public ArrayList<AppInfo> getUninstallCandidates() {
		return getAppsManager().getFilteredApps();
	}	
}
