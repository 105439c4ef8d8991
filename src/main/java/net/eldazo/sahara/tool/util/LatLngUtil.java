package net.eldazo.sahara.tool.util;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public class LatLngUtil {

    /**
     * Track points as SaveUtil stores them: a JSON array of {"latitude", "longitude"} objects.
     */
    public static ArrayList<LatLng> toLatLngList(JSONArray array) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            points.add(new LatLng(array.getJSONObject(i).getDoubleValue("latitude"),
                    array.getJSONObject(i).getDoubleValue("longitude")));
        }
        return points;
    }
}
