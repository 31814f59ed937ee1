/*
 * Creates the local SQLite schema: five tables holding check-in notifications, a stored id,
 * checkout and data-log caches, and disabled zone ids. Every statement uses IF NOT EXISTS, so
 * onUpgrade can simply rerun onCreate. An upgrade therefore adds tables that are absent but never
 * alters or drops existing ones, so column changes to an existing table are not applied.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {


    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_checkins" +
                "(ROWID INTEGER PRIMARY KEY,checkin_notification TEXT,ischeckedin TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_bluedotid" +
                "(bluedotid TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_checkout_cache" +
                "(ROWID TEXT PRIMARY KEY,checkin_notification TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_datalog_cache" +
                "(ROWID TEXT PRIMARY KEY,datalog TEXT,logtype INT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_disabled_zones" +
                "(zone_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
