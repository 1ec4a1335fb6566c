package misadex.ira.music;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class UI {

    /**
     * Extra top padding for pages drawn under a translucent status bar; the app's windows are not
     * translucent, so it stays 0.
     */
    public static int statusBarHeight = 0;

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void post(Runnable runnable, long delay) {
        // AppSettings posts from its constructor, before Application.handler is made.
        Handler handler = Application.handler != null ? Application.handler : new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delay);
    }

    public static int dp(int value) {
        return (int) Math.ceil(Application.context.getResources().getDisplayMetrics().density * value);
    }

    /**
     * Box blur of an eighth-size copy; the drawable is scaled back up when drawn, which smooths it
     * further.
     */
    public static Drawable setBlur(Bitmap bitmap) {
        int w = Math.max(1, bitmap.getWidth() / 8);
        int h = Math.max(1, bitmap.getHeight() / 8);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        Bitmap.createScaledBitmap(bitmap, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - 2); yy <= Math.min(h - 1, y + 2); yy++) {
                    for (int xx = Math.max(0, x - 2); xx <= Math.min(w - 1, x + 2); xx++) {
                        int color = in[yy * w + xx];
                        r += Color.red(color);
                        g += Color.green(color);
                        b += Color.blue(color);
                        n++;
                    }
                }
                out[y * w + x] = Color.rgb(r / n, g / n, b / n);
            }
        }
        return new BitmapDrawable(Application.context.getResources(), Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888));
    }
}
