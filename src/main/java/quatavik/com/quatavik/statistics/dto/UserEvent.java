/*
 * Carries one stored usage event into the statistics export, where Gson writes each field under
 * its own name.
 */
package quatavik.com.quatavik.statistics.dto;

/**
 * One row of user_event. Gson writes the fields by name into the export.
 */
public class UserEvent {

    private int id;
    private String uuid;
    private long time;
    private int event;
    private int idVideo;
    /**
     * Boxed so a missing location stays null; SyncTest stores events with null lat and lon.
     */
    private Float lat;
    private Float lon;
    private int statusGPS;
    private int sent;

    public UserEvent(int id, String uuid, long time, int event, int idVideo, Float lat, Float lon,
                     int statusGPS, int sent) {
        this.id = id;
        this.uuid = uuid;
        this.time = time;
        this.event = event;
        this.idVideo = idVideo;
        this.lat = lat;
        this.lon = lon;
        this.statusGPS = statusGPS;
        this.sent = sent;
    }
}
