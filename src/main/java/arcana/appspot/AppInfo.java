/*
 * Holds one installed app's package name, label, version, install and modification times, signer
 * fields, requested permissions, scope and selection state as plain mutable fields. The two
 * system-app checks read bits from the stored ApplicationInfo, so setApplicationInfo must be
 * called before either check. compareByName orders apps by label with case ignored.
 */
package arcana.appspot;

import android.content.pm.ApplicationInfo;

import arcana.appspot.apps2.AppScope;

/**
 * One installed app as AppManager builds it. Signer details and permissions are filled in only
 * by AppManager.initAppDetails.
 */
public class AppInfo {

	/**
	 * Starts as an empty string, not null, so a fresh instance reads back a usable value before
	 * AppManager sets it.
	 */
	private String packageName = "";
	/**
	 * Stays null until set; isSystemApp and isUpdatedSystemApp throw NullPointerException while it
	 * is null.
	 */
	private ApplicationInfo applicationInfo;
	private int uid;
	/**
	 * Starting as an empty string lets compareByName run on an instance whose label was never set.
	 */
	private String appName = "";
	private String versionName = "";
	private long versionCode;
	private boolean debuggable;
	private boolean debugSigned;
	private long preferenceValue;
	private long firstInstallTime;
	private long lastModifiedTime;
	/**
	 * This and the other signer fields stay null until they are filled in, so readers must expect
	 * null.
	 */
	private String certCommonName;
	private String certOrganization;
	private String certCountryCode;
	private String certCountryName;
	/**
	 * Null until filled in, which is different from an app that requests no permissions.
	 */
	private String[] permissions;
	private AppScope scope;
	private boolean selected;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public boolean isDebuggable() {
		return debuggable;
	}

	public void setDebuggable(boolean debuggable) {
		this.debuggable = debuggable;
	}

	public void setDebugSigned(boolean debugSigned) {
		this.debugSigned = debugSigned;
	}

	public void setPreferenceValue(long preferenceValue) {
		this.preferenceValue = preferenceValue;
	}

	// Boxed so the sorter can use compareTo.
	public Long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	/**
	 * The same boxed return as the install time, so both time sort keys compare the same way.
	 */
	public Long getLastModifiedTime() {
		return lastModifiedTime;
	}

	/**
	 * The setter's name differs from the getter's: it is setLastModified, not setLastModifiedTime.
	 */
	public void setLastModified(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getCertCommonName() {
		return certCommonName;
	}

	public void setCertCommonName(String certCommonName) {
		this.certCommonName = certCommonName;
	}

	public String getCertOrganization() {
		return certOrganization;
	}

	public void setCertOrganization(String certOrganization) {
		this.certOrganization = certOrganization;
	}

	public void setCertCountryCode(String certCountryCode) {
		this.certCountryCode = certCountryCode;
	}

	public String getCertCountryName() {
		return certCountryName;
	}

	public void setCertCountryName(String certCountryName) {
		this.certCountryName = certCountryName;
	}

	public String[] getPermissions() {
		return permissions;
	}

	public void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	public AppScope getScope() {
		return scope;
	}

	public void setScope(AppScope scope) {
		this.scope = scope;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSystemApp() {
		// Tests the FLAG_SYSTEM bit alone, so other bits in flags, such as FLAG_DEBUGGABLE, do not
		// change the result.
		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public boolean isUpdatedSystemApp() {
		// FLAG_UPDATED_SYSTEM_APP is set on a system app that has had an update installed over the
		// copy that came with the device.
		return (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	public int compareByName(AppInfo other) {
		// Returns a negative, zero or positive value. For example, "Beta" against "alpha" compares
		// 'b' with 'a' and is positive, so "alpha" sorts first even though 'B' comes before 'a' in
		// plain character order.
		return appName.compareToIgnoreCase(other.appName);
	}
}
