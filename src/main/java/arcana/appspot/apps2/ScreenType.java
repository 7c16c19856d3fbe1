/*
 * Names the two screens: the applications list and a single app's details.
 */
package arcana.appspot.apps2;

public enum ScreenType {
	ApplicationsList, 
	ApplicationDetails
}
