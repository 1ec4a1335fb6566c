/*
 * Has two sources of data. getFiles walks the folder from AppSettings and turns each audio file
 * into a VKAudio. getMyProfile fetches the logged-in user on a background thread. On success it
 * writes api.user, then on the main thread reloads the profile and sends UPDATE_OWNER with the
 * user id, which LaunchActivity uses to redraw the menu header. loadingProfile is cleared in
 * finally, so a failed request lets the next call try again.
 */
package misadex.ira.music.api;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import misadex.ira.music.AppCenter;
import misadex.ira.music.AppSettings;
import misadex.ira.music.Application;
import misadex.ira.music.UI;
import misadex.ira.music.api.models.VKAudio;
import misadex.ira.music.api.models.VKUser;

public class VKLists {

    /**
     * Case-insensitive, and the pattern must match the whole name, so 'Song.MP3' is kept and
     * 'song.mp3.part' is not.
     */
    private static final Pattern AUDIO_FILE = Pattern.compile("(?i).+\\.(mp3|m4a|aac|ogg|opus|wav|flac)");
    private static volatile VKLists Instance = null;
    private volatile boolean loadingProfile;

    public static synchronized VKLists getInstance() {
        if (Instance == null) {
            Instance = new VKLists();
        }
        return Instance;
    }

    /**
     * The audio files in the music folder, by name; recursive also walks its subfolders. Empty
     * without storage access.
     */
    public ArrayList<VKAudio> getFiles(boolean recursive) {
        ArrayList<VKAudio> list = new ArrayList<>();
        String folder = AppSettings.getInstance().getFolder();
        if (folder != null) {
            addFiles(new File(folder), recursive, list);
        }
        return list;
    }

    private void addFiles(File folder, boolean recursive, ArrayList<VKAudio> list) {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder or a path that is not a folder, which adds
        // no tracks.
        if (files == null) {
            return;
        }
        // Files sort by their full path, so within one folder they come in name order. A
        // subfolder's tracks appear at the place where its name falls.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    addFiles(file, true, list);
                }
            } else if (AUDIO_FILE.matcher(file.getName()).matches()) {
                list.add(new VKAudio(file));
            }
        }
    }

    /**
     * Loads the logged-in user from users.get off the main thread, then the photo, and refreshes
     * the header with UPDATE_OWNER. One request at a time.
     */
    public void getMyProfile() {
        final VKApi api = VKApi.getInstance();
        if (loadingProfile || !api.isLogin()) {
            return;
        }
        loadingProfile = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = api.requestUrl(api.getApiUrl() + "users.get", "user_ids=" + api.userId
                            + "&fields=photo_200&access_token=" + api.token + "&v=" + VKApi.API_VERSION);
                    // Only the first element of the response array is used. A response without it
                    // throws and is logged, leaving user unchanged.
                    api.user = new VKUser(new JSONObject(response).getJSONArray("response").getJSONObject(0));
                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            Application.loadProfile();
                            AppCenter.getInstance().sendEvent(AppCenter.UPDATE_OWNER, api.userId);
                        }
                    });
                } catch (Throwable e) {
                    Log.e("VKLists", "profile not loaded", e);
                } finally {
                    loadingProfile = false;
                }
            }
        }).start();
    }
}
