/*
 * Holds the user's body and pedometer settings for the whole process, backed by the "setting"
 * SharedPreferences file. The first getInstance call creates the single instance, which loads
 * every value from preferences with defaults. Each setter updates its field and writes the same
 * key with apply(), so the in-memory copy and the file stay in step. reloadSettings re-reads all
 * fields from the file.
 */
package net.eldazo.sahara.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Setting {

    /**
     * getInstance checks and assigns this without synchronization, so the first call should come
     * from one thread.
     */
    private static Setting mSetting = null;
    private SharedPreferences mSharedPreferences;

    /**
     * singleton; the only place where this class is instantiated
     */
    public static Setting getInstance(Context mContext) {
        if (null == mSetting) {
            // Only the first call's Context is used; later arguments are ignored.
            mSetting = new Setting(mContext);
        }
        return mSetting;
    }

    private Setting(Context mContext) {
        mSharedPreferences =
                mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        reloadSettings();
    }

    private float weight;
    private String date;
    private int sex;
    private int stepLength;
    private float sensitivity;
    private int height;
    private boolean running;
    private boolean metric = true;

    public float getWeight() {
        return weight;
    }

    /**
     * The boxed parameters of the setters are unboxed, so passing null throws
     * NullPointerException.
     */
    public void setWeight(Float weight) {
        this.weight = weight;
        saveToSharedPreFloat("userWeight", weight);
    }

    public void setSex(Integer sex) {
        this.sex = sex;
        saveToSharedPreInt("sex", sex);
    }

    public int getSex() {
        return sex;
    }

    public void setHeight(Integer height) {
        this.height = height;
        saveToSharedPreInt("height", height);
    }

    public int getHeight() {
        return height;
    }

    public void setDate(String date) {
        this.date = date;
        // Stored under the key birthDay, which reloadSettings reads back into date for getAge.
        mSharedPreferences.edit().putString("birthDay", date).apply();
    }

    public String getDate() {
        return date;
    }

    /**
     * Years between the birth year and this year, as the dash counts them; 0 without a birthday.
     * The year leads both stored forms, "1990/5/1" and "1990-05-01".
     */
    public int getAge() {
        return date == null || date.length() < 4 ? 0
                : Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(date.substring(0, 4));
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(Integer stepLength) {
        // Zero or negative lengths fall back to 50, the same default reloadSettings uses.
        this.stepLength = stepLength <= 0 ? 50 : stepLength;
        saveToSharedPreInt("stepLength", this.stepLength);
    }

    public float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        saveToSharedPreFloat("sensitivity", sensitivity);
    }

    public boolean isMetric() {
        // Always true: there is no setter and no stored key for it.
        return metric;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        saveToSharedPreBoolean("running", running);
    }

    public float getBodyWeight() {
        // Multiplies by the kilogram-to-pound factor; the default weight of 50 gives about 110.23.
        return weight * 2.2046225f;
    }

    public void reloadSettings() {
        // Defaults for absent keys: empty birthday (getAge gives 0), sex 1, weight 50, step length
        // 50, sensitivity 10, height 165, and not running.
        date = mSharedPreferences.getString("birthDay", "");
        sex = mSharedPreferences.getInt("sex", 1);
        weight = mSharedPreferences.getFloat("userWeight", 50f);
        stepLength = mSharedPreferences.getInt("stepLength", 50);
        sensitivity = mSharedPreferences.getFloat("sensitivity", 10);
        height = mSharedPreferences.getInt("height", 165);
        running = mSharedPreferences.getBoolean("running", false);
    }

    public void saveToSharedPreInt(String key, int value) {
        // apply() writes to disk in the background, but the field is set first, so getters see the
        // new value at once.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void saveToSharedPreFloat(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public void saveToSharedPreBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
