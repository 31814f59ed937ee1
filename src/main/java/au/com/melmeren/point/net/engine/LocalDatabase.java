/*
 * Wraps one SQLite database, opened through DatabaseHelper, that keeps check-ins, a checkout
 * cache, data logs, disabled zone ids and a device id across restarts. Callers share one
 * process-wide instance from getInstance, and every table method runs inside the same lock, so
 * reads and writes from different threads do not interleave. Models are stored as JSON text made
 * by JsonModelCodec and parsed back on read, with rows that fail to parse left out of the result.
 * Savers throw StorageException when an insert reports -1, and most writers quietly do nothing
 * when the database is no longer open.
 */
package au.com.melmeren.point.net.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.application.model.event.Event;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

class LocalDatabase {
    private static final String TAG = LocalDatabase.class.getName();
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public static LocalDatabase instance = null;
    /**
     * Guards every table operation; Java monitors are reentrant, so saveDisabledZone can call
     * isZoneDisabled while already holding it.
     */
    private Object lock = new Object();
    protected LocalDatabase( Context context) {
        this.context = context;
        // The helper uses the fixed name "bluedot_db" and the version from EngineDefaults; the
        // database is opened for writing here, so the first getInstance call does disk work.
        this.dbHelper = new DatabaseHelper(this.context, "bluedot_db", null, EngineDefaults.databaseVersion);
        this.database = this.dbHelper.getWritableDatabase();
        // Write-ahead logging, available from API 11, lets reads proceed alongside a write.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.database.enableWriteAheadLogging();
        }
    }

    /**
     * Creation is synchronized on the class so only one instance is made; the context from the
     * first call is the one kept.
     */
    public static LocalDatabase getInstance(Context context) {
        synchronized (LocalDatabase.class) {
            if (instance == null)
                instance = new LocalDatabase(context);
            return instance;
        }
    }

    /**
     * Deletes every row; unlike the other clear methods it returns no result.
     */
    public void clearCheckins() {
        synchronized (lock) {
            if (database.isOpen()) {
                database.delete("table_checkins", null, null);
            }
            return;
        }
    }
    /**
     * Static, so it holds the result of the latest insert from any saver; -1 means that insert
     * failed.
     */
    private static int lastRowId = 0;
    /**
     * A null model is ignored. The model is stored as JSON with ischeckedin set to the text
     * "false"; if the database is closed nothing is stored and no exception is thrown.
     */
    public void saveCheckin( TimedAction model) throws StorageException {
        synchronized (lock) {
            if (model == null) return;
            ContentValues values = new ContentValues();
            JsonModelCodec codec = new JsonModelCodec();
            JSONObject json = codec.notificationToJson(model);
            values.put("checkin_notification", json.toString());
            values.put("ischeckedin", String.valueOf(false));

            if (database.isOpen()) {
                lastRowId = (int) database.insert("table_checkins", null, values);

                if (lastRowId==-1) {
                    throw new StorageException("Unable to store data");
                }
            }

        }
    }


    void saveCheckoutCache(CheckInAction model) throws StorageException {
        synchronized (lock) {
            if (model == null) return;
            ContentValues values = new ContentValues();
            JsonModelCodec codec = new JsonModelCodec();
            JSONObject json = codec.checkInNotificationToJson(model);
            values.put("checkin_notification", json.toString());
            // The place id is stored as the row key, so calling deleteCheckoutCache with the same
            // place id removes this entry.
            values.put("ROWID", model.getPlaceId());
            if (database.isOpen()) {
                lastRowId = (int) database.insert("table_checkout_cache", null, values);

                if (lastRowId==-1) {
                    throw new StorageException("Unable to store data");
                }
            }

        }
    }


    /**
     * Returns the value SQLiteDatabase.delete reports, or 0 when the database is closed.
     */
    int deleteCheckoutCache(String rowId) {
        synchronized (lock) {
            int row=0;
            if (database.isOpen()) {
                row = database.delete("table_checkout_cache", "ROWID = ?",
                        new String[]{rowId});
            }
            return row;
        }
    }


    void saveDatalog( String dataLog, int logType) throws StorageException {
        synchronized (lock) {

            ContentValues values = new ContentValues();
            values.put("datalog", dataLog);
            // The row key is a random int from 0 to Integer.MAX_VALUE - 1; if it collides with an
            // existing key the insert returns -1 and StorageException is thrown.
            values.put("ROWID", new Random().nextInt(Integer.MAX_VALUE));
            values.put("logtype", logType);

            if (database.isOpen()) {
                lastRowId = (int) database.insert("table_datalog_cache", null, values);

                if (lastRowId==-1) {
                    throw new StorageException("Unable to store data");
                }
            }

        }

    }


    int deleteDisabledZone(String zoneId) {
        synchronized (lock) {
            int row=0;
            if (database.isOpen()) {
                row = database.delete("table_disabled_zones", "zone_id = ?",
                        new String[]{zoneId});
            }
            return row;
        }
    }

    /**
     * Ids already present are skipped through the isZoneDisabled check, so this method stores each
     * zone id at most once.
     */
    void saveDisabledZone(String zoneId) throws StorageException {
        synchronized (lock) {
            if (!isZoneDisabled(zoneId)) {
                ContentValues values = new ContentValues();
                values.put("zone_id", zoneId);
                if (database.isOpen()) {
                    lastRowId = (int) database.insert("table_disabled_zones", null, values);

                    if (lastRowId==-1) {
                        throw new StorageException("Unable to store data");
                    }
                }
            }
        }
    }

    /**
     * Rows whose JSON fails to parse are skipped without notice; a query error prints its trace
     * and returns what was read so far, possibly an empty list.
     */
    ArrayList<TimedAction> getCheckins()
    {
        synchronized (lock) {
            Cursor cursor = null;
            ArrayList<TimedAction> list = new ArrayList<>();
            try {
                String query = "SELECT * FROM table_checkins";
                cursor = this.database.rawQuery(query, null);
                // The count check lets an empty table return an empty list without stepping the
                // cursor.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        int notificationIndex = cursor.getColumnIndex("checkin_notification");
                        String notification = cursor.getString(notificationIndex);
                        int isCheckedInIndex = cursor.getColumnIndex("ischeckedin");
                        String checkedIn = cursor.getString(isCheckedInIndex);
                        JSONObject json;
                        try {
                            json = new JSONObject(notification);
                            list.add(new JsonModelCodec().parseNotification(json));
                        } catch (Exception e) {
                            // nothing
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even after an exception, so its resources are released on
                // every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Returns the delete result, or 0 when the database is closed.
     */
    int clearCheckoutCache() {
        synchronized (lock) {
            int row=0;
            if (database.isOpen()) {
                row = database.delete("table_checkout_cache", null, null);
            }
            return row;
        }
    }

    /**
     * Follows the same pattern as clearCheckoutCache, for the data log table.
     */
    int clearDatalogs() {
        synchronized (lock) {
            int row=0;
            if (database.isOpen()) {
                row = database.delete("table_datalog_cache", null, null);
            }
            return row;
        }
    }


    /**
     * Returns zone ids in the order the query yields them; on a query error the ids read so far
     * are returned.
     */
    ArrayList<String> getDisabledZones()
    {
        synchronized (lock) {
            Cursor cursor = null;
            ArrayList<String> list = new ArrayList<>();
            try {
                String query = "SELECT * FROM table_disabled_zones";
                cursor = database.rawQuery(query, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        int zoneIndex = cursor.getColumnIndex("zone_id");
                        String zoneId = cursor.getString(zoneIndex);
                        list.add(zoneId);
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return list;
        }
    }

    /**
     * Each row is parsed with parseCheckInNotification, the counterpart of the encoder used in
     * saveCheckoutCache; rows that fail to parse are left out.
     */
    ArrayList<CheckInAction> getCheckoutCache()
    {
        synchronized (lock) {
            Cursor cursor = null;
            ArrayList<CheckInAction> list = new ArrayList<>();
            try {
                String query = "SELECT * FROM table_checkout_cache";
                cursor = database.rawQuery(query, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        int notificationIndex = cursor.getColumnIndex("checkin_notification");
                        String notification = cursor.getString(notificationIndex);
                        JSONObject json;
                        try {
                            json = new JSONObject(notification);
                            list.add(new JsonModelCodec().parseCheckInNotification(json));
                        } catch (Exception e) {
                            // nothing
                        }
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null)
                    cursor.close();
            }
            return list;
        }
    }

    /**
     * Each row becomes a new Event; only rows with log type 1, as written by
     * CheckinUploadThread.onFailure, get their text placed in the summary, and other types yield
     * an Event with no summary.
     */
    ArrayList<Event> getDatalogs()
    {
        synchronized (lock) {
            Cursor cursor = null;
            ArrayList<Event> list = new ArrayList<>();
            try {
                String query = "SELECT * FROM table_datalog_cache";
                cursor = database.rawQuery(query, null);
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        int notificationIndex = cursor.getColumnIndex("datalog");
                        String notification = cursor.getString(notificationIndex);
                        int logTypeIndex = cursor.getColumnIndex("logtype");
                        int logType = cursor.getInt(logTypeIndex);
                        try {
                            Event event = new Event();
                            if (logType == 1)
                                event.setSummary(notification);
                            list.add(event);
                        } catch (Exception e) {
                            // nothing
                        }
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null)
                    cursor.close();
            }
            return list;
        }
    }

    /**
     * True when at least one row matches the id; a failed query yields false.
     */
    boolean isZoneDisabled(String zoneId)
    {
        synchronized (lock) {
            boolean found = false;
            Cursor cursor = null;

            try {
                String query = "SELECT * FROM table_disabled_zones WHERE zone_id=?";
                cursor = database.rawQuery(query, new String[]{zoneId});
                if (cursor.getCount() > 0) {
                    found = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return found;
        }
    }

    /**
     * Reads the first row of the id table; returns null when the table is empty or the query
     * fails, which makes CheckinBuilder.getBluedotId generate and save a new id.
     */
    public String getBluedotId()
    {
        synchronized (lock) {
            String bluedotId = null;
            Cursor cursor = null;
            try {
                String query = "SELECT * FROM table_bluedotid";
                cursor = database.rawQuery(query, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int anIndex = cursor.getColumnIndex("bluedotid");
                    bluedotId = cursor.getString(anIndex);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return bluedotId;
        }
    }

    /**
     * Adds a row without an open check and without looking at the insert's result, so unlike the
     * other savers it declares no StorageException; getBluedotId reads only the first row.
     */
    public void saveBluedotId( String id)
    {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("bluedotid", id);
            database.insert("table_bluedotid", null, values);
        }
    }

}
