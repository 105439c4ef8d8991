/*
 * Parcelable company team passed between Android components. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Departments, with their members, are flattened through Department's own Parcelable code.
 */
package net.eldazo.sahara.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable company team; count is the member limit, verification the join code.
 */
public class Company implements Parcelable {

    public int id;
    public String name;
    public String intro;
    public String cover;
    public int count;
    public int verification;
    public List<Department> departments;

    public Company() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.cover);
        dest.writeInt(this.count);
        dest.writeInt(this.verification);
        // Each Department is written by its own writeToParcel. createTypedArrayList below must
        // read the same element type at the same position.
        dest.writeTypedList(this.departments);
    }

    protected Company(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.cover = in.readString();
        this.count = in.readInt();
        this.verification = in.readInt();
        // Must stay last, as in writeToParcel. Parcel data carries no field names, so reading out
        // of order would misread every later field.
        this.departments = in.createTypedArrayList(Department.CREATOR);
    }

    /**
     * Android looks this static field up by name when unparcelling a Company, so it must stay
     * public static final and be named CREATOR.
     */
    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
}
