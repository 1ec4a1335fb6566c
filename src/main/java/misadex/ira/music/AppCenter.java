/*
 * Broadcasts integer-coded events, each with an optional argument, to every registered listener in
 * the order they were added. sendEvent calls the listeners one after another on the caller's
 * thread and returns after the last one.
 */
package misadex.ira.music;

import java.util.ArrayList;

/**
 * The app's event bus: screens register and get every event sent on the main thread.
 */
public class AppCenter {

    public static final int REBUILD_FRAGMENTS = 1;
    public static final int RESTART_FRAGMENT = 2;
    public static final int UPDATE_OWNER = 3;
    public static final int UPDATE_AUDIO = 4;
    public static final int UPDATE_FROM_API = 5;
    public static final int START_ADS = 6;

    public interface AppCenterListener {
        void onAppEvent(int id, Object arg);
    }

    private static volatile AppCenter Instance = null;
    private final ArrayList<AppCenterListener> listeners = new ArrayList<>();

    public static AppCenter getInstance() {
        AppCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (AppCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    // This is double-checked locking. The volatile field is read once into a
                    // local, and the lock is taken only while no instance exists, so at most one
                    // instance is ever created.
                    Instance = localInstance = new AppCenter();
                }
            }
        }
        return localInstance;
    }

    public void addListener(AppCenterListener listener) {
        // Duplicates are not filtered, so a listener added twice gets each event twice.
        // removeListener drops one registration per call.
        listeners.add(listener);
    }

    public void removeListener(AppCenterListener listener) {
        listeners.remove(listener);
    }

    public void sendEvent(int id) {
        sendEvent(id, null);
    }

    public void sendEvent(int id, Object arg) {
        // A copy, so a listener may unregister while the event is delivered.
        for (AppCenterListener listener : new ArrayList<>(listeners)) {
            listener.onAppEvent(id, arg);
        }
    }
}
