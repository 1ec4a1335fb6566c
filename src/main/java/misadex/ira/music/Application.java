/*
 * Sets up process-wide state when the app starts and exposes it through static fields and helpers.
 * onCreate initialises crash reporting and Fresco, stores the application context and main-thread
 * handler, and copies the saved menu. It then starts two worker threads: one fetches ad settings,
 * the other indexes downloaded audio files and their total size. Later downloads and deletions
 * update that index through addFile and deleteAudioFile, and UI components learn of changes
 * through AppCenter events posted to the main thread. The shared database is closed on low memory
 * or termination.
 */
package misadex.ira.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import misadex.ira.music.api.VKApi;
import misadex.ira.music.api.VKLists;
import misadex.ira.music.api.VKSizesLoader;
import misadex.ira.music.api.models.VKAudio;

public class Application extends android.app.Application {
    /**
     * Ordered menu ids, copied from AppSettings at start; AppSettings.updateMenu saves this list.
     */
    public static List<Integer> menu;

    public static VKSizesLoader sizesLoader;
    /**
     * Set in onCreate; volatile so that worker threads see the value.
     */
    public static volatile Context context;
    public static volatile Handler handler;

    /**
     * Maps audio item ids to local file paths for downloaded tracks. It is a synchronized map
     * because the start-up scan and the download callbacks write to it from different threads.
     */
    private static Map<String, String> files;
    private static Drawable cachedProfile;
    /**
     * Running total of audio.size over the indexed files; after start-up it is changed only under
     * the Application class lock.
     */
    public static long allSize;

    public static String app_id;
    public static String main_banner;
    public static String interstitial_ads;
    public static ArrayList<String> addIds;
    /**
     * Becomes true only after the ad config has been fetched and parsed.
     */
    public static boolean isAds = false;

    /**
     * Mode flags read by AppSettings, AppTheme and this class to choose defaults, menus and
     * colors; here they only have their initial values.
     */
    public static boolean isBlack = false;

    public static boolean isMisadex = true;
    public static boolean isDownload = true;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        Fresco.initialize(this);

        allSize = 0;
        // Runs off the main thread because it makes a network request. Any failure, including a
        // missing key in the JSON, leaves isAds false with no retry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(VKApi.getInstance().requestUrl("https://config.example/apps/cor.fowjtsr.iweprs", ""));
                    app_id = jsonObject.getString("app_id");
                    main_banner = jsonObject.getString("main_banner");
                    interstitial_ads = jsonObject.getString("interstitial_ads");
                    isAds = true;

                    // START_ADS is sent on the UI thread only after all three ids are stored, so
                    // listeners can read them.
                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCenter.getInstance().sendEvent(AppCenter.START_ADS);
                        }
                    });
                } catch (Throwable ignore) {
                }
            }
        }).start();

        addIds = new ArrayList<>();
        // context must be set before AppSettings.getInstance below, because its constructor reads
        // context and also initialises AppTheme, which reads it too.
        context = getApplicationContext();
        menu = new ArrayList<>();

        ArrayList<Integer> menuAll = AppSettings.getInstance().getMenuList();
        for (Integer val : menuAll) {
            menu.add(val);
        }

        handler = new Handler(context.getMainLooper());
        cachedProfile = new ColorDrawable(AppTheme.colorPrimary());
        files = Collections.synchronizedMap(new HashMap<String, String>());

        sizesLoader = new VKSizesLoader();

        // Scans the saved file list on a worker thread. Until the scan finishes, getFilePath may
        // return null for tracks that are on disk, and allSize may be too low.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] shaKeys = Helper.getCertificateFingerprint(Application.context, getPackageName());
                if (shaKeys != null) {
                    for (String key : shaKeys)
                        Log.e("AppFingerprint", key);
                }
                ArrayList list = VKLists.getInstance().getFiles(false);
                for (Object obj : list) {
                    if (obj instanceof VKAudio) {
                        VKAudio audio = (VKAudio) obj;
                        Log.e("VKPlayerURI", "add: " + audio);
                        if (audio.isFile()) {
                            files.put(audio.getItemId(), audio.file);
                            synchronized (Application.class) {
                                allSize += audio.size;
                            }
                        }
                    }
                }
                // UPDATE_OWNER is sent only after the scan, so listeners refresh against the
                // filled index.
                if (VKApi.getInstance().isLogin()) {
                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCenter.getInstance().sendEvent(AppCenter.UPDATE_OWNER, VKApi.getInstance().userId);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null for ids that are not indexed.
     */
    public static String getFilePath(String id) {
        return files.get(id);
    }

    /**
     * Records a finished download, then notifies listeners after a delay from Helper.rand(200,
     * 500). The class lock orders this with the other allSize updates.
     */
    public static synchronized void addFile(final VKAudio audio) {
        Log.e("FileDownload", "add: " + audio);
        allSize += audio.size;
        files.put(audio.getItemId(), audio.file);
        UI.post(new Runnable() {
            @Override
            public void run() {
                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_OWNER, VKApi.getInstance().userId);
                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_AUDIO, audio.getItemId());
            }
        }, Helper.rand(200, 500));
    }

    /**
     * Removes the file from the index and takes its size off the total, e.g. a total of 10 and a
     * size of 3 leave 7.
     */
    public static synchronized void deleteAudioFile(final VKAudio audio) {
        allSize = Math.abs(audio.size - allSize);
        files.remove(audio.getItemId());
        UI.post(new Runnable() {
            @Override
            public void run() {
                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_OWNER, VKApi.getInstance().userId);
                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_AUDIO, audio.getItemId());
            }
        }, Helper.rand(200, 500));
    }

    public static void sendAnalytics(String page, String event) {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(page).putContentType(event));
    }

    /**
     * Does nothing when the user has no photo. Otherwise it downloads the large photo on a worker
     * thread, blurs it into cachedProfile and signals UPDATE_OWNER; a failed download keeps the
     * previous drawable.
     */
    public static void loadProfile() {
        if (VKApi.getInstance().user.isPhoto())
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = Helper.getBitmapFromURL(VKApi.getInstance().user.photoBig);
                    if (bitmap != null) {
                        cachedProfile = UI.setBlur(bitmap);
                        UI.post(new Runnable() {
                            @Override
                            public void run() {
                                AppCenter.getInstance().sendEvent(AppCenter.UPDATE_OWNER, VKApi.getInstance().userId);
                            }
                        });
                    }
                }
            }).start();
    }

    public static int appDarkColor() {
        return 0xff547499;
    }

    /**
     * With isBlack, each call makes a new primary-colored drawable. Otherwise it returns the
     * shared blurred photo, or the primary-color placeholder from onCreate until loadProfile
     * succeeds.
     */
    public static Drawable getCachedProfile() {
        if (isBlack)
            return new ColorDrawable(AppTheme.colorPrimary());
        else
            return cachedProfile;
    }

    /**
     * Releases the shared database connection when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SQLiteDatabaseFixed.instance().close();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SQLiteDatabaseFixed.instance().close();
    }
}
