/*
 * Tests how the application's size loader fills a size label and a bitrate label for local and
 * remote tracks under Robolectric. It covers cached results, small and failed lookups, and crowded
 * requests. Another test covers how the startup scan of the music folder finds tracks and keeps
 * the total size up to date as files are added and deleted. A local HTTP server stands in for
 * remote tracks, answering with only a Content-Length header and either counting requests or
 * holding them until released. The tests wait through Tests.waitFor and by idling the main looper.
 */
package misadex.ira.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import misadex.ira.music.api.models.VKAudio;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static File file(File folder, String name, int size) throws IOException {
        // Writes size zero bytes, so only the file's length matters to the code under test.
        return Files.write(new File(folder, name).toPath(), new byte[size]).toFile();
    }

    /**
     * Starts with storage access and a music folder of two tracks and a picture.
     */
    public static class ScanApplication extends TestApplication {
        @Override
        public void onCreate() {
            // Permission, files and the folder setting are all in place before super.onCreate,
            // which the startup scan test relies on.
            shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File folder = new File(getCacheDir(), "Audiovk");
            try {
                folder.mkdirs();
                file(folder, "1_1.mp3", 300);
                file(folder, "1_2.m4a", 200);
                // A non-audio file that the scan must skip, leaving the total at 300 + 200 = 500.
                file(folder, "cover.jpg", 50);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // commit writes synchronously, so the folder is stored before super.onCreate runs.
            getSharedPreferences("settings", MODE_PRIVATE).edit().putString(AppSettings.KEY_FOLDER, folder.getPath()).commit();
            super.onCreate();
        }
    }

    private TextView[] display(VKAudio audio) {
        TextView[] views = {new TextView(RuntimeEnvironment.getApplication()), new TextView(RuntimeEnvironment.getApplication())};
        // display puts the size in the first view and the bitrate in the second.
        Application.sizesLoader.display(audio, views[0], views[1]);
        return views;
    }

    private static void settle() throws Exception {
        // Sleeps so background loads can finish, then runs the main-thread tasks they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSizeAndBitrateOfALocalFileThenFromTheCache() throws Exception {
        VKAudio audio = new VKAudio(file(temp.getRoot(), "local.mp3", 1000000));
        audio.duration = 100;
        final TextView[] views = display(audio);
        Tests.waitFor(() -> views[0].length() > 0);
        // 1,000,000 bytes / 1024 = 976.56, shown to one decimal as 976.6 KB; 1,000,000 × 8 bits /
        // 100 s = 80,000 bits per second, shown as 80 kbps.
        assertEquals("976.6 KB", views[0].getText().toString());
        assertEquals("80 kbps", views[1].getText().toString());

        // A second display of the same track fills the labels with no wait, which shows the first
        // result was cached.
        TextView[] cached = display(audio);
        assertEquals("976.6 KB", cached[0].getText().toString());
        assertEquals("80 kbps", cached[1].getText().toString());
    }

    @Test
    public void showsTheLengthTheServerReportsAndBlanksSmallOrFailedOnesWithoutFetchingAgain() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port. Each request is counted so the test can tell a cached answer
        // from a new fetch.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("missing.mp3")) {
                // A length of -1 sends no body; the 404 makes this a failed lookup.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Only the header carries the size; the body is empty, so the loader must read the
                // size from Content-Length.
                exchange.getResponseHeaders().set("Content-Length", path.endsWith("big.mp3") ? "5000000" : "50");
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String address = "http://localhost:" + server.getAddress().getPort() + "/";
            VKAudio big = new VKAudio("1_big"), small = new VKAudio("1_small"), missing = new VKAudio("1_missing");
            big.url = address + "big.mp3";
            big.duration = 125;
            small.url = address + "small.mp3";
            missing.url = address + "missing.mp3";

            final TextView[] views = display(big);
            display(small);
            display(missing);
            // Waits until the big track shows and all three lookups have reached the server.
            Tests.waitFor(() -> views[0].length() > 0 && requests.get() == 3);
            // 5,000,000 / 1024 / 1024 = 4.77, shown as 4.8 MB; 5,000,000 × 8 / 125 s = 320,000
            // bits per second, shown as 320 kbps.
            assertEquals("4.8 MB", views[0].getText().toString());
            assertEquals("320 kbps", views[1].getText().toString());
            settle();

            TextView[] smallViews = {new TextView(RuntimeEnvironment.getApplication()), new TextView(RuntimeEnvironment.getApplication())};
            // Prefilled so the check below proves the loader clears labels instead of leaving old
            // text.
            smallViews[0].setText("x");
            smallViews[1].setText("x");
            Application.sizesLoader.display(small, smallViews[0], smallViews[1]);
            // The 50-byte answer is not shown: both labels are blanked at once, without waiting,
            // from the cached result.
            assertEquals("", smallViews[0].getText().toString() + smallViews[1].getText());

            TextView[] missingViews = display(missing);
            settle();
            assertEquals("", missingViews[0].getText().toString() + missingViews[1].getText());
            // Still three requests, so neither the small nor the failed track was fetched again.
            assertEquals(3, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void keepsEverySizeThatRowsLoadAtOnce() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Length", "5000000");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Five slow addresses hold the five loaders while the local rows queue behind them.
            for (int i = 0; i < 5; i++) {
                VKAudio slow = new VKAudio("2_" + i);
                slow.url = "http://localhost:" + server.getAddress().getPort() + "/" + i + ".mp3";
                display(slow);
            }
            File track = file(temp.getRoot(), "track.mp3", 1000000);
            TextView[] views = display(new VKAudio(track));
            ArrayList<VKAudio> rows = new ArrayList<>();
            // 50,000 rows share one file path, each under its own id, so each needs its own cache
            // entry.
            for (int i = 0; i < 50000; i++) {
                VKAudio row = new VKAudio("3_" + i);
                row.file = track.getPath();
                rows.add(row);
                // All rows reuse the same two labels, as recycled list rows would.
                Application.sizesLoader.display(row, views[0], views[1]);
            }
            // Released, the five loaders store the queued rows at once; each must then show from the cache.
            release.countDown();
            VKAudio last = new VKAudio("4_last");
            last.file = track.getPath();
            final TextView[] lastViews = display(last);
            // Waits for the row displayed last before checking the others.
            Tests.waitFor(() -> lastViews[1].length() > 0);
            settle();
            int lost = 0;
            for (VKAudio row : rows) {
                // Each row, displayed again, must show its bitrate at once from the cache; an
                // empty label counts as a lost entry.
                Application.sizesLoader.display(row, views[0], views[1]);
                if (views[1].length() == 0) {
                    lost++;
                }
            }
            assertEquals(0, lost);
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(application = ScanApplication.class)
    public void theStartupScanFindsTheTracksAndAddAndDeleteKeepTheTotal() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Audiovk");
        File first = new File(folder, "1_1.mp3");
        // The scan runs in the background, so the test waits until the second track is known.
        Tests.waitFor(() -> Application.getFilePath("1_2.m4a") != null);
        assertEquals(first.getPath(), Application.getFilePath("1_1.mp3"));
        // Lookups are by file name, and the picture was not taken as a track.
        assertNull(Application.getFilePath("cover.jpg"));
        assertEquals(500, Application.allSize);

        final ArrayList<Integer> events = new ArrayList<>();
        // Records event ids so their order can be checked after the main looper runs.
        AppCenter.getInstance().addListener((id, arg) -> events.add(id));
        VKAudio downloaded = new VKAudio(file(folder, "1_3.mp3", 100));
        Application.addFile(downloaded);
        // 500 + 100 = 600 after adding the 100-byte download; deleting the 300-byte first track
        // then leaves 300.
        assertEquals(600, Application.allSize);
        assertEquals(downloaded.file, Application.getFilePath("1_3.mp3"));
        Application.deleteAudioFile(new VKAudio(first));
        assertEquals(300, Application.allSize);
        assertNull(Application.getFilePath("1_1.mp3"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The add and the delete each sent UPDATE_OWNER then UPDATE_AUDIO, checked after idling
        // the main looper for a second.
        assertEquals(Arrays.asList(AppCenter.UPDATE_OWNER, AppCenter.UPDATE_AUDIO, AppCenter.UPDATE_OWNER, AppCenter.UPDATE_AUDIO), events);
    }
}
