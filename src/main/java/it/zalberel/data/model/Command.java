/*
 * Holds one alarm command: three alarm codes and a description that Gson maps from fixed JSON
 * keys, plus bed, patient and department details set through the constructor or setters. Every
 * field is a plain String with a getter and setter and no validation, so any of them may be null
 * or empty.
 */
package it.zalberel.data.model;

import com.google.gson.annotations.SerializedName;

public class Command {

    /**
     * These keys must match the JSON being parsed exactly; with the annotation present, Gson
     * ignores the Java field name.
     */
    @SerializedName("startalarmcode")
    private String startalarmcode;

    @SerializedName("endalarmcode")
    private String endalarmcode;

    @SerializedName("silencealarmcode")
    private String silencealarmcode;

    @SerializedName("description")
    private String description;

    /**
     * These five fields carry no SerializedName, so Gson uses the field names themselves as JSON
     * keys, and renaming one of them changes the JSON format.
     */
    private String bedname;
    private String bedid;
    private String patientname;
    private String patientid;
    private String departmentname;

    /**
     * The argument order is the three codes, the description, then bed name, bed id, patient name,
     * patient id and department. Swapping adjacent String arguments still compiles, so check the
     * call sites whenever this order changes.
     */
    public Command(String startalarmcode, String endalarmcode, String silencealarmcode, String description, String bedname, String bedid, String patientname, String patientid, String departmentname) {
        this.startalarmcode = startalarmcode;
        this.endalarmcode = endalarmcode;
        this.silencealarmcode = silencealarmcode;
        this.description = description;
        this.bedname = bedname;
        this.bedid = bedid;
        this.patientname = patientname;
        this.patientid = patientid;
        this.departmentname = departmentname;
    }

    public String getStartalarmcode() {
        return startalarmcode;
    }

    public void setStartalarmcode(String startalarmcode) {
        this.startalarmcode = startalarmcode;
    }

    public String getEndalarmcode() {
        return endalarmcode;
    }

    public void setEndalarmcode(String endalarmcode) {
        this.endalarmcode = endalarmcode;
    }

    public String getSilencealarmcode() {
        return silencealarmcode;
    }

    public void setSilencealarmcode(String silencealarmcode) {
        this.silencealarmcode = silencealarmcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBedname() {
        return bedname;
    }

    public void setBedname(String bedname) {
        this.bedname = bedname;
    }

    public String getBedid() {
        return bedid;
    }

    public void setBedid(String bedid) {
        this.bedid = bedid;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public String getPatientid() {
        return patientid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }
}
