/*
 * Creates and upgrades an SQLite schema of four tables (user data, user events, last sync time and
 * user metadata) and exposes column names and projection arrays for StatisticsImpl.
 * SQLiteOpenHelper calls onCreate when the file is first opened, and onUpgrade when the stored
 * version is below the constructor's version. The upgrade path drops every table and rebuilds it,
 * discarding all rows.
 */
package quatavik.com.quatavik.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens "quatavik.db" at schema version 1 and holds the table definitions plus the column names and
 * projections that StatisticsImpl reads.
 */
public class MySqLiteHelper extends SQLiteOpenHelper {


    /**
     * StatisticsImpl.getJsonData exports only the first row of this table; enable_GPS holds the
     * boolean as an integer.
     */
    public static final StringBuilder DATABASE_CREATE = new StringBuilder(
            "CREATE TABLE 'user_data' ('id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ")
            .append("'uuid'  TEXT NOT NULL,")
            .append("'time'  INTEGER NOT NULL,")
            .append("'first_name'  TEXT,")
            .append("'last_name'  TEXT,")
            .append("'email'  TEXT,")
            .append("'enable_GPS'  INTEGER); ");

    /**
     * lat, lon and status_GPS accept NULL, and sent defaults to 0 when an insert omits it, as
     * StatisticsImpl.setEvent does.
     */
    public static final StringBuilder USER_EVENT_TABLE = new StringBuilder(
            "CREATE TABLE 'user_event' ('id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
            .append("'uuid'  TEXT NOT NULL,")
            .append("'time'  INTEGER ")
            .append(" NOT NULL,")
            .append("'event'  INTEGER NOT NULL,")
            .append("'id_video'  INTEGER NOT NULL,")
            .append("'lat' REAL ,")
            .append("'lon' REAL ,")
            .append("'status_GPS'  INTEGER,")
            .append("'sent' INTEGER DEFAULT 0); ");

    public static final StringBuilder LAST_SYNC_TABLE = new StringBuilder(
            "CREATE TABLE 'user_last_sync' ('id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
            .append("'time'  INTEGER NOT NULL); ");

    public static final StringBuilder USER_METADATA_TABLE = new StringBuilder(
            "CREATE TABLE 'user_metadata' ('id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
            .append("'name' TEXT NOT NULL, ")
            .append("'text_value'  TEXT);");

    public static final String UUID = "uuid";
    public static final String TIME = "time";
    public static final String ID = "id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String ENABLE_GPS = "enable_GPS";
    public static final String EVENT = "event";
    public static final String ID_VIDEO = "id_video";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String STATUS_GPS = "status_GPS";
    public static final String SENT = "sent";
    public static final String NAME = "name";
    public static final String TEXT_VALUE = "text_value";

    /**
     * Order matters: StatisticsImpl.cursorToData reads the query result by position, so index 0 is
     * id, 1 is uuid, and so on through 6, which is enable_GPS.
     */
    public static final String[] dataColumns = {
            ID,
            UUID,
            TIME,
            FIRST_NAME,
            LAST_NAME,
            EMAIL,
            ENABLE_GPS,
    };


    /**
     * The same positional rule holds for cursorToEvent: indexes 5 and 6 are lat and lon, read as
     * nullable, and index 8 is sent.
     */
    public static final String[] eventColumns = {
            ID,
            UUID,
            TIME,
            EVENT,
            ID_VIDEO,
            LAT,
            LON,
            STATUS_GPS,
            SENT,
    };

    public static final String[] lastSyncColumns = {
            ID,
            TIME
    };

    public static final String[] metaDataColumns = {
            ID,
            NAME,
            TEXT_VALUE
    };

    public MySqLiteHelper(Context context) {
        // Raising this version number makes the next open run onUpgrade, which erases all stored
        // rows, including events not yet exported.
        super(context, "quatavik.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not exist yet; each StringBuilder is turned into
        // its SQL here by toString.
        database.execSQL(DATABASE_CREATE.toString());
        database.execSQL(USER_EVENT_TABLE.toString());
        database.execSQL(LAST_SYNC_TABLE.toString());
        database.execSQL(USER_METADATA_TABLE.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(getClass().getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS user_data");
        db.execSQL("DROP TABLE IF EXISTS user_event");
        db.execSQL("DROP TABLE IF EXISTS user_last_sync");
        db.execSQL("DROP TABLE IF EXISTS user_metadata");
        // Without this call, the drops above would leave the database with no tables.
        onCreate(db);
    }
}
