/*
 * Base for dialogs that are drawn by adding a view straight to the WindowManager instead of
 * through an Activity window. It supplies a lazily fetched WindowManager, centered translucent
 * layout params and layout inflation. It also has a helper that makes four outside areas close the
 * dialog. Subclasses implement dismiss, which those outside-area listeners invoke.
 */
package arcana.appspot.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import arcana.appspot.util.Logger;

public abstract class PopupDialog {

    private static final String TAG = PopupDialog.class.getSimpleName();
    private Context context = null;
    private WindowManager windowManager = null;

    public PopupDialog(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return this.context;
    }

    protected LayoutParams createLayoutParams() {

        // TYPE_PHONE places the view above application windows, which on Android requires the
        // system alert window permission. FLAG_NOT_FOCUSABLE keeps key input going to the window
        // underneath, and the translucent format lets transparent areas show what is behind.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_PHONE,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Centered with zero offset, so x and y add nothing to the gravity position.
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        return params;
    }

    public abstract void dismiss();

    public WindowManager getWindowManager() {
        // Fetched on first use and cached; after setWindowManager(null), the next call fetches it
        // again.
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return this.windowManager;
    }

    protected View inflateLayout(Context context, int layout) {
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // window's params decide the size instead.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
    }

    /**
     * Each of the four ids must exist in popupView, or findViewById returns null and setting the
     * listener throws.
     */
    protected void setOutsideClickListeners(View popupView, int leftbgId, int rightbgId, int topbgId, int bottombgId) {
        popupView.findViewById(leftbgId).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Logger.debug(PopupDialog.TAG, "LEFT outside background clicked");
                PopupDialog.this.dismiss();
            }
        });
        popupView.findViewById(rightbgId).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Logger.debug(PopupDialog.TAG, "RIGHT outside background clicked");
                PopupDialog.this.dismiss();
            }
        });
        popupView.findViewById(topbgId).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Logger.debug(PopupDialog.TAG, "TOP outside background clicked");
                PopupDialog.this.dismiss();
            }
        });
        popupView.findViewById(bottombgId).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Logger.debug(PopupDialog.TAG, "BOTTOM outside background clicked");
                PopupDialog.this.dismiss();
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }
}
