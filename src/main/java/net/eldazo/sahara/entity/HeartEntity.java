/*
 * Carries one heart-rate reading in string form and converts it to and from the Heart model.
 * toHeart parses the numeric id and the time, turning 'T'-separated date text into the "yyyy-MM-dd
 * HH:mm:ss" pattern, and marks the result synced. Heart2Entity writes the time back as URL-encoded
 * "yyyy/MM/dd HH:mm:ss" text, so the two directions use different formats.
 */
package net.eldazo.sahara.entity;

import java.net.URLEncoder;

import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.tool.util.DateUtil;

public class HeartEntity {

    private String id;
    private String time;
    private Integer heartRate;
    private Boolean isSync;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public Heart toHeart(){
        Heart heart = new Heart();
        heart.setHeartRate(heartRate);
        // Long.valueOf throws NumberFormatException on a null or non-numeric id.
        heart.setId(Long.valueOf(id));
        // The result is always marked synced, whatever this entity's isSync holds.
        heart.setIsSync(true);
        // Replacing 'T' with a space makes ISO-style text match the pattern. A null time throws
        // NullPointerException.
        heart.setTime(DateUtil.dateFormat(time.replace("T", " "), "yyyy-MM-dd HH:mm:ss").getTime());
        return heart;
    }

    public void Heart2Entity(Heart h){
        this.setIsSync(h.getIsSync());
        this.setHeartRate(h.getHeartRate());
        this.setId(String.valueOf(h.getId()));
        // URL encoding turns the space into '+', and the slashes and colons into percent escapes.
        this.setTime(URLEncoder.encode(DateUtil.dateFormat(h.getTime().longValue(), "yyyy/MM/dd HH:mm:ss")));
    }
}
