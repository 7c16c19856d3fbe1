/*
 * Shows a blank activity that finishes as soon as it is created. Before it finishes, it shows a
 * long toast with the recent_task_txt string, but only when AppNavigator says the app is not
 * launchable.
 */
package arcana.appspot.ui.activities.fakeactivities;

import android.os.Bundle;
import android.widget.Toast;

import arcana.appspot.R;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.util.Logger;

public class ASFakeActivityOfRecent extends BaseFakeActivity {

	
	// Tag
	private static final String TAG = ASFakeActivityOfRecent.class.getSimpleName();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fake);		
		Logger.info(TAG, "**************** Created! ****************");
	    // A launchable app produces no message. Either way, finish() runs next, so the activity
	    // never stays visible.
	    if ( ! AppNavigator.getInstance(this.getApplicationContext()).isLaunchable()  ) {
	    	MessageDisplay.getInstance(this.getApplicationContext()).show(this.getString(R.string.recent_task_txt) , Toast.LENGTH_LONG);
	    }
	    finish();	
	}

	
}
