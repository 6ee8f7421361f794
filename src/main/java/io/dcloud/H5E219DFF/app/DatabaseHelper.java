/*
 * Opens the SQLite database OASIS at the version the caller passes, which SQLiteOpenHelper
 * requires to be at least 1. On first creation it builds the WIFI_TEST table, which stores one row
 * per WiFi test point. Both names are exposed as constants and through static getters, so other
 * code can query the same table.
 */
package io.dcloud.H5E219DFF.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "OASIS";

    public static final String WIFI_TEST_TABLE = "WIFI_TEST";

    //1.创建构造函数
    public DatabaseHelper(Context context, int version) {
        //name数据库名称，factory一般为空，version版本号
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database is first created, so changes to the
     * columns here never reach a database that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建数据库
        String sql_wifi_test = "CREATE TABLE " + WIFI_TEST_TABLE +
                ""+" ("+
                "id integer primary key autoincrement, "+
                "test_id text, "+
                "name text, " +
                "time text, " +
                "ssid text, " +
                "client text, " +
                "client_ip text, " +
                "client_mac text, " +
                "ap text, " +
                "point int, " +
                "rssi_adv int, " +
                "rssi_state int, " +
                "ping_address text, " +
                "ping_time int, " +
                "ping_receive int, " +
                "ping_lose_rate float, " +
                "ping_max float, " +
                "ping_min float, " +
                "ping_adv float, " +
                "ping_state int, " +
                "ap_frequency int, " +
                "ap_state int, " +
                "http_address text, " +
                "http_time int, " +
                "http_state int, " +
                "relation_adv int, " +
                "relation_state int, " +
                "upload_adv float, " +
                "download_adv float, " +
                "upload_download_state int, " +
                "image_path text, " +
                "point_x float, " +
                "point_y float, " +
                "map_id int)";

        // Columns hold ping, HTTP, RSSI, AP, throughput and relation results with their state
        // codes, plus an image path, point coordinates and map_id. The id column autoincrements,
        // so rows never need one supplied.
        db.execSQL(sql_wifi_test);
        Log.e("DatabaseHelper", "数据库创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public static String getDatebaseName() {
        return DATABASE_NAME;
    }

    public static String getWifiTestTableName() {
        return WIFI_TEST_TABLE;
    }
}
