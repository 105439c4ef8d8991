/*
 * Tracks the single band link state plus an auto-sync flag through one lazily created shared
 * instance. Callers drive it with paired calls. scanBand and finishScanning return to
 * APP_INITIALIZED, connAndBond and finishBonding lead to BAND_BONDED, and syncBand and
 * finishSyncing go back to BAND_BONDED. No transition checks the current state, so callers must
 * keep this order themselves.
 */
package net.eldazo.sahara.heart.entity;

public class State {

	private static State state;

	private CommunicationState currentState = CommunicationState.APP_INITIALIZED;
	private boolean autoSyncState = false;

	private State() {

	}

	public static State getInstance() {
		if (null == state) {
			state = new State();
		}
		return state;
	}

	public void scanBand() {
		currentState = CommunicationState.BAND_SCANNING;
	}

	public void finishScanning() {
		currentState = CommunicationState.APP_INITIALIZED;
	}

	public void connAndBond() {
		currentState = CommunicationState.BAND_CONNECT_BONDING;
	}

	public void finishBonding() {
		currentState = CommunicationState.BAND_BONDED;
	}

	public void syncBand() {
		currentState = CommunicationState.BAND_SYNCING;
	}

	public void finishSyncing() {
		currentState = CommunicationState.BAND_BONDED;
	}
	
	/**
	 * Clears both the link state and the auto-sync flag. The finish methods leave the flag
	 * untouched.
	 */
	public void resetState(){
		this.currentState = CommunicationState.APP_INITIALIZED;
		this.autoSyncState = false;
	}

	public boolean isBonedState() {
		return currentState == CommunicationState.BAND_BONDED;
	}

	public void setAutoSync(boolean b) {
		this.autoSyncState = b;
	}

	public boolean isAutoSync() {
		return autoSyncState;
	}

	public boolean isSyncing() {
		return currentState == CommunicationState.BAND_SYNCING;
	}

	public boolean isConnOrBonding() {
		return (currentState == CommunicationState.BAND_CONNECT_BONDING);
	}

	public boolean isInitialized() {
		return currentState == CommunicationState.APP_INITIALIZED;
	}

	/**
	 * Scanning does not count as communicating; only syncing and connecting or bonding do.
	 */
	public boolean isCommunicating() {
		return (currentState == CommunicationState.BAND_SYNCING || currentState == CommunicationState.BAND_CONNECT_BONDING);
	}

	public CommunicationState getCurState() {
		return this.currentState;
	}

}
