/*
 * Forwards every storage request to the MytabOperate object it gets at construction, adding no
 * logic of its own: reading heart, sleep and pedometer data, inserting rows and deleting ECG
 * records. Several getters, such as getTotalEndTime, the one-day totals and the sleep getters,
 * return public fields of that object rather than calling a method. They therefore show whatever
 * an earlier call on it last stored there.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.eldazo.sahara.heart.entity.HeartDataType;
import net.eldazo.sahara.heart.entity.PointCalculateUnit;
import net.eldazo.sahara.heart.sqlite.MytabOperate;

/**
 * 管理数据之间的链接
 * 
 */
public class DataManager {
	private MytabOperate dbOperate;

	/**
	 * The context is used only to obtain the MytabOperate object; DataManager keeps no other
	 * state.
	 */
	public DataManager(Context context) {
		super();
		dbOperate = MytabOperate.getInstance(context);
	}

	public ArrayList<Double> getHRArrayList() {
		return dbOperate.getHRArrayList();
	}

	public ArrayList<Double> getHRVArrayList() {
		return dbOperate.getHRVArrayList();
	}

	public ArrayList<Double> getAllHRArrayList() {
		return dbOperate.getAllHRArrayList();
	}

	public ArrayList<Double> getAllHRVArrayList() {
		return dbOperate.getAllHRVArrayList();
	}

	public int getEkgCount(String time) {
		return dbOperate.getEkgCount(time);
	}

	public ArrayList<String> getSleepDBTimeArray() {
		return dbOperate.getSleepDBTimeArray();
	}

	@SuppressWarnings("static-access")
	public void calculateSleepTime(String sleep_date, SQLiteDatabase db) {
		dbOperate.calculateSleepTime(sleep_date, db);
	}

	/**
	 * Reads a field rather than computing anything, so the value depends on which dbOperate calls
	 * ran before it.
	 */
	public int getTotalEndTime() {
		return dbOperate.totalEndTime;
	}

	public ArrayList<String> getDateArr() {

		return dbOperate.getDateArr();
	}

	public ArrayList<Double> getHourArr(String dateStr, String type) {
		return dbOperate.getHourArr(dateStr, type);
	}

	/**
	 * Like the one-day totals below, returns a value kept by dbOperate from an earlier call rather
	 * than computing one.
	 */
	public Double getMaxHourStepInOneDay() {
		return dbOperate.maxHourStepInOneDay;
	}

	public double getOneDayTotalCalories() {
		return dbOperate.oneDayTotalCalories;
	}

	public double getOneDayTotalDistance() {
		return dbOperate.oneDayTotalDistance;
	}

	public double getOneDayTotalStep() {
		return dbOperate.oneDayTotalStep;
	}

	/**
	 * Returns nothing; the caller sees the outcome only through arr or through dbOperate's fields.
	 */
	public void getOldTimePhaseSouceArr(ArrayList<String> arr) {
		dbOperate.getOldTimePhaseSouceArr(arr);
	}

	/**
	 * Returns the list object dbOperate holds, not a copy, so changes made by the caller also
	 * change dbOperate's list.
	 */
	public ArrayList<String> getSleepTimeArray() {
		return dbOperate.sleepTimeArray;
	}

	/**
	 * Same shared-reference rule as getSleepTimeArray.
	 */
	public ArrayList<Integer> getSleepPhaseArray() {
		return dbOperate.sleepPhaseArray;
	}

	public String getSleepStartTime() {
		return dbOperate.sleepStartTime;
	}

	public String getSleepEndTime() {
		return dbOperate.sleepEndTime;
	}

	public int getBeoforeFirstSleepPhase() {
		return dbOperate.beoforeFirstSleepPhase;
	}

	public String getBeoforeFirstSleepTime() {
		return dbOperate.beoforeFirstSleepTime;
	}

	public List<ArrayList<Double>> sleepGraphDataSouceArr(
			ArrayList<String> sleepTimeArray, ArrayList<Integer> sleepPhaseArray) {
		return dbOperate.sleepGraphDataSouceArr(sleepTimeArray, sleepPhaseArray);
	}

	public String getFirstDate() {
		return dbOperate.getFirstDate();
	}

	public ArrayList<String> getHrTimeArr(String date) {
		return dbOperate.getHrTimeArr(date);
	}

	public ArrayList<String> getHrValueArr(String date) {
		return dbOperate.getHrValueArr(date);
	}

	public ArrayList<String> getHrvTimeArr(String data) {
		return dbOperate.getHrvTimeArr(data);
	}

	public ArrayList<String> getHrvValueArr(String data) {
		return dbOperate.getHrvValueArr(data);
	}

	/**
	 * The insert methods pass their arguments on unchanged; DataManager does no checking of dates
	 * or values itself.
	 */
	public void insert_sleep(String date, int sleep, int initcode) {
		dbOperate.insert_sleep(date, sleep, initcode);
	}

	public void insert_ped(String date, int step, int calories, int distance,
			int ped_mode, float runningtime, float walkingtime) {
		dbOperate.insert_ped(date, step, calories, distance, ped_mode,
				runningtime, walkingtime);
	}

	public void insert_heart(String date, int f_hr, int avge_hr, int avge_hrv,
			int final_hrv) {
		dbOperate.insert_heart(date, f_hr, avge_hr, avge_hrv, final_hrv);
	}

	public ArrayList<String> getHrArrByTime(String lastDate, int time, int type) {
		return dbOperate.getHrArrByTime(lastDate, time, type);
	}

	public double getHrAndHrvMedianByPeriod(String currentDate,
			PointCalculateUnit calculateUnit, HeartDataType heartDataType) {
		return dbOperate.getHrAndHrvMedianByPeriod(currentDate, calculateUnit,
				heartDataType);
	}

	public Map<Integer, Integer> getActiveMinutesArr(String dateStr) {
		return dbOperate.getActiveMinutesArr(dateStr);
	}

	public boolean delECGRecord(String time) {
		return dbOperate.delECGRecord(time);
	}

	public float calculateActiveTime(String dateStr, String Type) {
		return dbOperate.calculateActiveTime(dateStr, Type);
	}
}
