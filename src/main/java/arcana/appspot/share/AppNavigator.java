/*
 * Builds intents and starts activities for app navigation: this app's own helper activities, its
 * launcher entry, other packages' launch intents and the system app-settings screens. One shared
 * instance is kept, and each getInstance call replaces its context, so every later call uses the
 * most recently passed context. Launching a package through launchPackageNow also counts
 * successful starts per package name in a PreferenceStore.
 */
package arcana.appspot.share;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import arcana.appspot.R;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfMicrophoneTap;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfRecent;
import arcana.appspot.ui.activities.fakeactivities.ASFakeActivityOfTextTap;
import arcana.appspot.util.Logger;
import arcana.appspot.util.Utils;

public class AppNavigator {
	
	private static final String TAG = AppNavigator.class.getSimpleName();
	
	
	/**
	 * Created once under LOCK and shared by every caller.
	 */
	private static AppNavigator instance = null;
	private static Object LOCK = new Object();	
		
	private Context context = null;
	private PreferenceStore statsStore = null;
	private String packageName;
	
	
	/**
	 * The instance is built on the first call, but its context is swapped on every call, so the
	 * package name stays the one read from the first context.
	 */
	public static AppNavigator getInstance(Context context) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new AppNavigator(context);
			}
			instance.setContext(context);
		}
		return instance;
	}

	private AppNavigator(Context context) {
		super();
		setContext(context);
		// Fixed for the instance's lifetime; launchPackage compares against it to refuse launching
		// this app itself.
		this.packageName = context.getPackageName();
		initialize();
	}

	private void setContext(Context ctx) {
		this.context = ctx;
	}

	private void initialize() {		
		initAlarmManager();
	}

	private void initAlarmManager() {
		AlarmManager am = (AlarmManager) this.context.getSystemService( Context.ALARM_SERVICE );
	}


	/**
	 * Reports false in every case.
	 */
	public boolean isLaunchable() {
		return false;
	}
	

	
	public Intent getMicrophoneTapIntent() {
		Intent intent = new Intent(context, ASFakeActivityOfMicrophoneTap.class);
		return intent;
	}
	
	public Intent getRecentIntent() {
		Intent intent = new Intent(context, ASFakeActivityOfRecent.class);
		return intent;
	}
	
	public Intent getTextTapIntent() {
		Intent intent = new Intent(context, ASFakeActivityOfTextTap.class);
		return intent;
	}
	
	/**
	 * The package manager can return null when it finds no launcher entry; action and category are
	 * only set on a non-null intent, and null is passed back as is.
	 */
	public Intent getLaunchIntent() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		if (intent != null) {
		  intent.setAction(Intent.ACTION_MAIN);
		  intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		return intent;
	}
	
	/**
	 * Created on first use with the context current at that moment, then reused even after later
	 * getInstance calls change the context.
	 */
	protected PreferenceStore getStatsStore() {
		if (statsStore == null) {
			statsStore = new PreferenceStore(context);
		}
		return statsStore;
	}
	
	public void launchSelf() {
		this.launchPackageNow(context.getPackageName());		
	}
	
	/**
	 * The comparison ignores case, so passing this app's package name in upper case still shows
	 * the message instead of launching. A name that Utils.isEmptyString reports empty skips the
	 * check and goes to launchPackageNow.
	 */
	public void launchPackage(String packageName) {
		if (!Utils.isEmptyString(packageName) && this.packageName.equalsIgnoreCase(packageName)) {
			MessageDisplay.getInstance(context).show( context.getString(R.string.launch_my_app_txt), Toast.LENGTH_LONG);
		} else {
			this.launchPackageNow(packageName);		
		}
	}
	
	public void launchPackageNow(String packageName) {
		try {
		  // Any exception from looking up or starting the intent lands in the catch, so the
		  // counter is only bumped after a start that did not throw.
		  context.startActivity( context.getPackageManager().getLaunchIntentForPackage(packageName));
		  long numOfLaunches =0;
		  // The count is keyed by package name; a stored 4 becomes 5 after this launch.
		  numOfLaunches = getStatsStore().getPlaceholderLong( packageName );
		  numOfLaunches = numOfLaunches + 1;
		  getStatsStore().setPlaceholderLong( packageName, numOfLaunches);
		} catch (Exception e){
			MessageDisplay.getInstance(context).show(  context.getString(R.string.failed_launch_app_txt), Toast.LENGTH_LONG);
		    Logger.warnWithThrowable(TAG, "UNABLE To Launch " + packageName, e);
		}		
	}
	
	public Intent getAppSettingsIntent() {
		return new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);		
	}


	/**
	 * The data URI has the form "package:" followed by the given name, which the details screen
	 * uses to pick the app.
	 */
	public Intent getAppDetailsIntent(String app) {
	    Intent i = new Intent();
	    try {
	        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        Uri uri = Uri.fromParts("package", app, null);
	        i.setData(uri);
	    } catch (Exception e) {
	        Logger.errorWithThrowable(TAG, "getSettingsIntent()", e);
	        MessageDisplay.getInstance(context).show(  context.getString(R.string.failed_open_app_settings_txt), Toast.LENGTH_LONG);
	    }
		return i;    	
	}
}
