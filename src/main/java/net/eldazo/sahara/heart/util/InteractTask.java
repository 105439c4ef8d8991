/*
 * Relays events from the NeuroSky BLE manager to a client Handler. The constructor gives the
 * manager the Handler built by createHandler. doInBackground starts a real-time EKG stream only
 * when StateTracker's function is "realtime". After that, each BLE message is logged, stored or
 * forwarded to the client through sendClientMessage, mostly under the same message code. In a
 * real-time session, the stream-start message initializes both raw-data writers and writes a
 * header, and each later sample message appends to both writers. The battery level is saved in the
 * shared preferences before the client is told about it.
 */
package net.eldazo.sahara.heart.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.neurosky.ble.TGBleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.eldazo.sahara.heart.entity.AppConstants;
import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.lib.util.LogUtil;

/**
 * Ble回调处理类
 * 
 */
@SuppressLint("HandlerLeak")
public class InteractTask extends AsyncTask<String, Integer, String> {

	int final_hr;
	int hr_count;
	int hrv_count;
	int total_hr;
	int total_hrv;
	// 日志TAG
	private String TAG = "InteractTask";
	// 共享配置
	private SharedPreferences share;
	/**
	 * Created once from the supplied preferences and reused for every battery-level write.
	 */
	private SharedPreferences.Editor editor;
	// Ble连接管理
	private TGBleManager mTgbleManager;
	/**
	 * mHandler receives events from the BLE manager; clientHandler receives the messages this
	 * class relays.
	 */
	private Handler mHandler;
	private Handler clientHandler;
	// 状态管理
	private State state;
	
