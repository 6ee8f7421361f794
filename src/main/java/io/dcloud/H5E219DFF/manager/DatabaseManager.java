package io.dcloud.H5E219DFF.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import io.dcloud.H5E219DFF.app.DatabaseHelper;

import java.util.List;

/**
 * The app's SQLite database (DatabaseHelper, version 1). Called from worker threads.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final DatabaseHelper mHelper;

    private DatabaseManager(Context context) {
        mHelper = new DatabaseHelper(context, 1);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Inserts all rows in one transaction: true only when every row went in, otherwise none stays.
     */
    public synchronized boolean insert(String table, List<ContentValues> rows) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues values : rows) {
                if (db.insert(table, null, values) == -1) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
