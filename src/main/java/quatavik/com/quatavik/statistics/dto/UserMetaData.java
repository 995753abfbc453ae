/*
 * Holds one name/value entry of the user's metadata for the export; the fields name and textValue
 * become its JSON keys.
 */
package quatavik.com.quatavik.statistics.dto;

/**
 * One row of user_metadata: a name/value pair of the user's account. Gson writes the fields by
 * name into the export.
 */
public class UserMetaData {

    private int id;
    private String name;
    private String textValue;

    public UserMetaData(int id, String name, String textValue) {
        this.id = id;
        this.name = name;
        this.textValue = textValue;
    }
}
