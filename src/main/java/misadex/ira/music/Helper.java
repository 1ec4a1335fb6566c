package misadex.ira.music;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Helper {

    public interface OnResultActivity {
        void onActivityResult(Intent data, boolean isError);
    }

    public interface PermissionListener {
        void onPermissionResult(boolean accept);
    }

    private static final Random random = new Random();
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();
    private static final SparseArray<OnResultActivity> resultListeners = new SparseArray<>();
    private static final SparseArray<PermissionListener> permissionListeners = new SparseArray<>();
    /**
     * Request codes handed out here start above the fixed ones that screens use (10, 777, 5885).
     */
    private static int lastRequestCode = 10000;

    /**
     * Any text that is not a whole number, null included, gives 0.
     */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Creates a missing folder first, so a default that does not exist yet counts once made.
     */
    public static boolean isOkFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.isDirectory() && folder.canWrite();
    }

    public static String getDefaultFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The root of a removable card: the storage of the app's second external files folder, or null
     * when there is none.
     */
    public static String getSDFolder() {
        File[] dirs = ContextCompat.getExternalFilesDirs(Application.context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    public static File getFilesDirFixed() {
        // getFilesDir can give null while storage is busy; the app's data folder is the fallback.
        File dir = Application.context.getFilesDir();
        return dir != null ? dir : new File(Application.context.getApplicationInfo().dataDir, "files");
    }

    /**
     * SHA-1 of each signing certificate, as colon-separated hex; null when they can't be read.
     */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            String[] keys = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                StringBuilder key = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
                    key.append(key.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                keys[i] = key.toString();
            }
            return keys;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A random number from min to max, both included.
     */
    public static int rand(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static Bitmap getBitmapFromURL(String src) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(assetPath)) {
                try {
                    typefaces.put(assetPath, Typeface.createFromAsset(Application.context.getAssets(), assetPath));
                } catch (Throwable e) {
                    return null;
                }
            }
            return typefaces.get(assetPath);
        }
    }

    public static String size(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / 1024.0f / 1024.0f);
        }
        return String.format(Locale.US, "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
    }

    /**
     * Kilobits per second of a track of this many bytes and seconds; 0 when the duration is unknown.
     */
    public static int bitrate(int duration, long size) {
        return duration > 0 ? (int) (size * 8 / duration / 1000) : 0;
    }

    /**
     * The file behind a picked image: a file Uri's own path, else the media store's; null when
     * there is none.
     */
    public static String getRealImage(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = Application.context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Starts the intent from LaunchActivity; its answer comes back to the listener through
     * onActivityResult below.
     */
    public static void startActivityForResult(Intent intent, OnResultActivity listener) {
        int requestCode = ++lastRequestCode;
        resultListeners.put(requestCode, listener);
        LaunchActivity.instance.startActivityForResult(intent, requestCode);
    }

    public static void onActivityResult(int requestCode, Intent data) {
        OnResultActivity listener = resultListeners.get(requestCode);
        if (listener != null) {
            resultListeners.remove(requestCode);
            listener.onActivityResult(data, isError(data));
        }
    }

    /**
     * An answer is an error when it carries one; a plain cancel comes without data.
     */
    public static boolean isError(Intent data) {
        return data != null && data.hasExtra("error");
    }

    public static void requestPermission(String permission, PermissionListener listener) {
        int requestCode = ++lastRequestCode;
        permissionListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(LaunchActivity.instance, new String[]{permission}, requestCode);
    }

    public static void onPermissionResult(int requestCode, int[] grantResults) {
        PermissionListener listener = permissionListeners.get(requestCode);
        if (listener != null) {
            permissionListeners.remove(requestCode);
            listener.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
