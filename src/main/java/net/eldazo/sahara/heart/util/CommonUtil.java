/*
 * Static helpers for the external storage path, the median and the non-zero average of readings,
 * and shifting a yyyy-MM-dd date by whole days; both date helpers share one formatter.
 */
package net.eldazo.sahara.heart.util;

import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import net.eldazo.sahara.heart.entity.PointAverageUnit;

public class CommonUtil {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd",Locale.getDefault());

	/**
	 * 路径
	 * 
	 * @return SD卡根目录
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir == null ? null : sdDir.toString();
	}

	/**
	 * 取中值
	 * 
	 * @param list
	 * @return 中值，list为空时返回0
	 */
	public static double getMedian(List<String> list) {
		// The list is not sorted here, so the result is a median only if the caller passes the
		// strings in numeric order; e.g. 3, 5, 8, 10 gives (5 + 8) / 2 = 6.5. Each entry must
		// parse as a number or Double.valueOf throws.
		double value = 0.0;
		if (list.size() != 0) {
			if (list.size() % 2 == 0) {
				double d = Double.valueOf(list.get(list.size() / 2 - 1));
				double d1 = Double.valueOf(list.get(list.size() / 2));
				value = (d + d1) / 2.0;
			} else {
				value = Double.valueOf(list.get(list.size() / 2));
			}
		}
		return value;
	}

	/**
	 * 前X天日期 传入的日期格式为：yyyy-MM-dd
	 */
	public static String getLastXDate(String date, int x) {
		// If parsing fails the calendar keeps the current time, so the result is counted back from
		// today. A day below 1 is normalized by the lenient Calendar, e.g. day 2 minus 5 rolls
		// back into the previous month.
		Calendar calendar = Calendar.getInstance();
		try {//dateFormat是java.text的类
			calendar.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
				- x);
		return dateFormat.format(calendar.getTime());//返回减X天的日期
	}

	/**
	 * 后X天日期 传入的日期格式为：yyyy-MM-dd
	 */
	public static String getNextXDate(String date, int x) {
		// Same parsing fallback as getLastXDate; a day past the end of the month rolls into the
		// next month.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
				+ x);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 返回List中所有非零数据的平均值
	 * 
	 * @param hr_values
	 *            标志需要计数的List
	 * @param unit
	 *            标志周的计算周期:PER_HOUR\EVERY_TEN_MINUTES\EVERY_TEN_SECONDS
	 * @return double类型的平均值
	 */
	public static double getAverageValueInList(Queue<Double> hr_values,
			PointAverageUnit unit) {
		double sum = 0.0f;
		double value = 0.0f;
		int count = 0;
		// 将list中的所有非零数据求和
		for (Double temp : hr_values) {
			if (temp != 0.0) {
				sum += temp;
				count++;
			}
		}
		if (count != 0)
			value = sum / (double) count;
		return value;
	}
}
