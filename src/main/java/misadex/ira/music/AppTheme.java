/*
 * Holds the app-wide look in static state shared by every screen: the primary color, the
 * background drawable and a cache of tinted drawable resources. AppSettings restores the color and
 * background path at start-up, and setColorPrimary saves changes back through it. Background
 * changes are applied off the main thread and then announced with a REBUILD_FRAGMENTS event posted
 * to the UI. Drawables are tinted once, when first requested, and reused until clear is called.
 */
package misadex.ira.music;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class AppTheme {

    /**
     * Initial value only; AppSettings replaces it with any saved color. Because it reads
     * Application.context, the class must not be touched before the application context is set.
     */
    public static int colorPrimary = Application.isBlack ? Color.parseColor("#212121") : ContextCompat.getColor(Application.context, R.color.colorPrimary);
    /**
     * Tinted drawables by resource id. Every caller gets the same instance, so a change made to
     * one affects them all.
     */
    private static final HashMap<Integer, Drawable> drawables = new HashMap<>();
    private static Drawable appBG = new ColorDrawable(Color.WHITE);

    /**
     * A null path applies white at once; an empty string also ends up white, but through the
     * worker thread. A path to a missing file leaves the previous background in place yet still
     * triggers the rebuild event.
     */
    public static void setPathBG(String path) {
        if (path == null) {
            appBG = new ColorDrawable(Color.WHITE);
            UI.post(new Runnable() {
                @Override
                public void run() {
                    AppCenter.getInstance().sendEvent(AppCenter.REBUILD_FRAGMENTS);
                }
            });
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(path)) {
                    appBG = new ColorDrawable(Color.WHITE);
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        appBG = Drawable.createFromPath(file.getAbsolutePath());
                    }
                }
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        AppCenter.getInstance().sendEvent(AppCenter.REBUILD_FRAGMENTS);
                    }
                });
            }
        }).start();

    }

    /**
     * Drops all cached drawables so that the next getDrawable calls re-tint them with the current
     * colors; setColorPrimary does not do this by itself.
     */
    public static void clear() {
        drawables.clear();
    }

    /**
     * A load failure returns a fresh transparent drawable that is not cached, so the same id is
     * tried again next time. Otherwise the tint is chosen by id group and fixed at first load,
     * e.g. ic_download keeps the colorPrimary() value it had when first requested.
     */
    public static Drawable getDrawable(int id) {
        Drawable drawable;
        if (drawables.containsKey(id))
            drawable = drawables.get(id);
        else {
            try {
                drawable = ContextCompat.getDrawable(Application.context, id);
            } catch (Throwable e) {
                return new ColorDrawable(Color.TRANSPARENT);
            }
            switch (id) {
                case R.drawable.player_next:
                case R.drawable.player_pause:
                case R.drawable.player_play:
                case R.drawable.player_playlist:
                case R.drawable.player_share:
                case R.drawable.player_text:
                case R.drawable.player_menu:
                case R.drawable.player_prev:
                    // MULTIPLY scales each channel of the image by the color, so white or light
                    // areas take on the tint and transparent areas stay transparent.
                    drawable.setColorFilter(getTextColor(), PorterDuff.Mode.MULTIPLY);
                    break;
                case R.drawable.player_placeholder:
                    drawable.setColorFilter(Color.parseColor("#9CB2CB"), PorterDuff.Mode.MULTIPLY);
                    break;
                case R.drawable.ic_check:
                case R.drawable.ic_drawer_folder:
                case R.drawable.loading_animation:
                case R.drawable.audio_more:
                case R.drawable.audio_slider:
                case R.drawable.ic_album:
                case R.drawable.ic_post_like_active:
                case R.drawable.ic_post_repost_active:
                case R.drawable.ic_shuffle:
                case R.drawable.ic_attach_audio_play:
                case R.drawable.ic_attach_audio_pause:
                case R.drawable.round_default:
                case R.drawable.ic_download:
                    drawable.setColorFilter(colorPrimary(), PorterDuff.Mode.MULTIPLY);
                    break;
                case R.drawable.ic_add:
                case R.drawable.ic_delete:
                case R.drawable.ic_dialog_search:
                case R.drawable.ic_dialog_share:
                case R.drawable.ic_post_comment:
                case R.drawable.ic_post_like:
                case R.drawable.ic_post_repost:
                    drawable.setColorFilter(getGrayColor(), PorterDuff.Mode.MULTIPLY);
                    break;
                case R.drawable.round_active:
                    drawable.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                    break;
                // Ids not listed are cached without a tint.
                default:
                    break;
            }
            drawables.put(id, drawable);
        }
        return drawable;
    }

    public static int colorPrimary() {
        return colorPrimary;
    }

    /**
     * Saved as an Integer under "colorPrimary", the key the AppSettings constructor reads back.
     */
    public static void setColorPrimary(int color) {
        colorPrimary = color;
        AppSettings.getInstance().setSetting("colorPrimary", colorPrimary);
    }

    public static int getTextColor() {
        return Color.parseColor("#181818");
    }

    public static int getGrayColor() {
        return Color.parseColor("#8B8C8E");
    }

    public static int getLineColor() {
        return Color.parseColor("#D8D8D8");
    }

    /**
     * Shared instance that is replaced when setPathBG completes, so callers should fetch it again
     * after REBUILD_FRAGMENTS.
     */
    public static Drawable getBg() {
        return appBG;
    }
}
