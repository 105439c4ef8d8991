/*
 * Shows a run's route on an AMap 2D map, drawing a polyline from the points held by the hosting
 * RunActivity. The MapView needs each fragment lifecycle call (create, resume, pause, save state,
 * destroy), so each override forwards it, and onResume redraws the route.
 */
package net.eldazo.sahara.ui.run;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.ui.BaseFragment;

public class HistoryMapFragment extends BaseFragment<RunActivity>{
	
	@IOC(id = R.id.map)
	private MapView mapView;
	private AMap aMap;
	private Polyline mPolyline;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_map;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		setContentShown(true);
		mapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Fetches the AMap only once, so repeated setup keeps the same map object that updateMap draws
	 * on.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
	}
	
	@Override
	public void onResume() {
		LogUtil.i("onResume", "onResume");
		super.onResume();
		mapView.onResume();
		updateMap();
	}
	
	@Override
	public void onPause() {
		LogUtil.i("onPause", "onPause");
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * 画轨迹
	 */
	public void updateMap() {
		List<LatLng> points = mActivity.getPoints();
		if(points!=null){
			// The previous route is removed first so repeated redraws don't stack polylines.
			if (mPolyline != null) {
				mPolyline.remove();
			}
			mPolyline=aMap.addPolyline(new PolylineOptions()
	        .addAll(points).width(2)
	        .color(getResources().getColor(R.color.red_clr)));
			
			//定位到轨迹位置
			if(points.size()!=0){
				// Centres on the middle sample, e.g. index 2 of 5 points, at zoom level 17.
				LatLng latLng = points.get(points.size()/2);
				aMap.moveCamera(CameraUpdateFactory.zoomTo(17));  
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));  
			}
		}
	}
	
	
}
