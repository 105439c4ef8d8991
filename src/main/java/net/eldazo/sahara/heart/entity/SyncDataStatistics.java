/*
 * Collects the figures of one sync run. It keeps per-category counts of records available and
 * received for Ped, Ekg, Diag and Sleep data, plus descriptive strings such as time, type, result
 * and versions. The int counters are public fields written directly and start at 0. The two
 * getters sum the categories, while dataReceived and totalDataAvailable are separate strings that
 * nothing here derives from those sums.
 */
package net.eldazo.sahara.heart.entity;

public class SyncDataStatistics {

	public int dataPedAvail;
	public int dataPedRecv;

	public int dataEkgAvail;
	public int dataEkgRecv;

	public int dataDiagAvail;
	public int dataDiagRecv;

	public int dataSleepAvail;
	public int dataSleepRecv;

	private String syncTime;
	private String syncType;
	private String syncResult;
	private String FWVersion;
	private String SDKVersion;
	private String deviceModel;
	private String dataReceived;
	private String totalDataAvailable;

	public String getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public String getSyncResult() {
		return syncResult;
	}

	public void setSyncResult(String syncResult) {
		this.syncResult = syncResult;
	}

	public String getFWVersion() {
		return FWVersion;
	}

	public void setFWVersion(String fWVersion) {
		FWVersion = fWVersion;
	}

	public String getSDKVersion() {
		return SDKVersion;
	}

	public void setSDKVersion(String sDKVersion) {
		SDKVersion = sDKVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDataReceived() {
		return dataReceived;
	}

	public void setDataReceived(String dataReceived) {
		this.dataReceived = dataReceived;
	}

	public String getTotalDataAvailable() {
		return totalDataAvailable;
	}

	public void setTotalDataAvailable(String totalDataAvailable) {
		this.totalDataAvailable = totalDataAvailable;
	}

	/**
	 * Sums the received counts. For example, Ped 3, Ekg 2, Diag 0 and Sleep 1 give 6. Plain int
	 * addition wraps past Integer.MAX_VALUE.
	 */
	public int getDataRecv() {
		return dataPedRecv + dataEkgRecv + dataDiagRecv + dataSleepRecv;
	}

	/**
	 * Same sum over the available counts. Comparing it with getDataRecv shows how much of the sync
	 * arrived.
	 */
	public int getDataAvail() {
		return dataPedAvail + dataEkgAvail + dataDiagAvail + dataSleepAvail;
	}

}
