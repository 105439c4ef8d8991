/*
 * View callbacks for drawing a run on a map: per-point coordinates, a whole GPS track and a text
 * refresh.
 */
package net.eldazo.sahara.ui.save.view;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.GPS;

public interface IMapView extends IView<API> {
    /**
     * MapPresenterImpl.getLatLngList calls this with each converted point, in list order.
     */
    void builder(LatLng latLng);

    void updateText();

    void drawLineOnMap(List<GPS> gpsList);
}
