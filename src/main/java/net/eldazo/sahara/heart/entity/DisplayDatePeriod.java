/*
 * Selects the chart period, recent month, six months or year, coded 0 to 2.
 */
package net.eldazo.sahara.heart.entity;

public enum DisplayDatePeriod {

	/**
	 * 近一个月
	 */
	MONTH(0),

	/**
	 * 近六个月
	 */
	SIX_MONTH(1),

	/**
	 * 近一年
	 */
	YEAR(2);

	private int code;

	private DisplayDatePeriod(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
