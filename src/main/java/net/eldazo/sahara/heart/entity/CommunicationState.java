/*
 * Lists the band link phases that State moves between, each with an integer code.
 */
package net.eldazo.sahara.heart.entity;

public enum CommunicationState {

	APP_INITIALIZED(0), BAND_SCANNING(1), BAND_CONNECT_BONDING(2), BAND_BONDED(
			3), BAND_SYNCING(4);

	private int code;

	private CommunicationState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
