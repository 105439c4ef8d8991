/*
 * Converts GPS records into LatLng points and feeds each point to the map view while building the
 * list.
 */
package net.eldazo.sahara.ui.save.presenter;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.ui.save.view.IMapView;

public class MapPresenterImpl extends PresenterImp<API, IMapView> implements IMapPresenter {


    public MapPresenterImpl(IMapView iView) {
        super(iView);
    }

    @Override
    public List<LatLng> getLatLngList(List<GPS> list) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (GPS ll : list) {
            LatLng latLng = new LatLng(ll.getLatitude(), ll.getLongitude());
            latLngs.add(latLng);
            iView.builder(latLng);
        }
        return latLngs;
    }


}
