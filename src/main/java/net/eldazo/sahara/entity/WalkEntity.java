/*
 * Keeps walking step counter readings per hour of day in a string map, keyed "startHourN" and
 * "endHourN" with N from 1 to 24. The hour comes from each reading's timestamp in the device's
 * default time zone, unlike RunEntity, which fixes GMT+8. addNewData keeps the first start of an
 * hour and moves its end forward. getOneHourData returns end minus start, and obtainMaxStep
 * returns the end value of the latest hour present.
 */
package net.eldazo.sahara.entity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.sahara.model.WalkingStep;

public class WalkEntity {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Readings are applied in list order, so a later reading in the same hour replaces both start
     * and end.
     */
    public WalkEntity(List<WalkingStep> startSteps) {
        data = new HashMap<>();
        for (int i = 0; i < startSteps.size(); i++) {
            WalkingStep step = startSteps.get(i);
            setOneHourData(getHourNum(step.getTime()), step.getStepStart(), step.getStepEnd());
        }
    }

    private void setOneHourData(int hourNum, String startStep, String endStep) {
        data.put("endHour" + hourNum, endStep);
        data.put("startHour" + hourNum, startStep);
    }

    public int getOneHourData(int hour) {
        String startStepObj = data.get("startHour" + hour);
        String endStepObj = data.get("endHour" + hour);
        // Returns 0 when either key of the hour is missing; non-numeric text throws
        // NumberFormatException.
        if (startStepObj != null && endStepObj != null) {
            int endStep = Integer.valueOf(endStepObj);
            int startStep = Integer.valueOf(startStepObj);
            return endStep - startStep;
        } else {
            return 0;
        }
    }

    public void addNewData(WalkingStep cache) {
        int hourNum = getHourNum(cache.getTime());
        String startStepObj = data.get("startHour" + hourNum);
        // Example: hour 14 holds start "300" and end "420". A new reading ending at 500 keeps 300,
        // so getOneHourData(14) becomes 200.
        if (startStepObj != null) {
            setOneHourData(hourNum, startStepObj, cache.getStepEnd());
        } else {
            setOneHourData(hourNum, cache.getStepStart(), cache.getStepEnd());
        }

    }

    private int getHourNum(long time) {
        Calendar startCalendar = Calendar.getInstance();
        // Because the default time zone is used, the same timestamp can fall under a different
        // hour key on devices set to different zones. HOUR_OF_DAY 0..23 becomes keys 1..24.
        startCalendar.setTimeInMillis(time);
        return startCalendar.get(Calendar.HOUR_OF_DAY)+1;
    }

    public WalkEntity() {
    }

    public int obtainMaxStep() {
        // An empty map returns 0 at once. A null map, left by the no-argument constructor without
        // setData, throws NullPointerException.
        if (data.size() != 0) {
            // Scans from hour 24 down, so the result is the end value of the latest recorded hour.
            for (int i = 24; i >= 1; i--) {
                String startStepObj = data.get("endHour" + i);
                if (startStepObj != null) {
                    return Integer.valueOf(startStepObj);
                }
            }
            return 0;
        }
        return 0;
    }
}
