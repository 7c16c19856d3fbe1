/*
 * Handles a widget tap for the microphone: when the activity starts it creates a PreferenceStore,
 * marks the microphone as open, relaunches the app through AppNavigator and finishes. The content
 * view is set in onCreate, and all the work happens in onStart.
 */
package arcana.appspot.ui.activities.fakeactivities;

import android.os.Bundle;

import arcana.appspot.R;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.Logger;

public class ASFakeActivityOfMicrophoneTap extends BaseFakeActivity {

	
	// Tag
	private static final String TAG = ASFakeActivityOfMicrophoneTap.class.getSimpleName();
	
	// Members
	private PreferenceStore searchHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake);
		Logger.info(TAG, "**************** Created! ****************");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Any throwable from these steps is only logged. If one occurs, the later steps are
		// skipped, including finish(), so the activity stays in front.
		try {
			searchHelper = new PreferenceStore( this );
			// The flag is stored before refreshLauncher and finish run, so it is already written
			// when the app is relaunched.
			searchHelper.setMicrophoneOpen(true);			
			refreshLauncher();						
			finish();
		}
		catch(Throwable t) {
			Logger.errorWithThrowable(TAG, "", t);
		}
	}
}
