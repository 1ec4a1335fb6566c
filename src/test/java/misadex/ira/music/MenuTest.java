/*
 * Tests the main menu against a stub API server started from a user list file before each test and
 * stopped after it. The first test checks that the logged-in user's name and photo load. It then
 * checks that a tapped item is stored and coloured as active, that items open the folder picker or
 * the settings page, and that back returns to the menu. The second test checks how the saved menu
 * order is read back from settings and when it falls back to the defaults.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import misadex.ira.music.adapters.DrawerAdapter;
import misadex.ira.music.api.VKApi;
import vkstub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ApiServer server;

    @Before
    public void startApi() throws Exception {
        server = new ApiServer(0, new File("stubs/vkstub/users.properties"));
        // Points the API at the stub server so requests stay local.
        AppSettings.getInstance().setSetting(VKApi.KEY_API_URL, server.apiUrl());
    }

    @After
    public void stopApi() {
        server.stop();
    }

    @Test
    public void theMenuShowsTheUserFromTheApiAndOpensItsItems() throws Exception {
        // Adds menu ids 2 and 15 to the application's menu list before the screen is built.
        Application.menu.add(2, 15);
        // Logs in as user 1001, whose name the wait below expects from the stub server.
        VKApi.getInstance().setLogin("3f9a1c7e5b2d4860", 1001, false);
        LaunchActivity activity = Tests.start();
        final View root = activity.getWindow().getDecorView();

        Tests.waitFor(() -> Tests.text(root, "Ирина Соколова") != null);
        // The cached profile becomes a BitmapDrawable once the photo has loaded.
        Tests.waitFor(() -> Application.getCachedProfile() instanceof BitmapDrawable);
        assertNotNull(Tests.text(root, "Мои аудиозаписи"));
        assertNotNull(Tests.text(root, "Скачанное"));

        Tests.tap(root, "Обновления");
        // The tap stores 3 under KEY_ACTIVE_MENU.
        assertEquals(3, activity.getSharedPreferences("settings", 0).getInt(AppSettings.KEY_ACTIVE_MENU, 0));
        // Only the active row takes the primary colour; the others keep the text colour.
        assertEquals(AppTheme.colorPrimary(), Tests.text(root, "Обновления").getCurrentTextColor());
        assertEquals(AppTheme.getTextColor(), Tests.text(root, "Мои аудиозаписи").getCurrentTextColor());

        Tests.tap(root, "Папка с музыкой");
        assertEquals(SelectFolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Tests.tap(root, "Настройки");
        assertNotNull(Tests.text(root, "Цвет приложения"));
        activity.onBackPressed();
        assertTrue(Tests.list(root).getAdapter() instanceof DrawerAdapter);
    }

    @Test
    public void aSavedMenuComesBackInOrderAndAShortOneFallsBackToTheDefaults() {
        AppSettings settings = AppSettings.getInstance();
        Application.menu = new ArrayList<>(Arrays.asList(-1, 1, 15, 2, 9));
        // updateMenu stores the current list, and reading it back gives the same order.
        settings.updateMenu();
        assertEquals(Arrays.asList(-1, 1, 15, 2, 9), settings.getMenuList());

        settings.setSetting(AppSettings.KEY_APP_MENU, "-1, 3, 4");
        // The saved "-1, 3, 4" keeps its order, and 2 and 9 follow it.
        assertEquals(Arrays.asList(-1, 3, 4, 2, 9), settings.getMenuList());

        settings.setSetting(AppSettings.KEY_APP_MENU, "1");
        // A single entry falls back to the full default order, which starts -1, 1, 2.
        assertEquals(Arrays.asList(-1, 1, 2, 13, 3, 6, 4, 5, 8, 7, 12, 11, 9), settings.getMenuList());
    }
}
