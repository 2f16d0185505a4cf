package applock;

import android.content.Context;

/** Holds the overlay's PIN manager, which exists once the lock has been enabled. */
public class AppExecutors {
    private static AppExecutors instance;
    private PinManager appLock;

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public PinManager getAppLock() {
        return appLock;
    }

    /** The lock class names the screen that shows the lock; the overlay draws itself, so it is not started. */
    public void enableAppLock(Context context, Class<?> lockClass) {
        appLock = new PinManager(context);
    }
}
