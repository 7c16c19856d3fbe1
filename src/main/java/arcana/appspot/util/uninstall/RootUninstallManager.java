/*
 * Uninstalls a batch of apps through su shell commands on a background AsyncTask and reports each
 * outcome as a toast on the main thread. For each app, uninstallPackage runs pm uninstall for a
 * user app. For a system app, it deletes the apk under a writable /system, running pm first if the
 * app is updated. Each successful removal also deletes the app's /data/data directory. The
 * context, replaced on every getInstance call, is used for strings, toasts and the broadcasts sent
 * around the batch.
 */
package arcana.appspot.util.uninstall;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.apps.AppManager;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

public class RootUninstallManager 
{
	private static final String TAG = RootUninstallManager.class.getSimpleName();
	private static RootUninstallManager instance = null;
	private Context context = null;	
	private static Object lock = new Object();
	private RootUninstallTask task = null;
	

	private RootUninstallManager()
	{
		
	}
	
	
	private int deleteAppData(AppInfo app)
	{		
		// Stays -1 when the data directory does not exist or starting su fails; otherwise it is
		// the su shell's exit status, which uninstallPackage ignores.
		int exitStatus = -1;
		try
		{	
			String packageName = app.getPackageName();
			String dataDir = "/data/data/" + packageName;
			
			File f = new File(dataDir);
			if(f.exists())
			{
				String myPartition = "/data/data";
				Process suProcess = Runtime.getRuntime().exec("su");
	
				DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
				
				// The partition is made writable before removal and read-only afterwards; because
				// the commands go in order to one shell, the final remount runs even if rm fails.
				os.writeBytes("mount -o rw,remount " + myPartition + "; \n");
				os.writeBytes("chmod 777 " + dataDir + "; \n");
				os.writeBytes("rm -r " + dataDir + "; \n");
				os.writeBytes("mount -o ro,remount " + myPartition + "; \n");
				
				os.flush();
				os.close();
	
				suProcess.waitFor();
			
				exitStatus = suProcess.exitValue();			
			}				
		}
		catch(Throwable t)
		{
			Logger.errorWithThrowable(TAG, "", t);
		}

		return exitStatus;
	}
	
	
	public static RootUninstallManager getInstance(Context c) 
	{
		synchronized(lock)
		{
			if(instance == null)
			{
				instance = new RootUninstallManager();
			}
				
			instance.setContext(c);
		}		
		
		return instance;
	}
	
	
	private void setContext(Context context)
	{		
		this.context = context;
	}
	
	
	/**
	 * Log message(s) gets displayed according to results of uninstallation and 
	 * Toast message is displayed in main/handler thread by {@link #handler}.
	 * @param app	Object of {@link AppInfo}
	 * @return true if uninstallation succeeds, otherwise false.
	 */
	private boolean uninstallPackage(AppInfo app)
	{
		boolean bResult = false;

		String toastTxt = "";
		
		String packageName = app.getPackageName();

		// The running app's own package is matched case-insensitively and is never removed; a
		// toast explains why.
		boolean isMyApp = context.getPackageName().equalsIgnoreCase(packageName);
		if(isMyApp)
		{
			/* Application tries to delete itself; Display error message and terminate uninstall... */
			bResult = false;
			toastTxt = context.getString(R.string.uninstall_my_app_txt);
		}
		else
		{
			if(app.isSystemApp())
			{
				/* System application: its apk is deleted as root user */
				
				if(app.isUpdatedSystemApp()){
				    // For an updated system app, pm runs first, and the ApplicationInfo is then
				    // reloaded, so the sourceDir that deleteApkAsRoot uses reflects the package
				    // after pm ran.
				    uninstallViaPm(app);				    
				    
				    AppManager appManager = AppManager.getInstance(context);
				    app.setApplicationInfo(appManager.getApplicationInfo(app.getPackageName()));
				}

				int result = deleteApkAsRoot(app);
				// A system app counts as removed on 255, the value deleteApkAsRoot returns once
				// its commands have run; a user app needs 0 from uninstallViaPm.
				bResult = (result == 255);
			}
			else
			{
				int result = uninstallViaPm(app);					
				bResult = (result == 0);
			}
			
			String strTitle = "";
			if(bResult)
			{
				Logger.info(TAG, app.getAppName() + " " + "Uninstal SUCCESS :-)");
				deleteAppData(app);

				strTitle = app.getAppName() + " " + context.getString(R.string.su_uninstall_success_txt);
			}
			else
			{
				Logger.warn(TAG, app.getAppName() + " " + "Uninstal FAILED :-(");
				strTitle = context.getString(R.string.su_uninstall_failed_txt) + " " + app.getAppName();
			}

			toastTxt = strTitle;

		}

		Message msg = new Message();
		Bundle b = new Bundle();
        b.putString("toast_message", toastTxt);
        msg.setData(b);
        // This method runs on the task's worker thread, so the toast text goes through the
        // main-looper handler instead of being shown here.
        handler.sendMessage(msg);
		
		return bResult;		
	}

		
	private int deleteApkAsRoot(AppInfo app)
	{	
		int exitStatus = -1;
		try
		{	
			// sourceDir is the apk path; if no such file exists, nothing runs and -1 is returned,
			// which uninstallPackage reports as a failure.
			String path = app.getApplicationInfo().sourceDir;
			
			File f = new File(path);
			if(f.exists())
			{
				/*
				 * Grant permission to its parent folder and itself
				 */
				String parentDir = (new File(path)).getParent();
				String myPartition	= "/system";		
				
				Process suProcess = Runtime.getRuntime().exec("su");
	
				DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
				
				os.writeBytes("mount -o rw,remount " + myPartition + "; \n");
				os.writeBytes("chmod 777 " + parentDir + "; \n");
				os.writeBytes("chmod 777 " + path + "; \n");
				os.writeBytes("rm -r " + path + "; \n");
				os.writeBytes("mount -o ro,remount " + myPartition + "; \n");
				os.flush();
				os.close();
							
				suProcess.waitFor();
				/* Success is assumed once the commands have run */
				exitStatus = 255;
			}			
		}
		catch(Throwable t)
		{
			Logger.errorWithThrowable(TAG, "", t);
		}

		return exitStatus;
	}
	
	
	private int uninstallViaPm(AppInfo app)
	{	
		String packageName = app.getPackageName().trim();
	
		String cmd = "pm uninstall "+packageName;

		int exitStatus = -1;
		
		try
		{
			Process suProcess = Runtime.getRuntime().exec("su");

			DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());


			os.writeBytes("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n");
			os.writeBytes(cmd + "\n");
			os.flush();

			os.writeBytes("exit\n");
			os.flush();
			 
			  suProcess.waitFor();
			  // 0 is set once the shell exits, whatever status pm ended with; only an exception
			  // while starting or writing to su leaves -1.
			  exitStatus = 0;
			  os.close();
	            
		} 
		catch (Exception e) 
		{
		   e.printStackTrace();
		}
		
