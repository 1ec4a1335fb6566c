/*
 * Checks how the app starts: while logged out, the application has set up Fresco, its menu list,
 * sizesLoader and handler, and the activity shows the login page. After setLogin it shows the
 * drawer menu in a RecyclerView instead. Each test builds LaunchActivity through Tests.start and
 * finds views by their shown text.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import misadex.ira.music.adapters.DrawerAdapter;
import misadex.ira.music.api.VKApi;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginPageWhenLoggedOut() {
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(AppSettings.getInstance().getMenuList(), Application.menu);
        assertNotNull(Application.sizesLoader);
        assertNotNull(Application.handler);

        View root = Tests.start().getWindow().getDecorView();
        assertNotNull(Tests.text(root, "Войти через ВКонтакте"));
        assertNotNull(Tests.text(root, "Музыка ВКонтакте"));
    }

    @Test
    public void startsOnTheMenuWhenLoggedIn() {
        VKApi.getInstance().setLogin("token", 5, false);
        View root = Tests.start().getWindow().getDecorView();
        assertTrue(Tests.list(root).getAdapter() instanceof DrawerAdapter);
        assertNotNull(Tests.text(root, "Мои аудиозаписи"));
    }
}
