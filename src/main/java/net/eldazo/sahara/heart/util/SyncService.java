/*
 * Runs as a started foreground service that drives a Bluetooth LE band through TGBleManager and
 * relays the results to a UI handler. onStartCommand and the auto-sync paths call startSync, which
 * picks an action from the shared State: scan, connect and bond, or one syncing function chosen by
 * StateTracker.getFunction(). The band answers asynchronously through mHandler, whose message
 * codes advance State, fill history buffers and the database, write log files and forward events
 * to the static clientHandler via sendClientMessage. A full sync runs as a chain of messages:
 * battery level after bonding, then current counts, then streamed pedometer, EKG, sleep and
 * fat-burn history. A transfer report follows, which erases the band on a normal result, and the
 * data-erased message then records the sync time and starts the network step. State comes from
 * State.getInstance() and StateTracker is used through static calls, so every step reads and
 * writes the same connection state.
 */
package net.eldazo.sahara.heart.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.neurosky.ble.TGBleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.heart.entity.AppConstants;
import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.sahara.heart.entity.SyncDataStatistics;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class SyncService extends Service {

	private final static String TAG = "SyncService";

	private BluetoothAdapter mBluetoothAdapter;
	private TGBleManager mTgbleManager;

	private BluetoothDevice remoteDevice;

	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	/**
	 * Running sums and counts of HR samples (message 205) and HRV samples (207). Message 118 with
	 * arg1 4 averages them into one heart record and then zeroes all four.
	 */
	private int hr_count;
	private int hrv_count;
	private int total_hr;
	private int total_hrv;
	/**
	 * Final heart rate from message 118 with arg1 5. It is kept until the arg1 4 stop message
	 * writes the heart record.
	 */
	private int final_hr;

	/**
	 * Sleep line under construction: the timestamp from message 119 arg1 0, the phase from arg1 1,
	 * and the init code from arg1 2, which writes the line to SaveSleepWriter and the database.
	 */
	private StringBuffer sleep_strBuf;
	private String sleep_time;
	private int sleep_phase;
	private String ekg_time;

	/**
	 * Pedometer text line assembled across message 117 cases 0 to 11. The scalar fields below hold
	 * the values that case 11 inserts as one database row.
	 */
	private StringBuffer pedStrBuf;
	private String ped_time;
	private int ped_distance;
	private int ped_calories;
	private int ped_steps;
	private int ped_mode;
	private float walkingtime;
	private float runningtime;

	/**
	 * Fat-burn line: the timestamp from message 120 arg1 0, then HR, value and training zone. arg1
	 * 3 writes it out.
	 */
	private StringBuffer fatStrBuf;

	/**
	 * Set by startSync when it sends a goal, alarm, timer or profile request. Messages 113 and 112
	 * report completion only while the matching flag is set, then clear it.
	 */
	private boolean settingGoal;
	private boolean settingProfile;
	/**
	 * Set when a realtime InteractTask is launched. The next plain start re-initializes
	 * TGBleManager with mHandler before syncing and clears the flag.
	 */
	private boolean isRealtimeExe;

	/**
	 * Device names passed to candidateScan while scanning.
	 */
	private String[] nameList;

	private DataManager dataManager;

	private ArrayList<String> fatTimeList;
	private ArrayList<String> dataTimeList;
	private ArrayList<String> ekgTimeList;

	/**
	 * Counts reported by message 114 for the current sync. A new instance is made each time
	 * startSync begins the "sync" function.
	 */
	private SyncDataStatistics syncDataStatistics;

	private State state;

	private SyncManager syncManager;

	/**
	 * Static so UI code can register it through setClientHandler without binding. Every
	 * sendClientMessage call posts here.
	 */
	private static Handler clientHandler;

	/**
	 * Binding is not supported. Clients start the service with intents and receive events through
	 * clientHandler.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void setClientHandler(Handler handler) {
		SyncService.clientHandler = handler;
	}

	private Handler mHandler;

	/**
	 * Builds mHandler before calling initData, because initData hands it to
	 * TGBleManager.initTGBleManager as the callback target. It then loads the default sync
	 * configuration and enters the foreground.
	 */
	public void onCreate() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				// connected
				case 1: {
					// Connected: a stored bond token is reused when one exists. The "identify"
					// function is the exception; it forces a fresh tryBond.
					state.connAndBond();

					if (mTgbleManager.getBondToken() != null
							&& !StateTracker.getFunction().equals("identify")) {
						Log.i(TAG, "token: " + mTgbleManager.getBondToken()
								+ "SN: " + mTgbleManager.getHwSerialNumber());
						mTgbleManager.adoptBond(mTgbleManager.getBondToken(),
								mTgbleManager.getHwSerialNumber());
					} else {

						mTgbleManager.tryBond();
					}

					// A successful connection clears the failure count that startSync uses to
					// choose the Samsung reconnect path. Auto syncs do not notify the UI.
					StateTracker.reSetConnFailedCount();
					if (!state.isAutoSync()) {
						sendClientMessage(1, 0, null);
					}
				}

					break;

				// disconnected
				case 2: {
					state.resetState();
				}

					break;

				// connection lost
				case 3: {
					Log.i(TAG, "BLE_STATE_CONNECTED_LOST");
					sendClientMessage(3, 0, null);
				}

					break;

				// scan candidate received
				case 5: {

					// Only candidates with a non-empty address are kept as the device to connect
					// to.
					BluetoothDevice bd = (BluetoothDevice) msg.obj;
					if (bd.getAddress() != null && !bd.getAddress().isEmpty()) {
						StateTracker.setBluetoothDevice(bd);
						sendClientMessage(5, 0, null);
					}
				}

					break;

				// request timed out
				case 6:
					// Only a timed-out current-count request, the first step of a history sync,
					// resets State and informs the UI. Other timeouts are ignored.
					if ("TGBleCurrentCountRequestTimedOut".equals(msg.obj
							.toString())) {
						state.resetState();
						sendClientMessage(6, 0, null);
					}

					break;

				// battery level
				case 107:

					// The battery level also signals that bonding finished. While communicating,
					// the handler records the firmware and hardware versions and moves State to
					// syncing. In manual mode the UI then chooses the next function. In auto mode
					// a full sync starts at once with a null intent, which the "sync" branch never
					// reads.
					Log.i(TAG, "---MSG_BATTERY_LEVEL---" + msg.arg1);
					refreshBattery(msg.arg1);

					if (state.isCommunicating()) {
						Log.i(TAG, "bond success");
						editor.putString("FW_Version",
								mTgbleManager.getFwVersion());
						editor.putString("HW_Version",
								mTgbleManager.getHwVersion());
						editor.commit();

						state.syncBand();

						if (!state.isAutoSync()) {
							sendClientMessage(107, 0, null);
						} else {
							StateTracker.setFunction("sync");
							startSync(null);
						}
					}

					break;

				// device info
				case 111:

					// arg1 selects the device-info field: 0 code, 1 serial, 2 name, 3 bond result,
					// 4 bond token.
					switch (msg.arg1) {
					case 0:

						StateTracker.setDeviceCode(msg.obj.toString());

						break;

					case 1:

						StateTracker.setDeviceSN(msg.obj.toString());

						break;

					case 2:

						StateTracker.setDeviceName(msg.obj.toString());
						if (!state.isAutoSync()) {
							sendClientMessage(111, 2, null);
						}

						break;

					// The bond result is acted on only for manual connections. An accepted token
					// moves State to syncing; any other result resets it.
					case 3:
						if (!state.isAutoSync()) {
							if (msg.obj.toString().equals(
									"TGbondResultTokenAccepted")) {
								state.syncBand();
							} else {
								state.resetState();
							}
							sendClientMessage(111, 3, null);
							StateTracker.setBondResult(msg.obj.toString());
						}
						break;

					case 4:

						Log.i(TAG, "Bond token: " + msg.obj);

						break;

					default:
						break;
					}

					break;

				// profile setting done
				case 112:

					// Profile write finished. It is reported only if this service requested it.
					// Afterwards checkBgState may disconnect when no activity is visible, and the
					// draw-refresh flag is raised.
					if (state.isSyncing()
							&& StateTracker.getFunction().equals("profile")) {
						if (settingProfile) {
							state.finishSyncing();
							sendClientMessage(112, 0, msg.obj);
							checkBgState();
							settingProfile = false;
							StateTracker.setNeedRefreshDraws(true);
						}
					}

					break;

				// goal, alarm or timer setting done
				case 113:
					// Same pattern as the profile case for goal, alarm and timer writes, all
					// guarded by settingGoal.
					if (state.isSyncing()
							&& (StateTracker.getFunction().equals("goal")
									|| StateTracker.getFunction().equals(
											"alarm") || StateTracker
									.getFunction().equals("timer"))) {
						if (settingGoal) {
							state.finishSyncing();
							sendClientMessage(113, 0, msg.obj);
							checkBgState();
							settingGoal = false;
							StateTracker.setNeedRefreshDraws(true);
						}
					}

					break;

				// sync report
				case 114: {
					Log.i(TAG, "MSG_TRANSFER_REPORT");

					// arg1 0 to 7 store the available and received counts per data type in
					// syncDataStatistics. arg1 8 carries the overall result.
					switch (msg.arg1) {

					case 0: {
						Log.w(TAG, "---MSG_SYNC_PED_AVAI---" + msg.arg2);
						syncDataStatistics.dataPedAvail = msg.arg2;
					}
						break;

					case 1: {
						Log.w(TAG, "---MSG_SYNC_PED_RECV---" + msg.arg2);
						syncDataStatistics.dataPedRecv = msg.arg2;
					}
						break;

					case 2: {
						Log.w(TAG, "---MSG_SYNC_EKG_AVAIL---" + msg.arg2);
						syncDataStatistics.dataEkgAvail = msg.arg2;
					}
						break;

					case 3: {
						Log.w(TAG, "---MSG_SYNC_EKG_RECV---" + msg.arg2);
						syncDataStatistics.dataEkgRecv = msg.arg2;
					}
						break;

					case 4: {
						Log.w(TAG, "---MSG_SYNC_DIAG_AVAIL---" + msg.arg2);
						syncDataStatistics.dataDiagAvail = msg.arg2;
					}
						break;

					case 5: {
						Log.w(TAG, "---MSG_SYNC_DIAG_RECV---" + msg.arg2);
						syncDataStatistics.dataDiagRecv = msg.arg2;
					}
						break;

					case 6: {
						Log.w(TAG, "---MSG_SYNC_SLEEP_AVAIL---" + msg.arg2);
						syncDataStatistics.dataSleepAvail = msg.arg2;
					}
						break;

					case 7: {
						Log.w(TAG, "---MSG_SYNC_SLEEP_RECV---" + msg.arg2);
						syncDataStatistics.dataSleepRecv = msg.arg2;
					}
						break;

					case 8:

						if (!state.isAutoSync()) {
							sendClientMessage(114, 8, msg.obj);
						}

						// Only a normal result erases the band's data, and the erase completion
						// (message 128) then finishes the sync. In both cases the statistics are
						// saved before closeSave and the log upload.
						if (msg.obj.toString().equals("TGsyncResultNormal")) {
							mTgbleManager.eraseData();
							syncDataStatistics.setSyncResult("Pass");
						} else {
							syncDataStatistics.setSyncResult("Fail");
						}

						callSaveSyncDataStatistics();
						syncManager.closeSave();

						syncManager.uploadSyncLog();

						break;

					default:
						break;
					}

				}
					break;

				// pedometer record count
				case 115: {
					Log.i(TAG, "pencnt in service:" + msg.arg1);

					if (!state.isAutoSync()) {
						sendClientMessage(115, msg.arg1, null);
					}
				}

					break;

				// pedometer history
				case 117:

					// Pedometer history arrives one field per message, keyed by arg1 from 0 to 11.
					// The handler relies on that order, because values are held in fields until
					// case 11 uses them.
					switch (msg.arg1) {
					case 0: {
						Log.i(TAG, "PED TS: " + msg.obj);

						String ped_timestamp = String.valueOf(msg.obj);

						// The band timestamp is parsed and reformatted before anything is
						// appended. An unparsable value therefore leaves the buffer empty and
						// ped_time unchanged.
						SimpleDateFormat sfd = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

						pedStrBuf.setLength(0);
						try {
							pedStrBuf.append(sfd.format(
									sfd.parse(ped_timestamp)).toString());
							pedStrBuf.append(":\t");

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							ped_time = sdf.format(sfd.parse(ped_timestamp));

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
						break;

					case 1: {
						Log.i(TAG, "PED Steps: " + msg.arg2);

						ped_steps = Integer.valueOf(msg.arg2);

						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 2: {
						Log.i(TAG, "PED Calories: " + msg.arg2);

						ped_calories = Integer.valueOf(msg.arg2);

						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 3: {
						Log.i(TAG, "PED Distance: " + msg.arg2);

						// Distance is stored for the database row but is not added to the text
						// line.
						ped_distance = Integer.valueOf(msg.arg2);
					}
						break;

					case 4: {
						Log.i(TAG, "PED SpeedBPM: " + msg.arg2);

						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 5: {
						Log.i(TAG, "PED Energy: " + msg.arg2);
						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 6: {
						Log.i(TAG, "PED Mode: " + msg.arg2);
						ped_mode = msg.arg2;
						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 7: {
						Log.i(TAG, "PED SleepPhase: " + msg.arg2);

						// The text line is written at this field. Later fields still append to the
						// buffer until the next case 0 clears it.
						pedStrBuf.append(String.valueOf(msg.arg2));
						SavePedWriter.write(pedStrBuf.toString());
					}
						break;

					case 8: {
						pedStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 9: {
						Log.i(TAG, "Sedentary Time: " + msg.arg2);

						pedStrBuf.append(msg.arg2 + "");
					}
						break;

					case 10: {
						Log.i(TAG, "Walking Time: " + msg.arg2);

						walkingtime = msg.arg2;
						pedStrBuf.append(msg.arg2 + "");

					}
						break;

					case 11: {
						Log.i(TAG, "Running Time: " + msg.arg2);
						runningtime = msg.arg2;

						// Running time is the last field, so one pedometer row is inserted here
						// from the values gathered by earlier cases.
						dataManager.insert_ped(ped_time, ped_steps,
								ped_calories, ped_distance, ped_mode,
								runningtime, walkingtime);

						pedStrBuf.append(msg.arg2 + "");
					}
						break;

					default:
						break;
					}

					break;

				// EKG history
				case 118:

					// EKG history sequence: arg1 0 opens a session, 3 streams raw samples, 5 gives
					// the final HR and 4 closes the session.
					switch (msg.arg1) {
					case 0: {
						Log.i(TAG, "EKG TS: " + msg.obj);

						String ekg_timestamp = String.valueOf(msg.obj);
						SimpleDateFormat sfd = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

						try {
							Date date = sfd.parse(ekg_timestamp);
							String ped_write_time = sfd.format(date).toString();

							// The raw EKG file is named from the band timestamp. It begins with
							// the file name, then a header line carrying the hardware serial
							// number.
							ekgTimeList.add(ped_write_time);

							SaveEKGWriter.init(ped_write_time);

							String ekg_str = "# "
									+ mTgbleManager.getHwSerialNumber() + "-"
									+ ped_write_time + "Z-RAW.txt";

							SaveEKGWriter.write(ped_write_time + ".txt");
							SaveEKGWriter.write(ekg_str);

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							ekg_time = sdf.format(date);

							// shift by the raw time zone offset in whole hours
							int a = TimeZone.getDefault().getRawOffset()
									/ (60 * 60 * 1000);
							// Example: in a UTC+5:30 zone the raw offset is 19,800,000 ms, so a is
							// 5 and a 10:00:00 timestamp becomes 15:00:00. getRawOffset excludes
							// daylight saving.
							Date newDate2 = new Date(date.getTime() + a * 60
									* 60 * 1000);

							String time = sfd.format(newDate2);
							System.out.println("time:" + time);

							// The shifted time names the SaveDataWriter file that receives the
							// bare sample values.
							dataTimeList.add(time);
							SaveDataWriter.init(time);

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
						break;

					case 1: {
						Log.i(TAG, "EKG Sample Rate: " + msg.arg2);

					}
						break;

					case 2: {
						Log.i(TAG, "EKG Comment: " + msg.obj);
						SaveEKGWriter.write(String.valueOf(msg.obj));
					}
						break;

					case 3: {
						// Each raw sample goes to both files: labelled in the EKG log and bare in
						// the data file.
						SaveEKGWriter.write("RAW : " + msg.arg2);
						SaveDataWriter.write(String.valueOf(msg.arg2));

					}

						break;

					case 4: {

						// The averages are integer divisions of the accumulated 205/207 samples.
						// For example, 450 over 6 HR samples gives 75. With no samples the value
						// stays 0.
						int last_hr = 0;
						int last_hrv = 0;

						if (hr_count != 0) {
							last_hr = total_hr / hr_count;
						}
						if (hrv_count != 0) {
							last_hrv = total_hrv / hrv_count;
						}

						Log.e(TAG, "EKG Sync stop: " + msg.obj);

						// The database row gets both the averaged HRV and the manager's final HRV.
						// The EKG log gets only the averaged HR and the final HRV.
						int final_hrv = mTgbleManager.getFinalHRV();

						System.out.println("final_hrv:" + final_hrv);

						dataManager
								.insert_heart(ekg_time, final_hr, last_hr,
										last_hrv, final_hrv);

						SaveEKGWriter.write("HR:" + last_hr);
						SaveEKGWriter.write("HRV:" + final_hrv);

						// Zeroing the accumulators keeps the next EKG session's averages separate.
						total_hr = 0;
						total_hrv = 0;
						hr_count = 0;
						hrv_count = 0;
					}

						break;

					case 5: {
						Log.i(TAG, "Final HR: " + msg.arg2);
						final_hr = Integer.parseInt(String.valueOf(msg.arg2));
					}

						break;

					default:
						break;
					}

					break;

				// sleep history
				case 119:

					switch (msg.arg1) {
					case 0: {
						Log.i(TAG, "SLEEP TS: " + msg.obj);

						String sleep_timestamp = String.valueOf(msg.obj);
						SimpleDateFormat sfd = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
						sleep_strBuf.setLength(0);
						try {
							sleep_strBuf.append(sfd.format(
									sfd.parse(sleep_timestamp)).toString());
							sleep_strBuf.append(":\t");

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							sleep_time = sdf.format(sfd.parse(sleep_timestamp));

						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
						break;

					case 1: {
						sleep_phase = Integer.valueOf(msg.arg2);
						sleep_strBuf.append(msg.arg2 + "\t");

						Log.i(TAG, "SLEEP Phase: " + msg.arg2);
					}
						break;

					case 2: {
						Log.i(TAG, "MSG_HISTORY_SLEEP_INITCODE: " + msg.obj);

						String init_code = String.valueOf(msg.obj);
						sleep_strBuf.append(init_code + "\t");
						Log.w(TAG, sleep_time);
						Log.w(TAG, sleep_phase + "");
						Log.w(TAG, init_code);
						Log.w(TAG, sleep_strBuf.toString());

						// Integer.valueOf needs the init code text to be numeric; otherwise it
						// throws NumberFormatException.
						dataManager.insert_sleep(sleep_time, sleep_phase,
								Integer.valueOf(init_code));

						SaveSleepWriter.write(sleep_strBuf.toString());
					}
						break;

					case 120:
						Log.i(TAG, "FatBurn value: " + msg.arg2);

						break;

					default:
						break;
					}

					break;

				// fat burn history
				case 120:

					switch (msg.arg1) {
					case 0: {
						Log.i(TAG, "FAT BURN TS: " + msg.obj);

						String fat_timestamp = String.valueOf(msg.obj);

						SimpleDateFormat sfd = new SimpleDateFormat(
								"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
						fatStrBuf.setLength(0);
						try {
							String fat_write_time = sfd.format(
									sfd.parse(fat_timestamp)).toString();

							// The normalized timestamp is both recorded for this sync and used to
							// name the fat-burn file.
							fatTimeList.add(fat_write_time);

							SaveFATWriter.init(fat_write_time);

							fatStrBuf.append(fat_write_time);
							fatStrBuf.append(":\t");

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
						break;

					case 1: {
						Log.i(TAG, "FAT BURN HR: " + msg.arg2);
						fatStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 2: {
						Log.i(TAG, "MSG_HISTORY_FATBURN_VALUE: " + msg.arg2);
						fatStrBuf.append(msg.arg2 + "\t");
					}
						break;

					case 3: {
						Log.i(TAG, "MSG_HISTORY_FATBURN_TRAININGZONE: "
								+ msg.arg2);
						fatStrBuf.append(msg.arg2 + "\t");

						// Training zone is the last fat-burn field, so the line is written here.
						SaveFATWriter.write(fatStrBuf.toString());
					}

						break;

					default:
						break;
					}

					break;

				// realtime EKG
				case 122:

					// Realtime EKG messages are ignored unless the current function is "realtime".
					// arg1 2 opens new log files, 3 streams samples, and 4 ends the session and
					// reports it.
					if (StateTracker.getFunction().equals("realtime")) {

						switch (msg.arg1) {
						case 2: {
							Log.w(TAG, "MSG_REALTIME_EKG_COMMENT");

							SaveRTDataWriter.init();

							SimpleDateFormat sdfLogName = new SimpleDateFormat(
									"yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
							// The SaveRTDataForS3Writer file is named from the phone's current
							// time rather than a band timestamp.
							String datetime = sdfLogName.format(new Date())
									.toString();

							SaveRTDataForS3Writer.init(datetime);

							String ekg_str = "# "
									+ mTgbleManager.getHwSerialNumber() + "-"
									+ datetime + "Z-RAW.txt";

							SaveRTDataForS3Writer.write(datetime + ".txt");
							SaveRTDataForS3Writer.write(ekg_str);
							SaveRTDataForS3Writer.write(msg.obj + "");

						}
							break;

						case 3: {
							Log.w(TAG, "MSG_REALTIME_EKG_SAMPLE");

							SaveRTDataWriter.write(msg.arg2 + "");
							SaveRTDataForS3Writer.write("RAW:" + msg.arg2);

						}
							break;

						case 4:
							if (StateTracker.getFunction().equals("realtime")) {
								switch (msg.arg1) {
								case 4:
									state.finishSyncing();
									sendClientMessage(122, 4, msg.obj);
									break;
								default:
									break;
								}
							}

							break;

						default:
							break;
						}
					}

					break;

				// realtime counts
				case 123:

					// Current counts answering askCurrentCount. arg1 6 is handled as the last of
					// them.
					switch (msg.arg1) {
					case 1: {
						Log.i(TAG, "MSG_REALTIME_COUNT_STEPS: " + msg.arg2);

						StateTracker.setStepValue(String.valueOf(msg.arg2));
					}
						break;

					case 2:
						StateTracker.setCaloriesValue(String.valueOf(msg.arg2));
						break;

					case 3:
						StateTracker.setDistanceValue(String.valueOf(msg.arg2));
						break;

					case 6: {
						Log.i(TAG, "MSG_REALTIME_COUNT_HR: " + msg.arg2);

						// The counts are persisted first, then history streaming begins. The
						// per-sync time lists and the pedometer and sleep writers are reset here
						// so the history messages that follow have fresh targets.
						editor.putString("step_value",
								StateTracker.getStepValue());
						editor.putString("calories_value",
								StateTracker.getCaloriesValue());
						editor.putString("distance_value",
								StateTracker.getDistanceValue());
						editor.commit();

						// start pulling the history data from the band
						mTgbleManager.enableSyncFilter();
						mTgbleManager.startSyncData();

						dataTimeList = new ArrayList<>();
						ekgTimeList = new ArrayList<>();
						fatTimeList = new ArrayList<>();

						SavePedWriter.init();
						SaveSleepWriter.init();
					}
						break;

					default:
						break;
					}

					break;

				// firmware transfer progress
				case 125: {
					Log.i(TAG, "PED MSG_FW_TRANSFER_PERCENT: " + msg.arg1);
					sendClientMessage(125, msg.arg1, null);
				}
					break;

				// firmware transfer result
				case 126:

					// A firmware transfer result with arg1 0 ends the syncing step, reports the
					// result and may disconnect if the app is in the background.
					switch (msg.arg1) {
					case 0: {
						Log.w("SyncService" + "MSG_FW_TRANSFER_REPORT_RESULT",
								msg.arg1 + "");
						Log.w("SyncService" + "MSG_FW_TRANSFER_REPORT_RESULT",
								msg.obj.toString());

						state.finishSyncing();
						sendClientMessage(126, 0, msg.obj);
						checkBgState();
					}
						break;

					default:
						break;
					}

					break;

				// data erased on the band
				case 128: {
					Log.i(TAG, "MSG_DATA_ERASED");

					// Stores the completion time in the HH:mm MM/dd pattern for display.
					SimpleDateFormat syncTimeSF = new SimpleDateFormat(
							"HH:mm MM/dd", Locale.getDefault());
					editor.putString("tv_synctime",
							syncTimeSF.format(new Date()));
					editor.commit();

					state.finishSyncing();

					// Manual syncs notify the UI and may disconnect in the background. An auto
					// sync clears its flag and reports MSG_AUTO_SYNC_SUC instead.
					if (!state.isAutoSync()) {
						sendClientMessage(128, 0, null);

						checkBgState();
					} else {
						state.setAutoSync(false);
						StateTracker.setAutoSyncSuc(true);
						sendClientMessage(AppConstants.MSG_AUTO_SYNC_SUC, 0, null);
					}

					syncManager.saveProfile();

					// With wifi_isonly set (default true), checkNet runs only when Wi-Fi is
					// enabled. Without it, checkNet always runs.
					if (share.getBoolean("wifi_isonly", true)) {
						Log.i(TAG, "wifi_isonly");
						WifiManager wifiManager = (WifiManager) SyncService.this
								.getSystemService(Context.WIFI_SERVICE);
						if (wifiManager.isWifiEnabled()) {
							syncManager.checkNet();
						} else {
							Log.i(TAG, "has no wifi");
						}
					} else {
						Log.i(TAG, "wifi_is not only");
						syncManager.checkNet();
					}

				}

					break;

				// heart rate
				case 205: {
					Log.i(TAG, "HR: " + msg.arg1);

					// Samples accumulate until EKG message 118 arg1 4 averages them.
					hr_count += 1;
					total_hr += msg.arg1;

				}

					break;

				case 206: {
					Log.i(TAG, "HR_TS: " + msg.obj);
				}

					break;

				// heart rate variability
				case 207: {
					Log.i(TAG, "HRV: " + msg.arg1);

					hrv_count += 1;
					total_hrv += msg.arg1;

				}

					break;

				case 208: {
					Log.i(TAG, "HRV_TS: " + msg.obj);
				}

					break;

				// training zone
				case 211:
					// Training zone is forwarded only during realtime measurement.
					if (StateTracker.getFunction().equals("realtime")) {
						sendClientMessage(211, msg.arg1, null);
						Log.i(TAG, "trainingZone: " + msg.arg1);
					}

					break;

				case 212: {
					Log.i(TAG, "trainingZone_TS" + msg.obj);
				}

					break;

				case 229: {
					Log.w(TAG, "MSG_HEART_RATE_ROBUST : " + msg.arg1);
				}

					break;

				case 230: {
					Log.w(TAG, "MSG_HEART_RATE_ROBUST_TS : " + msg.obj);
				}

					break;

				case 301: {
					Log.w(TAG, "MSG_EKG_SIGNAL_QUALITY : " + msg.arg1);
				}

					break;

				case 302: {
					Log.w(TAG, "MSG_EKG_OVERALL_SIGNAL_QUALITY : " + msg.obj);
				}

					break;

				default:
					break;
				}
			}
		};

		Log.w(TAG, "start---oncreate---syncService---");

		initData();
		syncManager.confDefaultInfo();
		Notification notification = new Notification();

		startForeground(0, notification);

	}

	/**
	 * Refreshes remoteDevice from the saved address on every start, then dispatches on the
	 * start_flg extra. "setting_autotimer" reschedules auto sync, and "autosync" runs or cancels
	 * it depending on the sync_isopen setting. No flag means a UI-driven step through startSync.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (!share.getString("device_address", "").equals("")) {
			remoteDevice = mBluetoothAdapter.getRemoteDevice(share.getString(
					"device_address", ""));
		}

		if (intent != null) {
			if (intent.getStringExtra("start_flg") != null) {
				if (intent.getStringExtra("start_flg").equals(
						"setting_autotimer")) {
					Log.w(TAG, "---autoSync()---");
					autoSync();
				} else if (intent.getStringExtra("start_flg").equals("autosync")) {

					if (share.getBoolean("sync_isopen", false)) {
						Log.w(TAG, "---doAutoSync()---");
						doAutoSync();
					} else {
						syncManager.cancelAutoSync();
					}

				}
			} else {

				// A plain start acts only once State has left its initial state. After a realtime
				// session the manager is first pointed back at mHandler.
				if (!state.isInitialized()) {

					if (isRealtimeExe) {
						mTgbleManager.initTGBleManager(SyncService.this,
								mBluetoothAdapter, mHandler);
						isRealtimeExe = false;
					}
					startSync(intent);
				}

			}
		}

		return super.onStartCommand(intent, START_STICKY, startId);

	}

	/**
	 * Leaves the foreground and cancels scheduled auto syncs.
	 */
	@Override
	public void onDestroy() {
		Log.w(TAG, "service is destory");
		stopForeground(true);
		syncManager.cancelAutoSync();
		super.onDestroy();
	}

	/**
	 * Issues the band command matching the current State. Each command's outcome returns later
	 * through mHandler, which advances State and may call startSync again. Only the fwdown, alarm,
	 * goal and timer functions read the intent, so callers passing null set the function to "sync"
	 * first.
	 */
	private void startSync(Intent intent) {

		switch (state.getCurState()) {
		case BAND_SCANNING:

			mTgbleManager.candidateScan(nameList);

			break;

		case BAND_CONNECT_BONDING:

			if (Build.MANUFACTURER.equals("samsung")// 三星调用连接失败两次后，用直接重连方法
					&& StateTracker.getConnFailedCount() == 2) {
				mTgbleManager.candidateReConnect(remoteDevice);
			} else {
				mTgbleManager.candidateConnect(remoteDevice);
			}

			break;
		case BAND_SYNCING:

			// Re-initializing with mHandler before askCurrentCount makes the count replies
			// (message 123) reach this service. A fresh statistics object collects the message 114
			// counts.
			if (StateTracker.getFunction().equals("sync")) {
				mTgbleManager.initTGBleManager(SyncService.this,
						mBluetoothAdapter, mHandler);

				syncDataStatistics = new SyncDataStatistics();
				mTgbleManager.askCurrentCount();

			} else if (StateTracker.getFunction().equals("fwdown")) {

				// The firmware image is read from neurosky/FW/ under the SD path. Without a
				// file_name extra nothing is sent.
				if (intent.getStringExtra("file_name") != null
						&& !intent.getStringExtra("file_name").isEmpty()) {
					mTgbleManager.fwDown(
							syncManager.getSDPath() + "/neurosky/FW/",
							intent.getStringExtra("file_name"));
				}

			} else if (StateTracker.getFunction().equals("realtime")) {
				// Realtime mode runs in an InteractTask on the serial executor and reports to
				// clientHandler. isRealtimeExe records that mHandler must be restored on the next
				// plain start.
				InteractTask iTask = new InteractTask(SyncService.this,
						mBluetoothAdapter, share, remoteDevice, dataManager,
						clientHandler);

				isRealtimeExe = true;

				iTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
			} else if (StateTracker.getFunction().equals("alarm")) {

				settingGoal = true;
				Bundle bu = intent.getExtras();
				// The int array holds hour, minute and repeat at indexes 0, 1 and 2.
				int[] paras = bu.getIntArray("alarm");
				mTgbleManager.setAlarmHour(paras[0]);
				mTgbleManager.setAlarmMinute(paras[1]);
				mTgbleManager.setAlarmRepeat(paras[2]);

			} else if (StateTracker.getFunction().equals("goal")) {

				settingGoal = true;
				String step = intent.getStringExtra("step");
				// step must be a decimal integer string, or parseInt throws NumberFormatException.
				mTgbleManager.setGoalSteps(Integer.parseInt(step));

			} else if (StateTracker.getFunction().equals("timer")) {

				settingGoal = true;
				Bundle bu = intent.getExtras();
				// The int array holds hours, minutes and seconds at indexes 0, 1 and 2.
				int[] paras = bu.getIntArray("timer");

				mTgbleManager.setGoalDurationHour(paras[0]);
				mTgbleManager.setGoalDurationMinute(paras[1]);
				mTgbleManager.setGoalDurationSecond(paras[2]);

			} else if (StateTracker.getFunction().equals("profile")) {
				settingProfile = true;
				setProfile();
			} else if (StateTracker.getFunction().equals("reset")) {
				mTgbleManager.resetBand();
			} else if (StateTracker.getFunction().equals("erase")) {
				mTgbleManager.eraseData();
			} else if (StateTracker.getFunction().equals("vibration")
					|| StateTracker.getFunction().equals("down")) {
				// For these functions State is updated right after the command, not in mHandler.
				mTgbleManager.enableVBM();

				state.finishBonding();

			} else if (StateTracker.getFunction().equals("vibratioff")
					|| StateTracker.getFunction().equals("up")) {
				mTgbleManager.disableVBM();

				state.finishBonding();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Gets the shared TGBleManager and points it at mHandler. It then opens the "neurosky"
	 * preferences in multi-process mode, creates the helpers and buffers, publishes the manager to
	 * StateTracker and resets State to its initial value.
	 */
	private void initData() {

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mTgbleManager = TGBleManager.getInstance();
		mTgbleManager.initTGBleManager(SyncService.this, mBluetoothAdapter,
				mHandler);
		mTgbleManager.setupTGBleManager(true);

		share = getSharedPreferences("neurosky", Context.MODE_MULTI_PROCESS);
		editor = share.edit();
		syncManager = SyncManager.getInstance(getApplicationContext(), share,
				mTgbleManager);
		dataManager = new DataManager(SyncService.this);

		nameList = new String[] { "Seagull", "WAT2", "Life Beat", "Pelican",
				"BeatBand" };
		sleep_strBuf = new StringBuffer();

		pedStrBuf = new StringBuffer();

		fatStrBuf = new StringBuffer();

		state = State.getInstance();
		StateTracker.setTgBleManager(mTgbleManager);

		state.resetState();

	}

	/**
	 * Copies every field of StateTracker's profile into the manager. Completion arrives as message
	 * 112, which is reported only while settingProfile is true.
	 */
	private void setProfile() {

		mTgbleManager.setBirthYear(StateTracker.getProfile().getBirthYear());

		mTgbleManager.setBirthMonth(StateTracker.getProfile().getBirthMonth());

		mTgbleManager.setBirthDay(StateTracker.getProfile().getBirthDay());

		mTgbleManager.setFemale(StateTracker.getProfile().isGenderFemale());

		mTgbleManager.setHeight(StateTracker.getProfile().getHeight());

		mTgbleManager.setWeight(StateTracker.getProfile().getWeight());

		mTgbleManager.setWalkingStepLength(StateTracker.getProfile()
				.getWalkLength());

		mTgbleManager.setRunningStepLength(StateTracker.getProfile()
				.getRunLength());

		mTgbleManager.setBandOnRight(StateTracker.getProfile().isWristRight());

		mTgbleManager.setDisplayTime24Hour(StateTracker.getProfile()
				.isTime24Hour());

		mTgbleManager.setDisplayImperialUnits(StateTracker.getProfile()
				.isImperialUnits());

	}

	/**
	 * Fills the statistics object created by startSync for this sync. The device model comes from
	 * remoteDevice, resolved from the saved address in onStartCommand, and the sync type from the
	 * auto flag.
	 */
	private void callSaveSyncDataStatistics() {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		syncDataStatistics.setSyncTime(dateFormat.format(new Date()));
		syncDataStatistics.setFWVersion(mTgbleManager.getFwVersion());
		syncDataStatistics.setSDKVersion(mTgbleManager.getSdkVersion());
		syncDataStatistics.setDeviceModel(remoteDevice.getName());
		syncDataStatistics.setDataReceived(String.valueOf(syncDataStatistics
				.getDataRecv()));
		syncDataStatistics.setTotalDataAvailable(String
				.valueOf(syncDataStatistics.getDataAvail()));
		syncDataStatistics.setSyncType(state.isAutoSync() ? "Auto" : "Manual");
		syncManager.saveSyncDataStatistics(syncDataStatistics);
	}

	/**
	 * Saves the level as a string preference, then tells the UI to reread it.
	 */
	private void refreshBattery(int msg) {
		editor.putString("battery_level", String.valueOf(msg));
		editor.commit();
		sendClientMessage(AppConstants.MSG_SYNC_BATTERY_FRESH, 0, null);

	}

	/**
	 * Cancels any existing auto-sync schedule before creating a new one.
	 */
	public void autoSync() {
		syncManager.cancelAutoSync();
		syncManager.initAutoSync();
	}

	/**
	 * Runs only when no auto sync and no communication is in progress. A bonded band starts the
	 * "sync" function directly. Otherwise, with Bluetooth on and a stored bond token, it connects
	 * to the saved address and lets mHandler continue the chain after bonding. In any other case
	 * auto mode is turned off.
	 */
	private void doAutoSync() {

		if (canAutoSync()) {

			Log.i(TAG,
					"StateTracker.getAppBandSyncState()"
							+ state.getCurState());

			if (state.isBonedState()) {
				state.setAutoSync(true);
				StateTracker.setFunction("sync");
				state.syncBand();
				Log.i(TAG, "Auto---syncing");
				startSync(null);
			} else if (mBluetoothAdapter.isEnabled()
					&& mTgbleManager.getBondToken() != null) {
				state.setAutoSync(true);
				StateTracker.setFunction("sync");
				String device_address = share.getString("device_address", "");
				BluetoothDevice remoteDevice = mBluetoothAdapter
						.getRemoteDevice(device_address);

				Log.w(TAG, "Auto---candidateConnect");
				mTgbleManager.candidateConnect(remoteDevice);

				// After 15 s, if State is still at its initial value, the connection attempt is
				// abandoned: the band is disconnected and auto mode dropped. The timer cancels
				// itself after its single run.
				final Timer timer_connect = new Timer();

				// give up the connection attempt if it is still not connected
				TimerTask auto_connect = new TimerTask() {
					public void run() {
						if (state.isInitialized()) {
							mTgbleManager.disconnect();
							state.setAutoSync(false);
						}
						timer_connect.cancel();
					}
				};

				timer_connect.schedule(auto_connect, 15 * 1000);

			} else {
				state.setAutoSync(false);
			}
		}

	}

	/**
	 * When no activity is visible and the band is bonded, the service disconnects and resets
	 * State.
	 */
	private void checkBgState() {
		if (!SeagullApplication.isActivityVisible()) {
			if (state.getCurState() != null && state.isBonedState()) {
				TGBleManager.getInstance().disconnect();
				state.resetState();
			}

		}
	}

	private boolean canAutoSync() {

		// True only when neither an auto sync nor any band communication is already running.
		return !state.isAutoSync() && !state.isCommunicating();
	}

	/**
	 * Copies the code, arg1 and object into a new Message for clientHandler; arg2 is never set.
	 * setClientHandler must run before the first event, because a null handler makes sendMessage
	 * throw NullPointerException.
	 */
	private void sendClientMessage(int msgWhat, int msgArg1, Object obj) {

		Message msg = new Message();
		msg.what = msgWhat;
		msg.arg1 = msgArg1;
		msg.obj = obj;

		clientHandler.sendMessage(msg);
	}

}
