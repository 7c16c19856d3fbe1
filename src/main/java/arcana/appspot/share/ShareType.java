/*
 * Picks what a ShareManager task does, for one app or for a selected list.
 */
package arcana.appspot.share;

public enum ShareType {
    ShareSingleApkVia,
    ShareArrayOfApksVia,
    ShareSingleApkOnDisk,
    ShareArrayOfApksDisk,
    ShareSingleAppGooglePlayLink,
    ShareArrayOfAppsAppGooglePlayLink,
    ShareSingleAppIcon,
    ShareArrayOfAppIcons;
}
