package misadex.ira.music;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import misadex.ira.music.api.VKApi;
import misadex.ira.music.api.VKLists;

/**
 * Host set-up: Robolectric gives no native library folder, so SoLoader runs in test mode for
 * Fresco; and it keeps static fields between tests, so each test starts with new singletons. The
 * API's address points at this machine, where tests that need it start the stand-in.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            for (Class<?> type : new Class<?>[]{AppCenter.class, AppSettings.class, VKApi.class, VKLists.class, SQLiteDatabaseFixed.class}) {
                Field field = type.getDeclaredField("Instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        getSharedPreferences("settings", MODE_PRIVATE).edit().putString(VKApi.KEY_API_URL, "http://localhost:1/method/").commit();
        context = this;
        AppTheme.colorPrimary = getResources().getColor(R.color.colorPrimary);
        AppTheme.clear();
        super.onCreate();
    }
}
