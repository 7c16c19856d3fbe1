/*
 * Serves as the base for the app-list fragments. It keeps the activity given at construction,
 * creates a PreferenceStore on first use, and on each view creation makes sure the crash-handling
 * service is running. A static flag on the service class limits the service start, the
 * CrashHandler setup and the retry reset to times when that flag is false.
 */
package arcana.appspot.apps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.uncaughtexceptionutility.CrashHandler;
import arcana.appspot.uncaughtexceptionutility.UncaughtExceptionUtilityHandlerService;
import arcana.appspot.ui.activities.AppsListActivity;
import arcana.appspot.ui.activities.AppsListBaseActivity;
import arcana.appspot.util.Logger;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    private AppsListBaseActivity activity;
    private boolean started = false;
    private PreferenceStore preferenceStore = null;

    public BaseFragment(AppsListActivity a) {
        // Stored as its base type, so getBaseActivity works for the fragment's whole life, even
        // before it is attached.
        this.activity = (AppsListBaseActivity) a;
    }


    public AppsListBaseActivity getBaseActivity() {
        return activity;
    }

    /**
     * Built lazily from the base activity and reused on later calls.
     */
    protected PreferenceStore getPreferenceStore() {
        if (preferenceStore == null)
            preferenceStore = new PreferenceStore(getBaseActivity());
        return preferenceStore;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    protected void startUncaughtExceptionService() {
        try {
            // The flag is set only after every step succeeds; if one throws, the catch logs it and
            // the next view creation tries again.
            if (!UncaughtExceptionUtilityHandlerService.isRunning) {
                Intent i = new Intent(getBaseActivity().getApplicationContext(), UncaughtExceptionUtilityHandlerService.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseActivity().startService(i);
                CrashHandler.getInstance().init(getBaseActivity().getApplicationContext());
                // reset crashes counter
                getPreferenceStore().setRestartRetriesCount(0);
                UncaughtExceptionUtilityHandlerService.isRunning = true;
                Logger.debug(TAG, "***************** UncaughtExceptionUtilityHandlerService STARTED! *****************");
            } else {
                Logger.debug(TAG, "***************** UncaughtExceptionUtilityHandlerService already running! *****************");
            }
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "", e);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every subclass that calls super.onViewCreated, as AdFragment does.
        startUncaughtExceptionService();
    }
}
