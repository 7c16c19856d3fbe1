/*
 * A row holder with only the base fields, adding nothing of its own.
 */
package arcana.appspot.viewholder;

public class PlainViewHolder extends BaseViewHolder {
}
