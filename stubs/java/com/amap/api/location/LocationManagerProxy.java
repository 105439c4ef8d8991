// Stand-in for AMap's old LocationManagerProxy (not in the served location 4.7.2 jar): location requests go to the
// platform LocationManager and its fixes reach the caller as AMapLocation; weather is reported unavailable.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	public static final int WEATHER_TYPE_LIVE = 1;

	private final LocationManager mManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<>();
	private boolean mGpsEnable;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/** provider "lbs" is the network provider, plus GPS when enabled; other names go to that platform provider. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platform = mListeners.get(listener);
		if (platform == null) {
			platform = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			mListeners.put(listener, platform);
		}
		List<String> providers = new ArrayList<>();
		if ("lbs".equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (mGpsEnable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			providers.add(provider);
		}
		for (String p : providers) {
			if (mManager.getAllProviders().contains(p)) {
				try {
					mManager.requestLocationUpdates(p, minTime, minDistance, platform);
				} catch (SecurityException e) {
					// no location permission: like the SDK, no fixes arrive
				}
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = mListeners.remove(listener);
		if (platform != null) {
			mManager.removeUpdates(platform);
		}
	}

	public void destroy() {
		for (LocationListener platform : mListeners.values()) {
			mManager.removeUpdates(platform);
		}
		mListeners.clear();
	}

	/** No weather service is available: the listener gets a live result carrying a non-zero error code. */
	public void requestWeatherUpdates(int type, final AMapLocalWeatherListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeatherLiveSearched(new AMapLocalWeatherLive(
						new AMapLocException(1, "weather service unavailable")));
			}
		});
	}
}
