/*
 * Holds one key/value row of the configuration table: an integer id, a text key stored as the
 * description, and its text value, with no checks on any of them.
 */
package it.zalberel.data.model;

public class Configuration {

    private int fID;
    private String fDescription;
    private String fValue;

    public Configuration(int id, String key, String value) {
        this.fID = id;
        fDescription = key;
        fValue = value;
    }

    public int getID() {
        return fID;
    }

    public void setID(int ID) {
        this.fID = ID;
    }

    public String getDescription() {
        return fDescription;
    }

    public void setDescription(String key) {
        this.fDescription = key;
    }

    public String getValue() {
        return fValue;
    }

    public void setValue(String value) {
        this.fValue = value;
    }

}
