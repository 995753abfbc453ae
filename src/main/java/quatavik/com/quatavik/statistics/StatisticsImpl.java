package quatavik.com.quatavik.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quatavik.com.quatavik.statistics.dto.UserData;
import quatavik.com.quatavik.statistics.dto.UserEvent;
import quatavik.com.quatavik.statistics.dto.UserMetaData;

/**
 * Writes to SQLite through MySqLiteHelper and keeps the last sync time in the default
 * SharedPreferences.
 */
@SuppressWarnings("WeakerAccess")
public class StatisticsImpl implements StatisticsDao {

    /**
     * Preference key; when it is absent, getLastSync reads -1.
     */
    private static final String SHARED_LAST_TIME = "SHARED_LAST_TIME";

    // Database fields
    private SQLiteDatabase database;
    private MySqLiteHelper dbHelper;
    private Context context;

    public StatisticsImpl(Context context) {
        this.context = context;
        dbHelper = new MySqLiteHelper(context);
    }

    public void openTransaction() {
        // Fills the field used by setEvent. If it is never called, setEvent hits a null field
        // inside its try and returns false.
        database = dbHelper.getWritableDatabase();
    }

    public void closeTransaction() {
        // After this, setEvent throws inside its try and returns false until openTransaction runs
        // again.
        database.close();
    }

    public void destroy() {
        // Closes the helper together with any database it still holds.
        dbHelper.close();
    }

