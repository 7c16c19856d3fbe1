/*
 * Shares installed apps as Play links in plain text, as APK files or as icon PNGs through a system
 * chooser, or copies APKs into a backup folder. shareSingleApp and shareApps cancel the previous
 * task and start a new AsyncTask, whose doInBackground picks the action from the ShareType. Files
 * are written on the background thread, the chooser is posted to the main looper, and each APK
 * copy reports its result through publishProgress to onProgressUpdate, where a message is shown or
 * only logged depending on the showResult flag.
 */
package arcana.appspot.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.cache.IconLoader;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.storage.FileBackupManager;
import arcana.appspot.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareManager {

    private static final String TAG = ShareManager.class.getSimpleName();

    private static ShareManager instance = null;
    private static Object LOCK = new Object();

    private Context context = null;
    /**
     * Holds the most recently started task only; it is not cleared when the task finishes.
     */
    private ShareTask currentTask = null;

    public static ShareManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ShareManager(context);
            }
            instance.setContext(context);
        }
        return instance;
    }

    private ShareManager(Context context) {
        super();
        setContext(context);
    }

    private void setContext(Context ctx) {
        this.context = ctx;
    }

    public void shareSingleApp(AppInfo app, ShareType type) {
        // cancel(false) does not interrupt a doInBackground already running, so an earlier share
        // can still finish while the new one starts.
        if (currentTask != null) {
            currentTask.cancel(false);
        }
        currentTask = new ShareSingleTask(app, type);
        currentTask.execute();
    }

    public void shareApps(ArrayList<AppInfo> apps, ShareType type) {
        if (currentTask != null) {
            currentTask.cancel(false);
        }
        currentTask = new ShareArrayTask(apps, type);
        currentTask.execute();
    }

    abstract class ShareTask extends AsyncTask<Void, Object, Void> {

        /**
         * The chooser is started from a Runnable posted to the main looper because callers run on
         * the background thread; a failed start is only logged, so the user sees nothing.
         */
        private void startOnMainThread(final Intent intent) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.errorWithThrowable(TAG, "", e);
                    }
                }
            });
        }

        /**
         * Only selected apps count. Runnable ones add one link line to the text and their name to
         * the subject; a selected app that is not runnable only raises the flag. For selected A
         * (runnable) and B (not runnable), the text holds one line for A, the subject ends with
         * "A; ", and the not-in-market message follows the chooser.
         */
        protected void shareAppsLinks(ArrayList<AppInfo> apps) {
            try {
                boolean notInMarket = false;
                StringBuilder sb = new StringBuilder();
                StringBuilder subject = new StringBuilder(context.getString(R.string.share_app_url_subject) + ": \n");
                for (AppInfo app : apps) {
                    if (app.isSelected()) {
                        if (AppManager.getInstance(context).isRunnable(app)) {
                            sb.append(context.getString(R.string.goole_play_url_txt)).append(app.getPackageName()).append("\r\n");
                            subject.append(app.getAppName()).append("; ");
                        } else {
                            notInMarket = true;
                        }
                    }
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // The chooser is still opened when no selected app qualifies, with empty text.
                Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_txt));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startOnMainThread(chooser);
                if (notInMarket) {
                    MessageDisplay.getInstance(context).show(context.getString(R.string.some_apps_not_in_market_txt), Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
                MessageDisplay.getInstance(context).show(context.getString(R.string.general_error), Toast.LENGTH_LONG);
            }
        }

        /**
         * Shares the given app whether or not it is selected or runnable.
         */
        protected void shareSingleLink(AppInfo app) {
            try {
                String subject = context.getString(R.string.app_name) + ": " + app.getAppName();
                String txt = context.getString(R.string.goole_play_url_txt) + app.getPackageName() + "\r\n";
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
                Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_txt));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startOnMainThread(chooser);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
                MessageDisplay.getInstance(context).show(app.getAppName() + " " + context.getString(R.string.general_error), Toast.LENGTH_LONG);
            }
        }

        protected void shareApkIcons(ArrayList<AppInfo> apps) {
            shareApksVia(apps, true);
        }

        /**
         * Writes the app's icon as a PNG in app-private storage and copies it into the backup
         * root, the way an APK is copied.
         */
        private File saveIconToDisk(AppInfo app) {
            // The file name is the package name with ".png" added; saveBitmapAsPng returns the
            // folder it wrote to, and the copy in the backup root is what gets shared.
            String name = app.getPackageName() + ".png";
            String dir = FileBackupManager.getInstance().saveBitmapAsPng(context, IconLoader.loadBitmap(context, app), "icons", name);
            return FileBackupManager.getInstance().copyFileOrDirectory(new File(dir, name), new File(FileBackupManager.getInstance().getOrCreateBackupRoot(context)));
        }

        /**
         * Copies the app's installed APK from sourceDir into the backup root and reports the
         * outcome through publishProgress. The result is null when the source is missing or the
         * copy fails.
         */
        protected File saveApkToDisk(AppInfo app, int showResult) {
            // errors is 0 for success and 1 for failure; showResult reads exactly 1 as failure.
            int errors = 0;
            File destFolder = new File(FileBackupManager.getInstance().getOrCreateBackupRoot(context));
            try {
                // An IOException here marks the result as failed even if the copy below succeeds.
                destFolder.createNewFile();
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, "", e);
                errors = 1;
            }
            File src = new File(app.getApplicationInfo().sourceDir);
            File tgt = null;
            // A missing source leaves tgt null, which sets errors to 1 and is returned to the
            // caller.
            if (src.exists()) {
                tgt = FileBackupManager.getInstance().copyFileOrDirectory(src, destFolder);
            }
            if (tgt == null) {
                errors = 1;
            }
            // The order must match the casts in onProgressUpdate: the app, then errors and
            // showResult boxed as Integer.
            Object params[] = new Object[3];
            params[0] = app;
            params[1] = errors;
            params[2] = showResult;
            this.publishProgress(params);
            return tgt;
        }

        protected void saveApkOnDisk(AppInfo app, int showResult) {
            saveApkToDisk(app, showResult);
        }

        /**
         * Unselected apps are skipped, and each selected one gets its own progress report.
         */
        protected void saveApksOnDisk(ArrayList<AppInfo> apps, int showResult) {
            for (AppInfo app : apps) {
                if (app.isSelected()) {
                    saveApkToDisk(app, showResult);
                }
            }
        }

        /**
         * APKs are copied with showResult 0, so their outcome is logged but no message is shown.
         * From Android N a FileProvider content URI is built with the authority from resources,
         * which needs the file to lie under the provider's configured paths; earlier versions get
         * a file URI. A null file from a failed copy makes either branch throw, and the callers'
         * catch blocks show the general error.
         */
        private Uri getApkUri(AppInfo app, boolean icon) {
            Uri uri = null;
            File fileSrc = icon ? saveIconToDisk(app) : saveApkToDisk(app, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = context.getString(R.string.file_provider_authority);
                uri = FileProvider.getUriForFile(context, authority, fileSrc);
            } else {
                uri = Uri.fromFile(fileSrc);
            }
            return uri;
        }

        protected void shareSingleIcon(AppInfo app) {
            shareSingleApkVia(app, true);
        }

        /**
         * Every selected app is written to disk one after another before the chooser opens. The
         * subject lists the selected names separated by "; ", and the text carries the link for
         * this app's own package, not the shared ones.
         */
        protected void shareApksVia(ArrayList<AppInfo> apps, boolean icons) {
            try {
                StringBuilder subject = new StringBuilder(context.getString(R.string.app_name) + ": ");
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (AppInfo app : apps) {
                    if (app.isSelected()) {
                        uris.add(getApkUri(app, icons));
                        subject.append(app.getAppName()).append("; ");
                    }
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(icons ? "image/png" : "application/vnd.android.package-archive");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.goole_play_url_txt) + context.getPackageName());
                Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_txt));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startOnMainThread(chooser);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
                MessageDisplay.getInstance(context).show(context.getString(R.string.general_error), Toast.LENGTH_LONG);
            }
        }

        /**
         * The read and write grants go on both the inner intent and the chooser so the receiving
         * app can open the content URI.
         */
        protected void shareSingleApkVia(AppInfo app, boolean icon) {
            try {
                Uri uri = getApkUri(app, icon);
                ArrayList<Uri> uris = new ArrayList<Uri>();
                uris.add(uri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType(icon ? "image/png" : "application/vnd.android.package-archive");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + ": " + app.getAppName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.goole_play_url_txt) + context.getPackageName());
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_txt));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startOnMainThread(chooser);
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "", e);
                MessageDisplay.getInstance(context).show(context.getString(R.string.general_error), Toast.LENGTH_LONG);
            }
        }

        /**
         * Failure is logged as an error and success as info; a message is shown only when
         * showResult is 1. Saving to disk passes 1, so each app gets a message; getApkUri passes
         * 0, so sharing only logs.
         */
        private void showResult(AppInfo app, Integer errorsCount, Integer showResult) {
            if (errorsCount == 1) {
                Logger.error(TAG, "Save on Disk " + app.getAppName() + " APK FAIL!!!");
                if (showResult != 1) {
                    return;
                }
                MessageDisplay.getInstance(context).show(app.getAppName() + " " + context.getString(R.string.apk_copy_fail_txt), Toast.LENGTH_LONG);
            } else {
                Logger.info(TAG, app.getAppName() + " APK SAVED on Disk SUCCESS");
                if (showResult != 1) {
                    return;
                }
                MessageDisplay.getInstance(context).show(app.getAppName() + " " + context.getString(R.string.apk_copy_success_txt), Toast.LENGTH_LONG);
            }
        }

        /**
         * Runs on the main thread with the three values sent by saveApkToDisk.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            AppInfo app = (AppInfo) values[0];
            Integer err = (Integer) values[1];
            Integer result = (Integer) values[2];
            showResult(app, err, result);
        }
    }

    class ShareArrayTask extends ShareTask {

        /**
         * Selection flags are read when the task runs, so changes made before that still count.
         */
        private ArrayList<AppInfo> apps = null;
        private ShareType type = null;

        public ShareArrayTask(ArrayList<AppInfo> apps, ShareType type) {
            super();
            this.apps = apps;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A single-app ShareType matches no case here and the task ends without doing
            // anything.
            switch (type) {
                case ShareArrayOfApksVia:
                    shareApksVia(apps, false);
                    break;
                case ShareArrayOfApksDisk:
                    saveApksOnDisk(apps, 1);
                    break;
                case ShareArrayOfAppsAppGooglePlayLink:
                    shareAppsLinks(apps);
                    break;
                case ShareArrayOfAppIcons:
                    shareApkIcons(apps);
                    break;
            }
            return null;
        }
    }

    class ShareSingleTask extends ShareTask {

        private AppInfo app = null;
        private ShareType type = null;

        public ShareSingleTask(AppInfo app, ShareType type) {
            super();
            this.app = app;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An array ShareType matches no case here and the task ends without doing anything.
            switch (type) {

                case ShareSingleApkVia:
                    shareSingleApkVia(app, false);
                    break;
                case ShareSingleApkOnDisk:
                    saveApkOnDisk(app, 1);
                    break;
                case ShareSingleAppGooglePlayLink:
                    shareSingleLink(app);
                    break;
                case ShareSingleAppIcon:
                    shareSingleIcon(app);
                    break;
            }
            return null;
        }
    }
}
