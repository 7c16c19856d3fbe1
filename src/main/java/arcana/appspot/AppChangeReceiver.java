package arcana.appspot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns a package added, replaced or removed into a forced reload of the app lists and the widget.
 */
public class AppChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every add, replace or remove becomes the same forced refresh; no package name is passed
		// on, so receivers reload all lists.
		Intent refresh = new Intent("ASACTION_REFRESH_APP_LISTS_FORCE");
		// Scoped to this app so the widget provider declared in the manifest receives it too.
		refresh.setPackage(context.getPackageName());
		context.sendBroadcast(refresh);
	}

	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so a filter without this scheme matches none of
		// them.
		filter.addDataScheme("package");
		return filter;
	}
}
