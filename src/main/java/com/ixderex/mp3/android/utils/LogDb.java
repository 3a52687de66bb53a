/*
 * Holds pending log rows in the "log" table of log.db. The static methods all reach the table
 * through one lazily built helper on the application context. That lets any caller's context share
 * one database.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pending log rows: _id, log_data, action.
 */
public class LogDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "log.db";
    private static final String TABLE = "log";
    private static LogDb instance;

    private LogDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    private static synchronized LogDb get(Context context) {
        if (instance == null) {
            // The application context is used so that the shared helper never keeps a
            // shorter-lived context alive.
            instance = new LogDb(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising even after clearLog deletes every row, so _id order stays
        // insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_data TEXT, action TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void insertLog(Context context, ContentValues values) {
        get(context).getWritableDatabase().insert(TABLE, null, values);
    }

    public static Cursor queryAllLog(Context context) {
        // Rows come back oldest first by _id; the caller must close the cursor.
        return get(context).getReadableDatabase().query(TABLE, new String[] { "_id", "log_data", "action" },
                null, null, null, null, "_id");
    }

    /**
     * A null where clause deletes every row.
     */
    public static void clearLog(Context context) {
        get(context).getWritableDatabase().delete(TABLE, null, null);
    }
}
