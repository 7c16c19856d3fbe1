/*
 * Lazily creates one shared AppSession under a static lock and exposes its pending flag, which
 * only reset writes, always setting it false.
 */
package arcana.appspot.session;

public class AppSession {
    private static AppSession instance = null;
    private static final Object lock = new Object();

    private boolean pending;

    public static AppSession getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppSession();
                instance.reset();
            }
        }
        return instance;
    }

    private void reset() {
        pending = false;
    }

    public boolean isPending() {
        return pending;
    }

}
