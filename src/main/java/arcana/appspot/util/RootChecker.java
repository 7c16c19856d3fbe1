/*
 * Probes for root access by starting an su shell, and can run that probe on an AsyncTask so the
 * caller does not block on waitFor. One lazily created shared instance keeps the last task, so a
 * new async check can cancel the previous one.
 */
package arcana.appspot.util;

import android.os.AsyncTask;

import java.io.DataOutputStream;

public class RootChecker {

	private static final String TAG = RootChecker.class.getSimpleName();
	private static RootChecker instance = null;
	private static final Object lock = new Object();
	private RootCheckTask task = null;

	private RootChecker() {
		
	}
	
	public static RootChecker getInstance()
	{
		synchronized (lock) {
			if(instance == null) {
				instance = new RootChecker();
			}
		}
		
		return instance;
	}	
	
	public boolean isRooted() {

		boolean bIsRooted = false;
		
		try
		{
			// If su is absent, exec throws an IOException, which is caught below, and the device
			// is reported as not rooted.
			Process suProcess = Runtime.getRuntime().exec("su");
	
			DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
			os.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
	
			/* Close the terminal */
			os.writeBytes("exit\n");
			os.flush();
			os.close();
	
			try {
				suProcess.waitFor();
				
				// An exit status of 255 is taken as root being refused; any other status,
				// including 0, counts as rooted.
				if (suProcess.exitValue() != 255){
					bIsRooted = true;
				}
			} catch (InterruptedException e) {
				Logger.debugWithThrowable(TAG, "", e);
			}
		}
		catch (Exception e)
		{
			Logger.debugWithThrowable(TAG, "", e);
		}
		
		if(!bIsRooted) {
			Logger.error(TAG, "FAILED To Get ROOT Permissions");
		}
	
		return bIsRooted;				
	}	

	public void checkRootAsync()
	{
		// cancel(false) only flags the earlier task; a probe that is already running is not
		// interrupted.
		if(task != null) {
			/* Cancel the previous task */
			task.cancel(false);
		}
		
		task = new RootCheckTask();	
		task.execute();
	}
	
	
	class RootCheckTask extends AsyncTask<Void, Void, Void> 
	{		             
		protected void onPreExecute() 
		{		 	        	            
	        super.onPreExecute(); 	        
	    }		 
	 
	    protected Void doInBackground(Void... params) 
	    {	 		    	 		    										    	    
	    	// The boolean is not kept; the only trace of a failed check is the error line that
	    	// isRooted logs.
	    	isRooted();
	
			return null;			 
	    }
	
		protected void onPostExecute(Void result) 
	    {	            			
			super.onPostExecute(result);
	    } 		
	}
}
