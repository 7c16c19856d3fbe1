/*
 * Shows app icons in an ImageView or a RemoteViews row and keeps the decoded bitmaps in a
 * MemoryCache keyed by package name. display checks the cache first. On a miss it falls back to
 * loadBitmap, caches only non-null results and then hands the bitmap to showBitmap. loadBitmap
 * prefers a copy that FileBackupManager has stored, and otherwise renders the icon through the
 * package manager.
 */
package arcana.appspot.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RemoteViews;

import arcana.appspot.AppInfo;
import arcana.appspot.R;
import arcana.appspot.storage.FileBackupManager;
import arcana.appspot.util.Logger;

public class AppIconLoader {
	private static final String TAG = AppIconLoader.class.getSimpleName();
	private static AppIconLoader instance;
	private static Object lock = new Object();
	private MemoryCache memoryCache = new MemoryCache();
	private Context context = null;

	private AppIconLoader(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single instance under lock; later calls return that instance and ignore
	 * their context argument.
	 */
	public static AppIconLoader getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new AppIconLoader(context);
			}
		}
		return instance;
	}

	/**
	 * A null bitmap does nothing, so the view keeps whatever image it had. A RemoteViews always
	 * gets the bitmap on the imgIconAppList view.
	 */
	private void showBitmap(Object pView, Bitmap bitmap) {
		if (bitmap != null) {

			if (pView == null) {
				Logger.warn(TAG, "View is NULL!");

			} else {
				if(pView instanceof ImageView)
					((ImageView)pView).setImageBitmap(bitmap);
				else if(pView instanceof RemoteViews)
					((RemoteViews)pView).setImageViewBitmap(R.id.imgIconAppList, bitmap);
				else
					Logger.error(TAG, "viewToDisplay UNKNOWN type!!!");
			}
		}
	}

	public void clearCache() {
		memoryCache.clear();
	}
	
	/**
	 * Returns null if both sources fail or any step throws, because the catch only logs and the
	 * variable is returned as it stands.
	 */
	public Bitmap loadBitmap(AppInfo appInfo) {
		Bitmap bitmap = null;
		try {
			
			bitmap = FileBackupManager.getInstance().loadImageBitmap(context, "ASAI", appInfo.getPackageName());
			if (bitmap == null) {
				final Drawable drawable = appInfo.getApplicationInfo().loadIcon(context.getPackageManager());
				if(drawable instanceof BitmapDrawable)
					bitmap = ((BitmapDrawable)drawable).getBitmap();
				else { 				
					// createBitmap throws for a width or height of zero or less, and the catch
					// below turns that into a null result.
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			        Canvas canvas = new Canvas(bitmap);
			        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			        drawable.draw(canvas);
				}
			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "getBitmap( "+appInfo.getAppName()+" )", ex);
		}
		return bitmap;
	}
	public void display(AppInfo aInfo, Object pObj) {
		Bitmap bm = memoryCache.get(aInfo.getPackageName());
		
		// Failed loads are not cached, so the next display for the same package tries again.
		if (bm == null) {
			bm = loadBitmap(aInfo);
			if(bm != null) {
				memoryCache.put(aInfo.getPackageName(), bm);
			}
		}

		showBitmap(pObj, bm);
	}
}
