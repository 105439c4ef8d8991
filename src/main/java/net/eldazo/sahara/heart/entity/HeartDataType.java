/*
 * Tags data as HR (code 0) or HRV (code 1).
 */
package net.eldazo.sahara.heart.entity;

public enum HeartDataType {
	
	HR(0), HRV(1);

	private int code;

	private HeartDataType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

}
