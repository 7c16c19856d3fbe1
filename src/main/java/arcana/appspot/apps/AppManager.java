/*
 * Keeps one shared catalogue of installed apps. Each package from PackageManager becomes an
 * AppInfo. It is marked Runnable when it has a launcher intent, and it is staged in pending lists,
 * which are sorted. commitPending then copies the pending lists into the published lists that
 * getAllApps and getRunnableApps return, so initialize must run before commitPending for new data
 * to show. Signatures and permissions are not loaded with the list; initAppDetails fills them
 * later for one app at a time.
 */
package arcana.appspot.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import arcana.appspot.AppInfo;
import arcana.appspot.apps2.AppScope;
import arcana.appspot.storage.PreferenceStore;
import arcana.appspot.util.AppSorter;
import arcana.appspot.util.Logger;
import arcana.appspot.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public class AppManager {
	private static final String TAG = AppManager.class.getSimpleName();
	/**
	 * The subject of each parsed signing certificate is compared with this principal by equals,
	 * and a match marks the app as debug-signed.
	 */
	private static final X500Principal DEBUG_PRINCIPAL = new X500Principal("CN=Android Debug,O=Android,C=US");
	private static AppManager instance = null;
	/**
	 * Guards creation of the singleton and the reads of the published list fields.
	 */
	private static final Object lock = new Object();
	private Context context;

	/**
	 * The published lists only change inside commitPending, which refills these same objects
	 * rather than replacing them.
	 */
	private ArrayList<AppInfo> allApps = new ArrayList<>();
	private ArrayList<AppInfo> runnableApps = new ArrayList<>();
	/**
	 * Filled during a load. pendingRunnable holds the same AppInfo objects as pendingAll, not
	 * copies.
	 */
	private ArrayList<AppInfo> pendingAll = new ArrayList<>();
	private ArrayList<AppInfo> pendingRunnable = new ArrayList<>();

	private PreferenceStore preferenceStore = null;
	private boolean initialized = false;

	private AppManager(Context context) {
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Always returns an AppInfo, never null. If an exception is thrown part way, the fields set
	 * before it stay and the rest keep their defaults. When the PackageInfo lookup returns null,
	 * the package name stays "", so the preference, install-time and later lookups all run against
	 * that empty name.
	 */
	private AppInfo buildAppInfo(ApplicationInfo appInfo) {
		AppInfo pkg = new AppInfo();
		try {
			String versionName = "";
			long versionCode = 0;

			String packageName = "";

			int uid = appInfo.uid;
			String appName = (String) context.getPackageManager().getApplicationLabel(appInfo);
			boolean isDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

			PackageInfo info = getAppPackageInfo(appInfo);

			if (info != null) {
				versionName = info.versionName;
				// From API 28 the long version code is read; older platforms only offer the int
				// field.
				if (Build.VERSION.SDK_INT >= 28)
					versionCode = info.getLongVersionCode();
				else versionCode = info.versionCode;
				packageName = info.packageName;
			}
			pkg.setPackageName(packageName);
			pkg.setApplicationInfo(appInfo);
			pkg.setUid(uid);
			pkg.setAppName(appName);
			pkg.setVersionName(versionName);
			pkg.setVersionCode(versionCode);
			pkg.setDebuggable(isDebuggable);

			// The stored preference value is keyed by package name, so it follows the app across
			// reloads.
			pkg.setPreferenceValue(getPreferenceStore().getPlaceholderLong(pkg.getPackageName()));
			long fInstallTime = getInstallTime(pkg.getPackageName());

			pkg.setFirstInstallTime(fInstallTime);
			pkg.setLastModified(getLastModified(pkg.getApplicationInfo()));

		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);

		}
		return pkg;
	}

	/**
	 * Returns 0 when the package cannot be found or the lookup throws.
	 */
	private long getInstallTime(String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.firstInstallTime;
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "getAppInstallTime()", e);
		}
		return 0;
	}

	/**
	 * Builds a Locale with only a region set and returns that region's name in the device's
	 * default display language, for example "US" giving "United States" on an English device.
	 */
	private String getCountryName(String iso3Locale) {
		Locale loc = new Locale("", iso3Locale);
		return loc.getDisplayCountry();
	}

	/**
	 * The first call constructs the instance. Every later call swaps in the caller's context, so
	 * all PackageManager and broadcast calls afterwards use the most recent context given.
	 */
	public static AppManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null)
				instance = new AppManager(context);
			else
				instance.setContext(context);
		}
		return instance;
	}

	/**
	 * File.lastModified yields 0 for a missing or unreadable file. A null sourceDir makes the File
	 * constructor throw, which is caught, and 0 is returned.
	 */
	private long getLastModified(ApplicationInfo candidate) {
		long fLastModification = 0;
		try {
			File apkFile = new File(candidate.sourceDir);
			fLastModification = apkFile.lastModified();
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "getLastModified()", e);
		}
		return fLastModification;
	}

	private PackageInfo getAppPackageInfo(ApplicationInfo appInfo) {
		PackageInfo info = null;
		if (appInfo != null) {
			info = getPackageInfo(appInfo.packageName);
		}
		return info;
	}

	private PackageInfo getAppPackageInfoWithFlags(ApplicationInfo appInfo, int flags) {
		PackageInfo info = null;
		if (appInfo != null) {
			info = getPackageInfoWithFlags(appInfo.packageName, flags);
		}
		return info;
	}

	@SuppressLint("PackageManagerGetSignatures")
	private Signature[] getSignatures(ApplicationInfo appInfo) {
		Signature[] sigs = null;
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(appInfo.packageName, PackageManager.GET_SIGNING_CERTIFICATES);
				sigs = packageInfo.signingInfo.getApkContentsSigners();

			} else {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appInfo.packageName, PackageManager.GET_SIGNATURES);
				sigs = packageInfo.signatures;
			}

		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "getSignatures::", e);
		}
		return sigs;
	}

	/**
	 * Requests permissions and providers in one lookup, but only requestedPermissions is stored.
	 * That array can be null for an app that requests none.
	 */
	private AppInfo initAppPermissions(AppInfo pkg) {
		try {
			PackageInfo perms = getAppPackageInfoWithFlags(pkg.getApplicationInfo(),
					PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);

			if (perms != null) {
				pkg.setPermissions(perms.requestedPermissions);
			} else
				Logger.error(TAG, "PERMISSIONS NOT FOUND!");

		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "initAppPermissions()", e);
		}
		return pkg;
	}

	/**
	 * Each signer overwrites the same AppInfo fields, so for an app with several signers the last
	 * one's values remain. With no signatures, only the debug flag is reset to false.
	 */
	private AppInfo initAppSignatures(AppInfo pkg) {
		Signature[] sigs = getSignatures(pkg.getApplicationInfo());
		if (sigs != null) {
			for (int i = 0; i < sigs.length; i++) {
				Signature sig = sigs[i];
				boolean isDebugSignature = false;
				X509Certificate cert = null;
				try {
					CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
					cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
				} catch (Exception e) {
					Logger.errorWithThrowable(TAG, "", e);
				}
				isDebugSignature = cert != null ? cert.getSubjectX500Principal().equals(DEBUG_PRINCIPAL) : false;
				String principalName = "";
				X500Principal principal = cert != null ? cert.getSubjectX500Principal() : null;
				// The CANONICAL form lowercases attribute keywords, which is why the lookups below
				// search for "cn=", "o=" and "c=" rather than upper-case markers.
				principalName = principal != null ? principal.getName("CANONICAL") : "";


				pkg.setDebugSigned(isDebugSignature);
				String commonName = "";
				String organization = "";
				String countryCode = "";

				commonName = principalName != null ? Utils.substringBetween(principalName, "cn=", ",") : "";
				organization = principalName != null ? Utils.substringBetween(principalName, "o=", ",") : "";
				countryCode = Utils.substringBetween(principalName, "c=", ",");


				pkg.setCertCommonName(commonName);
				pkg.setCertOrganization(organization);
				pkg.setCertCountryCode(countryCode);
				pkg.setCertCountryName(getCountryName(countryCode));
			}
		} else
			pkg.setDebugSigned(false);

		return pkg;
	}

	/**
	 * Starts from fresh pending lists, so a reload never mixes with a previous one. With
	 * isBroadcastSending, "ASSHOW_APPS" is sent at indexes 0, 20, 40 and so on; 45 apps give three
	 * broadcasts. The sorted results stay pending until commitPending.
	 */
	private void loadApplications(SortOrder order, boolean isBroadcastSending) {
		pendingAll = new ArrayList<>();
		pendingRunnable = new ArrayList<>();

		List<ApplicationInfo> installedApps = getInstalledApplications();
		AppInfo app = null;
		for (int i = 0; i < installedApps.size(); i++) {
			// notify listeners every 20 apps
			if ((i % 20 == 0) && isBroadcastSending) {
				context.sendBroadcast(new Intent("ASSHOW_APPS"));
			}
			ApplicationInfo info = installedApps.get(i);

			try {
				app = buildAppInfo(info);
			} catch (Exception e) {
				Logger.errorWithThrowable(TAG, "initApplicationsDataArrForList()", e);
			}
			if (app != null) {
				app.setScope(isRunnable(app) ? AppScope.Runnable : AppScope.All);
				// Only this app's own package is passed to the onAppLoaded hook, which does
				// nothing here.
				if (app.getPackageName().equalsIgnoreCase(context.getPackageName()))
					onAppLoaded(app);
				addApp(app);
			}
		}
		Logger.debug(TAG, "---> All Apps loaded:  " + pendingAll.size());
		Logger.debug(TAG, "---> Runnable Apps loaded:  " + pendingRunnable.size());
		publishApps(pendingAll, order);
		publishApps(pendingRunnable, order);
	}

	/**
	 * Every app goes into pendingAll, and Runnable ones also go into pendingRunnable. The null
	 * checks let it work even if the lists were never created.
	 */
	private void addApp(AppInfo app) {
		if (pendingRunnable == null)
			pendingRunnable = new ArrayList<>();
		if (pendingAll == null)
			pendingAll = new ArrayList<>();
		pendingAll.add(app);
		if (app.getScope() == AppScope.Runnable)
			pendingRunnable.add(app);
	}

	public boolean isRunnable(AppInfo pkg) {
		return hasLaunchIntent(pkg.getPackageName());
	}

	public boolean hasLaunchIntent(String packagename) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(packagename);
		return isLauncherIntent(i);
	}

	/**
	 * Needs a non-empty action. An action of MAIN is enough; otherwise the LAUNCHER category
	 * decides. getCategories returns null when there are none, and the resulting exception is
	 * caught, so the result is false.
	 */
	public boolean isLauncherIntent(Intent launchintent) {
		boolean is = false;
		try {
			if (launchintent != null) {
				if (!Utils.isEmptyString(launchintent.getAction())) {
					if ((launchintent.getAction().equalsIgnoreCase(Intent.ACTION_MAIN))
							|| (launchintent.getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
						is = true;
					}
				}
			}
		} catch (Exception ex) {
			Logger.warn(TAG, "No action or categories in intenet");
		}
		return is;
	}


	public void onAppLoaded(AppInfo self) {
	}

	/**
	 * Sorts the given list in place through the shared AppSorter. Nothing is copied into the
	 * published lists here.
	 */
	public void publishApps(ArrayList<AppInfo> pubFullAppList, SortOrder order) {
		AppSorter sorter = AppSorter.getInstance();
		sorter.sort(pubFullAppList, order);
	}

	/**
	 * Each published list is replaced only when its pending list is non-empty, so a load that
	 * found nothing leaves the previous lists in place. Because clear and addAll reuse the same
	 * objects, callers holding a list see the new contents.
	 */
	public void commitPending() {
		if (pendingAll != null && pendingAll.size() > 0) {
			allApps.clear();
			allApps.addAll(pendingAll);
			pendingAll = new ArrayList<>();
		}
		if (pendingRunnable != null && pendingRunnable.size() > 0) {
			runnableApps.clear();
			runnableApps.addAll(pendingRunnable);
			pendingRunnable = new ArrayList<>();
		}
	}

	/**
	 * Returns the live list. The lock covers only reading the field, not later use of the list.
	 */
	public ArrayList<AppInfo> getAllApps() {
		synchronized (lock) {
			return allApps;
		}
	}

	public ApplicationInfo getApplicationInfo(String pn) {
		PackageManager pack = context.getPackageManager();
		ApplicationInfo info = null;
		try {
			info = pack.getApplicationInfo(pn, 0);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return info;
	}

	public List<ApplicationInfo> getInstalledApplications() {
		List<ApplicationInfo> applications = new ArrayList<>();
		try {
			PackageManager pm = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept their
			// data. On failure the empty list created above is returned.
			applications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return applications;
	}

	/**
	 * Keeps only the runnable apps whose package name exactly equals one of the three names below.
	 */
	public ArrayList<AppInfo> getFilteredApps() {
		ArrayList<AppInfo> pubApps = new ArrayList<>();
		for (AppInfo app : runnableApps) {
			if (app.getPackageName().equals("com.ma.appspot") ||
					app.getPackageName().equals("com.ma.appspot.ka") ||
					app.getPackageName().equals("arcana.appspot.ka"))
				pubApps.add(app);
		}
		return pubApps;
	}

	public PackageInfo getPackageInfo(String pn) {
		return getPackageInfoWithFlags(pn, 0);
	}

	/**
	 * Returns null when the package is not found or the lookup throws, so callers must check for
	 * null.
	 */
	public PackageInfo getPackageInfoWithFlags(String pn, int flags) {

		PackageInfo packInfo = null;
		try {
			PackageManager pack = context.getPackageManager();
			packInfo = pack.getPackageInfo(pn, flags);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return packInfo;
	}

	public ArrayList<AppInfo> getRunnableApps() {
		synchronized (lock) {
			return runnableApps;
		}
	}

	/**
	 * Counts over the published list, so selections on apps still pending are not included.
	 */
	public int countSelectedApps() {
		int c = 0;
		for (AppInfo a : allApps) {
			if (a.isSelected()) c++;
		}
		return c;
	}

	/**
	 * Created on first use with whatever context is current at that moment.
	 */
	protected PreferenceStore getPreferenceStore() {
		if (preferenceStore == null)
			preferenceStore = new PreferenceStore(context);
		return preferenceStore;
	}

	/**
	 * Mutates the given AppInfo in place; the returned objects of the two steps are ignored.
	 */
	public void initAppDetails(AppInfo app) {
		initAppSignatures(app);
		initAppPermissions(app);
	}

	public void initialize(SortOrder order, boolean forceRefresh, boolean isBroadcastSending) {
		try {
			// A repeat call loads again only when a refresh is forced; otherwise it is a no-op.
			if (initialized && !forceRefresh) {
				Logger.info(TAG, "===== ASAppManager ALREADY INITIALIZED =====");
			} else {
				Logger.info(TAG, "***** ASAppManager STARTS INITIALIZATION *****");
				loadApplications(order, isBroadcastSending);
			}
			// Reached only when loading did not throw, so a failed first load is tried again on
			// the next call.
			initialized = true;
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "Application loading ERROR:", ex);
		}
	}

	/**
	 * With isRoot true, any runnable app counts; otherwise it must also be selected.
	 */
	public boolean hasLaunchableApp(ArrayList<AppInfo> apps, boolean isRoot) {
		// Stops at the first match, and an empty list gives false. isRunnable queries
		// PackageManager again for each app checked.
		boolean has = false;
		for (AppInfo app : apps) {
			if (isRunnable(app) && (app.isSelected() || isRoot)) {
				has = true;
				break;
			}
		}
		return has;
	}
}