    /**
     * Registra los datos del usuario con base en un código  determinado
     * @param idUUId valor identificador del usuario
     * @param time unixtime de captura del registro
     * @param firstName nombre del usuario
     * @param lastName  apellidos del usuario
     * @param email correo del usuario
     * @param enableGPS valor booleano que indica si se quiere obtener los valores de geoposición
     * @param metaData pares nombre/valor adicionales del usuario
     * @return valor verdadero si se ejecuto exitosamente el registro falso en otro caso.
     */
    @Override
    public boolean setUserData(String idUUId, long time, String firstName, String lastName, String email, boolean enableGPS, Map<String, String> metaData) {
        // The helper hands back the openTransaction connection while it is open, so that one is
        // left open. Any exception ends in false with a printed stack trace.
        try {
            SQLiteDatabase myDb = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MySqLiteHelper.UUID, idUUId);
            values.put(MySqLiteHelper.TIME, time);
            values.put(MySqLiteHelper.FIRST_NAME, firstName);
            values.put(MySqLiteHelper.LAST_NAME, lastName);
            values.put(MySqLiteHelper.EMAIL, email);
            values.put(MySqLiteHelper.ENABLE_GPS, enableGPS);

            // insert returns -1 on failure and AUTOINCREMENT ids start at 1, so a result above 0
            // means success.
            long insertId = myDb.insert("user_data", null,
                    values);

            // Metadata rows carry no key to the user row, and their insert results are ignored. A
            // null map throws here after the user row is already inserted.
            for (Map.Entry<String, String> e : metaData.entrySet()) {
                ContentValues val = new ContentValues();
                val.put(MySqLiteHelper.NAME, e.getKey());
                val.put(MySqLiteHelper.TEXT_VALUE, e.getValue());
                myDb.insert("user_metadata", null, val);
            }
            if (myDb != database) myDb.close();
            return insertId > 0;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     *
     * @param idUUID uuid
     * @param time unixtime
     * @param event event type
     * @param idVideo id_video
     * @param longitude longitude (optional)
     * @param latitude latitude (optional)
     * @param statusGPS status gps
     * @return success
     */
    @Override
    public boolean setEvent(String idUUID, long time, int event, Integer idVideo, Double longitude, Double latitude, int statusGPS) {
        try {
            // A null longitude or latitude is stored as NULL. A null idVideo breaks NOT NULL, so
            // insert returns -1 and the method returns false.
            ContentValues values = new ContentValues();
            values.put(MySqLiteHelper.UUID, idUUID);
            values.put(MySqLiteHelper.TIME, time);
            values.put(MySqLiteHelper.EVENT, event);
            values.put(MySqLiteHelper.ID_VIDEO, idVideo);
            values.put(MySqLiteHelper.LON,longitude);
            values.put(MySqLiteHelper.LAT, latitude);
            values.put(MySqLiteHelper.STATUS_GPS, statusGPS);
            long insertId =  database.insert("user_event", null,
                    values);
            return insertId > 0;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Metodo para saber la última fecha de exportación
     * @return valor de ultimo sincronizado
     */
    @Override
    public long getLastSync() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means never synced. The filter in getJsonData then takes every event whose time is at
        // least -1.
        return preferences.getLong(SHARED_LAST_TIME, -1);
    }

    /**
     * Metodo para setear la última fecha de exportación
     * @param time fecha de la sincronización.
     */
    @Override
    public void setSuccessSync(long time) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(SHARED_LAST_TIME, time);
        // commit writes synchronously; its result is ignored.
        editor.commit();
    }


    /**
     * Obtiene el JSON <code>String</code> con los datos del usuario y los eventos desde la última sincronización
     * @return Representación del JSON <code>String </code>
     */
    @Override
    public String getJsonData(long now) {
        // The filter uses >=, so an event stamped exactly at the last sync is exported again. With
        // last sync 1000, events at 1000 and later are taken.
        SQLiteDatabase myDb = dbHelper.getReadableDatabase();
        List<UserEvent> events = new ArrayList<>();
        Cursor cursor = myDb.query("user_event",
                MySqLiteHelper.eventColumns, MySqLiteHelper.TIME + " >= " + getLastSync(),
                null, null, null, null);
        Cursor data = myDb.query("user_data",
                MySqLiteHelper.dataColumns, null, null, null,
                null, null);
        Cursor metadata = myDb.query("user_metadata",
                MySqLiteHelper.metaDataColumns, null, null, null,
                null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            events.add(cursorToEvent(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        UserData uData = null;
        // Only the first user_data row is used, even if several exist.
        if (data != null && data.moveToFirst()) {
            uData = cursorToData(data);
        }
        List<UserMetaData> ldata = new ArrayList<>();
        // Every metadata row is attached when user data exists, whatever row it came from. With no
        // user data, the metadata list is left out.
        if (uData != null && metadata != null && metadata.moveToFirst()) {
            while (!metadata.isAfterLast()) {
                ldata.add(cursorToMetaData(metadata));
                metadata.moveToNext();
            }
            uData.setMetadata(ldata);
        }
        data.close();
        metadata.close();
        if (myDb != database) myDb.close();
        Gson gson = new Gson();
        // uuid is null when no user data exists. lastSync is read again from preferences here.
        return gson.toJson(new GsonData(uData != null ?uData.getUuid(): null, "INE Coahuila", 3, getLastSync(), now, uData, events));
    }

    /**
     * Indexes follow MySqLiteHelper.eventColumns. LAT and LON are read as float, which narrows the
     * stored REAL; a NULL stays null, so the export leaves it out.
     */
    private UserEvent cursorToEvent(Cursor cursor) {
        return new UserEvent(cursor.getInt(0), cursor.getString(1),
                cursor.getLong(2), cursor.getInt(3), cursor.getInt(4),
                cursor.isNull(5) ? null : cursor.getFloat(5),
                cursor.isNull(6) ? null : cursor.getFloat(6), cursor.getInt(7),
                cursor.getInt(8));
    }

    /**
     * Indexes follow dataColumns. enable_GPS comes back as int 1 or 0, and metadata is filled in
     * later by getJsonData.
     */
    private UserData cursorToData(Cursor c) {
        return new UserData(c.getInt(0), c.getString(1),
                c.getLong(2), c.getString(3), c.getString(4),
                c.getString(5), c.getInt(6), null);
    }

    private UserMetaData cursorToMetaData(Cursor c) {
        return new UserMetaData(c.getInt(0), c.getString(1),
                c.getString(2));
    }

    /**
     * Gson builds the exported JSON from these fields by name, so renaming a field renames its
     * JSON key.
     */
    private class GsonData {

        private String uuid;
        private String appName;
        private int appId;
        private long lastSync;
        private long now;
        private UserData userData;
        private List<UserEvent> events;

        public GsonData() {
        }

        public GsonData(String uuid, String appName, int appId, long lastSync, long now, UserData userData,
                        List<UserEvent> events) {
            this.uuid = uuid;
            this.appName   = appName;
            this.appId     = appId;
            this.lastSync = lastSync;
            this.now = now;
            this.userData = userData;
            this.events = events;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public long getLastSync() {
            return lastSync;
        }

        public void setLastSync(long lastSync) {
            this.lastSync = lastSync;
        }

        public long getNow() {
            return now;
        }

        public void setNow(long now) {
            this.now = now;
        }

        public UserData getUserData() {
            return userData;
        }

        public void setUserData(UserData userData) {
            this.userData = userData;
        }

        public List<UserEvent> getEvents() {
            return events;
        }

        public void setEvents(List<UserEvent> events) {
            this.events = events;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public int getAppId() {
            return appId;
        }

        public void setAppId(int appId) {
            this.appId = appId;
        }

        @Override
        public String toString() {
            return "GsonData{" +
                    "uuid='" + uuid + '\'' +
                    ", lastSync=" + lastSync +
                    ", now=" + now +
                    ", userData=" + userData +
                    ", events=" + events +
                    '}';
        }
    }

}
