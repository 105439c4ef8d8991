/*
 * Keeps running step counter readings per hour of day in a string map, keyed "startHourN" and
 * "endHourN" with N from 1 to 24. The list constructor and addNewData take N from each reading's
 * timestamp, read in the fixed GMT+8 zone. addNewData keeps the first start of an hour and moves
 * its end forward. getOneHourData returns end minus start for one hour, and obtainMaxStep returns
 * the end value of the latest hour present.
 */
package net.eldazo.sahara.entity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.eldazo.sahara.model.RunningStep;

public class RunEntity {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Readings are applied in list order, so a later reading in the same hour overwrites both
     * start and end, unlike addNewData.
     */
    public RunEntity(List<RunningStep> startSteps) {
        data = new HashMap<>();
        for (int i = 0; i < startSteps.size(); i++) {
            RunningStep cache = startSteps.get(i);
            setOneHourData(getHourNum(cache.getTime()), cache.getStepStart(), cache.getStepEnd());
        }
    }

    public void addNewData(RunningStep cache) {
        int hourNum = getHourNum(cache.getTime());
        String startStepObj = data.get("startHour" + hourNum);
        // Example: hour 9 holds start "100" and end "150". A new reading from 150 to 180 keeps 100
        // and sets the end to 180, so getOneHourData(9) returns 80.
        if (startStepObj != null) {
            setOneHourData(hourNum, startStepObj, cache.getStepEnd());
        } else {
            setOneHourData(hourNum, cache.getStepStart(), cache.getStepEnd());
        }
    }

    public void setOneHourData(int hourNum, String startStep, String endStep) {
        data.put("endHour" + hourNum, endStep);
        data.put("startHour" + hourNum, startStep);
    }

    public int getOneHourData(int hourNum) {
        String startStepObj = data.get("startHour" + hourNum);
        String endStepObj = data.get("endHour" + hourNum);
        // A missing key gives 0; non-numeric text throws NumberFormatException.
        if (startStepObj != null && endStepObj != null) {
            int endStep = Integer.valueOf(endStepObj);
            int startStep = Integer.valueOf(startStepObj);
            return endStep - startStep;
        } else {
            return 0;
        }
    }

    private int getHourNum(long time) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        startCalendar.setTimeInMillis(time);
        // HOUR_OF_DAY is 0..23, so adding 1 maps keys to 1..24; a reading at 00:30 GMT+8 lands in
        // hour 1.
        return startCalendar.get(Calendar.HOUR_OF_DAY)+1;
    }

    public RunEntity() {
    }

    public int obtainMaxStep() {
        // Scans from hour 24 down, so the result is the end value of the latest recorded hour, not
        // necessarily the largest one. data must be non-null; the no-argument constructor leaves
        // it null until setData is called.
        for (int i = 24; i >= 1; i--) {
            String startStepObj = data.get("endHour" + i);
            if (startStepObj != null) {
                return Integer.valueOf(startStepObj);
            }
        }
        return 0;
    }
}
