/*
 * Static formulas for calories, heart rate and running pace from weight, distance, speed and
 * elapsed time.
 */
package net.eldazo.sahara.tool;

public class Calculator {

	/**
	 * 根据距离和体重计算热量 卡路里=体重千克数乘以距离公里数乘以1.036
	 */
	public static float calories(int weight, float distance) {
		return weight * distance * 1.036f;
	}
	
	/**
	 * 根据速度计算心跳：（53.4 – 速度） / 0.29
	 */
	public static int bmp(float speed) {
		return (int)((53.4 - speed) / 0.29f);
	}
	
	/**
	 * 根据定位速度计算跑步速度
	 */
	public static float speed(float locationSpeed) {
		return locationSpeed != 0 ? 1000f/( 60 * locationSpeed) : 0;
	}
	
	/**
	 * 根据时间（毫秒）和距离计算跑步速度
	 */
	public static float speed(long times, float distance) {
		// times/1000 is long division and drops the milliseconds, e.g. 90500 ms gives 90, then
		// 90/1.5/60 = 1.0.
		return distance != 0 ? times/1000/distance/60 : 0;
	}
	
}
