/*
 * Stores and queries pedometer, heart and sleep readings in the SQLite tables ped, heart and sleep
 * through one static database handle that getInstance (or the SQLiteDatabase constructor) must set
 * before any other call. Inserts bind the time string as a parameter. Every query shifts the
 * stored time by the device's raw UTC offset in whole hours to get local time, and picks out a day
 * by prefix-matching that local string. Sleep charts need calls in a fixed order:
 * calculateSleepTime fills the static start and end times, getOldTimePhaseSouceArr reads the
 * phases between them into static arrays, and sleepGraphDataSouceArr expands those into per-minute
 * series. getHourArr likewise leaves daily totals in public static fields.
 */
package net.eldazo.sahara.heart.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.eldazo.sahara.heart.entity.HeartDataType;
import net.eldazo.sahara.heart.entity.PointCalculateUnit;
import net.eldazo.sahara.heart.util.CommonUtil;

/**
 * Results of calculateSleepTime, getOldTimePhaseSouceArr and getHourArr are published through
 * public static fields rather than returned, so readers must fetch them after the producing call
 * and before the next one overwrites them.
 */
public class MytabOperate {

	/**
	 * Shared by every instance, including ones made with the SQLiteDatabase constructor; every
	 * query and insert in this class goes through it.
	 */
	private static SQLiteDatabase db = null;
	private static MyDatabaseHelper dbHelper;
	/**
	 * Singleton returned by getInstance; created once and reused for the life of the process.
	 */
	private static MytabOperate dbOperate = null;
	private final static String TABLENAMEPED = "ped";
	private final static String TABLENAMEHEART = "heart";
	private final static String TABLENAMESLEEP = "sleep";
	/**
	 * Running totals over all ped rows of the day last passed to getHourArr, which zeroes them at
	 * its start; maxHourStepInOneDay is the largest hourly bucket of whichever type was requested.
	 */
	public static double oneDayTotalStep = 0, oneDayTotalCalories = 0, oneDayTotalDistance = 0,maxHourStepInOneDay = 0;
	/**
	 * Sentinels chosen so the start sorts after the end, giving a negative interval until both are
	 * replaced; calculateSleepTime detects "no start found" by comparing sleepStartTime with this
	 * exact start string.
	 */
	public static String sleepStartTime = "2020-01-01 01:01:33", sleepEndTime = "1970-01-01 01:01:33";
	public static String beoforeFirstSleepTime;
	/**
	 * beoforeFirstSleepPhase stays -1 unless the fallback path in calculateSleepTime finds a
	 * record before yesterday 22:00; totalEndTime holds the computed sleep length in minutes.
	 */
	public static int beoforeFirstSleepPhase = -1, totalEndTime = 0;
	/**
	 * Filled by getOldTimePhaseSouceArr as parallel lists: the phase at index i belongs to the
	 * local time at the same index.
	 */
	public static ArrayList<Integer> sleepPhaseArray;
	public static ArrayList<String> sleepTimeArray;
	/**
	 * Set to true by calculateSleepTime when the backwards scan of yesterday's records stops at a
	 * record whose init_code is not 1.
	 */
	public static Boolean jumpOutLoopFlag = false;
	/**
	 * Four per-minute series recreated by sleepGraphDataSouceArr; insertArray appends exactly one
	 * value to each per call, so all four always have equal length.
	 */
	ArrayList<Double> restlessList;
	ArrayList<Double> lightList;
	ArrayList<Double> deeptList;
	ArrayList<Double> onsetList;
	List<ArrayList<Double>> sleepGraphDataSouceArr;

	/**
	 * Only fetches the helper; the database itself is opened in getInstance, which must run right
	 * after construction.
	 */
	private MytabOperate(Context context) {
		dbHelper = MyDatabaseHelper.getInstance(context);
	}

	/**
	 * Synchronized so two threads cannot both build the singleton or both reopen the database at
	 * the same moment.
	 */
	public static synchronized MytabOperate getInstance(Context context) {
		if (dbOperate == null) {
			dbOperate = new MytabOperate(context);
		}

		// Reopens the handle when it was never opened or has since been closed, and turns on
		// write-ahead logging on each fresh open.
		if (db == null || (db != null && !db.isOpen())) {
			db = dbHelper.getWritableDatabase();
			db.enableWriteAheadLogging();
		}

		return dbOperate;

	}

	// 查询 sleep arr
	public ArrayList<String> getSleepDBTimeArray() {

		// Returns each distinct local date that has sleep rows, newest first, as "yyyy-MM-dd"
		// strings.
		ArrayList<String> dbTimeArray = new ArrayList<String>();

		String dbTimeStrSql = null;

		TimeZone tz = TimeZone.getDefault();
		// Integer division keeps only whole hours of the raw offset, which excludes daylight
		// saving; a zone of +5:30 (19800000 ms) yields 5.
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);

		dbTimeStrSql = "select  distinct date(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1 from " + TABLENAMESLEEP + " order by time1 desc;";

		Log.e("Tommy", "select_dbTimeStrSql = " + dbTimeStrSql);

		Cursor cursor_dbTimeStr = null;

		cursor_dbTimeStr = db.rawQuery(dbTimeStrSql, null);

		cursor_dbTimeStr.moveToFirst();

		while (!cursor_dbTimeStr.isAfterLast()) {
			String timeStr;
			timeStr = cursor_dbTimeStr.getString(0);
			dbTimeArray.add(timeStr);

			cursor_dbTimeStr.moveToNext();
		}

