/*
 * Carries bed, patient and department details for one id, read from JSON through Gson and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, and Android calls CREATOR to rebuild instances.
 */
package it.zalberel.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomInformation implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("bedname")
    private String bedname;

    @SerializedName("bedid")
    private String bedid;

    @SerializedName("patientname")
    private String patientname;

    @SerializedName("patientid")
    private String patientid;

    @SerializedName("departmentname")
    private String departmentname;

    /**
     * The parameter order differs from the field order: patient name comes third and bed id
     * fourth, so callers such as DatabaseHandler must reorder their columns to match.
     */
    public CustomInformation(int id, String bedname, String patientname, String bedid, String patientid, String departmentname) {
        this.id = id;
        this.bedname = bedname;
        this.bedid = bedid;
        this.patientname = patientname;
        this.patientid = patientid;
        this.departmentname = departmentname;
    }

    /**
     * Reads id, bed name, bed id, patient name, patient id and department in exactly the order
     * writeToParcel wrote them. Parcel data has no field tags, so adding or moving a field in only
     * one of the two methods shifts every later value.
     */
    protected CustomInformation(Parcel in) {
        id = in.readInt();
        bedname = in.readString();
        bedid = in.readString();
        patientname = in.readString();
        patientid = in.readString();
        departmentname = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(bedname);
        dest.writeString(bedid);
        dest.writeString(patientname);
        dest.writeString(patientid);
        dest.writeString(departmentname);
    }

    public static final Creator<CustomInformation> CREATOR = new Creator<CustomInformation>() {
        @Override
        public CustomInformation createFromParcel(Parcel in) {
            return new CustomInformation(in);
        }

        @Override
        public CustomInformation[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Android fills when it
            // unparcels an array.
            return new CustomInformation[size];
        }
    };
}
