/*
 * Shows a file size and bitrate for each audio item in a pair of TextViews, working the values out
 * on a background pool and caching them by item id. display serves cached values at once, or
 * clears the views and queues a SizeLoader. SizeLoader fetches a MusicInfo from a local file or a
 * URL, stores it in the shared cache and posts a SizeDisplayer to the handler. SizeDisplayer
 * writes the text only if the views are still tagged with the same item id.
 */
package misadex.ira.music.api;

import android.os.Handler;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import misadex.ira.music.Application;
import misadex.ira.music.Helper;
import misadex.ira.music.api.models.MusicInfo;
import misadex.ira.music.api.models.VKAudio;

public class VKSizesLoader {

    /**
     * Static, so every loader instance shares one cache. It is synchronized because pool threads
     * write to it while the thread calling display reads from it.
     */
    private static Map<String, MusicInfo> infos = Collections.synchronizedMap(new HashMap<String, MusicInfo>());
    private Handler handler;
    private ExecutorService executorService;

    public VKSizesLoader() {
        // The no-argument Handler binds to the looper of the constructing thread, so SizeDisplayer
        // runs there. If construction throws, both fields stay null.
        try {
            handler = new Handler();
            executorService = Executors.newFixedThreadPool(5);
        }catch (Throwable e){ }
    }

    public void display(VKAudio audioVK, TextView size, TextView bitrate) {
        String itemId = audioVK.getItemId();
        // The tags record which item the views show now, so a late result for a reused row is
        // dropped in SizeDisplayer.
        size.setTag(itemId);
        bitrate.setTag(itemId);

        MusicInfo musicInfo = infos.get(itemId);
        if (musicInfo == null) {
            // Clearing on a miss keeps the previous item's values from showing while the load
            // runs.
            size.setText("");
            bitrate.setText("");
            queueSize(audioVK, size, bitrate);
        }else{
            // Sizes of 100 or less blank both fields. The size text also depends on
            // Application.isDownload, but the bitrate does not.
            if(musicInfo.size > 100){
                if(Application.isDownload)size.setText(Helper.size(musicInfo.size));
                else size.setText("");
                bitrate.setText(Helper.bitrate(audioVK.duration, musicInfo.size) + " kbps");
            }else{
                size.setText("");
                bitrate.setText("");
            }
        }
    }

    private void queueSize(VKAudio audioVK, TextView size, TextView bitrate) {
        AudioToLoad audioToLoad = new AudioToLoad(audioVK, size, bitrate);
        executorService.submit(new SizeLoader(audioToLoad));
    }

    /**
     * Reads from the local file when isFile holds, otherwise from the URL. Any throwable turns
     * into a null result.
     */
    private MusicInfo getMusicInfo(VKAudio audioVK) {
        MusicInfo audioInfo = infos.get(audioVK.getItemId());
        if (audioInfo == null) {
            try {
                if (audioVK.isFile()) {
                    audioInfo = MusicInfo.getFileInfo(new File(audioVK.file), audioVK.getItemId());
                } else {
                    audioInfo = MusicInfo.getUrlInfo(audioVK.url, audioVK.getItemId());
                }
            }catch (Throwable e){
                audioInfo = null;
            }
        }
        return audioInfo;
    }

    class SizeDisplayer implements Runnable {
        MusicInfo musicInfo;
        AudioToLoad audioToLoad;
        public SizeDisplayer(MusicInfo musicInfo, AudioToLoad audioToLoad) {
            this.musicInfo = musicInfo;
            this.audioToLoad = audioToLoad;
        }
        public void run() {
            // A null result leaves the views as display cleared them.
            if(musicInfo != null && audioToLoad.size.getTag().equals(musicInfo.itemId)){
                if(musicInfo.size > 100){
                    if(Application.isDownload)audioToLoad.size.setText(Helper.size(musicInfo.size));
                    else audioToLoad.size.setText("");
                    audioToLoad.bitrate.setText(Helper.bitrate(audioToLoad.audioVK.duration,musicInfo.size) + " kbps");
                }else{
                    audioToLoad.size.setText("");
                    audioToLoad.bitrate.setText("");
                }
            }
        }
    }

    class SizeLoader implements Runnable {
        AudioToLoad audioToLoad;
        SizeLoader(AudioToLoad audioToLoad){
            this.audioToLoad = audioToLoad;
        }

        @Override public void run() {
            try {
                // containsKey counts a stored null as present. A failed item then posts a
                // SizeDisplayer with null, which changes nothing, and no new fetch is made.
                if(infos.containsKey(audioToLoad.audioVK.getItemId())){
                    handler.post(new SizeDisplayer(infos.get(audioToLoad.audioVK.getItemId()), audioToLoad));
                }else {
                    MusicInfo musicInfo = getMusicInfo(audioToLoad.audioVK);
                    // Null results are stored as well.
                    infos.put(audioToLoad.audioVK.getItemId(), musicInfo);
                    handler.post(new SizeDisplayer(musicInfo,audioToLoad));
                }
            } catch(Throwable th){
                th.printStackTrace();
            }
        }
    }

    private class AudioToLoad {
        public VKAudio audioVK;
        public TextView size;
        public TextView bitrate;
        public AudioToLoad(VKAudio audioVK, TextView size, TextView bitrate) {
            this.audioVK = audioVK;
            this.size = size;
            this.bitrate = bitrate;
        }
    }

}
