/*
 * Shows a finished run on an AMap 2D map with its distance, time, pace and calorie figures, taking
 * the run and its GPS points from the SaveActivity. The presenter turns the GPS points into
 * LatLngs, and the bounds builder collects whatever points are passed to builder(). drawLineOnMap
 * then draws the polyline and fits the camera to those bounds. The fragment forwards its own
 * lifecycle events to the MapView, as the map SDK requires.
 */
package net.eldazo.sahara.ui.save;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.List;
import java.util.TimeZone;

import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.tool.Calculator;
import net.eldazo.sahara.ui.save.presenter.IMapPresenter;
import net.eldazo.sahara.ui.save.presenter.MapPresenterImpl;
import net.eldazo.sahara.ui.save.view.IMapView;

/**
 * 地图Fragment
 */
public class MapFragment extends BaseFragment<API, SaveActivity,Sahara> implements IMapView {

    @IOC(id = R.id.mapView) private MapView mMapView;
    @IOC(id = R.id.tv_distance) private TextView distanceText;
    @IOC(id = R.id.tv_time) private TextView timeText;
    @IOC(id = R.id.tv_speed) private TextView speedText;
    @IOC(id = R.id.tv_calorie) private TextView calorieText;
    private LatLngBounds.Builder builder;
    private List<GPS> gpsList;
    private AMap mAMap;
    private IMapPresenter mPresenter;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_save_map;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        // The MapView is created with the saved state before its AMap is fetched.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mPresenter = new MapPresenterImpl(this);
        builder = new LatLngBounds.Builder();
        // In history mode nothing is drawn here; the public onDataLoaded must be called once the
        // activity holds the data.
        if(!mActivity.isHistory()){
            onDataLoaded();
        }
    }

    public void onDataLoaded() {
        gpsList = mActivity.getGps();
        // A null or empty GPS list skips the line and the camera move, but the figures and the
        // content are still shown.
        if(gpsList != null && gpsList.size() > 0){
            drawLineOnMap(gpsList);
        }
        updateText();
        setContentShown(true);
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView != null){
            mMapView.onPause();
        }
    }

    public void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
        mAMap.getMapScreenShot(listener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void drawLineOnMap(List<GPS> gpsList) {
        PolylineOptions options = new PolylineOptions();
        List<LatLng> latLngs = mPresenter.getLatLngList(gpsList);
        options.addAll(latLngs);
        options.width(20).color(mActivity.getResources().getColor(R.color.main_clr));

        mAMap.addPolyline(options);

        // The camera fits the bounds collected through builder(), with 16 dp of padding converted
        // to pixels.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) UIUtil.dipToPx(mActivity,16));
        mAMap.moveCamera(update);
    }

    @Override
    public void builder(LatLng latLng) {
        builder.include(latLng);
    }

    @Override
    public void updateText() {
        Run run = mActivity.getRun();
        if(run != null){
            float distance = run.getDistance();
            long time = run.getTime();
            float speed = Calculator.speed(time,distance);
            // The weight comes from preferences, 60 when unset, and feeds the calorie estimate
            // together with the distance.
            float calories = Calculator.calories(PreferenceUtil.getInt("weight", 60),distance);

            distanceText.setText(StringUtil.format(distance));
            // Formatting the duration in GMT+0 stops an elapsed time from shifting by the local
            // offset, so 3723000 ms shows as 01:02:03.
            timeText.setText(DateUtil.dateFormat(time,"HH:mm:ss", TimeZone.getTimeZone("GMT+0")));
            // Speed is scaled from minutes to milliseconds so it prints as minutes and seconds; a
            // speed of 5.5 passes 330000.
            speedText.setText(DateUtil.dateFormat((long) (speed * 60 * 1000),"mm′ss″"));
            calorieText.setText(StringUtil.format(calories));
        }
    }
}
