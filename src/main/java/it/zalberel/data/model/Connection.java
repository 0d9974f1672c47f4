/*
 * Holds one stored server connection and lets it cross between activities. writeToParcel flattens
 * the five fields in a fixed order, and CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads them back in that same order. getServerUrl joins host and port into a
 * base address.
 */
package it.zalberel.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the connections table, Parcelable so that it travels as the "connection" extra; active is
 * 1 for the current connection and 0 otherwise.
 */
public class Connection implements Parcelable {

    private int id;
    private String description;
    private String host;
    private int port;
    private int active;

    public Connection(int id, String description, String host, int port, int active) {
        this.id = id;
        this.description = description;
        this.host = host;
        this.port = port;
        this.active = active;
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected Connection(Parcel in) {
        id = in.readInt();
        description = in.readString();
        host = in.readString();
        port = in.readInt();
        active = in.readInt();
    }

    public int getID() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Base URL that "/getframelist" and "/sendframe" are appended to, e.g. "http://host:59999".
     */
    public String getServerUrl() {
        return "http://" + host + ":" + port;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must go in at the same position in the Parcel constructor, or every
        // later value is read into the wrong field.
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeInt(active);
    }

    /**
     * Android looks this field up by name when unparcelling, so it has to stay public, static and
     * named CREATOR.
     */
    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel in) {
            return new Connection(in);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