		cursor_dbTimeStr.close();
		Log.e("dbTimeArray", "dbTimeArray = " + dbTimeArray);
		return dbTimeArray;

	}

	/**
	 * Maps a phase code to a one-hot step across the four series: 1 restless, 2 light, 3 deep, 4
	 * onset. Any other code, such as 0 or 5, is also written into the onset series with its own
	 * value and zeros elsewhere. The lists must already exist, which sleepGraphDataSouceArr
	 * ensures.
	 */
	public void insertArray(int value) {
		if (value == 1) {
			restlessList.add((double) value);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) 0);

		} else if (value == 2) {

			restlessList.add((double) 0);
			lightList.add((double) value);
			deeptList.add((double) 0);
			onsetList.add((double) 0);

		} else if (value == 3) {

			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) value);
			onsetList.add((double) 0);

		} else if (value == 4) {

			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) value);

		} else {

			restlessList.add((double) 0);
			lightList.add((double) 0);
			deeptList.add((double) 0);
			onsetList.add((double) value);

		}
	}

	/**
	 * Requires calculateSleepTime to have run first, since the window comes from the static
	 * sleepStartTime and sleepEndTime; rows are read in ascending local time into the static
	 * sleepTimeArray and sleepPhaseArray.
	 */
	public void getOldTimePhaseSouceArr(ArrayList<String> dbTimeArray) {

		sleepTimeArray = new ArrayList<String>();
		sleepPhaseArray = new ArrayList<Integer>();

		String sleepStartTimeStr = MytabOperate.this.getSleepStartTime();
		String sleepEndTimeStr = MytabOperate.this.getSleepEndTime();

		String quarySleep_local = null;

		TimeZone tz = TimeZone.getDefault();
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);
		// Comparing time1 against the bounds as strings works because datetime() returns
		// "yyyy-MM-dd HH:mm:ss", which sorts in time order; both bounds are inclusive.
		quarySleep_local = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,sleep_phase from " + TABLENAMESLEEP + " where time1>='"
				+ sleepStartTimeStr + "' and  time1<='" + sleepEndTimeStr + "'"
				+ "  order by time1 asc";

		Log.e("Tommy", "quarySleep_local = " + quarySleep_local);

		Cursor cursor_quarySleep_local = null;

		cursor_quarySleep_local = db.rawQuery(quarySleep_local, null);

		cursor_quarySleep_local.moveToFirst();

		while (!cursor_quarySleep_local.isAfterLast()) {
			String timeStr;
			timeStr = cursor_quarySleep_local.getString(0);
			int sleepPhase = cursor_quarySleep_local.getInt(1);

			sleepPhaseArray.add(sleepPhase);
			sleepTimeArray.add(timeStr);

			cursor_quarySleep_local.moveToNext();
		}

		cursor_quarySleep_local.close();

	}

	/**
	 * Builds per-minute series from sparse phase samples: each sample's phase is repeated once per
	 * whole minute until the next sample, and the last phase is repeated up to sleepEndTime. The
	 * input lists must hold at least one sample, because the tail step reads the last element.
	 */
	public List<ArrayList<Double>> sleepGraphDataSouceArr(ArrayList<String> sleepTimeArray,
			ArrayList<Integer> sleepPhaseArray) {

		sleepGraphDataSouceArr = new ArrayList<ArrayList<Double>>();
		restlessList = new ArrayList<Double>();
		lightList = new ArrayList<Double>();
		deeptList = new ArrayList<Double>();
		onsetList = new ArrayList<Double>();

		Log.e("sleepTimeArray", "sleepTimeArray = " + sleepTimeArray);
		Log.e("sleepPhaseArray", "sleepPhaseArray = " + sleepPhaseArray);

		DateFormat dateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		for (int i = 1; i < sleepTimeArray.size(); i++) {

			String time1X = sleepTimeArray.get(i - 1);
			String time2X = sleepTimeArray.get(i);
			Date date1X = null;
			Date date2X = null;

			try {
				date1X = dateF.parse(time1X);
				date2X = dateF.parse(time2X);

			} catch (Exception e) {
				Log.e("Tommy", "date parse error");
			}

			// Example: samples at 23:00:00 (phase 2) and 23:05:30 (phase 3) give 330000 ms, which
			// truncates to 5 minutes, so five light-phase steps are appended.
			long delta = date2X.getTime() - date1X.getTime();
			long deltaMin = delta / (60 * 1000);

			// The earlier sample's phase fills the gap, so each sample's phase holds until the
			// next sample starts.
			for (int j = 0; j < deltaMin; j++) {

				insertArray(sleepPhaseArray.get(i - 1));

			}

		}

		// -----------------start-------------------------------
		String time11 = MytabOperate.this.getSleepEndTime();
		// Tail segment: with the samples above and an end time of 23:10:00, 270000 ms truncates to
		// 4 minutes, adding four deep-phase steps for nine steps in total.
		String time22 = sleepTimeArray.get(sleepTimeArray.size() - 1);

		System.out.println("time11:" + time11 + "   time22:" + time22);

		Date date11 = null;
		Date date22 = null;

		try {

			date11 = dateF.parse(time11);
			date22 = dateF.parse(time22);

		} catch (Exception e) {
			Log.e("Tommy", "时间转化出错");
		}

		long delta_1 = date11.getTime() - date22.getTime();

		System.out.println("delta_1:" + delta_1);

		long deltaMin_1 = delta_1 / (60 * 1000);

		Log.e("Tommy", " deltaMin_1:" + deltaMin_1);

		Log.e("Tommy", " phase_1:" + sleepPhaseArray.get(sleepTimeArray.size() - 1));

		// If the end time lies before the last sample, deltaMin_1 is negative and no steps are
		// added.
		for (int j = 0; j < deltaMin_1; j++) {

			insertArray(sleepPhaseArray.get(sleepTimeArray.size() - 1));

		}

		// -----------------end-------------------------------

		sleepGraphDataSouceArr.add(restlessList);
		sleepGraphDataSouceArr.add(lightList);
		sleepGraphDataSouceArr.add(deeptList);
		sleepGraphDataSouceArr.add(onsetList);

		// Series order in the result is restless, light, deep, onset, matching the order in which
		// insertArray fills them.
		return sleepGraphDataSouceArr;

	}

	// 计算一段时间内首次入睡到醒来 time通过上述函数返回
	public void calculateSleepTime(String sleep_date, SQLiteDatabase database) {

		// Finds the sleep window ending on sleep_date. The end is today's earliest init_code 0
		// record. If today's first record has init_code 1, the start is traced back through
		// yesterday's trailing init_code 1 records; otherwise it is today's earliest init_code 1
		// record. When no positive window is found, it falls back to yesterday 22:00 to today
		// 05:00. The database parameter is not used; queries run on the static handle.
		Log.e("Tommy", "testCalcuSleepTime====== start");
		int timeZone = 0;

		// All outputs are reset first, so a call that finds nothing leaves the sentinels and a
		// total of 0 rather than the previous day's values.
		totalEndTime = 0;
		jumpOutLoopFlag = false;
		sleepStartTime = "2020-01-01 01:01:33";
		sleepEndTime = "1970-01-01 01:01:33";
		beoforeFirstSleepPhase = -1;
		DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		TimeZone tz = TimeZone.getDefault();
		timeZone = tz.getRawOffset() / (1000 * 60 * 60);

		Log.e("Tommy", "timeZone = " + timeZone);

		// An empty date skips every query and leaves only the reset values.
		if (sleep_date.length() > 0) {

			String latestDateStr = sleep_date;
			Log.e("Tommy ", "latestDateStr = " + latestDateStr);

			Date latestDate = null;
			try {
				latestDate = dateFormatter.parse(latestDateStr);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}

			// Yesterday is taken as exactly 24 hours before midnight of sleep_date, then formatted
			// back to "yyyy-MM-dd".
			Date yestDate = new Date(latestDate.getTime() - 1 * 24 * 60 * 60 * 1000);
			String yestDateStr = dateFormatter.format(yestDate);

			Log.e("Tommy ", "yestDateStr = " + yestDateStr);

			// like 匹配 latestDateStr 当天的记录
			String[] latestDateArgs = new String[] { latestDateStr + "%%" };

			// get the earliest record in latestdate
			String sql = "select  distinct datetime(time,'" + timeZone
						+ " hour','+0 minute') as time1,sleep_phase   from " + TABLENAMESLEEP
						+ " where init_code = 0 and time1 like ?  order by time1  asc limit 1 ;";

			// sql finds today's earliest init_code 0 row; sql1 finds today's earliest row of any
			// kind; sql2 lists all of yesterday's rows newest first; sql3 finds today's earliest
			// init_code 1 row. The "%%" suffix turns each date into a LIKE prefix match on the
			// local time.
			String sql1 = "  select  distinct datetime(time,'" + timeZone
						+ " hour','+0 minute') as time1 ,init_code  from " + TABLENAMESLEEP
						+ "  where time1 like ? order by time1 asc limit 1 ;";

			String sql2 = "  select  distinct datetime(time,'" + timeZone
						+ " hour','+0 minute') as time1 ,init_code  from " + TABLENAMESLEEP
						+ "  where time1 like '" + yestDateStr + "%%' order by time1 desc  ;";

			String sql3 = "  select  distinct datetime(time,'" + timeZone
						+ " hour','+0 minute') as time1 ,init_code  from " + TABLENAMESLEEP
						+ "  where time1 like ? and init_code = 1 order by time1 asc limit 1  ;";

			Log.e("Tommy ", "sql = " + sql);

			Cursor cursor = null;

			// With limit 1 the loop runs at most once; if there is no init_code 0 row today,
			// sleepEndTime keeps its 1970 sentinel.
			cursor = db.rawQuery(sql, latestDateArgs);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				String timeStr;
				timeStr = cursor.getString(0);

				Log.e("Tommy ", "查询今天最早的一个数据 init_code == 0 的数据 " + "timeStr == " + timeStr);
				sleepEndTime = timeStr; // 今天最早的 init_code = 0 的记录

				cursor.moveToNext();
			}

			cursor.close();

			// 判断0点以前有无 启动睡眠时间点
			int firstSleepInitCode = -1;

			// sql1 also has limit 1, so the outer loop body runs at most once, and on no rows
			// nothing past the reset happens.
			Cursor cursor1 = db.rawQuery(sql1, latestDateArgs);

			Log.e("Tommy ", "sql1 = " + sql1);

			cursor1.moveToFirst();
			while (!cursor1.isAfterLast()) {

				firstSleepInitCode = cursor1.getInt(1);

				// Because sql2 is ordered newest first, the scan starts at yesterday's last record
				// and walks backwards.
				if (firstSleepInitCode == 1) { // 0点之前有开始睡眠的点，需要查询昨天往前最后一个起始点 ，并找到 第一个 init_code=1 的数据

					Log.e("Tommy ", "sleep before 0:00");

					Log.e("Tommy ", "sql2 = " + sql2);

					Cursor cursor2 = null;

					cursor2 = db.rawQuery(sql2, null);

					cursor2.moveToFirst();
					while (!cursor2.isAfterLast()) {
						String timeStr2;
						timeStr2 = cursor2.getString(0);
						int firstSleepInitCode_2 = cursor2.getInt(1); // sql2 is order by desc

						// Each consecutive init_code 1 record moves the start earlier. For
						// yesterday's rows 23:50 (1), 23:20 (1), 22:40 (0), the start becomes
						// 23:20 and the scan stops at 22:40.
						if (firstSleepInitCode_2 == 1) { // keep going back while init_code = 1
							Log.e("Tommy ", "add to sleep arr===");

							sleepStartTime = timeStr2; // because order is by desc

							cursor2.moveToNext();
							continue;

						}

						// Still holding the sentinel here means yesterday's latest record was not
						// init_code 1, so the start is taken from today's earliest init_code 1
						// record instead.
						if (sleepStartTime.equals("2020-01-01 01:01:33")) {

							Log.e("Tommy ", "special situation-----");
							// 如果发现 sleeStartTime 还是起始值，那么找 lastdate 最早的 init_code == 1 的 time

							Cursor cursor3 = null;

							Log.e("Tommy ", "sql3 = " + sql3);

							cursor3 = db.rawQuery(sql3, latestDateArgs);
							cursor3.moveToFirst();
							while (!cursor3.isAfterLast()) {
								String timeStr3;
								timeStr3 = cursor3.getString(0);

								int firstSleepInitCode_3 = cursor3.getInt(1);
								Log.e("Tommy", " 特殊情况 " + "firstSleepInitCode == " + firstSleepInitCode_3 + " , time = "
											+ timeStr3);
								sleepStartTime = timeStr3;

								cursor3.moveToNext();
							}

							cursor3.close();

						}

						Log.e("Tommy ", " break =====");
						// Stops at the first record that is not init_code 1. If every row of
						// yesterday is init_code 1, the loop ends without reaching here and the
						// start is yesterday's earliest row.
						jumpOutLoopFlag = true;
						break;

					}
					cursor2.close();

				} else { // 如果0点之前无启动时间点

					// --------
					Log.e("Tommy", "sleep after 0:00");

					Cursor cursor_sql3 = null;

					// No start point crosses midnight, so today's earliest init_code 1 record
					// becomes the start; with none, the sentinel remains and the fallback below
					// runs.
					cursor_sql3 = db.rawQuery(sql3, latestDateArgs);

					cursor_sql3.moveToFirst();
					while (!cursor_sql3.isAfterLast()) {
						String timeStr_sql3;
						timeStr_sql3 = cursor_sql3.getString(0);

						int firstSleepInitCode_sql3 = cursor_sql3.getInt(1);

						Log.e("Tommy", "firstSleepInitCode_sql3 = " + firstSleepInitCode_sql3 + ", time = "
									+ timeStr_sql3);

						sleepStartTime = timeStr_sql3;
						cursor_sql3.moveToNext();
					}
					cursor_sql3.close();

				}
				// sleepStartTime 赋值

				cursor1.close();

				Log.e("Tommy", "sleepStartTime = " + sleepStartTime + ",sleepEndTime = " + sleepEndTime);

				// assume sleependtime > sleepstarttime

				DateFormat dateFor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date endDate = null;
				Date startDate = null;
				try {

					endDate = dateFor.parse(sleepEndTime);
					startDate = dateFor.parse(sleepStartTime);

				} catch (Exception e) {
					Log.e("Tommy", "date parse error");
				}

				// Both strings are parsed as local "yyyy-MM-dd HH:mm:ss", so the sentinel pair
				// gives a negative difference.
				long sleepInterval = endDate.getTime() - startDate.getTime();
				Log.e("Tommy", "sleepInterval = " + sleepInterval);

				// Example: start 23:10:00 yesterday and end 06:40:00 today give 27000000 ms, i.e.
				// 450 minutes, logged as 7 h 30 min.
				if (sleepInterval > 0 && !sleepStartTime.equals("2020-01-01 01:01:33")) {
					int minTotal = (int) (sleepInterval / (1000 * 60));
					totalEndTime = minTotal;
					int hour = minTotal / 60;
					int min = minTotal % 60;

					Log.e("Tommy", hour + " h " + min + " min ");

				} else { // 未找到今天 lastdate 最晚的点 ====需要继续分析此 date < 10：00pm 的时间点

					// start from 22：00 of 昨天

					// 使用一个新的sleepstarttime

					sleepStartTime = yestDateStr + " 22:00:00";

					// Fallback window from yesterday 22:00 to today 05:00, which always spans
					// seven hours.
					sleepEndTime = latestDateStr + " 05:00:00";
					// end from 05:00 of 今天

					Log.e("Tommy", "sleepStartTime = " + sleepStartTime + ",sleepEndTime = " + sleepEndTime);

					Date endDate2 = null;
					Date startDate2 = null;
					try {

						endDate2 = dateFor.parse(sleepEndTime);
						startDate2 = dateFor.parse(sleepStartTime);

					} catch (Exception e) {
						Log.e("Tommy", "Date parse error");
					}

					long sleepInterval2 = endDate2.getTime() - startDate2.getTime();

					Log.e("Tommy", "sleepInterval2 = " + sleepInterval2);
					// 25200000 ms divided by 60000 gives 420 minutes, stored as the total unless
					// no earlier record exists.
					int minTotal = (int) (sleepInterval2 / (1000 * 60));

					totalEndTime = minTotal;
					int hour = minTotal / 60;
					int min = minTotal % 60;

					Log.e("Tommy", hour + " h " + min + " min ");

					// 昨天 22:00 之前最近的一条记录
					String sql_nearest = "  select  distinct datetime(time,'" + timeZone
								+ " hour','+0 minute') as time1 ,sleep_phase,init_code  from " + TABLENAMESLEEP
								+ "  where  time1<'" + sleepStartTime + "' order by time1 desc limit 1  ;";

					Log.e("Tommy", "查询上一天 <10：00 pm 且最靠近10：00PM 的一条sleep time  " + "sql_nearest = " + sql_nearest);

					// Latest record strictly before yesterday 22:00; its time and phase become the
					// state shown before the first sleep sample on the chart.
					Cursor cursor_sql_nearest = db.rawQuery(sql_nearest, null);
					int count = 0;
					cursor_sql_nearest.moveToFirst();
					while (!cursor_sql_nearest.isAfterLast()) {

						beoforeFirstSleepTime = cursor_sql_nearest.getString(0);
						beoforeFirstSleepPhase = cursor_sql_nearest.getInt(1);
						Log.e("Tommy", "beoforeFirstSleepTime：" + beoforeFirstSleepTime);
						Log.e("Tommy", "beoforeFirstSleepPhase：" + beoforeFirstSleepPhase);
						count++;

						cursor_sql_nearest.moveToNext();
					}
					cursor_sql_nearest.close();

					Log.e("Tommy", "sql result has " + count + " records");

					// With no record before the window at all, the total is reset from 420 to 0.
					if (count == 0) {
						Log.e("Tommy", "first time use band,no need to calculate sleep time");
						totalEndTime = 0;
					}

				}

				cursor1.moveToNext();
			}
			// Closes cursor1 when the row loop never ran, for example when today has no records.
			if (!cursor1.isClosed()) {
				cursor1.close();
			}

		}

	}

	// sleep phase on graph
	public int getSleepPhaseBeoforeFirst() {

		// Phase of the last record before the fallback window, or -1 when calculateSleepTime did
		// not reach or fill it.
		return MytabOperate.beoforeFirstSleepPhase;
	}

	/**
	 * Holds the 2020 sentinel when calculateSleepTime found no start, and yesterday 22:00 after
	 * the fallback.
	 */
	public String getSleepStartTime() {

		return MytabOperate.sleepStartTime;
	}

	/**
	 * Holds the 1970 sentinel when no init_code 0 record exists today and the fallback did not
	 * run.
	 */
	public String getSleepEndTime() {

		return MytabOperate.sleepEndTime;
	}

	/**
	 * Replaces the shared static handle, so the singleton from getInstance also uses this database
	 * afterwards; dbHelper is left untouched.
	 */
	public MytabOperate(SQLiteDatabase db) {

		MytabOperate.db = db;
	}

	// Ped表操作
	public void insert_ped(String date, int step, int calories, int distance, int mode, float runtime,
			float walktime) {
		// Only the time is bound as a parameter; the numbers are concatenated into the SQL text,
		// with the floats written in Java's default decimal form.
		String sql = "INSERT INTO " + TABLENAMEPED + "(time,step,calories,distance,mode,runningtime,walkingtime) "
				+ "VALUES (?," + step + "," + calories + "," + distance + "," + mode + "," + runtime + ","
				+ walktime + ")";
		try {
			// Any exception is caught and discarded, so a failed insert adds no row and the caller
			// gets no signal.
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {

		}
	}

	// Heart表操作
	public void insert_heart(String date, int f_hr, int avge_hr, int avge_hrv, int final_hrv) {
		// Same pattern as insert_ped: time bound as a parameter, readings concatenated, failures
		// silently dropped.
		String sql = "INSERT INTO " + TABLENAMEHEART + "(time,final_hr,avg_hr,avg_hrv,final_hrv) VALUES (?,"
				+ f_hr + "," + avge_hr + "," + avge_hrv + "," + final_hrv + ")";
		try {
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {

		}
	}

	// Sleep表操作
	public void insert_sleep(String date, int sleep, int initcode) {
		// Same pattern for sleep rows; init_code is what calculateSleepTime later uses to mark
		// sleep start (1) and other records (0).
		String sql = "INSERT INTO " + TABLENAMESLEEP + "(time,sleep_phase,init_code) " + "VALUES (?,"
				+ sleep + "," + initcode + ")";
		try {
			db.execSQL(sql, new Object[] { date });
		} catch (Exception e) {

		}
	}

	/**
	 * Per-day mean of final_hr for up to the seven newest local days that have heart rows, newest
	 * first.
	 */
	public ArrayList<Double> getHRArrayList() {
		// 获取TimeZone实例
		TimeZone tz = TimeZone.getDefault();
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);
		ArrayList<Double> HRArray = new ArrayList<>();
		// Limits to seven distinct local dates; days with no readings are absent, not zero-filled.
		String sql = "select  distinct date(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " order by time1 desc limit 7";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String column1 = cursor.getString(0);
			String sqlStr1 = "select final_hr,avg_hrv,datetime(datetime(time,'" + hourOffset
					+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " where time1 like '" + column1 + "%%'";

			Cursor cursorData = db.rawQuery(sqlStr1, null);
			double countHR = 0;
			int countHRCount = 0;
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				String finalHRStr = cursorData.getString(0);
				// The column is read as text and parsed, so a non-numeric value throws
				// NumberFormatException.
				countHR += Double.parseDouble(finalHRStr);
				countHRCount++;
				cursorData.moveToNext();
			}
			cursorData.close();
			// Keeps exactly one entry per listed day; readings 60, 70 and 80 average to 70.0.
			if (countHRCount == 0)
				HRArray.add((double) 0);
			else
				HRArray.add(countHR / countHRCount);
			cursor.moveToNext();
		}
		cursor.close();
		return HRArray;
	}

	/**
	 * Every final_hr reading across all days, in ascending local time, flattened into one list
	 * with no day boundaries.
	 */
	public ArrayList<Double> getAllHRArrayList() {
		TimeZone tz = TimeZone.getDefault();
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);
		String sql = "select  distinct date(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " order by time1 asc";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Double> AllHRArray = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String column1 = cursor.getString(0);
			String sqlStr1 = "select final_hr,avg_hrv,datetime(datetime(time,'" + hourOffset
					+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " where time1 like '" + column1
					+ "%%' order by time1 asc";
			Cursor cursorData = db.rawQuery(sqlStr1, null);
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				String finalHRStr = cursorData.getString(0);
				double finalHR = Double.parseDouble(finalHRStr);
				AllHRArray.add(finalHR);
				cursorData.moveToNext();
			}
			cursorData.close();
			cursor.moveToNext();
		}
		cursor.close();
		return AllHRArray;
	}

	/**
	 * Same walk as getAllHRArrayList, but collects avg_hrv (column 1) for every reading.
	 */
	public ArrayList<Double> getAllHRVArrayList() {
		TimeZone tz = TimeZone.getDefault();
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);
		String sql = "select  distinct date(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " order by time1 asc";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Double> AllHRVArray = new ArrayList<>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String column1 = cursor.getString(0);
			String sqlStr1 = "select final_hr,avg_hrv,datetime(datetime(time,'" + hourOffset
					+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " where time1 like '" + column1
					+ "%%' order by time1 asc";
			Cursor cursorData = db.rawQuery(sqlStr1, null);
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				String finalHRVStr = cursorData.getString(1);
				double finalHRV = Double.parseDouble(finalHRVStr);
				AllHRVArray.add(finalHRV);
				cursorData.moveToNext();
			}
			cursorData.close();
			cursor.moveToNext();
		}
		cursor.close();
		return AllHRVArray;
	}

	/**
	 * Per-day mean of avg_hrv over the seven newest local days, newest first, matching the order
	 * of getHRArrayList.
	 */
	public ArrayList<Double> getHRVArrayList() {
		// 获取TimeZone实例
		TimeZone tz = TimeZone.getDefault();
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);
		ArrayList<Double> HRVArray = new ArrayList<>();
		String sql = "select  distinct date(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " order by time1 desc limit 7";

		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String column1 = cursor.getString(0);
			String sqlStr1 = "select final_hr,avg_hrv,datetime(datetime(time,'" + hourOffset
					+ " hour','+0 minute'))  as time1 from " + TABLENAMEHEART + " where time1 like '" + column1 + "%%'";
			Cursor cursorData = db.rawQuery(sqlStr1, null);
			double countHRV = 0;
			int countHRVCount = 0;
			cursorData.moveToFirst();
			while (!cursorData.isAfterLast()) {
				String finalHRStr = cursorData.getString(1);
				countHRV += Double.parseDouble(finalHRStr);
				countHRVCount++;
				cursorData.moveToNext();
			}
			cursorData.close();
			if (countHRVCount == 0)
				HRVArray.add((double) 0);
			else
				HRVArray.add(countHRV / countHRVCount);
			cursor.moveToNext();
		}
		cursor.close();
		return HRVArray;

	}

	/**
	 * 查询一天内测量的心率次数
	 * 
	 * @param date
	 *            日期
	 * @return 心率次数
	 */
	public int getEkgCount(String date) {

		// 获取TimeZone实例
		TimeZone tz = TimeZone.getDefault();
		// Counts heart rows whose local time starts with the given "yyyy-MM-dd" date.
		int hourOffset = tz.getRawOffset() / (1000 * 60 * 60);

		String sql = "select datetime(datetime(time,'" + hourOffset + " hour','+0 minute'))  as time1 " + " from "
				+ TABLENAMEHEART + " where time1 like ?";
		System.out.println("sql====" + sql);
		// getCount runs the query without moving the cursor, which is enough to count the matches.
		Cursor cursor = db.rawQuery(sql, new String[] { date + "%%" });
		int count = cursor.getCount();

		cursor.close();

		return count;
	}

	/**
	 * 测试 获取  当天sleep 总时间
	 */
	public int getSleepDayTotal(String dateStr) {
		// Sleep minutes for one local date. When phase 4 rows exist, the gaps between consecutive
		// phase 4 times are summed; otherwise the result is the span from the day's latest record
		// to its earliest. An empty day, or a single phase 4 row, gives 0.
		int sleepDayTotal = 0;
		ArrayList<Integer> sleepPhaseArray = new ArrayList<Integer>();
		ArrayList<String> sleepTimeArray = new ArrayList<String>();
		ArrayList<String> sleepIntervalTimeArr = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		long hours = timeZone.getRawOffset() / (3600 * 1000);
		String sqlStr = "select datetime(datetime(time,'" + hours
				+ " hour','+0 minute'))  as time1,sleep_phase from SLEEP where time1 like ? order by time1 desc";
		Log.e("sqlStr = ", "" + sqlStr);
		// Rows come newest first, so in each pair the earlier index holds the later time.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			sleepTimeArray.add(cursor.getString(0));
			sleepPhaseArray.add(cursor.getInt(1));
			cursor.moveToNext();
		}
		cursor.close();

		Log.e("sleepTimeArray = ", "" + sleepTimeArray);
		Log.e("sleepPhaseArray = ", "" + sleepPhaseArray);

		// 求出sleep phase:4的间隔时间
		for (int i = 0; i < sleepPhaseArray.size(); i++) {
			// Phase 4 times keep the descending order of the query.
			if (sleepPhaseArray.get(i) == 4) {
				String tmpTime = sleepTimeArray.get(i);
				sleepIntervalTimeArr.add(tmpTime);
			}
		}
		if (sleepIntervalTimeArr.size() > 0) {

			// 将 时间间隔值 累加

			for (int i = 0; i < sleepIntervalTimeArr.size() - 1; i++) {
				// Example: phase 4 at 06:30, 04:10 and 01:00 gives 140 + 190 = 330 minutes.
				String bigTime = sleepIntervalTimeArr.get(i);
				String sTime = sleepIntervalTimeArr.get(i + 1);

				String bigTimeHour = bigTime.substring(11, 13);
				String bigTimeMin = bigTime.substring(14, 16);

				Log.e("bigTime", "bigTime " + bigTime + "bigTimeHour = " + bigTimeHour + "bigTimeMin = " + bigTimeMin);

				String sTimeHour = sTime.substring(11, 13);
				String sTimeMin = sTime.substring(14, 16);

				// Only hour and minute are read from fixed positions of "yyyy-MM-dd HH:mm:ss", so
				// seconds are ignored; all rows share one date, so the differences are not
				// negative.
				int tmpTotalEndTime = (Integer.parseInt(bigTimeHour) - Integer.parseInt(sTimeHour)) * 60
						+ Integer.parseInt(bigTimeMin) - Integer.parseInt(sTimeMin);

				sleepDayTotal += tmpTotalEndTime;
			}

		} else {
			// Without phase 4 rows, the span is measured from the first (latest) row to the last
			// (earliest) row.
			if (sleepTimeArray.size() > 0) {
				String bigTime = sleepTimeArray.get(0);
				String sTime = sleepTimeArray.get(sleepTimeArray.size() - 1);

				String bigTimeHour = bigTime.substring(11, 13);
				String bigTimeMin = bigTime.substring(14, 16);

				Log.e("bigTime", "bigTime " + bigTime + "bigTimeHour = " + bigTimeHour + "bigTimeMin = " + bigTimeMin);

				String sTimeHour = sTime.substring(11, 13);
				String sTimeMin = sTime.substring(14, 16);

				int tmpTotalEndTime = (Integer.parseInt(bigTimeHour) - Integer.parseInt(sTimeHour)) * 60
						+ Integer.parseInt(bigTimeMin) - Integer.parseInt(sTimeMin);

				sleepDayTotal += tmpTotalEndTime;
			}
		}

		Log.e("sleepDayTotal", "sleepDayTotal = " + sleepDayTotal);

		return sleepDayTotal;
	}

	/**
	 * 查询某天每小时的累计值
	 * 
	 * @param dateStr
	 * @param type
	 *            step calories distance
	 * @return 24 个小时的累计值
	 */
	public ArrayList<Double> getHourArr(String dateStr, String type) {
		// Sums one ped column into 24 hourly buckets for a local date, while also totalling steps,
		// calories and distance into the static fields. type must be "step", "calories" or
		// "distance"; any other value leaves every bucket at 0 but still fills the totals.
		Log.e("get ped from db start ", "get ped from db start------");
		oneDayTotalStep = 0;
		oneDayTotalCalories = 0;
		oneDayTotalDistance = 0;
		maxHourStepInOneDay = 0;
		ArrayList<Double> arr = new ArrayList<Double>();
		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		long hours = timeZone.getRawOffset() / (3600 * 1000);
		String sqlStr = "select datetime(datetime(time,'" + hours
				+ " hour','+0 minute'))  as time1,step,calories,distance from " + TABLENAMEPED + " where time1 like ? ";
		Log.e("sqlStr", "" + sqlStr);
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		DecimalFormat df = new DecimalFormat();
		// Formats hours as two digits, so 7 becomes "07" to match the time string.
		df.applyPattern("00");
		// 每小时的累计值
		int step0 = 0;
		int step1 = 0, step2 = 0, step3 = 0, step4 = 0, step5 = 0, step6 = 0, step7 = 0, step8 = 0, step9 = 0, step10 = 0,
				step11 = 0, step12 = 0, step13 = 0, step14 = 0, step15 = 0, step16 = 0, step17 = 0, step18 = 0, step19 = 0,
				step20 = 0, step21 = 0, step22 = 0, step23 = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String timeStr = cursor.getString(0);
			// The first 13 characters are "yyyy-MM-dd HH", the date plus the hour.
			String subTimeStr = timeStr.substring(0, 13);
			int temStep = cursor.getInt(1);
			int tempCalories = cursor.getInt(2);
			int tempDistance = cursor.getInt(3);
			int temp = 0;

			oneDayTotalStep += temStep;
			oneDayTotalCalories += tempCalories;
			oneDayTotalDistance += tempDistance;
			// The totals above are accumulated before the type check, so they cover all three
			// measures whatever type was requested.
			if (type.equals("step")) {
				temp = temStep;
			} else if (type.equals("calories")) {
				temp = tempCalories;
			} else if (type.equals("distance")) {
				temp = tempDistance;
			}
			// 按小时归类
			for (int i = 0; i < 24; i++) {
				// Example: a row at 07:15 has prefix "<date> 07", which matches only when i is 7,
				// so its value goes into step7.
				String dateStr111 = dateStr + " " + df.format(i);
				if (subTimeStr.equals(dateStr111)) {
					switch (i) {
					case 0:
						step0 += temp;
						break;
					case 1:
						step1 += temp;
						break;
					case 2:
						step2 += temp;
						break;
					case 3:
						step3 += temp;
						break;
					case 4:
						step4 += temp;
						break;
					case 5:
						step5 += temp;
						break;
					case 6:
						step6 += temp;
						break;
					case 7:
						step7 += temp;
						break;
					case 8:
						step8 += temp;
						break;
					case 9:
						step9 += temp;
						break;
					case 10:
						step10 += temp;
						break;
					case 11:
						step11 += temp;
						break;
					case 12:
						step12 += temp;
						break;
					case 13:
						step13 += temp;
						break;
					case 14:
						step14 += temp;
						break;
					case 15:
						step15 += temp;
						break;
					case 16:
						step16 += temp;
						break;
					case 17:
						step17 += temp;
						break;
					case 18:
						step18 += temp;
						break;
					case 19:
						step19 += temp;
						break;
					case 20:
						step20 += temp;
						break;
					case 21:
						step21 += temp;
						break;
					case 22:
						step22 += temp;
						break;
					case 23:
						step23 += temp;
						break;
					}
				}
			}
			cursor.moveToNext();
		}
		cursor.close();

		Log.e("oneDayTotalStep = ", oneDayTotalStep + "");
		Log.e("oneDayTotalCalories = ", oneDayTotalCalories + "");
		Log.e("oneDayTotalDistance = ", oneDayTotalDistance + "");

		// The result always has 24 entries, and index i holds the sum for hour i.
		arr.add(Double.parseDouble(step0 + ""));
		arr.add(Double.parseDouble(step1 + ""));
		arr.add(Double.parseDouble(step2 + ""));
		arr.add(Double.parseDouble(step3 + ""));
		arr.add(Double.parseDouble(step4 + ""));
		arr.add(Double.parseDouble(step5 + ""));
		arr.add(Double.parseDouble(step6 + ""));
		arr.add(Double.parseDouble(step7 + ""));
		arr.add(Double.parseDouble(step8 + ""));
		arr.add(Double.parseDouble(step9 + ""));
		arr.add(Double.parseDouble(step10 + ""));
		arr.add(Double.parseDouble(step11 + ""));
		arr.add(Double.parseDouble(step12 + ""));
		arr.add(Double.parseDouble(step13 + ""));
		arr.add(Double.parseDouble(step14 + ""));
		arr.add(Double.parseDouble(step15 + ""));
		arr.add(Double.parseDouble(step16 + ""));
		arr.add(Double.parseDouble(step17 + ""));
		arr.add(Double.parseDouble(step18 + ""));
		arr.add(Double.parseDouble(step19 + ""));
		arr.add(Double.parseDouble(step20 + ""));
		arr.add(Double.parseDouble(step21 + ""));
		arr.add(Double.parseDouble(step22 + ""));
		arr.add(Double.parseDouble(step23 + ""));
		// The maximum is taken over the requested measure, so after a "calories" call it holds the
		// largest hourly calories despite the field name.
		for (int j = 0; j < arr.size(); j++) {
			if (arr.get(j) > maxHourStepInOneDay) {
				maxHourStepInOneDay = arr.get(j);
			}
		}
		Log.e("getHourArr arr", "" + arr);
		Log.e("maxHourStepInOneDay ", "" + maxHourStepInOneDay);
		Log.e("get ped from db end ", "get ped from db end------");
		System.out.println("stop  getHourArr-----");
		return arr;
	}

	/**
	 * 获取每天的活跃时间 key 为一天中的第几分钟，value 为该分钟的运动方式 mode
	 * 
	 * @param dateStr
	 * @return Map<Integer, Integer>
	 */
	public Map<Integer, Integer> getActiveMinutesArr(String dateStr) {

		// Maps each minute of the day that has ped rows to that minute's mode, with key
		// hour*60+minute; a row at 07:15:42 gives key 435.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		long hours = timeZone.getRawOffset() / (3600L * 1000);
		int minuteCount = -1;
		Map<Integer, Integer> map = new HashMap<>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		int tempMinuteCount = 0;
		String sqlStr = "select datetime(datetime(time,'" + hours
				+ " hour','+0 minute'))  as time1,mode from " + TABLENAMEPED + " where time1 like ? order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		// A parse failure anywhere stops the loop, and the map built up to that point is returned.
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Date tempDate = dateFormat.parse(cursor.getString(0));
				calendar.setTime(tempDate);
				// 计算得到这个时间点是一天中的第几分钟
				tempMinuteCount = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
				// Rows are in ascending time, so repeats of one minute are adjacent and only the
				// first row of each minute sets its mode.
				if (tempMinuteCount != minuteCount) {
					minuteCount = tempMinuteCount;
					map.put(minuteCount, Integer.parseInt(cursor.getString(1)));

				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		return map;
	}

	/**
	 * 获取运动时间
	 * 
	 * @param dateStr
	 * @param Type
	 *            type 为 walk 代表为时间范围内的走路时间，否则为跑步时间
	 * @return float 类型
	 */
	public float calculateActiveTime(String dateStr, String Type) {

		// Sums walkingtime when Type is "walk" and runningtime for any other value, over the ped
		// rows of the local date.
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		long hours = timeZone.getRawOffset() / (3600L * 1000);
		float activeTime = 0;
		String sqlStr = "";
		if (Type.equals("walk")) {
			sqlStr = "select sum(walkingtime) from " + TABLENAMEPED + " where datetime(datetime(time,'" + hours
					+ " hour','+0 minute')) like ?";
		} else {
			sqlStr = "select sum(runningtime) from " + TABLENAMEPED + " where datetime(datetime(time,'" + hours
					+ " hour','+0 minute')) like ?";

		}

		// An aggregate query returns one row; its sum is null when no rows match, so the result
		// stays 0.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { dateStr + "%%" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (null != cursor.getString(0)) {
					activeTime = Float.parseFloat(cursor.getString(0));
				}
			}
			cursor.close();
		}
		return activeTime;
	}

	/**
	 * 查询dateList数据
	 * 
	 * @return
	 */
	public ArrayList<String> getDateArr() {
		// Distinct local dates that have ped rows, newest first, in "yyyy-MM-dd" form.
		ArrayList<String> arr = new ArrayList<String>();
		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		long hours = timeZone.getRawOffset() / (3600 * 1000);
		String sqlStr = "select  distinct date(datetime(time,'" + hours
				+ " hour','+0 minute'))  as time1 from " + TABLENAMEPED + " order by time1 desc;";
		Cursor cursor = db.rawQuery(sqlStr, null);
		while (cursor.moveToNext()) {
			arr.add(cursor.getString(0));
		}
		cursor.close();

		Log.e("DateArr", "" + arr);
		return arr;

	}

	// 测试，查询一个表中的所有数据数量
	public void getAllCount() {

		// Prints the number of rows in the ped table and returns nothing.
		String sqlStr = "select * from " + TABLENAMEPED + "";
		Cursor cursor = db.rawQuery(sqlStr, null);
		int counts = cursor.getCount();
		cursor.close();
		System.out.println("counts:" + counts);
	}

	/**
	 * 填充 hrv time 轴
	 */
	public ArrayList<String> getHrvTimeArr(String lastDateInOneWeek) {

		// Local times of non-zero heart readings over seven days ending on lastDateInOneWeek,
		// oldest first.
		ArrayList<String> arr_time = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);

		// The lenient Calendar carries a negative day into the previous month, so six days before
		// the 3rd is the 27th or 28th of the month before.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);

		String firstDateInOneWeek = sdfLogName.format(now.getTime());
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,final_hr,avg_hrv from " + TABLENAMEHEART + " where final_hr != 0 and "
				+ "time1 >='" + firstDateInOneWeek + "' and  time1<=? "
				+ " order by time1 asc";
		// " 24:00:00" sorts after any real time such as "23:59:59" as a string, so the whole last
		// day is included; the bare start date sorts before any time on that day.
		Cursor cursor = db.rawQuery(sqlStr, new String[] { lastDateInOneWeek + " 24:00:00" });
		while (cursor.moveToNext()) {
			arr_time.add(cursor.getString(0));
		}

		System.out.println("arr_time:" + arr_time);
		cursor.close();
		return arr_time;
	}

	/**
	 * 填充 hrv value 轴
	 */
	public ArrayList<String> getHrvValueArr(String lastDateInOneWeek) {

		// Uses the same window and filter as getHrvTimeArr, so index i of both lists refers to the
		// same reading.
		ArrayList<String> arr_hrv = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);

		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);

		String firstDateInOneWeek = sdfLogName.format(now.getTime());
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,final_hr,avg_hrv from " + TABLENAMEHEART + " where final_hr != 0 and "
				+ "time1 >='" + firstDateInOneWeek + "' and  time1<=? "
				+ " order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { lastDateInOneWeek + " 24:00:00" });
		while (cursor.moveToNext()) {
			// Column 2 is avg_hrv, returned as text.
			arr_hrv.add(cursor.getString(2));
		}

		System.out.println("arr_hrv:" + arr_hrv);
		cursor.close();

		return arr_hrv;
	}

	/**
	 * 填充 hr time value 轴 根据时间
	 */
	public ArrayList<String> getHrArrByTime(String lastDate, int time, int type) {

		// Like the weekly axis methods but with a window of time days before lastDate; type 1
		// returns local times, 2 final_hr and 3 avg_hrv, and any other type returns an empty list.
		ArrayList<String> arr = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);

		// time = 6 gives the same seven-day window as getHrTimeArr.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - time);

		String firstDate = sdfLogName.format(now.getTime());
		System.out.println("firstDate:" + firstDate);
		System.out.println("lastDate:" + lastDate);

		String sqlStr = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,final_hr,avg_hrv from " + TABLENAMEHEART + " where final_hr != 0 and "
				+ "time1 >='" + firstDate + "' and  time1<=? " + " order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { lastDate + " 24:00:00" });
		while (cursor.moveToNext()) {
			if (type == 1) {
				arr.add(cursor.getString(0));
				continue;
			}

			if (type == 2) {
				arr.add(cursor.getString(1));
				continue;
			}

			if (type == 3) {
				arr.add(cursor.getString(2));
				continue;
			}

		}
		System.out.println("arr_time:" + arr);
		cursor.close();

		return arr;
	}

	//  根据选择 周、月、6个月、年 取出对应时间范围的心率值 & HRV median
	public double getHrAndHrvMedianByPeriod(String currentDate, PointCalculateUnit calculateUnit,
			HeartDataType heartDataType) {

		// Median of HR or HRV over a window starting at currentDate; the end date is extended by 0
		// days for MONTH_UNIT, 6 for SIXMONTH_UNIT, 13 for YEAR_UNIT and 0 for any other unit.
		double median = 0;

		int hour = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date startCalDate = null;

		try {
			startCalDate = dateFormat.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startCalDate);

		// Example: YEAR_UNIT moves the end 13 days past currentDate, so the query covers 14
		// calendar days inclusive.
		switch (calculateUnit) {
		case MONTH_UNIT:
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE));
			break;

		case SIXMONTH_UNIT:
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 6);
			break;

		case YEAR_UNIT:
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 13);
			break;

		default:
			break;
		}

		String endCalDate = dateFormat.format(calendar.getTime());

		String querySql = "select distinct datetime(datetime(time,'" + hour + " hour','+0 minute')) as time1,final_hr,avg_hrv from "
				+ TABLENAMEHEART + " where final_hr != 0 and time1 >=? and  time1 <='" + endCalDate
				+ " 24:00:00' order by final_hr asc";

		// currentDate is bound bare, so as a string it sorts before every time on that day and the
		// whole first day is included.
		Cursor cursor = db.rawQuery(querySql, new String[] { currentDate });

		List<String> tempList = new ArrayList<>();
		while (cursor.moveToNext()) {

			// Zero final_hr rows are already excluded by the query, and HRV additionally drops
			// zero avg_hrv values.
			switch (heartDataType) {
			case HR:
				tempList.add(cursor.getString(1));
				break;
			case HRV:
				if (Integer.parseInt(cursor.getString(2)) != 0) {

					tempList.add(cursor.getString(2));
				}
				break;
			default:
				break;
			}
		}
		cursor.close();

		// Rows come ordered by final_hr, so the HR list is already ascending; the HRV list follows
		// that same row order.
		median = CommonUtil.getMedian(tempList);
		return median;
	}

	/**
	 * 填充 hr time 轴
	 */
	public ArrayList<String> getHrTimeArr(String lastDateInOneWeek) {

		// Local times of non-zero heart readings over the seven days ending on lastDateInOneWeek,
		// oldest first; pairs by index with getHrValueArr.
		ArrayList<String> arr_time = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);

		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);

		String firstDateInOneWeek = sdfLogName.format(now.getTime());
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,final_hr,avg_hrv from " + TABLENAMEHEART + " where final_hr != 0 and "
				+ "time1 >='" + firstDateInOneWeek + "' and  time1<=? "
				+ " order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { lastDateInOneWeek + " 24:00:00" });
		while (cursor.moveToNext()) {
			arr_time.add(cursor.getString(0));
		}

		System.out.println("arr_time:" + arr_time);
		cursor.close();
		return arr_time;
	}

	/**
	 * 填充 hr value 轴
	 */
	public ArrayList<String> getHrValueArr(String lastDateInOneWeek) {

		// final_hr values (column 1) for the same seven-day window and order as getHrTimeArr.
		ArrayList<String> arr_hrv = new ArrayList<String>();

		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);

		SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar now = Calendar.getInstance();

		Date date = null;
		try {
			date = sdfLogName.parse(lastDateInOneWeek);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		now.setTime(date);

		now.set(Calendar.DATE, now.get(Calendar.DATE) - 6);

		String firstDateInOneWeek = sdfLogName.format(now.getTime());
		System.out.println("firstDateInOneWeek:" + firstDateInOneWeek);
		System.out.println("lastDateInOneWeek:" + lastDateInOneWeek);

		String sqlStr = "select  distinct datetime(datetime(time,'" + hourOffset
				+ " hour','+0 minute'))  as time1,final_hr,avg_hrv from " + TABLENAMEHEART + " where final_hr != 0 and "
				+ "time1 >='" + firstDateInOneWeek + "' and  time1<=? "
				+ " order by time1 asc";
		Cursor cursor = db.rawQuery(sqlStr, new String[] { lastDateInOneWeek + " 24:00:00" });
		while (cursor.moveToNext()) {
			arr_hrv.add(cursor.getString(1));
		}

		System.out.println("arr_hrv:" + arr_hrv);
		cursor.close();

		return arr_hrv;
	}

	// 获得第一条数据的时间
	public String getFirstDate() {

		// Earliest local time in the heart table, or an empty string when the table has no rows.
		String firstDate = "";
		ArrayList<String> arr = new ArrayList<String>();
		Calendar Cal = Calendar.getInstance();
		TimeZone timeZone = Cal.getTimeZone();
		int hourOffset = timeZone.getRawOffset() / (1000 * 60 * 60);
		String sqlStr = "select datetime(datetime(time,'" + hourOffset + " hour','+0 minute'))  as time1 from "
				+ TABLENAMEHEART + " order by time1 asc limit 1";
		System.out.println("sqlStr:" + sqlStr);
		Cursor cursor = db.rawQuery(sqlStr, null);
		while (cursor.moveToNext()) {
			arr.add(cursor.getString(0));
			firstDate = cursor.getString(0);
		}
		Log.e("DateArr", "" + arr);
		cursor.close();

		return firstDate;
	}

	// 删除对应时间的 ecg(heart 表中的一条数据)
	public boolean delECGRecord(String time) {

		// Deletes the heart row whose stored time equals the given local time after converting it
		// to the stored form; returns true when the delete ran, even if no row matched, and false
		// when the input does not parse.
		boolean flag = false;

		SimpleDateFormat originDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
		SimpleDateFormat ekgTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		String ekgTime;

		try {

			// Subtracting the raw offset reverses the query-side shift: local "…_08_30_00" at +8
			// hours becomes stored "… 00:30:00".
			ekgTime = ekgTimeFormat
					.format(new Date(originDateFormat.parse(time).getTime() - TimeZone.getDefault().getRawOffset()));

			String sqlStr = "delete from " + TABLENAMEHEART + " where time = '" + ekgTime + "'";

			db.execSQL(sqlStr);

			flag = true;
		} catch (ParseException e) {
			e.printStackTrace();

		}

		return flag;
	}

}
