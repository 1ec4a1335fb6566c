/*
 * Loads the authorize URL with the client id, scope and API version, and watches each page start.
 * Once the WebView navigates to the redirect address, returnLogin reads it, sets the result and
 * finishes. The caller gets RESULT_OK with a string token and an int user id, or RESULT_CANCELED.
 */
package misadex.ira.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import misadex.ira.music.api.VKApi;

/**
 * The web login: the network's OAuth page in a WebView. The page's redirect carries the login,
 * which is returned as the extras access_token and user_id.
 */
public class VKLoginActivity extends Activity {

    public static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // startsWith matches the redirect with anything appended after it. Checking in
                // onPageStarted takes the result as soon as that navigation begins.
                if (url.startsWith(REDIRECT_URL)) {
                    returnLogin(url);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + getString(R.string.vk_app_id)
                + "&display=mobile&redirect_uri=" + REDIRECT_URL + "&scope=" + VKApi.SCOPE
                + "&response_type=token&v=" + VKApi.API_VERSION);
    }

    /**
     * The redirect holds its values after '#'. Without a token, an error redirect among them, the
     * login is cancelled with no data.
     */
    private void returnLogin(String url) {
        HashMap<String, String> values = new HashMap<>();
        String fragment = Uri.parse(url).getFragment();
        if (fragment != null) {
            for (String pair : fragment.split("&")) {
                // The split is limited to 2 parts, so a value containing '=' stays whole, and a
                // pair without '=' is skipped. For example, 'access_token=ab=c' gives the key
                // access_token and the value 'ab=c'.
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    values.put(keyValue[0], keyValue[1]);
                }
            }
        }
        if (values.containsKey("access_token") && values.containsKey("user_id")) {
            Intent data = new Intent();
            data.putExtra("access_token", values.get("access_token"));
            // The user id goes out as an int. A value that is not a number becomes 0, which
            // VKApi.isLogin treats as no login.
            data.putExtra("user_id", Helper.parseInt(values.get("user_id")));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
