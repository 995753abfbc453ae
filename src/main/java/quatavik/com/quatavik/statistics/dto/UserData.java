/*
 * Carries one stored user and their metadata list into the statistics export. Gson reads the
 * private fields by reflection, so each field name becomes a JSON key, and renaming a field
 * changes the export.
 */
package quatavik.com.quatavik.statistics.dto;

import java.util.List;

/**
 * One row of user_data with the user's metadata. Gson writes the fields by name into the export.
 */
public class UserData {

    private int id;
    private String uuid;
    private long time;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Kept as an int, so the export carries a number here.
     */
    private int enableGPS;
    private List<UserMetaData> metadata;

    public UserData(int id, String uuid, long time, String firstName, String lastName, String email,
                    int enableGPS, List<UserMetaData> metadata) {
        this.id = id;
        this.uuid = uuid;
        this.time = time;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.enableGPS = enableGPS;
        this.metadata = metadata;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Lets the metadata list be attached after the row itself is built.
     */
    public void setMetadata(List<UserMetaData> metadata) {
        this.metadata = metadata;
    }
}
