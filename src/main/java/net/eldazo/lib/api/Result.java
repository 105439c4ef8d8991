/*
 * Server reply made of a code, a message and data; it is carried as a Parcelable extra named
 * "Result" in local broadcasts and parsed from JSON by API.
 */
package net.eldazo.lib.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 接口返回结果, 放在广播的 "Result" 中
 */
public class Result implements Parcelable {

	public int returnCode;
	public String returnMsg;
	public String returnData;

	public Result() {
	}

	protected Result(Parcel in) {
		// Reads the fields in the exact order writeToParcel writes them; changing one order
		// without the other mixes up the fields.
		returnCode = in.readInt();
		returnMsg = in.readString();
		returnData = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(returnCode);
		dest.writeString(returnMsg);
		dest.writeString(returnData);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Result> CREATOR = new Creator<Result>() {
		@Override
		public Result createFromParcel(Parcel in) {
			return new Result(in);
		}

		@Override
		public Result[] newArray(int size) {
			return new Result[size];
		}
	};
}
