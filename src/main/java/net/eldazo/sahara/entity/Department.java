/*
 * Parcelable pair of a department name and its member list, carried inside Company parcels. The
 * Parcel constructor reads the name and then the members in the order writeToParcel writes them,
 * with each member rebuilt by User.CREATOR.
 */
package net.eldazo.sahara.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable department of a company with its members.
 */
public class Department implements Parcelable {

    public String name;
    public List<User> member;

    public Department() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.member);
    }

    protected Department(Parcel in) {
        this.name = in.readString();
        // The list is read as typed User parcelables, matching writeTypedList above. A null member
        // list written out comes back as null.
        this.member = in.createTypedArrayList(User.CREATOR);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return new Department(source);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
