package misadex.ira.music.api.models;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The size in bytes of a track, by item id.
 */
public class MusicInfo {
    public long size;
    public String itemId;

    public MusicInfo(String itemId, long size) {
        this.itemId = itemId;
        this.size = size;
    }

    public static MusicInfo getFileInfo(File file, String itemId) {
        return new MusicInfo(itemId, file.length());
    }

    /**
     * The length the server reports for the address, asked without downloading the track.
     */
    public static MusicInfo getUrlInfo(String url, String itemId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            return new MusicInfo(itemId, Long.parseLong(connection.getHeaderField("Content-Length")));
        } finally {
            connection.disconnect();
        }
    }
}
