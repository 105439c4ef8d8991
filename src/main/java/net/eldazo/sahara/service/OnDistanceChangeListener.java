/*
 * Callbacks for speed, distance and calorie updates, each a float.
 */
package net.eldazo.sahara.service;

public interface OnDistanceChangeListener {
    void onSpeedChange(float speed);

    void onDistanceChange(float distance);

    void OnCalorieChange(float calorie);
}
