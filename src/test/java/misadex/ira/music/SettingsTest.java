/*
 * Robolectric tests of the settings screen: each test logs in with a fixed token, starts
 * LaunchActivity, taps the settings row and then drives rows by their shown text through the Tests
 * helpers. They check that each choice reaches the live AppSettings or VKApi state, the "settings"
 * shared preferences and the list's shown text. Dialogs and activity results are answered through
 * Robolectric shadows, and the main looper is idled so that posted UI work runs before each check.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import misadex.ira.music.api.VKApi;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private LaunchActivity activity;
    private View root;

    private void openSettings() {
        // Logging in before the activity starts makes it open on the menu rather than the login
        // page, as StartTest checks, so the settings row can be reached.
        VKApi.getInstance().setLogin("token", 5, false);
        activity = Tests.start();
        root = activity.getWindow().getDecorView();
        Tests.tap(root, "Настройки");
    }

    /**
     * Answers the permission request as the system's dialog does.
     */
    private void answerPermission(int result) {
        // Robolectric records a permission request as an activity started for result; replying to
        // that intent with these platform extras passes the one permission and the given result
        // back to the activity's permission callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void togglesColourAndLogoutFromTheMenu() {
        openSettings();
        Tests.tap(root, "Закрытие свайпом");
        assertFalse(AppSettings.getInstance().swipeBack);
        // A default of true means this read gives false only when the tap really stored false in
        // the preferences.
        assertFalse(activity.getSharedPreferences("settings", 0).getBoolean(AppSettings.KEY_SWIPE_BACK, true));

        Tests.tap(root, "Цвет приложения");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getChildAt(1).performClick();
        // Idling runs the dismissal and refresh that the click posted to the main looper before
        // they are checked.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A default of 0 makes the check fail when the key was never written.
        assertEquals(Color.parseColor("#F44336"), activity.getSharedPreferences("settings", 0).getInt("colorPrimary", 0));
        assertNotNull(Tests.text(root, "#F44336"));

        // Logging out should clear the login and bring back the login page.
        Tests.tap(root, "Выход с профиля");
        assertFalse(VKApi.getInstance().isLogin());
        assertNotNull(Tests.text(root, "Войти через ВКонтакте"));
    }

    @Test
    public void theShuffleToggleChangesInABuildWithoutDownloads() {
        // The flag is static and shared by every test in the run, so the finally block restores it
        // even when the assertion fails.
        Application.isDownload = false;
        try {
            openSettings();
            Tests.tap(root, "Показать кнопку перемешать");
            assertFalse(AppSettings.getInstance().shuffleButton);
        } finally {
            Application.isDownload = true;
        }
    }

    @Test
    public void theMusicFolderNeedsStorageAccessThenSavesThePickedTree() {
        openSettings();
        Tests.tap(root, "Папка для скачанных");
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("Разрешите доступ к памяти.", ShadowToast.getTextOfLatestToast());
        // After a denial, no folder picker may have been started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Tests.tap(root, "Папка для скачанных");
        // The grant is recorded in the shadow application as well as in the answer, so both say
        // the permission is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        String tree = "content://com.android.externalstorage.documents/tree/primary%3AMusic";
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        shadowOf(activity.getMainLooper()).idle();
        // The picked tree URI is kept as its string form and also shown as the row's text.
        assertEquals(tree, AppSettings.getInstance().getFolder());
        assertNotNull(Tests.text(root, tree));
    }

    @Test
    public void aPickedPictureBecomesTheBackground() throws Exception {
        // With the permission already granted, choosing a picture starts the chooser directly,
        // which the next assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSettings();
        Tests.tap(root, "Фон приложения");
        // Item 1 is the picture choice; the last assertion checks that the row then reads
        // "Картинка".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        // The relative path is resolved against the working directory, so the tests must run from
        // the project root.
        File picture = new File("stubs/vkstub/photo1001.png").getAbsoluteFile();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getPath(), AppSettings.getInstance().getStringValue("bg_image", ""));
        final FrameLayout container = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The bitmap is set as the background off the main thread, so the test polls until both
        // the theme and the content container hold the same drawable.
        Tests.waitFor(() -> AppTheme.getBg() instanceof BitmapDrawable && container.getBackground() == AppTheme.getBg());
        assertNotNull(Tests.text(root, "Картинка"));
    }
}
