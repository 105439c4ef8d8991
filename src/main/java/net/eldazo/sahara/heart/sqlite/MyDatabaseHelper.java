/*
 * Opens the app's SQLite database through one shared helper and defines three tables for pedometer
 * readings, sleep phases and heart values, each keyed by a time column. onCreate builds any
 * missing table, then reads the stored definition of the heart table and adds final_hrv when that
 * table has the older four-column form. onUpgrade adds the two pedometer time columns and then
 * runs onCreate again.
 */
package net.eldazo.sahara.heart.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising the version makes SQLiteOpenHelper call onUpgrade when an existing database file has
	 * a lower version.
	 */
	private static final String DATABASENAME = "seagull.db";
	private static final int DATABASEVERSION = 4;
	private static final String TABLENAMEPED = "ped";
	private static final String TABLENAMESLEEP = "sleep";
	private static final String TABLENAMEHEART = "heart";
	private static MyDatabaseHelper dbHelper = null;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);

	}

	/**
	 * Synchronized so two threads cannot both build a helper; only the first call's context is
	 * used, and later context arguments are ignored.
	 */
	public static synchronized MyDatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new MyDatabaseHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		System.out.println("MyDatabaseHelper onCreate-------------------");
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLENAMEPED
				+ " (time DATE PRIMARY KEY,"
				+ "step INTEGER,calories INTEGER,distance INTEGER,speed INTEGER,"
				+ "bmp INTEGER,energy INTEGER,mode INTEGER,sleep INTEGER,"
				+ "runningtime FLOAT,walkingtime FLOAT)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS " + TABLENAMESLEEP
				+ "(time DATE PRIMARY KEY,sleep_phase INTEGER,init_code INTEGER)";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS " + TABLENAMEHEART
				+ "(time DATE PRIMARY KEY,final_hr INTEGER,avg_hr INTEGER,avg_hrv INTEGER,final_hrv INTEGER)";
		db.execSQL(sql);

		// Stays empty if sqlite_master has no row for the heart table, so the equals check below
		// then fails and no column is added.
		String dbHeartStr = "";
		String creatTableSql = "";
		String HEART_CREATE_SQL = "CREATE TABLE " + TABLENAMEHEART
				+ "(time DATE PRIMARY KEY,final_hr INTEGER,avg_hr INTEGER,"
				+ "avg_hrv INTEGER)";
		// The loop leaves creatTableSql holding the last row's sql text; the match is an exact
		// string comparison, so any difference in spacing or case from HEART_CREATE_SQL skips the
		// ALTER.
		dbHeartStr = "select sql from sqlite_master where tbl_name=" + "'"
				+ TABLENAMEHEART + "' and type=" + "'table'";
		Cursor cursor_dbHeartStr = db.rawQuery(dbHeartStr, null);
		cursor_dbHeartStr.moveToFirst();
		// Cursor 是个游标接口。提供了遍历查询结果的方法，如 move to next
		while (!cursor_dbHeartStr.isAfterLast()) {
			// 所有记录
			int nameColumn = 0; // 取列值
			creatTableSql = cursor_dbHeartStr.getString(nameColumn);
			System.out.println("creatTableSql:" + creatTableSql);
			cursor_dbHeartStr.moveToNext();
		}
		cursor_dbHeartStr.close();
		if (creatTableSql.equals(HEART_CREATE_SQL)) {
			String alterTableSql = "ALTER TABLE HEART ADD COLUMN final_hrv INTEGER;";
			db.execSQL(alterTableSql);
			System.out.println("alter tabble finished");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("oldVersion:" + oldVersion + "   newVersion:"
				+ newVersion);

		String sql = "ALTER TABLE " + TABLENAMEPED
				+ " ADD COLUMN runningtime FLOAT;";
		String sql1 = "ALTER TABLE " + TABLENAMEPED
				+ " ADD COLUMN walkingtime FLOAT;";
		db.execSQL(sql);
		db.execSQL(sql1);
		// Rerunning creates only the tables that are missing, since every CREATE uses IF NOT
		// EXISTS, and repeats the heart column check.
		onCreate(db);
	}

}
