/*
 * Shows SportActivity's track on a map. The MapView is created in trySetup and then receives
 * resume, pause, save and destroy calls from the matching fragment callbacks. updateMap clears the
 * map and redraws the full list as one polyline each time, both at setup and whenever the fragment
 * is shown again.
 */
package net.eldazo.sahara.ui.sport;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseFragment;

/**
 * Draws the points SportActivity has kept as a line, centred on the newest one.
 */
public class MapFragment extends BaseFragment<SportActivity> {

	@IOC(id = R.id.mapView)
	private MapView mMapView;
	private AMap mAMap;

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_sport_map;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		setContentShown(true);
		updateMap();
	}

	public void updateMap() {
		ArrayList<LatLng> points = mActivity.getPoints();
		// Clearing first means each call draws the whole track afresh instead of stacking lines.
		mAMap.clear();
		// With no points the map stays empty and the camera does not move.
		if (points.size() > 0) {
			mAMap.addPolyline(new PolylineOptions().addAll(points).width(20)
					.color(getResources().getColor(R.color.red_clr)));
			// Centres on the last point in the list.
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get(points.size() - 1)));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The null check skips refreshing before trySetup has fetched the map.
		if (!hidden && mAMap != null) {
			updateMap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
