/*
 * Gives, for each chart period, the length averaged over when building line-chart points: 5, 5 or
 * 10.
 */
package net.eldazo.sahara.heart.entity;

/**
 * 生成折线点的时候，计算平均值时的单位长度
 */
public enum PointAverageUnit {

	/**
	 * 近一个月
	 */
	MONTH_AVERAGE_UNIT(5),

	/**
	 * 近六个月
	 */
	SIXMONTH_AVERAGE_UNIT(5),

	/**
	 * 近一年
	 */
	YEAR_AVERAGE_UNIT(10);

	int code;

	private PointAverageUnit(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
