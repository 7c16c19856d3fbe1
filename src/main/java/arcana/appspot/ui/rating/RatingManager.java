/*
 * Decides when to ask the user to rate the app and handles the answer from the rate-me popup. A
 * launch counter in PreferenceStore drives the decision. A stored flag stops further prompts once
 * the user accepts, and the popup itself is shown and dismissed through PopupManager.
 */
package arcana.appspot.ui.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import arcana.appspot.R;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.popup.PopupManager;
import arcana.appspot.popup.RateMeListener;
import arcana.appspot.util.Logger;

public class RatingManager implements RateMeListener {

	private static final String TAG = RatingManager.class.getSimpleName();

	private Activity activity = null;
	private PopupManager popupManager = null;
	/**
	 * Set after the first check, so each instance counts and prompts at most once.
	 */
	private boolean rated = false;
	private PreferenceStore settings = null;

	public RatingManager(Activity activity, PopupManager popupManager) {
		this.activity = activity;
		this.popupManager = popupManager;
	}

	@Override
	public void onOk() {
		dismiss();
		// The store page address is the string resource followed by this app's package name.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.goole_play_url_txt) + activity.getPackageName()));
		activity.startActivity(intent);

		getSettings().setRateAppDontShowAgain(true);
	}

	@Override
	public void onRemindLater() {
		dismiss();
	}

	protected PreferenceStore getSettings() {
		if (this.settings == null) {
			// Built lazily from the application context rather than from the activity.
			this.settings = new PreferenceStore(this.activity.getApplicationContext());
		}

		return this.settings;
	}

	public boolean canShowRater() {
		return this.popupManager.isRateMeShowing();
	}

	public void dismiss() {
		this.popupManager.dismissRateMe();
	}

	public void checkAndShowRater() {
		if (!this.getSettings().isRateAppDontShowAgain() && !this.rated) {
			long appLaunch = getSettings().getAppLaunchesCount();
			Logger.info(TAG, appLaunch + " App Launch");
			// Integer division: counts 0 to 4 give 0 and only increment, while counts 5 to 9 give
			// 1, show the popup and restart the count. For example, a count of 5 stores 1, and a
			// count of 4 stores 5.
			if (appLaunch / 5 == 1) {
				appLaunch = 0;
				this.popupManager.showRateMe(this);
			}
			
			// Reached whether or not the popup was shown, so the stored count always advances by
			// one from its value after any reset.
			getSettings().setAppLaunchesCount(appLaunch + 1);
			this.rated = true;
		} else {
			Logger.info(TAG, "Do NOT show Rater!");
		}
	}

	public void startRateDelayed(long delay) {
		// Posting to the main looper makes the check run on the UI thread after delay
		// milliseconds, whatever thread calls this.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					checkAndShowRater();
				} catch (Exception e) {
					Logger.errorWithThrowable(TAG, "rateStart()", e);
				}
			}
		}, delay);
	}
}
