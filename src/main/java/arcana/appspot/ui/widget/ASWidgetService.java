/*
 * Supplies each widget's grid with a new AppListViewsFactory built from the application context
 * and the adapter intent.
 */
package arcana.appspot.ui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ASWidgetService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {    	
        return new AppListViewsFactory(this.getApplicationContext(), intent);
    }
    
}
