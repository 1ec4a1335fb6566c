/*
 * Tests the app's login paths. Tapping the login button hands login to the other app through an
 * activity result, and an error result from it falls back to the web login page. A plain cancel
 * does nothing. The web login activity must read the token and user id from the redirect address.
 * Results are fed back through Robolectric's activity shadows, so no other app or network is
 * involved; VKApi's login state and the saved user id are checked afterwards.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import misadex.ira.music.adapters.DrawerAdapter;
import misadex.ira.music.api.VKApi;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static ShadowActivity.IntentForResult tapLogin(LaunchActivity activity) {
        Tests.text(activity.getWindow().getDecorView(), "Войти через ВКонтакте").performClick();
        // Returns the request the tap started, or null if it started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void theOtherAppsAnswerLogsInAndShowsTheMenu() {
        LaunchActivity activity = Tests.start();
        ShadowActivity.IntentForResult request = tapLogin(activity);
        assertEquals("com.vkontakte.android", request.intent.getPackage());
        // The login request is expected under request code 10.
        assertEquals(10, request.requestCode);

        // A result carrying access_token and user_id logs the user in and moves the screen to the
        // main menu.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "abc").putExtra("user_id", 77));

        assertTrue(VKApi.getInstance().isLogin());
        assertEquals(77, VKApi.getInstance().userId);
        // The list now uses DrawerAdapter, so the screen has moved past the login page.
        assertTrue(Tests.list(activity.getWindow().getDecorView()).getAdapter() instanceof DrawerAdapter);
        // The user id is also persisted in the login preferences.
        assertEquals(77, activity.getSharedPreferences("login", 0).getInt("user_id", 0));
    }

    @Test
    public void anErrorFromTheOtherAppOpensTheWebLoginAndACancelDoesNothing() {
        LaunchActivity activity = Tests.start();
        ShadowActivity.IntentForResult request = tapLogin(activity);
        // A cancel that carries an error extra is what starts the web login.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent().putExtra("error", "failed"));

        ShadowActivity.IntentForResult web = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKLoginActivity.class.getName(), web.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the web login starts nothing further and leaves the user logged out.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(VKApi.getInstance().isLogin());

        request = tapLogin(activity);
        // A cancel with no data is taken as the user backing out: no web login starts and the
        // login button stays.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(Tests.text(activity.getWindow().getDecorView(), "Войти через ВКонтакте"));
    }

    private static VKLoginActivity redirect(String fragment) {
        VKLoginActivity activity = Robolectric.buildActivity(VKLoginActivity.class).setup().get();
        // Takes the first WebView found under the activity's window.
        WebView webView = Tests.find(activity.getWindow().getDecorView(), WebView.class, view -> true);
        // The page loaded must send its redirect to REDIRECT_URL, the address the activity watches
        // for.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("redirect_uri=" + VKLoginActivity.REDIRECT_URL));
        // Only the start of the redirect page is simulated, so the activity must act in
        // onPageStarted and finish there.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, VKLoginActivity.REDIRECT_URL + fragment, null);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void theWebLoginReadsTheTokenFromTheRedirect() {
        // The values after # form the redirect fragment; expires_in is passed but not checked.
        VKLoginActivity activity = redirect("#access_token=533bacf01e1&expires_in=0&user_id=8492");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("533bacf01e1", data.getStringExtra("access_token"));
        assertEquals(8492, data.getIntExtra("user_id", 0));

        // An error redirect finishes with RESULT_CANCELED and no result data.
        activity = redirect("#error=access_denied&error_reason=user_denied");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
