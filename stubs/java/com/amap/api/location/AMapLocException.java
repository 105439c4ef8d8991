// Stand-in for the error of AMap's old weather results (not in the served location 4.7.2 jar): code 0 is success.
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int mErrorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
