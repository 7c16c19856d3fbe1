/*
 * Singleton that hides API-level differences when loading drawables and setting view backgrounds.
 */
package arcana.appspot.ui.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class ImageLoader {

	private static ImageLoader instance = null;
	private static Object lock = new Object();

	public static ImageLoader getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ImageLoader();
			}
			return instance;
		}
	}

	public Drawable getDrawable(Activity activity, int drawableId) {
		Drawable d = null;

		// From Lollipop on, the theme-aware overload is used with a null theme; older releases
		// only have the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			d = activity.getResources().getDrawable(drawableId, null);
		} else {
			d = activity.getResources().getDrawable(drawableId);
		}

		return d;
	}

	public void setBackground(View v, Drawable drawable) {
		// Before Jelly Bean, View has no setBackground, so the older setBackgroundDrawable is
		// used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(drawable);
		} else {
			v.setBackground(drawable);
		}
	}

	public void displayImage(ImageView imageView, Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

}
