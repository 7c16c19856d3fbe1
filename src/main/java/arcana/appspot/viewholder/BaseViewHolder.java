/*
 * Holds a list row's icon, title, check-box and menu views for reuse.
 */
package arcana.appspot.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public ImageView checkBoxView;
    public ImageView rowMenuView;
}
