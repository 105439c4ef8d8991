// Stand-in for AMap's old AMapLocalWeatherLive (not in the served location 4.7.2 jar): a live weather result and its error.
package com.amap.api.location;

public class AMapLocalWeatherLive {

	private final AMapLocException mException;

	AMapLocalWeatherLive(AMapLocException exception) {
		mException = exception;
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	/** Only results with error code 0 carry weather; the stand-in never has any. */
	public String getWeather() {
		return null;
	}

	public String getHumidity() {
		return null;
	}
}
