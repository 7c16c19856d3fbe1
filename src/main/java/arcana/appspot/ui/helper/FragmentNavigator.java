/*
 * Process-wide helper that swaps the fragment shown in a container of the current activity and
 * records each swap on the back stack. getInstance rebinds the single instance to whichever
 * activity passes itself in, so later calls act on the most recent caller.
 */
package arcana.appspot.ui.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

import arcana.appspot.util.Logger;

public class FragmentNavigator {

	private static final String TAG = FragmentNavigator.class.getSimpleName();
	private static Object lock = new Object();

	private FragmentActivity activity;
	private static FragmentNavigator instance = null;

	private FragmentNavigator() {
		init();
	}
	
	private void commitFragment(FragmentTransaction fm) {
		fm.commit();
	}

	private void init() {
		new HashMap<String, Fragment>();
	}
	
	public static FragmentNavigator getInstance(FragmentActivity activity) {
		synchronized (lock) {
			if (FragmentNavigator.instance == null) {
				instance = new FragmentNavigator();
			}

			instance.activity = activity;
			return instance;
		}
	}
	

	public void replaceFragment(int fragmentId, Fragment frag) {
		try {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(fragmentId, frag);
			// The back-stack entry lets the Back button undo this replace and show the previous
			// fragment again.
			transaction.addToBackStack(null);
			commitFragment(transaction);
		}
		catch (Exception e) {
			// Failures, such as committing after the activity has saved its state, are logged
			// instead of thrown.
			Logger.errorWithThrowable(TAG, "replaceFragment: ", e);
		}	
	}
}
