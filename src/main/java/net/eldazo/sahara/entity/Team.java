/*
 * Team data that can travel inside Intents and Bundles as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with the same types.
 * Booleans take one byte each, 1 for true and 0 for false. CREATOR is what Android calls to
 * rebuild a Team from a parcel, or to allocate an array of them.
 */
package net.eldazo.sahara.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Team implements Parcelable{

    public int id;
    public String cover;
    public String name;
    public String location;
    public String bossPhoneNo;
    public String intro;
    public boolean isConfirm;
    public boolean isManager;
    public int count;
    public boolean join;
    public boolean isPrivate;

    public Team(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so this write order must match the reads in the Parcel
        // constructor. A new field has to go at the same position in both, or every later field is
        // read wrongly.
        dest.writeInt(this.id);
        dest.writeString(this.cover);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeString(this.bossPhoneNo);
        dest.writeString(this.intro);
        dest.writeByte(this.isConfirm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeByte(this.join ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
    }

    protected Team(Parcel in) {
        this.id = in.readInt();
        this.cover = in.readString();
        this.name = in.readString();
        this.location = in.readString();
        this.bossPhoneNo = in.readString();
        this.intro = in.readString();
        // Any non-zero byte reads back as true.
        this.isConfirm = in.readByte() != 0;
        this.isManager = in.readByte() != 0;
        this.count = in.readInt();
        this.join = in.readByte() != 0;
        this.isPrivate = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
        @Override
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        @Override
        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
