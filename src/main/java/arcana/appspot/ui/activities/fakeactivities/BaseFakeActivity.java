/*
 * Gives every fake activity one shared call that relaunches the app through AppNavigator.
 */
package arcana.appspot.ui.activities.fakeactivities;

import android.app.Activity;

import arcana.appspot.share.AppNavigator;

public abstract class BaseFakeActivity extends Activity {
						
	protected void refreshLauncher() {
		AppNavigator.getInstance( this.getApplicationContext() ).launchSelf();
	}
	
}
