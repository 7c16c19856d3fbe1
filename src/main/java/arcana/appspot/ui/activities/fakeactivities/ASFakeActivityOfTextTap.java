/*
 * Handles a tap on the search text: while the activity is being created it sets the
 * search-text-open flag, relaunches the app through AppNavigator and finishes at once.
 */
package arcana.appspot.ui.activities.fakeactivities;

import android.os.Bundle;

import arcana.appspot.R;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.Logger;

public class ASFakeActivityOfTextTap extends BaseFakeActivity {

	
	// Tag
	private static final String TAG = ASFakeActivityOfTextTap.class.getSimpleName();
	
	// Members
	private PreferenceStore searchHelper = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake);
		Logger.info(TAG, "**************** Created! ****************");
		
		// Uses the application context, unlike the microphone variant. There is no try/catch here,
		// so a failure propagates out of onCreate.
		searchHelper = new PreferenceStore( this.getApplicationContext() );
		searchHelper.setSearchTextOpen(true);			
		refreshLauncher();						
		finish();
	}
	
	
	
}
