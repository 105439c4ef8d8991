/*
 * User profile data passed between components as a Parcelable. Body values such as height, weight
 * and sex are kept as strings, while the step counts, likes, calorie and distance are numbers.
 * writeToParcel and the Parcel constructor go through all twenty fields in one fixed order.
 * CREATOR lets Android rebuild a User from a parcel.
 */
package net.eldazo.sahara.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    public int id;
    public String headPic;
    public String nickName;
    public String token;
    public String phoneNo;
    public String password;
    public String birthDay;
    public String height;
    public String weight;
    public String distanceStep;
    public String signature;
    public String registKey;
    public String sex;
    public int goalStepNo;
    public int stepNo;
    public float calorie;
    public float distance;
    public int likeNo;
    public String externalKey;
    public String exterNalProvider;

    public User() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must mirror the read at the same position in the Parcel constructor, in
        // both order and type. A single mismatch shifts every later field, since a Parcel stores
        // only values.
        dest.writeInt(this.id);
        dest.writeString(this.headPic);
        dest.writeString(this.nickName);
        dest.writeString(this.token);
        dest.writeString(this.phoneNo);
        dest.writeString(this.password);
        dest.writeString(this.birthDay);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.distanceStep);
        dest.writeString(this.signature);
        dest.writeString(this.registKey);
        dest.writeString(this.sex);
        dest.writeInt(this.goalStepNo);
        dest.writeInt(this.stepNo);
        dest.writeFloat(this.calorie);
        dest.writeFloat(this.distance);
        dest.writeInt(this.likeNo);
        dest.writeString(this.externalKey);
        dest.writeString(this.exterNalProvider);
    }

    /**
     * readString gives back null for a string written as null, so unset text fields stay null
     * after the round trip.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.headPic = in.readString();
        this.nickName = in.readString();
        this.token = in.readString();
        this.phoneNo = in.readString();
        this.password = in.readString();
        this.birthDay = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.distanceStep = in.readString();
        this.signature = in.readString();
        this.registKey = in.readString();
        this.sex = in.readString();
        this.goalStepNo = in.readInt();
        this.stepNo = in.readInt();
        this.calorie = in.readFloat();
        this.distance = in.readFloat();
        this.likeNo = in.readInt();
        this.externalKey = in.readString();
        this.exterNalProvider = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
