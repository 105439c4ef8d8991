package net.eldazo.sahara.heart.entity;

/**
 * Motion types
 */
public enum BandMotionType {
	
	/**
     * Motion type unknown
     */
	MOT_MVT_TYPE_UNKNOWN(0),
	
	/**
	 * User is walking
	 */
	MOT_MVT_TYPE_WALKING(1),

	/**
	 * User is running
	 */
	MOT_MVT_TYPE_RUNNING(2),

	/**
	 * User is sedentary
	 */
	MOT_MVT_TYPE_SEDENTARY(7);

	private int code;

	/**
	 * Codes are not contiguous: sedentary is 7, so a code cannot serve as an index.
	 */
	private BandMotionType(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

}
