/*
 * Adds subtitle and detail text views to the base row holder's views.
 */
package arcana.appspot.viewholder;

import android.widget.TextView;

public class ExtendedViewHolder extends BaseViewHolder {
    public TextView subtitleView;
    public TextView detailView;
}
