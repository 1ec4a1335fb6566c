/*
 * Keeps the app's user settings in the private "settings" SharedPreferences file and mirrors the
 * commonly read ones in public fields of one lazily created shared instance. The constructor loads
 * those mirrored values and also pushes the stored theme color and background path into AppTheme,
 * so it must run after Application.context is set. Writes go through setSetting, setActiveMenu,
 * updateMenu or setAppBg. These update the mirror where one exists and then save asynchronously
 * with apply. getMenuList and getFolder derive their results from stored data, with fallbacks when
 * it is missing or unusable.
 */
package misadex.ira.music;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettings {

    /**
     * Preference keys. setSetting matches several of them by exact string to update the mirroring
     * field, so changing a value also changes which stored entry is read.
     */
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_PROGRESS = "notification_progress";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_ACTIVE_MENU = "active_menu";
    public static final String KEY_APP_MENU = "app_menu";
    public static final String KEY_SIZE = "music_size";
    public static final String KEY_SWIPE_BACK = "swipe_back";
    public static final String KEY_AUTO_DOWNLOAD = "auto_download";
    public static final String KEY_ADS = "ADS";
    public static final String KEY_SHUFFLE_BUTTON = "shuffle_button";

    public static final String START_MSG = "START_MSG";
    public static final String ACTUAL_PACKAGE = "ACTUAL_PACKAGE";
    public static final String GO_RATING = "GO_RATING";

    private SharedPreferences preferences;
    /**
     * Shared instance published by getInstance. It is volatile so that a thread seeing a non-null
     * reference also sees the fields the constructor wrote.
     */
    private static volatile AppSettings Instance = null;
    /**
     * Download folder as stored. It may be a file path or, on Lollipop and later, a content: URI
     * string; empty means none chosen. Only getFolder and setSetting change it.
     */
    private String folder;
    /**
     * In-memory copies of stored flags that callers read directly; they stay in step with storage
     * only if changes go through setSetting or setActiveMenu.
     */
    public boolean ads;
    public boolean swipeBack;
    public boolean loadSize;
    public boolean autoDownload;
    public boolean shuffleButton;
    public boolean notificationProgress;
    public int activeMenu;

    /**
     * Defaults apply when a key was never saved, e.g. a fresh install gets ads and swipeBack true,
     * loadSize false, shuffleButton true and activeMenu 1.
     */
    public AppSettings() {
        preferences = Application.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ads = preferences.getBoolean(KEY_ADS, true);
        swipeBack = preferences.getBoolean(KEY_SWIPE_BACK, true);
        folder = preferences.getString(KEY_FOLDER, "");
        loadSize = preferences.getBoolean(KEY_SIZE, false);
        // With isBlack set, autoDownload and notificationProgress are never loaded and stay false
        // whatever is stored.
        if (!Application.isBlack)
            autoDownload = preferences.getBoolean(KEY_AUTO_DOWNLOAD, false);
        shuffleButton = preferences.getBoolean(KEY_SHUFFLE_BUTTON, true);
        if (!Application.isBlack)
            notificationProgress = preferences.getBoolean(KEY_PROGRESS, true);
        activeMenu = preferences.getInt(KEY_ACTIVE_MENU, 1);
        // Restores a saved theme color over the AppTheme default. Touching AppTheme here can
        // trigger its static initialisation, which itself reads Application.context.
        AppTheme.colorPrimary = preferences.getInt("colorPrimary", AppTheme.colorPrimary());
        // A null stored path resets the background to white at once; a non-null one is loaded on a
        // worker thread. Either way, fragments are then asked to rebuild.
        AppTheme.setPathBG(preferences.getString("bg_image", null));
    }

    /**
     * setSetting with an Integer saves the value but never touches activeMenu, so the field is set
     * here first.
     */
    public void setActiveMenu(int index) {
        activeMenu = index;
        setSetting(KEY_ACTIVE_MENU, index);
    }

    /**
     * Parses the comma-separated id list saved by updateMenu and makes sure ids 2 and 9 are
     * present. A list with three or fewer entries after that is replaced by a default layout
     * starting with -1, whose order depends on isBlack, then isMisadex, then isDownload. Example,
     * if each piece parses: stored "5,7" becomes [5,7,2,9] and is kept, while stored "5" becomes
     * [5,2,9] and is replaced.
     */
    public ArrayList<Integer> getMenuList() {
        ArrayList<Integer> menuAll = new ArrayList<>();
        try {
            String string = preferences.getString(KEY_APP_MENU, "");
            // The pattern also strips spaces around commas, so "1 , 3" splits into "1" and "3".
            List<String> list = Arrays.asList(string.split("\\s*,\\s*"));

            for (String item : list) {
                menuAll.add(Helper.parseInt(item));
            }

            if (menuAll.indexOf(2) == -1) {
                menuAll.add(2);
            }

            if (menuAll.indexOf(9) == -1) {
                menuAll.add(9);
            }
        } catch (Throwable ignore) {
        }

        // A Throwable during parsing keeps whatever ids were collected before it, and this size
        // check then decides whether they are used.
        if (menuAll.size() <= 3) {
            menuAll = new ArrayList<>();
            menuAll.add(-1);
            if (Application.isBlack) {
                menuAll.add(1);

                menuAll.add(13);
                menuAll.add(4);
                menuAll.add(5);

                menuAll.add(3);
                menuAll.add(8);
                menuAll.add(7);
                menuAll.add(6);

                menuAll.add(12);
                menuAll.add(11);

                menuAll.add(15);
                menuAll.add(9);
            } else if (Application.isMisadex) {
                menuAll.add(1);
                menuAll.add(2);

                menuAll.add(13);
                menuAll.add(3);
                menuAll.add(6);

                menuAll.add(4);
                menuAll.add(5);
                menuAll.add(8);
                menuAll.add(7);
                menuAll.add(12);

                menuAll.add(11);
                menuAll.add(9);
            } else {
                menuAll.add(13);
                menuAll.add(3);
                menuAll.add(1);
                if (Application.isDownload)
                    menuAll.add(2);

                menuAll.add(4);
                menuAll.add(5);

                menuAll.add(11);
                menuAll.add(6);
                menuAll.add(7);
                menuAll.add(8);

                menuAll.add(12);
                menuAll.add(10);
                menuAll.add(9);
            }
        }
        return menuAll;
    }

    /**
     * Saves the current Application.menu as ids joined by commas, the format getMenuList splits.
     * Menu edits are not stored until this is called.
     */
    public void updateMenu() {
        preferences.edit().putString(KEY_APP_MENU, TextUtils.join(",", Application.menu)).apply();
    }

    /**
     * Returns null when write permission is missing. On Lollipop and later, a stored content: URI
     * is returned unchecked. A stored path is returned only if Helper.isOkFolder accepts it;
     * otherwise it is forgotten for this session and a default under Helper.getDefaultFolder is
     * picked.
     */
    public String getFolder() {
        if (ContextCompat.checkSelfPermission(Application.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (!TextUtils.isEmpty(folder)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && folder.startsWith("content:")) {
                return folder;
            }
            if (Helper.isOkFolder(folder)) {
                return folder;
            } else {
                // Only the field is cleared, not the preference, so the next start reads the same
                // stored value and checks it again.
                folder = "";
            }
        }

        String sdPath = Helper.getDefaultFolder();

        // Fallback order: first candidate, then the second, then the storage root itself. With
        // isMisadex both candidates are the same path.
        String path = sdPath + (Application.isMisadex ? "/Audiovk/" : "/VK Music/");
        File dir = new File(path);
        if (Helper.isOkFolder(dir.getAbsolutePath())) {
            path = dir.getAbsolutePath();
        } else {
            if (Application.isMisadex)
                dir = new File(sdPath + "/Audiovk/");
            else
                dir = new File(sdPath + "/VKMusic/");
            if (Helper.isOkFolder(dir.getAbsolutePath())) {
                path = dir.getAbsolutePath();
            } else {
                // When neither candidate passes, the storage root is returned without any
                // isOkFolder check of its own.
                path = sdPath;
            }
        }
        return path;
    }

    /**
     * Plain reads straight from storage, for keys that have no mirrored field here.
     */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getIntegerValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Mirrors the known boolean keys, KEY_FOLDER and "bg_image" into fields or AppTheme, then
     * saves the value by its type. Integer values are only saved, so activeMenu is not updated
     * here. Values of any other type, including null, save nothing, although apply still runs.
     */
    public void setSetting(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        if (object instanceof Boolean) {
            if (key.equals(KEY_ADS))
                ads = (Boolean) object;
            else if (key.equals(KEY_SWIPE_BACK))
                swipeBack = (Boolean) object;
            else if (key.equals(KEY_SIZE))
                loadSize = (Boolean) object;
            else if (key.equals(KEY_AUTO_DOWNLOAD))
                autoDownload = (Boolean) object;
            else if (key.equals(KEY_SHUFFLE_BUTTON))
                shuffleButton = (Boolean) object;
            else if (key.equals(KEY_PROGRESS))
                notificationProgress = (Boolean) object;

            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof String) {
            if (key.equals(KEY_FOLDER))
                folder = String.valueOf(object);
            else if (key.equals("bg_image"))
                AppTheme.setPathBG((String) object);
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * Same effect as setSetting("bg_image", path), except that a null path is accepted too. A null
     * path resets the background to white and removes the saved entry, so the next start is white
     * as well.
     */
    public void setAppBg(String path) {
        AppTheme.setPathBG(path);
        preferences.edit().putString("bg_image", path).apply();
    }

    /**
     * Double-checked locking: the unsynchronised read avoids taking the lock once the instance
     * exists, and the second read inside the lock stops two threads from both constructing it. The
     * first call must come after Application.onCreate has set context.
     */
    public static AppSettings getInstance() {
        AppSettings localInstance = Instance;
        if (localInstance == null) {
            synchronized (AppSettings.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new AppSettings();
                }
            }
        }
        return localInstance;
    }
}
