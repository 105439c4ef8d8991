/*
 * Gives the number of line-chart points for each period, 28, 24 and 24. It matches the averaging
 * length PointAverageUnit gives for the same period.
 */
package net.eldazo.sahara.heart.entity;

/**
 * 生成折线点的时候，单位长度
 */
public enum PointCalculateUnit {

	/**
	 * 近一个月(一个月生成28个点，用于求解28天的心跳平均值)
	 */
	MONTH_UNIT(28),

	/**
	 * 近六个月(六个月生成24个点，用于求解24星期的心跳平均值)
	 */
	SIXMONTH_UNIT(24),

	/**
	 * 近一年(一年生成24个点，用于求解24月的心跳平均值)
	 */
	YEAR_UNIT(24);

	int code;

	private PointCalculateUnit(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
