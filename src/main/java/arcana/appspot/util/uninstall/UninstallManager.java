/*
 * Uninstalls a batch of apps by opening the system uninstall dialog for each one in turn.
 * uninstallAll starts an AsyncTask whose background loop hands each app to onProgressUpdate on the
 * main thread, then waits 700 ms before the next. The dialogs are therefore launched from the main
 * thread and spaced apart. The shared instance keeps the latest context passed to getInstance and
 * the current task, which a new batch cancels.
 */
package arcana.appspot.util.uninstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.ui.helper.MessageDisplay;
import arcana.appspot.util.Logger;

import java.util.ArrayList;

public class UninstallManager
{
	private static final String TAG = UninstallManager.class.getSimpleName();
	private static UninstallManager instance = null;
	private static Object lock = new Object();
	private Context context = null;
	private UninstallTask task = null;
	
	private UninstallManager(Context context)
	{
		setContext(context);
	}
	
	
	public static UninstallManager getInstance(Context context)
	{
		synchronized (lock) 
		{
			if(instance == null) 	instance = new UninstallManager(context);
			else 					instance.setContext(context);				
		}
		
		return instance;
	}	
	
	private Intent createUninstallIntent(String packageName)
	{
		Intent i = new Intent(Intent.ACTION_DELETE);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
		// not an Activity, as the stored context may be.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("package:" + packageName));		
        
		return i;
	}
	
	
	private void setContext(Context context)
	{
		this.context = context;		
	}	
	
	
	private boolean uninstallPackage(AppInfo app)
	{
		boolean bResult = false;
		
		try
		{
            String packageName = app.getPackageName();  
            
            if (context.getPackageName().equalsIgnoreCase(packageName))
            {
            	/* Application tries to delete itself; Display error message and terminate uninstall... */
            	bResult = false;
            	String strErrorTitle = context.getString(R.string.uninstall_my_app_txt);
            	MessageDisplay.getInstance(context).show(strErrorTitle, Toast.LENGTH_LONG);
            }
            else
            {
            	Intent i = createUninstallIntent(packageName);
        		context.startActivity(i);            	
        		// true only means the uninstall dialog was launched; whether the user confirms it
        		// is not known here.
        		bResult = true;
            }           
        }
        catch (Exception e)
        {
        	bResult = false;	 
        	String strErrorTitle = context.getString(R.string.failed_uninstall_app_txt);
        	MessageDisplay.getInstance(context).show(strErrorTitle, Toast.LENGTH_LONG);
        	Logger.errorWithThrowable(TAG, "", e);
        }
		
		String logMessage;
		
		if(bResult) {
			logMessage = app.getAppName() + " " + "Uninstall SUCCESS :-)";
			Logger.info(TAG, logMessage);
		} else {
			logMessage = app.getAppName() + " " + "Uninstall FAILED :-(";
			Logger.warn(TAG, logMessage);
		}
		
		return bResult;		
	}	
	

	public void uninstallAll(ArrayList<AppInfo> arrApps)
	{
		// publishProgress posts nothing once a task is cancelled, so the earlier batch stops
		// opening dialogs, though its loop keeps sleeping to the end.
		if(task != null) {
			/* Cancel the previous task */
			task.cancel(false);
		}
		
		task = new UninstallTask(arrApps);		
		task.execute();
	}

	
	
	class UninstallTask extends AsyncTask<Void, Object, Void> 
	{
		ArrayList<AppInfo> arrApps = null;
			
		public UninstallTask(ArrayList<AppInfo> arrApps)
		{
			this.arrApps = arrApps;
		}
		
		
		protected void onPreExecute() 
		{		 	        	            
	        super.onPreExecute(); 	        
	    }
		
		
		@Override 
		protected Void doInBackground(Void... params) 
		{
			for(AppInfo app : arrApps)
			{
				publishProgress(app);
				
				try {
					// The pause spaces the dialogs apart; an interruption is only logged, and the
					// loop moves on to the next app.
					Thread.sleep(700);
				} catch (Exception e) {
					Logger.errorWithThrowable(TAG, "", e);
				}
			}
				
            return null;	    						
		}
		
 
		@Override 
		protected void onProgressUpdate(Object... values) 
		{
			AppInfo app = (AppInfo)values[0];			
			// Runs on the main thread, where startActivity is called and the toasts are shown.
			uninstallPackage(app);		        
		}
		
		
		protected void onPostExecute(Void result) 
	    {           			
			super.onPostExecute(result);
			
	    }		
	}	
}
