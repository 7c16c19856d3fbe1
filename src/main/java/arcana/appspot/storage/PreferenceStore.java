/*
 * Keeps the app's settings in the default shared preferences, each under a fixed key, plus string
 * entries under names the caller picks. Every getter falls back to a built-in default when no
 * preferences object was obtained or the key is unset, and every setter returns without writing
 * when none was obtained. Enum settings are saved by their text form and parsed back with valueOf.
 * Writes use apply, so they are not confirmed when the setter returns.
 */
package arcana.appspot.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import arcana.appspot.apps.SortOrder;
import arcana.appspot.apps2.ViewMode;

public class PreferenceStore {
    private static final String PREF_KEY_APP_LAUNCHES_COUNT = "PREF_KEY_APP_LAUNCHES_COUNT";
    private static final String PREF_KEY_APP_RESTART_RETRIES_COUNT = "PREF_KEY_APP_RESTART_RETRIES_COUNT";
    private static final String PREF_KEY_SORT_KIND = "PREF_KEY_SORT_KIND";
    private static final String PREF_KEY_VIEW_KIND = "PREF_KEY_VIEW_KIND";
    private static final String PREF_KEY_IS_HIDE_NOTIFICATION_FOREVER = "PREF_KEY_IS_HIDE_NOTIFICATION_FOREVER";
    private static final String PREF_KEY_IS_MICROPHONE_OPEN = "PREF_KEY_IS_MICROPHONE_OPEN";
    private static final String PREF_KEY_RATE_APP_DONT_SHOW_AGAIN = "PREF_KEY_RATE_APP_DONT_SHOW_AGAIN";
    private static final String PREF_KEY_IS_SEARCH_TEXT_OPEN = "PREF_KEY_IS_SEARCH_TEXT_OPEN";
    private static final String PREF_KEY_IS_UNISTALL_BRIDGED_APPS = "PREF_KEY_IS_UNISTALL_BRIDGED_APPS";

    /**
     * Null when the context was null or the lookup threw; it never changes afterwards, so such an
     * instance serves only defaults and ignores writes.
     */
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        boolean valid = (context != null);
        // A failed lookup is swallowed here rather than failing construction.
        try { if (valid) { this.prefs = PreferenceManager.getDefaultSharedPreferences(context); } }
        catch (Exception e) { }
    }

    /**
     * Defaults to 1 both without prefs and when the key was never written.
     */
    public long getAppLaunchesCount() { return prefs == null? 1 : prefs.getLong(PREF_KEY_APP_LAUNCHES_COUNT, 1); }
    public String getStringPref(String name) { return prefs == null? null : prefs.getString(name, null); }
    /**
     * Defaults to 3 in the same two cases.
     */
    public int getRestartRetriesCount() { return prefs == null? 3 : prefs.getInt(PREF_KEY_APP_RESTART_RETRIES_COUNT, 3); }
    public long getPlaceholderLong(String name) {
        long ret = 0;
        if (prefs != null) {
            return ret;
        }
        return ret;
    }
    /**
     * Unset gives ByName, but stored text that names no SortOrder constant makes valueOf throw
     * IllegalArgumentException.
     */
    public SortOrder getSortKind() { return prefs == null? SortOrder.ByName : SortOrder.valueOf(prefs.getString(PREF_KEY_SORT_KIND, SortOrder.ByName.toString())); }
    public ViewMode getViewMode() { return prefs == null? ViewMode.List : ViewMode.valueOf(prefs.getString(PREF_KEY_VIEW_KIND, ViewMode.List.toString())); }
    /**
     * Unlike the other flags, this one and isUninstallBridgedApps default to true.
     */
    public boolean isHideNotificationForever() { return prefs == null? true : prefs.getBoolean(PREF_KEY_IS_HIDE_NOTIFICATION_FOREVER, true); }
    public boolean isMicrophoneOpen() { return prefs == null? false : prefs.getBoolean(PREF_KEY_IS_MICROPHONE_OPEN, false); }
    public boolean isRateAppDontShowAgain() { return prefs == null? false : prefs.getBoolean(PREF_KEY_RATE_APP_DONT_SHOW_AGAIN, false); }
    public boolean isSearchTextOpen() { return prefs == null? false : prefs.getBoolean(PREF_KEY_IS_SEARCH_TEXT_OPEN, false); }
    public boolean isUninstallBridgedApps() { return prefs == null? true : prefs.getBoolean(PREF_KEY_IS_UNISTALL_BRIDGED_APPS, true); }
    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a getter
     * called right after sees the new value.
     */
    public void setAppLaunchesCount(long launches) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putLong(PREF_KEY_APP_LAUNCHES_COUNT, launches); edit.apply(); }
    /**
     * The key is caller-chosen and shares the store with the fixed keys: a name such as
     * PREF_KEY_SORT_KIND would replace that setting, and reading a key held as another type with
     * getString throws ClassCastException.
     */
    public void setStringPref(String prefVal, String value) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putString(prefVal, value); edit.apply(); }
    public void setRestartRetriesCount(int retries) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putInt(PREF_KEY_APP_RESTART_RETRIES_COUNT, retries);edit.apply(); }
    public void setHideNotificationForever(boolean isHide) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putBoolean(PREF_KEY_IS_HIDE_NOTIFICATION_FOREVER, isHide); edit.apply(); }
    public void setPlaceholderLong(String prefVal, long value) { if (prefs == null) return; }
    public void setMicrophoneOpen(boolean isOpen) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putBoolean(PREF_KEY_IS_MICROPHONE_OPEN, isOpen); edit.apply(); }
    public void setRateAppDontShowAgain(boolean dontShowAgain) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putBoolean(PREF_KEY_RATE_APP_DONT_SHOW_AGAIN, dontShowAgain); edit.apply(); }
    public void setSearchTextOpen(boolean isOpen) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putBoolean(PREF_KEY_IS_SEARCH_TEXT_OPEN, isOpen); edit.apply(); }
    /**
     * Stored with toString but read with valueOf, so a constant whose toString differs from its
     * name would not read back.
     */
    public void setSortKind(SortOrder kind) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putString(PREF_KEY_SORT_KIND, kind.toString()); edit.apply(); }
    public void setUninstallBridgedApps(boolean isUninstall) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putBoolean(PREF_KEY_IS_UNISTALL_BRIDGED_APPS, isUninstall); edit.apply(); }
    public void setViewMode(ViewMode kind) { if (prefs == null) return; SharedPreferences.Editor edit = prefs.edit(); edit.putString(PREF_KEY_VIEW_KIND, kind.toString()); edit.apply(); }

}
