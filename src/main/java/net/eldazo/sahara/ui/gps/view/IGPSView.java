/*
 * Declares the callbacks a GPS screen receives to show elapsed time, speed, calories and distance,
 * plus the outcome of collect attempts.
 */
package net.eldazo.sahara.ui.gps.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IGPSView extends IView<API> {
    void updateTime(long times);
    void updateSpeed(float speed);
    void updateCalorie(float calorie);
    void updateDistance(float distance);
    void addCollectSuccess(String sunStep,boolean isShow);
    void addCollectError(String message);
    void collecting();
    void cannotCollect();
}
