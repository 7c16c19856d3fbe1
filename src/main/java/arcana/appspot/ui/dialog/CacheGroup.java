/*
 * Holds one app's display name, package name and size for a group row in the cache list. The class
 * keeps Object's identity equality and hash code, so a map keyed by CacheGroup only finds an entry
 * through the very same instance.
 */
package arcana.appspot.ui.dialog;

public class CacheGroup {

    private String name = null;
    private String packageName = null;
    /**
     * Size in megabytes, as the list adapter labels it; stays 0 until setSize is called.
     */
    private float size = 0;

    public CacheGroup(String appName, String packageName) {
        setName(appName);
        setPackageName(packageName);
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public float getSize() {
        return this.size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
