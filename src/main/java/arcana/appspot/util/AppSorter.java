/*
 * Sorts a list of AppInfo in place by one of three keys, chosen by sort() from a SortOrder;
 * getInstance hands out one shared, stateless instance that it creates lazily under a lock.
 */
package arcana.appspot.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import arcana.appspot.AppInfo;
import arcana.appspot.apps.SortOrder;

public class AppSorter {

	private static final String TAG = AppSorter.class.getSimpleName();
	private static AppSorter instance = null;
	private static Object lock = new Object();
	
	private AppSorter()
	{
		
	}
	
	public static AppSorter getInstance()
	{
		synchronized (lock) {
			if(instance == null) instance = new AppSorter();
		}
		return instance;
	}
	
	
	public void sortByFirstInstallTime(ArrayList<AppInfo> arrList)
	{
		Collections.sort(arrList, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo lhs, AppInfo rhs) {
				// Negating the comparison gives descending order, newest first: if lhs is newer,
				// compareTo returns a positive value, the product is negative, and lhs moves ahead
				// of rhs.
				return (-1) * lhs.getFirstInstallTime().compareTo(rhs.getFirstInstallTime());
			}
		});
	}

	public void sortByLastModified(ArrayList<AppInfo> arrList)
	{
		Collections.sort(arrList, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo lhs, AppInfo rhs) {
				return (-1) * lhs.getLastModifiedTime().compareTo(rhs.getLastModifiedTime());
			}
		});
	}
	
	public void sortByName(ArrayList<AppInfo> arrList)
	{
		Collections.sort(arrList, new Comparator<AppInfo>() {
	       @Override
	       public int compare(final AppInfo obj1, final AppInfo obj2) {
	    	   // The order is whatever AppInfo.compareByName defines; Collections.sort is stable,
	    	   // so apps that compare equal keep their previous relative order.
	    	   return obj1.compareByName(obj2);
	       }
		});
	}
	
	public void sort(ArrayList<AppInfo> arrApps, SortOrder sortOrder)
	{
		Logger.info(TAG, "Sort " + sortOrder);
		switch(sortOrder)
		{
			case ByName: 			sortByName(arrApps); 			break;
			case ByFirstInstallTime:sortByFirstInstallTime(arrApps);	break;
			case ByLastModified:	sortByLastModified(arrApps); 	break;
			// Any other SortOrder value leaves the list unchanged.
			default: 														break;
		}
	}	
}