	public InteractTask(Context context, BluetoothAdapter adapter,
			SharedPreferences share, BluetoothDevice device,
			DataManager dManager, Handler handler) {

		this.share = share;
		editor = this.share.edit();
		this.clientHandler = handler;
		mTgbleManager = TGBleManager.getInstance();
		// The manager is given the Handler from createHandler, so every BLE event passes through
		// the switch below.
		mTgbleManager.initTGBleManager(context, adapter, createHandler());
		mTgbleManager.setupTGBleManager(true);
		state = State.getInstance();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// In any other mode the task does nothing and returns an empty result.
		if (StateTracker.getFunction().equals("realtime")) {
			mTgbleManager.startRealTimeEKG();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		Log.w(TAG, "onPostExecute");
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Only replaces the manager used later, for example for the serial number in the EKG header;
	 * the handler is not registered with the new manager.
	 */
	public void setTGBleManager(TGBleManager mTgbleManager) {
		this.mTgbleManager = mTgbleManager;
	}
	
	public Handler createHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what carries the BLE manager's event code, and most cases reuse the same
				// code when notifying the client.
				switch (msg.what) {
				// BLE连接丢失
				case 3: {
					Log.w(TAG, "BLE_STATE_CONNECTED_LOST");
					sendClientMessage(3, 0, null);
					break;
				}
				// 当前请求超时
				case 6: {
					// Only this timeout text resets the shared State and notifies the client; any
					// other timeout under code 6 is ignored.
					if("TGBleCurrentCountRequestTimedOut".equals(msg.obj.toString())) {
						state.resetState();
						sendClientMessage(6, 0, null);
					}
					break;
				}
				// 电池电量
				case 107: {
					Log.i(TAG, "MSG_BATTERY_LEVEL");
					// commit writes synchronously, so the value is saved before the client gets
					// MSG_BATTERY_FRESH and reads it.
					editor.putString("battery_level", String.valueOf(msg.arg1));
					editor.commit();
					sendClientMessage(AppConstants.MSG_BATTERY_FRESH, 0, null);
					break;
				}
				// 实时EKG
				case 122: {
					// Outside real-time mode all EKG stream messages are dropped.
					if (StateTracker.getFunction().equals("realtime")) {
						switch (msg.arg1) {
						case 2: {
							Log.w(TAG, "MSG_REALTIME_EKG_COMMENT");
							SaveRTDataWriter.init();
							// Both the name line and the header use one timestamp, so they
							// describe the same session, followed by the hardware serial and a
							// Z-RAW.txt suffix.
							SimpleDateFormat sdfLogName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
							String datetime = sdfLogName.format(new Date()).toString();
							SaveRTDataForS3Writer.init(datetime);
							String ekg_str = "# " + mTgbleManager.getHwSerialNumber() + "-" + datetime + "Z-RAW.txt";
							SaveRTDataForS3Writer.write(datetime + ".txt");
							SaveRTDataForS3Writer.write(ekg_str);
							SaveRTDataForS3Writer.write("" + msg.obj);
							sendClientMessage(122, 2, null);
							break;
						}
						case 3: {
							Log.w(TAG, "MSG_REALTIME_EKG_SAMPLE");
							// arg2 holds the raw sample: it is written bare to one writer and with
							// a "RAW:" prefix to the S3 writer.
							SaveRTDataWriter.write(msg.arg2 + "");
							SaveRTDataForS3Writer.write("RAW:" + msg.arg2);

							break;
						}
						case 4: { // end

							// The end of the stream closes syncing in State before the client
							// receives msg.obj under code 122 with arg 4.
							state.finishSyncing();

							sendClientMessage(122, 4, msg.obj);
							break;
						}
						}
						break;
					}
					break;
				}
				// 平滑波
				case 201: {
					// Logged in every mode but forwarded to the client only in real-time mode.
					LogUtil.i("MSG_SMOOTHED_WAVE", msg.arg1);
					if (StateTracker.getFunction().equals("realtime")) {
						LogUtil.i("MSG_SMOOTHED_WAVE", msg.arg1);
						sendClientMessage(201, msg.arg1, null);
					}
					break;
				}
				// RR Interval
				case 203: {
					if (StateTracker.getFunction().equals("realtime")) {
						Log.w(TAG, "rrInt: " + msg.arg1);
						sendClientMessage(203, msg.arg1, null);
					}
					break;
				}
				case 204: {
					Log.i(TAG, "rrInt_TS: " + msg.obj);
					break;
				}
				// HR
				case 205: {
					// Heart rate is forwarded in every mode, unlike mood and training zone, which
					// are forwarded only in real-time mode.
					Log.i(TAG, "HR: " + msg.arg1);
					sendClientMessage(205, msg.arg1, null);
					break;
				}
				case 206: {
					Log.i(TAG, "HR_TS: " + msg.obj);
					break;
				}
				// HRV
				case 207: {
					Log.i(TAG, "HRV: " + msg.arg1);
					sendClientMessage(207, msg.arg1, null);
					break;
				}
				case 208: {
					Log.i(TAG, "HRV_TS: " + msg.obj);
					break;
				}
				// mood
				case 209: {
					Log.i(TAG, "Mood: " + msg.arg1);
					if (StateTracker.getFunction().equals("realtime")) {
						sendClientMessage(209, msg.arg1, null);
					}
					break;
				}
				case 210: {
					Log.i(TAG, "Mood_TS: " + msg.obj);
					break;
				}
				// Training Zone
				case 211: {
					Log.i(TAG, "trainingZone: " + msg.arg1);
					if (StateTracker.getFunction().equals("realtime")) {
						sendClientMessage(211, msg.arg1, null);
					}
					break;
				}
				case 212: {
					Log.i(TAG, "trainingZone_TS" + msg.obj);
					break;
				}
				case 213: {
					// Forwarded without any mode check.
					sendClientMessage(213, msg.arg1, null);
					break;
				}
				// stress
				case 225: {
					sendClientMessage(225, msg.arg1, null);
					Log.w(TAG, "MSG_STRESS : " + String.valueOf(msg.arg1));
					break;
				}
				// robustHR
				case 229: {
					// Robust heart rate and the signal-quality codes below are only logged, never
					// forwarded.
					Log.w(TAG, "MSG_HEART_RATE_ROBUST : " + String.valueOf(msg.arg1));
					break;
				}
				case 230: {
					Log.w(TAG, "MSG_HEART_RATE_ROBUST_TS : " + msg.obj);
					break;
				}
				// 信号质量
				case 301: {
					Log.w(TAG, "MSG_EKG_SIGNAL_QUALITY : " + String.valueOf(msg.arg1));
					break;
				}
				// 总的信号质量
				case 302: {
					Log.w(TAG, "MSG_EKG_OVERALL_SIGNAL_QUALITY : " + msg.obj);
					break;
				}
				}
			}
		};
		return mHandler;
	}
	
	/**
	 * Builds a new Message on each call; arg2 stays 0, and the message is queued on the client's
	 * handler.
	 */
	private void sendClientMessage(int type, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = type;
		msg.arg1 = arg1;
		msg.obj = obj;
		clientHandler.sendMessage(msg);
	}
}
