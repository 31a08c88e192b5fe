/*
 * Keeps a per-day tally of ad shows in a local SQLite table, reached through one process-wide
 * instance that setup creates. The constructor opens the database, creates the table if needed,
 * deletes rows a week old or more and caches today's count. addNewShowAD repeats the cleanup,
 * inserts a row and recounts. Days are stored as yyyyMMdd strings computed in GMT, so a new day
 * starts at GMT midnight rather than local midnight. If opening fails, the database reference
 * stays null and every method falls back to the cached count.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TGDatabaseHelper {

    /**
     * Null until setup runs, so getInstance returns null before then.
     */
    private static TGDatabaseHelper _instance = null;

    private TGDatabaseOpenHelper _dbHelper = null;
    private SQLiteDatabase _db = null;

    /**
     * Cached count of today's rows; only refreshShowADTimesTable sets it, and it stays unchanged
     * when a query fails.
     */
    private int showADTimes = 0;

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore
     * their context.
     */
    public static synchronized void setup(Context context) {
        if (_instance == null) {
            _instance = new TGDatabaseHelper(context);
        }
    }

    public static TGDatabaseHelper getInstance() {
        return _instance;
    }

    /**
     * Adds offset whole days to the current time and formats the result, so an offset of -7 gives
     * the GMT date seven days back.
     */
    private String getDayStr(int offset) {
        Calendar calendar = Calendar.getInstance();
        if (offset != 0)
            calendar.add(Calendar.DATE, offset);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime());
    }

    private String getToday() {
        return getDayStr(0);
    }

    private TGDatabaseHelper(Context context) {
        try {
            if (_dbHelper == null) {
                _dbHelper = new TGDatabaseOpenHelper(context);
                _db = _dbHelper.getWritableDatabase();
            }
            initShowADTimesTable();
        } catch (SQLiteException e) {
            _dbHelper = null;
            _db = null;
        }
    }

    private void cleanShowADTimesTable() {
        if (_db != null) {
            try {

                String sql;

                // Rows dated on the day a week back or earlier are deleted, so today and the six
                // previous days remain.
                String day = getDayStr(-7);

                sql = String.format("DELETE FROM `show_ad_times` WHERE `ts`<='%s';", day);
                _db.execSQL(sql);

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private int refreshShowADTimesTable() {
        if (_db != null) {
            try {

                String sql;

                String day = getToday();

                sql = String.format("SELECT COUNT(1) FROM `show_ad_times` WHERE `ts`='%s';", day);
                Cursor cursor = _db.rawQuery(sql, null);
                if (cursor != null) {
                    // COUNT(1) returns one row, so column 0 of the first row holds the count.
                    cursor.moveToFirst();
                    showADTimes = cursor.getInt(0);
                    cursor.close();
                } else {
                    showADTimes = 0;
                }
                TGSDKUtil.debug("Today you have showed " + String.valueOf(showADTimes) + " ADs");

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return showADTimes;
    }

    private void initShowADTimesTable() {
        if (_db != null) {
            try {
                _db.execSQL("CREATE TABLE IF NOT EXISTS show_ad_times (id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, ad VARCHAR(32) NOT NULL);");

                // Cleanup runs before the count, so the cached value covers only today once the
                // instance exists.
                cleanShowADTimesTable();

                refreshShowADTimesTable();

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public int addNewShowAD(String ad) {
        if (_db != null) {
            // Cleanup runs before each insert, so rows expire even in a process that stays alive
            // for days.
            cleanShowADTimesTable();
            try {

                String day = getToday();

                // bound arguments keep the ad name out of the SQL text
                _db.execSQL("INSERT INTO `show_ad_times` (`ts`, `ad`) VALUES (?, ?);",
                        new Object[] { day, String.valueOf(ad) });

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        // Recounting instead of incrementing keeps the cache equal to the stored rows; it also
        // runs when the insert failed, and then returns the unchanged count.
        return refreshShowADTimesTable();
    }

    public int getShowADTimes() {
        return showADTimes;
    }
}
