/*
 * Wraps the parent activity's share, export and voice actions with runtime permission checks. Each
 * override runs the parent action at once when the permission is already held; otherwise it sets a
 * pending flag, stores the app if one is involved, and asks for the permission.
 * onRequestPermissionsResult then re-checks each pending action, runs it or shows a failure
 * message, and clears its flag, so a deferred action runs at most once per request.
 */
package arcana.appspot.ui.activities;

import android.Manifest;
import android.os.Bundle;
import android.widget.Toast;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.util.PermissionHelper;
import arcana.appspot.util.Logger;

public class ASActivityWithPermissionRequest extends AppsListBaseActivity {

    private static final String TAG = ASActivityWithPermissionRequest.class.getSimpleName();

    private PermissionHelper permissionHelper;

    /**
     * Each flag marks one action awaiting a permission result; the paired item field holds the app
     * for the single-app actions. Only one item per kind is kept, so a second request before the
     * result replaces the first.
     */
    private boolean voicePending = false;
    private boolean exportPending = false;
    private AppInfo exportItem = null;
    private boolean copyAllPending = false;
    private boolean copyPending = false;
    private AppInfo copyItem = null;
    private boolean exportAllPending = false;

    @Override
    public void shareSingleApkVia(AppInfo app) {

        // Clearing first drops any earlier unfinished request of this kind, so a stale item is not
        // acted on when a later result arrives.
        copyPending = false;

        if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            super.shareSingleApkVia(app);
        } else {
            copyPending = true;
            copyItem = app;
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }


    @Override
    protected void startVoiceRecognition() {

        voicePending = false;

        if (permissionHelper.checkPermission(Manifest.permission.RECORD_AUDIO)) {
            super.startVoiceRecognition();
        } else {
            voicePending = true;
            permissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    @Override
    public void shareSingleApkOnDisk(AppInfo app) {

        exportPending = false;

        if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            super.shareSingleApkOnDisk(app);
        } else {
            exportPending = true;
            exportItem = app;
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because every override below calls permissionHelper, so none may run before
        // onCreate.
        permissionHelper = new PermissionHelper(this);
    }


    /**
     * Resumes whichever action was waiting for a permission, or reports the failure.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult");
        // The flags below are checked whatever the requestCode is, and the permission is read
        // again through checkPermission instead of from grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (voicePending) {
            if (permissionHelper.checkPermission(Manifest.permission.RECORD_AUDIO)) {
                // Calls the parent method directly so the override's check and pending flag are
                // not repeated; a voice denial shows no message.
                super.startVoiceRecognition();
            }
            voicePending = false;
        }

        if (exportPending && exportItem != null) {
            if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                super.shareSingleApkOnDisk(exportItem);
            } else {
                MessageDisplay.getInstance(getApplicationContext()).show(exportItem.getAppName() + " " + getString(R.string.apk_copy_fail_txt), Toast.LENGTH_LONG);
            }
            exportPending = false;
            // Clearing the item together with the flag keeps a later result from acting on this
            // app again.
            exportItem = null;
        }

        if (copyAllPending) {
            if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                super.shareApkArrayDisk();
            } else {
                MessageDisplay.getInstance(getApplicationContext()).show(getString(R.string.apk_copy_fail_txt), Toast.LENGTH_LONG);
            }
            copyAllPending = false;
        }

        if (copyPending && copyItem != null) {
            if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                super.shareSingleApkVia(copyItem);
            } else {
                MessageDisplay.getInstance(getApplicationContext()).show(copyItem.getAppName() + " " + getString(R.string.apk_copy_fail_txt), Toast.LENGTH_LONG);
            }
            copyPending = false;
            copyItem = null;
        }

        if (exportAllPending) {
            if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                super.shareApksVia();
            } else {
                MessageDisplay.getInstance(getApplicationContext()).show(getString(R.string.apk_copy_fail_txt), Toast.LENGTH_LONG);
            }
            exportAllPending = false;
        }

    }

    @Override
    public void shareApkArrayDisk() {

        // Same check-or-defer pattern as the single-app methods, but with no item to store since
        // the action is not tied to one app.
        copyAllPending = false;

        if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            super.shareApkArrayDisk();
        } else {
            copyAllPending = true;
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void shareApksVia() {

        // Reset first, as in the other overrides, so only the latest request of this kind is
        // pending.
        exportAllPending = false;
        if (permissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            super.shareApksVia();
        } else {
            exportAllPending = true;
            permissionHelper.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }
}
