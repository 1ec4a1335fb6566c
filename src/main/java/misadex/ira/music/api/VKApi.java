package misadex.ira.music.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import misadex.ira.music.AppCenter;
import misadex.ira.music.AppSettings;
import misadex.ira.music.Application;
import misadex.ira.music.R;
import misadex.ira.music.api.models.VKUser;

/**
 * The login to the network and HTTP requests. The API's address is the setting KEY_API_URL.
 */
public class VKApi {

    public static final String KEY_API_URL = "api_url";
    public static final String API_URL = "https://api.vk.com/method/";
    public static final String API_VERSION = "5.131";
    public static final String SCOPE = "audio,offline";

    private static volatile VKApi Instance = null;

    private final SharedPreferences preferences;
    public String token;
    public int userId;
    /**
     * Never null: empty until VKLists.getMyProfile fills it.
     */
    public VKUser user = new VKUser();

    private VKApi() {
        preferences = Application.context.getSharedPreferences("login", Context.MODE_PRIVATE);
        token = preferences.getString("access_token", "");
        userId = preferences.getInt("user_id", 0);
    }

    public static VKApi getInstance() {
        VKApi localInstance = Instance;
        if (localInstance == null) {
            synchronized (VKApi.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new VKApi();
                }
            }
        }
        return localInstance;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(token) && userId != 0;
    }

    /**
     * Saves the login, kept across restarts; an empty token logs out. With restart the screens
     * start over for it.
     */
    public void setLogin(String token, int userId, boolean restart) {
        this.token = token;
        this.userId = userId;
        user = new VKUser();
        preferences.edit().putString("access_token", token).putInt("user_id", userId).apply();
        if (restart) {
            AppCenter.getInstance().sendEvent(AppCenter.RESTART_FRAGMENT);
        }
    }

    public String getApiUrl() {
        return AppSettings.getInstance().getStringValue(KEY_API_URL, API_URL);
    }

    /**
     * Asks the network's own app to authorise this one; it answers with access_token and user_id.
     * Revoke makes it ask the user again.
     */
    public Intent createVKIntent(boolean revoke) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH", null);
        intent.setPackage("com.vkontakte.android");
        intent.putExtra("client_id", Integer.parseInt(Application.context.getString(R.string.vk_app_id)));
        intent.putExtra("scope", SCOPE);
        intent.putExtra("version", API_VERSION);
        intent.putExtra("revoke", revoke);
        return intent;
    }

    /**
     * GET, or POST of the form params when there are any; returns the response's body.
     */
    public String requestUrl(String url, String params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (!TextUtils.isEmpty(params)) {
                connection.setDoOutput(true);
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(params.getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
