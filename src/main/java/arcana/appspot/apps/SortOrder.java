/*
 * Keys that publishApps passes to AppSorter for ordering app lists.
 */
package arcana.appspot.apps;

public enum SortOrder {
	ByName, ByFirstInstallTime, ByLastModified
}
