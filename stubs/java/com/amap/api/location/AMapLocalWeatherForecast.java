// Stand-in for AMap's old AMapLocalWeatherForecast (not in the served location 4.7.2 jar): a forecast result; none is ever made.
package com.amap.api.location;

public class AMapLocalWeatherForecast {
}
