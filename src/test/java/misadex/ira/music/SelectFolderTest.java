/*
 * Tests the folder picker, which shows one directory per screen and opens a new screen for each
 * level. It covers listing and sorting subfolders, passing the next path down in START_DIR, saving
 * and returning the chosen folder, and passing a path chosen deeper back up. It also checks the
 * root screen's shortcuts and its system picker entry. Each screen is built with Robolectric and
 * checked once its list has rows.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import misadex.ira.music.adapters.DirsAdapter;

@RunWith(RobolectricTestRunner.class)
public class SelectFolderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SelectFolderActivity activity;
    private View root;

    private void open(File dir) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFolderActivity.class);
        // Without START_DIR the picker opens its root screen with shortcuts.
        if (dir != null) {
            intent.putExtra(SelectFolderActivity.START_DIR, dir.getPath());
        }
        activity = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        root = activity.getWindow().getDecorView();
        // Waits until the list has an adapter and at least one row.
        Tests.waitFor(() -> Tests.list(root).getAdapter() != null && Tests.list(root).getChildCount() > 0);
    }

    private String tapForNextLevel(String title) {
        Tests.tap(root, title);
        return shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(SelectFolderActivity.START_DIR);
    }

    @Test
    public void browsesIntoAFolderAndSelectsIt() throws Exception {
        File music = temp.newFolder("music");
        new File(music, "rock").mkdir();
        new File(music, "jazz").mkdir();
        new File(music, "track.mp3").createNewFile();
        open(music);

        DirsAdapter adapter = (DirsAdapter) Tests.list(root).getAdapter();
        // Three rows, the up entry and two folders; track.mp3 is a file and is not listed.
        assertEquals(3, adapter.getItemCount());
        assertEquals(".../", adapter.getItem(0).title);
        // Folders follow the up entry in name order, jazz before rock.
        assertEquals("jazz", adapter.getItem(1).title);
        assertEquals("rock", adapter.getItem(2).title);
        // Tapping a folder opens another picker for it instead of changing this one.
        assertEquals(new File(music, "jazz").getPath(), tapForNextLevel("jazz"));

        Tests.text(root, "Выбрать").performClick();
        // Choosing saves the folder in settings, returns it as CHOSEN_DIRECTORY and finishes.
        assertEquals(music.getPath(), activity.getSharedPreferences("settings", 0).getString(AppSettings.KEY_FOLDER, ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(music.getPath(), shadowOf(activity).getResultIntent().getStringExtra(SelectFolderActivity.CHOSEN_DIRECTORY));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upOpensTheParentAndAChosenPathIsPassedUp() throws Exception {
        File music = temp.newFolder("music");
        open(music);
        Tests.tap(root, ".../");
        ShadowActivity.IntentForResult up = shadowOf(activity).getNextStartedActivityForResult();
        // The up entry opens a picker for the parent directory.
        assertEquals(music.getParent(), up.intent.getStringExtra(SelectFolderActivity.START_DIR));

        // A path chosen on a deeper screen is saved here too, passed back up and finishes this
        // screen, so one choice unwinds the whole chain.
        shadowOf(activity).receiveResult(up.intent, Activity.RESULT_OK, new Intent().putExtra(SelectFolderActivity.CHOSEN_DIRECTORY, "/storage/music"));
        assertEquals("/storage/music", shadowOf(activity).getResultIntent().getStringExtra(SelectFolderActivity.CHOSEN_DIRECTORY));
        assertEquals("/storage/music", AppSettings.getInstance().getStringValue(AppSettings.KEY_FOLDER, ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRootListsShortcutsAndTheSystemPicker() throws Exception {
        open(null);
        assertNotNull(Tests.text(root, "Телефон"));
        assertNotNull(Tests.text(root, "Папка приложения"));
        Tests.tap(root, "Системный выборщик");
        // This entry asks the system for a directory through OPEN_DOCUMENT_TREE.
        assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
