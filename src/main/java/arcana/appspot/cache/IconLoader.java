/*
 * Stateless helpers that turn an installed app's icon into a Drawable or a Bitmap through the
 * package manager, with no caching and no stored copies. Any exception is logged and yields null.
 */
package arcana.appspot.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import arcana.appspot.AppInfo;
import arcana.appspot.util.Logger;

public class IconLoader {
	private static final String TAG = IconLoader.class.getSimpleName();
	
	public static Object loadDrawable(Context ctx, AppInfo appInfo) {
		Drawable d = null;
		try {
			d = appInfo.getApplicationInfo().loadIcon(ctx.getPackageManager());
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
		return d;
	}	
	
	public static Bitmap loadBitmap(Context ctx, AppInfo appInfo) {
		Bitmap bitmap = null;
		try {
			// When d is null, instanceof is false, so the else branch dereferences null and the
			// catch returns null.
			Object d = loadDrawable(ctx, appInfo);				
			if (d instanceof BitmapDrawable)
				bitmap = ((BitmapDrawable) d).getBitmap();
			else {
				// Drawables that are not bitmap-backed are drawn at their intrinsic size onto a
				// new ARGB_8888 bitmap.
				final Drawable dr = (Drawable) d;
				bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				dr.draw(canvas);

			}
		} catch (Exception ex) {
			Logger.errorWithThrowable(TAG, "", ex);
		}
		return bitmap;
	}
}
