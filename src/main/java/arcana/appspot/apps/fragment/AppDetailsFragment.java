/*
 * Shows one installed app's details on a screen that also carries the banner ad inherited from
 * AdFragment. The owner sets appInfo and packageInfoHelper first. On the fragment's first resume,
 * showDetails asks the helper to fill appInfo, then writes the name, package, version, dates,
 * signer fields, build mode and up to five permissions into the inflated layout, and starts
 * loadApkSizeInfo. That method reads the APK size and SDK levels on a worker thread and posts the
 * results back to the main thread, so those rows fill in after showDetails returns. Any row whose
 * value is empty is hidden along with its label.
 */
package arcana.appspot.apps.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.apps.ManifestParser;
import arcana.appspot.ui.helper.ImageLoader;
import arcana.appspot.share.AppNavigator;
import arcana.appspot.ui.activities.AppsListActivity;
import arcana.appspot.util.Logger;
import arcana.appspot.util.Utils;

public class AppDetailsFragment extends AdFragment {
    private static final String TAG = AppDetailsFragment.class.getSimpleName();
    private AppManager packageInfoHelper;
    /**
     * Set through setAppInfo before the first resume; showDetails and both click listeners read it
     * without a null check.
     */
    private AppInfo appInfo;
    /**
     * Turned true once the view is created; others read it through isDetailsShown.
     */
    private boolean detailsShown = false;
    /**
     * Lets showDetails run on the first onResume only, so later resumes keep the views as they
     * were first filled.
     */
    private boolean firstResume = true;

    public AppDetailsFragment(AppsListActivity a) {
        super(a);
    }

