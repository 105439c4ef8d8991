/*
 * Parcelable team event whose fields are written and read back in one fixed order. The join flag
 * travels as a single byte.
 */
package net.eldazo.sahara.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable team event; times are "yyyy/MM/ddTHH:mm" and join tells whether the user has joined.
 */
public class Event implements Parcelable {

    public int id;
    public String name;
    public String location;
    public String beginTime;
    public String endTime;
    public boolean join;

    public Event() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        // join is encoded as byte 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        dest.writeByte(this.join ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field must be added at
     * the same spot in both methods.
     */
    protected Event(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.location = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.join = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
