/*
 * Checks and requests Android runtime permissions against the Activity it holds; both calls use
 * the Activity set through the constructor or setActivity.
 */
package arcana.appspot.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

	private static final String TAG = PermissionHelper.class.getSimpleName();
	private Activity activity = null;

	public PermissionHelper(Activity activity)
	{
		this.setActivity(activity);
	}

	public boolean checkPermission(String permission)
	{
		boolean granted = false;
		try
		{
			/* Check whether to request permissions or not */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				granted = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);

				String state = ((granted)
								? "GRANTED"
								: "DENIED");
				Logger.info(TAG, "Permission: " + permission + " ===> " + state);
			}else{
				// Before Android 6.0 (API 23), permissions are granted at install time, so they
				// are reported as granted without asking.
				granted =  true;
			}
		} catch (Exception e) {
			// On any exception, granted stays false, so the permission is reported as denied.
			e.printStackTrace();
		}
		return granted;
	}

	public void requestPermissions(String[] perm)
	{

		try
		{
			/* Check whether to request permissions or not */
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// Request code 0 is passed; the outcome reaches the Activity's
				// onRequestPermissionsResult asynchronously, not this method.
				ActivityCompat.requestPermissions(activity, perm, 0);
			}else{
				Logger.debug(TAG, "Permissions are automatically granted: SDK Level = " + Build.VERSION.SDK_INT);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
	}
	

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
}
