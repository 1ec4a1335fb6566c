package misadex.ira.music.api.models;

import android.text.TextUtils;

import java.io.File;

/**
 * A track: from the API with its url, or a downloaded file, whose name is its item id.
 */
public class VKAudio {
    private final String itemId;
    public String url;
    public String file;
    public long size;
    public int duration;

    public VKAudio(String itemId) {
        this.itemId = itemId;
    }

    public VKAudio(File file) {
        this(file.getName());
        this.file = file.getAbsolutePath();
        size = file.length();
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isFile() {
        return !TextUtils.isEmpty(file);
    }
}
