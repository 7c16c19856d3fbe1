package arcana.appspot.ui.activities;

/**
 * Base class for activity screen
 */
public abstract class AppsListBaseActivity extends AppsListActivity {

    /**
     * These hooks do nothing here; a subclass may override them.
     */
    public void onLoadStarted() {
        // Not implemented
    }

    public void onLoadFinished(boolean cancelled) {
        // Not implemented
    }

    public void onAppLaunched() {
        // Not implemented
    }
}
