/*
 * Opens the SQLite database "http_cache" at schema version 1 and builds its single cache table on
 * first creation; a version change runs no migration.
 */
package app.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    public static CacheDatabaseHelper instance;

    public CacheDatabaseHelper(Context context) {
        super(context, "http_cache", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so a second row for the same url conflicts unless the caller
        // replaces it.
        db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY," + "body TEXT," + "datetime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //no-op
    }
}
