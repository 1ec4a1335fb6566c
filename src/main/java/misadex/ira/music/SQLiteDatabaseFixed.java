/*
 * Gives one shared helper for music.db at schema version 1, created on the first call to instance
 * under the class lock. Raising the version in the constructor would make Android call onUpgrade
 * on an existing file.
 */
package misadex.ira.music;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; no table is kept in it yet.
 */
public class SQLiteDatabaseFixed extends SQLiteOpenHelper {

    private static volatile SQLiteDatabaseFixed Instance = null;

    private SQLiteDatabaseFixed() {
        super(Application.context, "music.db", null, 1);
    }

    public static synchronized SQLiteDatabaseFixed instance() {
        if (Instance == null) {
            Instance = new SQLiteDatabaseFixed();
        }
        return Instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