    /**
     * Runs ManifestParser.readApkInfo off the main thread, then fills the APK size, min SDK and
     * target SDK rows from the result.
     */
    private void loadApkSizeInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The catch covers readApkInfo and the post call; the posted Runnable runs later
                // on the main thread, outside this try.
                try {
                    final ManifestParser.ApkInfo info = ManifestParser.readApkInfo(appInfo);
                    // now switch on UI thread
                    Handler h = new Handler(Looper.getMainLooper());
                    // View updates must happen on the main thread; a null result, or a view
                    // destroyed meanwhile, leaves the rows as they are.
                    h.post(new Runnable() {
                        public void run() {
                            if (info != null && getView() != null) {

                                TextView txtApkSizePre = getView().findViewById(R.id.txtApkSizePre);
                                TextView txtApkSize = getView().findViewById(R.id.txtApkSize);

                                if (txtApkSize != null && txtApkSizePre != null) {
                                    // A null or empty size hides both label and value; otherwise
                                    // the size string is shown with " MB" appended, so "12.5"
                                    // reads 12.5 MB.
                                    if (TextUtils.isEmpty(info.apkSize)) {
                                        txtApkSizePre.setVisibility(View.GONE);
                                        txtApkSize.setVisibility(View.GONE);
                                    } else {
                                        txtApkSizePre.setVisibility(View.VISIBLE);
                                        txtApkSize.setVisibility(View.VISIBLE);
                                        txtApkSize.setText(info.apkSize + " MB");
                                    }
                                }

                                TextView txtMinSdkPre = getView().findViewById(R.id.txtMinSdkPre);
                                TextView txtMinSdk = getView().findViewById(R.id.txtMinSdk);

                                if (txtMinSdk != null && txtMinSdkPre != null) {
                                    // A level equal to ManifestParser.defaultValue hides this row;
                                    // any other value is shown as its decimal text. The target SDK
                                    // row below uses the same rule.
                                    if (info.minSdk == ManifestParser.defaultValue) {
                                        txtMinSdkPre.setVisibility(View.GONE);
                                        txtMinSdk.setVisibility(View.GONE);
                                    } else {
                                        txtMinSdkPre.setVisibility(View.VISIBLE);
                                        txtMinSdk.setVisibility(View.VISIBLE);
                                        txtMinSdk.setText("" + info.minSdk);
                                    }
                                }

                                TextView txtTargetSdkPre = getView().findViewById(R.id.txtTargetSdkPre);
                                TextView txtTargetSdk = getView().findViewById(R.id.txtTargetSdk);

                                if (txtTargetSdk != null && txtTargetSdkPre != null) {
                                    if (info.targetSdk == ManifestParser.defaultValue) {
                                        txtTargetSdkPre.setVisibility(View.GONE);
                                        txtTargetSdk.setVisibility(View.GONE);
                                    } else {
                                        txtTargetSdkPre.setVisibility(View.VISIBLE);
                                        txtTargetSdk.setVisibility(View.VISIBLE);
                                        txtTargetSdk.setText("" + info.targetSdk);
                                    }
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    Logger.errorWithThrowable(TAG, "", e);
                }
            }

        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If showDetails throws, the next line is skipped and the flag stays true, so the next
            // resume tries again.
            if (firstResume) {
                showDetails();
            }
            firstResume = false;
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "initDetailsToShow()", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super chain first starts the crash service in BaseFragment, then finds the ad views
        // and schedules the ad refresh in AdFragment; the back button is wired after that.
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // init back button
            View backBtn = view.findViewById(R.id.backBtn);
            // Assumes the layout has backBtn; a click hands navigation to the activity's
            // handleBack.
            backBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBaseActivity().handleBack();
                        }
                    });

            // Marked as soon as a view exists, before showDetails has filled it on resume.
            setDetailsShown(true);
        }
    }

    /**
     * Needs appInfo and packageInfoHelper set and a created view, since every lookup below goes
     * through getView().
     */
    public void showDetails() {
        getBaseActivity().onLoadStarted();
        final String releaseMode = getResources().getString(R.string.release_mode_txt);
        final String debugMode = getResources().getString(R.string.debug_mode_txt);
        // Runs first, so every appInfo value read below is read after it.
        packageInfoHelper.initAppDetails(appInfo);
        // The icon is loaded from the package manager on each call and handed to ImageLoader;
        // tapping it launches the app by package name through AppNavigator.
        Drawable d = appInfo.getApplicationInfo().loadIcon(getBaseActivity().getPackageManager());
        ImageView imgIconAppDetails = getView().findViewById(R.id.imgIconAppDetails);
        if (imgIconAppDetails != null) {
            ImageLoader.getInstance().displayImage(imgIconAppDetails, d);
            imgIconAppDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.getInstance(getBaseActivity().getApplicationContext()).launchPackage(appInfo.getPackageName());
                }
            });
        }

        TextView txtAppNameDeatails = getView().findViewById(R.id.txtAppNameDeatails);
        if (txtAppNameDeatails != null) {
            txtAppNameDeatails.setText(appInfo.getAppName());
        }

        TextView txtAppPackageDetails = getView().findViewById(R.id.txtAppPackageDetails);
        if (txtAppPackageDetails != null) {
            txtAppPackageDetails.setText(appInfo.getPackageName());
        }

        TextView txtAppVersionNameDetails = getView().findViewById(R.id.txtAppVersionNameDetails);
        if (txtAppVersionNameDetails != null) {
            txtAppVersionNameDetails.setText(appInfo.getVersionName());
        }

        TextView txtAppVersionCodeDetails = getView().findViewById(R.id.txtAppVersionCodeDetails);
        if (txtAppVersionCodeDetails != null) {
            // Concatenating with an empty string passes text, so the setText overload that takes a
            // resource id is never picked.
            txtAppVersionCodeDetails.setText(appInfo.getVersionCode() + "");
        }

        TextView txtAppInstallationDateDetails = getView().findViewById(R.id
                .txtAppInstallationDateDetails);
        if (txtAppInstallationDateDetails != null) {
            // Both dates use the pattern day/month/four-digit year.
            txtAppInstallationDateDetails.setText(Utils.formatTime(appInfo.getFirstInstallTime(), "dd/MM/yyyy"));
        }

        TextView txtAppUpdateDateDetails = getView().findViewById(R.id.txtAppUpdateDateDetails);
        if (txtAppUpdateDateDetails != null) {
            txtAppUpdateDateDetails.setText(Utils.formatTime(appInfo.getLastModifiedTime(), "dd/MM/yyyy"));
        }

        View txtOperatorLayout = getView().findViewById(R.id.txtOperatorLayout);
        TextView txtOperatorName = getView().findViewById(R.id.txtOperatorName);
        // A null or empty certificate organization hides the whole row layout; the country and
        // common-name rows below follow the same rule.
        if (txtOperatorName != null && txtOperatorLayout != null) {
            String operatorName = appInfo.getCertOrganization();
            if (TextUtils.isEmpty(operatorName)) {
                txtOperatorLayout.setVisibility(View.GONE);
            } else {
                txtOperatorLayout.setVisibility(View.VISIBLE);
                txtOperatorName.setText(operatorName);
            }
        }

        View txtOperatorCountryLayout = getView().findViewById(R.id.txtOperatorCountryLayout);
        TextView txtOperatorCountryName = getView().findViewById(R.id.txtOperatorCountryName);
        if (txtOperatorCountryName != null && txtOperatorCountryLayout != null) {
            String operatorName = appInfo.getCertCountryName();
            if (TextUtils.isEmpty(operatorName)) {
                txtOperatorCountryLayout.setVisibility(View.GONE);
            } else {
                txtOperatorCountryLayout.setVisibility(View.VISIBLE);
                txtOperatorCountryName.setText(operatorName);
            }
        }

        View txtSignatureLayout = getView().findViewById(R.id.txtSignatureLayout);
        TextView txtSignatureName = getView().findViewById(R.id.txtSignatureName);
        if (txtSignatureName != null && txtSignatureLayout != null) {
            String value = appInfo.getCertCommonName();
            if (TextUtils.isEmpty(value)) {
                txtSignatureLayout.setVisibility(View.GONE);
            } else {
                txtSignatureLayout.setVisibility(View.VISIBLE);
                txtSignatureName.setText(appInfo.getCertCommonName());
            }
        }

        // Started here, so its rows fill in only after this method returns, once the worker
        // thread's post runs.
        loadApkSizeInfo();

        TextView txtAppMode = getView().findViewById(R.id.txtAppMode);
        if (txtAppMode != null) {
            // The release text is set first and is replaced by the debug text only when the app is
            // debuggable.
            txtAppMode.setText(releaseMode);
            if (appInfo.isDebuggable()) {
                txtAppMode.setText(debugMode);
            }
        }

        TextView txtAppPermissionsPre = getView().findViewById(R.id.txtAppPermissionsPre);
        final TextView txtAppPermissions = getView().findViewById(R.id.txtAppPermissions);
        final TextView txtShowAllPermissions = getView().findViewById(R.id.txtShowAllPermissions);

        // At most five permissions are listed at first; with seven, the first five show, followed
        // by "..." and the show-all link.
        if (txtAppPermissionsPre != null && txtAppPermissions != null) {
            StringBuilder permissionsList = new StringBuilder();
            if (appInfo.getPermissions() != null) {
                int maxRows = Math.min(5, appInfo.getPermissions().length);
                for (int i = 0; i < maxRows; ++i) {
                    // only present the latest part of permission's name
                    permissionsList.append(Utils.substringAfterLastMatch(appInfo.getPermissions()[i], "\\."));
                    permissionsList.append("\n");
                }
            }
            // On each run the link starts hidden and labelled show-all, so the list always starts
            // collapsed.
            txtShowAllPermissions.setVisibility(View.GONE);
            txtShowAllPermissions.setText(getString(R.string.show_all_txt));

            // The text is empty when the permissions are null or zero-length, so the else branch
            // below runs only with a non-null, non-empty array.
            if (Utils.isEmptyString(permissionsList.toString())) {
                txtAppPermissionsPre.setVisibility(View.GONE);
                txtAppPermissions.setVisibility(View.GONE);
            } else {
                if (appInfo.getPermissions().length > 5) {
                    // show link for full permission list
                    permissionsList.append("...");
                    txtShowAllPermissions.setVisibility(View.VISIBLE);
                }
                txtAppPermissionsPre.setVisibility(View.VISIBLE);
                txtAppPermissions.setVisibility(View.VISIBLE);
                // Underscores become spaces and all text is lowercased, so READ_CONTACTS reads as
                // read contacts.
                txtAppPermissions.setText(permissionsList.toString().replace("_", " ").toLowerCase());

                // logic for showing all permissions
                txtShowAllPermissions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int maxRows = 5;
                        // The link's selected state tracks whether the full list is open. A click
                        // while selected collapses the list to at most five rows and relabels the
                        // link show-all; otherwise it lists every permission and relabels the link
                        // hide. With seven permissions, clicks alternate between five rows plus
                        // "..." and all seven.
                        if (txtShowAllPermissions.isSelected()) {
                            maxRows = Math.min(maxRows, appInfo.getPermissions().length);
                            txtShowAllPermissions.setText(getString(R.string.show_all_txt));
                            txtShowAllPermissions.setSelected(false);
                        } else {
                            maxRows = appInfo.getPermissions().length;
                            txtShowAllPermissions.setText(getString(R.string.hide_txt));
                            txtShowAllPermissions.setSelected(true);
                        }
                        StringBuilder permissionsList = new StringBuilder();
                        for (int i = 0; i < maxRows; ++i) {
                            // only present the latest part of permission's name
                            permissionsList.append(Utils.substringAfterLastMatch(appInfo.getPermissions()[i], "\\."));
                            permissionsList.append("\n");
                        }
                        // The "..." marker is added only when more than five permissions exist and
                        // the list is collapsed.
                        if (appInfo.getPermissions().length > 5) {
                            if (!txtShowAllPermissions.isSelected()) {
                                permissionsList.append("...");
                            }
                        }
                        txtAppPermissions.setText(permissionsList.toString().replace("_", " ").toLowerCase());
                    }
                });
            }
        }
    }

    public boolean isDetailsShown() {
        return detailsShown;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setPackageInfoHelper(AppManager packageInfoHelper) {
        this.packageInfoHelper = packageInfoHelper;
    }

    public void setDetailsShown(boolean detailsShown) {
        this.detailsShown = detailsShown;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view itself; the same
        // layout supplies the adView and adViewWrapper ids that AdFragment looks up.
        View view = inflater.inflate(R.layout.fragment_app_details, container, false);
        return view;
    }
}