		return exitStatus;
	}
	
	
	public void uninstallAll(ArrayList<AppInfo> arrApps)
	{
		// Each call starts a new task; an earlier task that is still running is not cancelled.
		task = new RootUninstallTask(arrApps);
		task.execute();		
	}


	/** 
	 * Used to update UI with Toast message. Handler object is created in main
	 * thread, so toast-message can be displayed on device screen exactly.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
	    @Override
	    public void handleMessage(Message msg){
	        
	        String toastMsg = msg.getData().getString("toast_message");
	        
	        // Runs on the main thread, using the context that is current when the message is
	        // handled.
	        MessageDisplay.getInstance(context).show(toastMsg, Toast.LENGTH_LONG);
	    }	
	};

	
	class RootUninstallTask extends AsyncTask<Void, Void, Void> 
	{
		ArrayList<AppInfo> arrApps = null;
			
		public RootUninstallTask(ArrayList<AppInfo> arrApps)
		{
			this.arrApps = arrApps;
		}
		
		
		protected void onPreExecute() 
		{		 	        	            
	        super.onPreExecute(); 	  
	        // Runs on the main thread, so this broadcast goes out before any uninstall starts.
	        context.sendBroadcast(new Intent("ASACTION_REFRESH_PANEL_SHOW"));
	    }		 
		
		
		@Override 
		protected Void doInBackground(Void... params) 
		{			
			for(AppInfo app : arrApps)
			{
				// Apps are removed one after another on the worker thread; each boolean result is
				// discarded.
				uninstallPackage(app);
			}
            return null;	    						
		}	
			
		
		protected void onPostExecute(Void result) 
	    {
			super.onPostExecute(result);   
			// Sent once, after every app in the list has been processed.
			context.sendBroadcast(new Intent("ASACTION_REFRESH_APP_LISTS_FORCE"));		
	    }		
	}	
}
