// Stand-in for AMap's old AMapLocalWeatherListener (not in the served location 4.7.2 jar): receives weather results.
package com.amap.api.location;

public interface AMapLocalWeatherListener {

	void onWeatherLiveSearched(AMapLocalWeatherLive live);

	void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast);
}
