package arcana.appspot.ui.helper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.d;
import androidx.fragment.app.o;

import java.util.HashMap;

import arcana.appspot.util.Logger;

/**
 * One instance per process, guarded by lock.
 */
public class FragmentNavigator {

	private static final String TAG = "a";
	private static Object lock = new Object();

	private d activity;
	private static FragmentNavigator instance = null;

	private FragmentNavigator() {
		init();
	}
	
	private void commitFragment(o fm) {
		fm.f();
	}

	private void init() {
		new HashMap<String, Fragment>();
	}
	
	public static FragmentNavigator getInstance(d activity) {
		synchronized (lock) {
			if (FragmentNavigator.instance == null) {
				instance = new FragmentNavigator();
			}

			// Rebinds to the given activity even when the instance already exists, so
			// replaceFragment uses the most recent caller's activity.
			instance.activity = activity;
			return instance;
		}
	}
	

	/**
	 * Errors are logged and swallowed; the caller gets no signal that the replacement failed.
	 */
	public void replaceFragment(int fragmentId, Fragment frag) {
		try {
			o transaction = activity.J().a();
			transaction.k(fragmentId, frag);
			transaction.d(null);
			commitFragment(transaction);
		}
		catch (Exception e) {
			Logger.errorWithThrowable(TAG, "replaceFragment: ", e);
		}	
	}
}
