/*
 * Presenter contract that turns stored GPS fixes into map coordinates for the map view.
 */
package net.eldazo.sahara.ui.save.presenter;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.db.GPS;

public interface IMapPresenter extends IPresenter {

    List<LatLng> getLatLngList(List<GPS> list);
}
