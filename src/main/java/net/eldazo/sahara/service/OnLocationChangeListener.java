/*
 * Callback taking a list of map coordinates when the location changes.
 */
package net.eldazo.sahara.service;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface OnLocationChangeListener {
    void onChange(List<LatLng> temp);
}
