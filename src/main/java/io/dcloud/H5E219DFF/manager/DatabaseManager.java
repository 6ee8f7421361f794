package io.dcloud.H5E219DFF.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.dcloud.H5E219DFF.app.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Every row of the table, one map per row by column name: INTEGER as Integer, REAL as Float,
     * TEXT as String, so that they fit the bean's fields; NULLs are left out.
     */
    public synchronized List<Map<String, Object>> queryAll(String table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        default:
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Deletes the rows whose column holds the value; true when some went. */
    public synchronized boolean deleteById(String table, String column, String value) {
        return mHelper.getWritableDatabase().delete(table, column + "=?", new String[]{value}) > 0;
    }
}
