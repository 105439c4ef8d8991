/*
 * Shows a live heart-monitor screen for a Bluetooth band, driven by messages that arrive on
 * mHandler after onStart registers it with SyncService. Each message updates one part of the
 * screen: text values, the scrolling wave, the pulse bar, the mood marker, the cardio-zone icon or
 * an end-of-session dialog. Two background threads keep the wave moving while data is missing.
 * zeroThread posts flat-line samples, and stateThread restarts zeroThread once raw data has been
 * silent for 800 ms. The Timer field is shared by the colour fade, the pulse animation and
 * cancelTimer. stopTimer is separate and only forces the screen to close if a stop request gets no
 * answer.
 */
package net.eldazo.sahara.heart.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neurosky.ble.TGBleManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.heart.entity.AppConstants;
import net.eldazo.sahara.heart.util.DrawWaveView;
import net.eldazo.sahara.heart.util.ExitApplication;
import net.eldazo.sahara.heart.util.HomeKeyBroadcastReceiver;
import net.eldazo.sahara.heart.util.SaveRTDataForS3Writer;
import net.eldazo.sahara.heart.util.SaveRTDataWriter;
import net.eldazo.sahara.heart.util.SyncService;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Every handler case and every timer tick runs on the main thread through mHandler, so views are
 * only touched there; the worker threads only send messages.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CardioActivity extends CommonActivity{
	
	static final String TAG_CARDIOPLOT="CardioActivity";
	 
	
	private ImageView iv_image;
	private Context context;
	private ClipDrawable drawable;
	// Direction flag for the pulse bar: animPulse sends MSG_PULSE_UP while true and MSG_PULSE_DOWN
	// after the handler sets it false at the peak.
	private boolean isup=true;
	private boolean isfirst=true;
	// Same role as isup, for the alpha fade that changeColor drives.
	private boolean ischangeup=true;
	// Swings between 0 and 255 in steps of 15: 17 rising ticks take it from 0 to 255, then
	// ischangeup flips and it falls back.
	private int alpha=0;
	 private ImageView but_back, but_state_connect;
	private MediaPlayer heartBeep;
	private BluetoothAdapter mBluetoothAdapter;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private GraphicalView chart;
	private XYMultipleSeriesRenderer renderer;
	private XYSeries series;
	private XYMultipleSeriesDataset mDataset;
	private String title = "";
	private int addY;
	// Starts at -1, so the first chart point is plotted at x = -1; after the chart wraps, points
	// restart at x = 0.
	private int addX = -1;
	// Set by each R-R message; while true, raw samples are counted toward the next pulse
	// animation.
	private boolean start_count = false;
	
	private int count = 0;
	// While true, zeroThread keeps posting flat-line samples. Raw data sets it false, which ends
	// that thread's loop.
	private boolean iszeroThread = true;
	private boolean isstateThread = true;
	// Time of the last raw sample, read by stateThread to detect silence.
	long rel_date;
	private boolean isdestory = false;
	private Handler mHandler;
	private Thread zeroThread;
	private Thread stateThread;
	private RelativeLayout rel;
	private LinearLayout lin;
	private TextView tv_HR,tv_R2R,tv_stress,tv_Chilled,tv_Wired,tv_htlevel;
	private LinearLayout lin_countDown,lin_HRV;
	private TextView tv_countDown,tv_HRV;
	private ImageView img_cardiozone;
	private ProgressDialog mProgress;
	private TGBleManager tgbleManager;
	// Shared by changeColor and showPulse; each replaces it, so only the latest animation keeps
	// running.
	private Timer timer;
	private TimerTask timerTask;
	// Holds only the 15 s stop timeout from backStopRealtime, so cancelTimer does not affect it.
	private Timer stopTimer;
    
	boolean is_countdown=false;
	// Decremented once per R-R message, not once per second. After 30 intervals the countdown
	// panel gives way to the HRV panel.
	int countDown=30;
	boolean countDown_isstart=false;
	float moodEdge,moodPerPix;
	
	boolean hrv_isstart=false;
	String HRV_value;
	String level_value;
	
	boolean isCardioFirst;
	Dialog msg_dialog;
	
	boolean hasData = false;
	private boolean sound_isopens = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Keeps the screen on while the live trace is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cardioplot);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.i(TAG_CARDIOPLOT, "Oncreate");
		
		init();
		
		setUpDrawWaveView();
		
		ExitApplication.getInstance().addActivity(this);
		setListener();
		
		

		moodEdge = getApplicationContext().getResources().
				getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft);
		// Shared with other processes, because flags such as isCardioFirst, sound_isopen and
		// battery_level are read here.
		share = super.getSharedPreferences("neurosky",
				Context.MODE_MULTI_PROCESS);
		editor = share.edit();
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		
		mProgress=new ProgressDialog(this, R.style.dialog);
		 mProgress.setMessage(getString(R.string.msg_touch_sensor));
		 mProgress.setCancelable(false);
		 
		// Without a Bluetooth adapter the activity closes at once, and none of the handler, timers
		// or sound below are set up.
		if (mBluetoothAdapter == null) {
			
			finish();

		} else {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
		            case 3: // connection lost
		            	
		            	// Leaves the current timer animation stopped when the link drops.
		            	state.resetState();
		            	cancelTimer();
		            	Log.i(TAG_CARDIOPLOT, "BLE_STATE_CONNECTED_LOST");
		            	break;
					// Posted by stopTimer 15 s after backStopRealtime if no end result arrived
					// first.
					case AppConstants.MSG_REALTIME_STOP: // waiting for the stop timed out
						dismissDialog(mProgress);
						finish();
						tgbleManager.disconnect();
						break;
					case 205: // heart rate
						tv_HR.setText("" + msg.arg1);
						// Running totals for the session average written on TerminatedDataStopped;
						// for example, 450 over 6 messages gives 75.
						total_hr=total_hr+msg.arg1;
						hr_count++;
						break;
					case 80: // EKG sample for the chart
						
						updateChart(msg.arg1);
						
						break;
					case 209: // mood
						showMood(Integer.parseInt(""+msg.arg1));
						break;
					case 203: { // R-R interval
						// The handler posts this to itself, which is why the HRV countdown
						// advances once per R-R interval.
						Message message = new Message();
						message.what = AppConstants.MSG_HRV_COUNT;

						mHandler.sendMessage(message);
						tv_R2R.setText("" + msg.arg1);
						start_count = true;
						break;
					}
					case 207: // HRV
						HRV_value = "" + msg.arg1;
						tv_HRV.setText(HRV_value);
						break;
					case 201: // raw wave data
						dismissDialog(mProgress);
						// After an R-R message, the 305th raw sample triggers one pulse animation
						// and, if sound is on and idle, one beep, and then counting stops until
						// the next R-R message.
						if (start_count) {
							count++;
							if (count == 305) {
								count = 0;
								start_count = false;
								showPulse();
								if (sound_isopens && heartBeep != null && !heartBeep.isPlaying()) {
									heartBeep.start();
								}
							}
						}
						// Receiving real data stops the flat-line thread and stamps rel_date, so
						// stateThread can restart that thread if the data stops again.
						iszeroThread = false;
						rel_date = System.currentTimeMillis();
						hasData = true;
						updateWaveView(msg.arg1);
						break;
					case 211: { // cardio zone
						int zone = msg.arg1;
						// Values other than 0, 1 and 2 leave the icon as it was.
						if (zone == 0) {
							img_cardiozone.setVisibility(View.INVISIBLE);
						} else if (zone == 1) {
							img_cardiozone.setVisibility(View.VISIBLE);
							img_cardiozone.setImageResource(R.mipmap.fat_burn);
						} else if (zone == 2) {
							img_cardiozone.setVisibility(View.VISIBLE);
							img_cardiozone.setImageResource(R.mipmap.burn_warning);
						}
						break;
					}
					case AppConstants.MSG_PULSE_UP: { // pulse bar rising
						// Each rise picks a new random peak between 8000 and 9999 on the
						// ClipDrawable's 0–10000 level scale. For example, with a peak of 8500 the
						// level climbs 400 per tick to 8800 (22 ticks), and the next tick starts
						// the fall.
						int value = (int) (Math.random() * 2000.0) + 8000;
						if (drawable.getLevel() >= value) {
							isup = false;
						} else {
							drawable.setLevel(drawable.getLevel() + 400);
						}
						break;
					}
					case AppConstants.MSG_PULSE_DOWN: // pulse bar falling
						// The fall runs 200 per tick, so from 8800 it takes 44 ticks to reach 0.
						// The tick after that cancels the timer and ends the animation.
						if (drawable.getLevel() <= 0) {
							cancelTimer();
						} else {
							drawable.setLevel(drawable.getLevel() - 200);
						}
						break;
					case AppConstants.MSG_COLOR_ALPHA_HIGH: // light fading in
						if (alpha >= 254) {
							ischangeup = false;
						} else {
							alpha = alpha + 15;
						}
						break;
					case AppConstants.MSG_COLOR_ALPHA_LOW: // light fading out
						if (alpha <= 1) {
							ischangeup = true;
						} else {
							alpha = alpha - 15;
						}
						break;
					case AppConstants.MSG_WAVE_UPDATE: // no data, draw a flat line
						updateWaveView(0);
						break;
					case AppConstants.MSG_BATTERY_FRESH: // battery level
						Log.i(TAG_CARDIOPLOT, "LEVEL: " + String.valueOf(msg.arg1));
						// The value shown comes from the stored preference, not from msg.arg1,
						// which is only logged.
						setLevel(share.getString("battery_level", ""));
						break;
					case 225: // stress
						tv_stress.setText(""+msg.arg1);
						break;
					case AppConstants.MSG_HRV_COUNT: // countdown tick
						// The value keeps being written to tv_countDown even after it passes 0,
						// since later R-R messages keep decrementing it.
						countDown--;
						if (countDown == 0) {
							lin_countDown.setVisibility(View.INVISIBLE);
							lin_HRV.setVisibility(View.VISIBLE);
							tv_HRV.setText(HRV_value);
							hrv_isstart=true;
						}
						tv_countDown.setText(""+countDown);
						break;
					case 122: // real-time EKG status
						switch (msg.arg1) {
						case 2:
							 Log.w(TAG_CARDIOPLOT, "MSG_REALTIME_EKG_COMMENT");
							 // Zeroing here means the average covers only the samples after
							 // filtering begins.
							 total_hr=0;
							 hr_count=0;
							mProgress.setMessage(getString(R.string.msg_realtime_filter_data));
							break;
						case 3:
							Log.w(TAG_CARDIOPLOT, "MSG_REALTIME_EKG_SAMPLE");
							break;
						case 4: {
							String result = msg.obj.toString();
							Log.i(TAG_CARDIOPLOT, "result:" + result);
							// The result strings are checked one after another. Each match closes
							// the progress dialog and either finishes the screen or shows a
							// one-button dialog whose OK button finishes it.
							if ("TGekgTerminatedNormally".equals(result)) {
								mProgress.dismiss();
								cancelTimer();
								finish();
							}	
							if ("TGekgTerminatedDataStopped".equals(result)) {
								int avge_hr=0;
								// Guards the division: with no heart-rate messages the average
								// written is 0.
								if(hr_count!=0)
									 avge_hr=total_hr/hr_count;
								SaveRTDataForS3Writer.write("HR:"+avge_hr);
								SaveRTDataForS3Writer.write("HRV:"+tgbleManager.getFinalHRV());
								dismissDialog(mProgress);
								msg_dialog=createDialog(getString(R.string.msg_realtime_stop), getString(R.string.msg_realtime_nomoredata));
								msg_dialog.show();
							}
							if ("TGekgTerminatedNoData".equals(result)) {
								// show dialog
								dismissDialog(mProgress);
								msg_dialog=createDialog(getString(R.string.msg_realtime_nodata), getString(R.string.msg_realtime_error));
								msg_dialog.show();
								
							}
							if ("TGekgTerminatedLostConnection".equals(result)) {
								// show dialog
								dismissDialog(mProgress);
								
								
								msg_dialog=createDialog(getString(R.string.msg_realtime_connection_lost), getString(R.string.msg_realtime_disconnect));
								msg_dialog.show();
								state.resetState();
							}
							break;
						}
						default:
							break;
						}
						break;
					case 213: // heart level
						System.out.println("MSG_HEART_LEVEL:"+msg.arg1);
						tv_htlevel.setText(msg.arg1+"%");
						break;
	
					default:
						break;
					
					}
				}
			};
			tgbleManager=TGBleManager.getInstance();
			isCardioFirst=share.getBoolean("isCardioFirst",true);
			Log.i(TAG_CARDIOPLOT, "isCardioFirst:"+isCardioFirst);
			// The first visit asks for confirmation before starting. Later visits start syncing,
			// show the touch prompt and start both watcher threads right away.
			if (isCardioFirst) {
				createProceedDlg();
							
			} else {
				
				state.syncBand();															
				startSyncService();	
				
				
				mProgress.show();
				
				// A missing preference falls back to "100", which shows the full-battery icon.
				level_value = share.getString("battery_level", "100");
				setLevel(level_value);
				zero_thread();
				state_thread();
			}
			
			sound_isopens=share.getBoolean("sound_isopen", false);		
			if (sound_isopens) {
				heartBeep = MediaPlayer.create(this, R.raw.heartbeep);			
				// Rewinding on completion lets the next heartBeep.start() replay the sound from
				// the beginning.
				heartBeep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mediaPlayer.seekTo(0);
					}
				});
			}
			// Starts the repeating alpha fade on the timer; the first showPulse replaces that
			// timer.
			changeColor();
		}
	}

	// Only dismisses a dialog that exists and is showing, so callers can pass a dialog that was
	// never created.
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	// Cancels whichever animation currently owns the timer; stopTimer is left alone.
	private void cancelTimer() {
		if (timer != null ) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelling the screen started with request code 1 closes every activity tracked by
		// ExitApplication.
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			ExitApplication.getInstance().exit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Builds a non-cancelable first-run prompt. The yes button starts the session the same way as
	// the non-first path of onCreate and stores isCardioFirst as false, so the prompt is not shown
	// again. The no button finishes the screen.
	private void createProceedDlg() {
		View view = LayoutInflater.from(this).inflate( R.layout.dialog_cardioplot, null);	
		dismissDialog(msg_dialog);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setCancelable(false);
		msg_dialog.setContentView(view);
		msg_dialog.show();
		TextView msg=(TextView) view.findViewById(R.id.msg);
		TextView msg1=(TextView) view.findViewById(R.id.msg1);
		msg.setText(getString(R.string.msg_realtime_proceed));
		msg1.setText(getString(R.string.msg_realtime_notice));
		ImageView img_yes=(ImageView) view.findViewById(R.id.img_yes);
		ImageView img_no=(ImageView) view.findViewById(R.id.img_no);
		img_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_CARDIOPLOT, "no button clicked---");
				state.finishBonding();								
				dismissDialog(msg_dialog);
				finish();
			}
		});
		img_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG_CARDIOPLOT, "yes button clicked---");
				Log.i(TAG_CARDIOPLOT, "call SDK startRealTimeEKG method***");	
				Log.w(TAG_CARDIOPLOT, new Date().toString());
				state.syncBand();
							
				dismissDialog(msg_dialog);
				startSyncService();										
				mProgress.show();
				
				// An empty stored value is shown by setLevel as 100.
				setLevel(share.getString("battery_level", ""));
				zero_thread();
				state_thread();
				
				editor.putBoolean("isCardioFirst", false);
				editor.commit();
			}
		});
	}
	
	private void startSyncService() {
		Intent mServiceInten = new Intent(this, SyncService.class);
		startService(mServiceInten);
	}	
	
	// Maps a battery percentage string to one of five icons in bands of 20: for example "35" gives
	// connection4 and "85" gives connection1. Null or "" counts as 100. Levels of 0 or below, or
	// above 100, leave the icon unchanged, and non-numeric text makes parseInt throw
	// NumberFormatException.
	private void setLevel(String le){		
		Log.i(TAG_CARDIOPLOT, "start setLevel:" + le);
		int level;
		if (le==null || le.equals("")){
			level = 100;
		}else{
			level = Integer.parseInt(le);
		}
		if(level>0&&level<20){
		 but_state_connect.setImageResource(R.mipmap.disconnect5);
       }else if(level>=20&&level<40){
       	   but_state_connect.setImageResource(R.mipmap.connection4);
         }else if(level>=40&&level<60){
       	    but_state_connect.setImageResource(R.mipmap.connection3);
          }else if(level>=60&&level<80){
       	    but_state_connect.setImageResource(R.mipmap.connection2);
           }else if(level>=80&&level<=100){
       	    but_state_connect.setImageResource(R.mipmap.connection1);
            }
	}
	
	
	// Builds the line chart that updateChart writes into, so it must run before any EKG sample
	// message arrives. The x range 0–1792 matches the point count at which updateChart wraps.
	public void setEKG() {

		context = getApplicationContext();

		series = new XYSeries(title);

		mDataset = new XYMultipleSeriesDataset();
		mDataset.addSeries(series);

		int color = Color.GREEN;
		PointStyle style = PointStyle.CIRCLE;
		renderer = buildRenderer(color, style, true);

		// 设置好图表的样式
		setChartSettings(renderer, "", "", 0, 1792, -3500, 3500, Color.WHITE,
				Color.WHITE);
		// 生成图表
		chart = ChartFactory.getLineChartView(context, mDataset, renderer);

		// The chart is added to the same container as the wave view from setUpDrawWaveView.
		lin.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void onResume() {
		Log.i(TAG_CARDIOPLOT, "start onResume");
		mProgress.setMessage(getString(R.string.msg_touch_sensor));
		waveView.invalidate();
		super.onResume();
	}

	// Polls every 2 ms. When raw data has been absent for more than 800 ms after it once arrived,
	// it sets the flag back and starts a new flat-line thread. Before any data, iszeroThread is
	// still true, so nothing restarts.
	private void state_thread() {
		stateThread = new Thread() {

			@Override
			public void run() {
				super.run();
				while (isstateThread && ! isdestory) {
					try {
						Thread.sleep(2);
						long time = System.currentTimeMillis();
						if ((time - rel_date) > 800&& !iszeroThread) {
							countDown_isstart = false;
							iszeroThread = true;
							zero_thread();
							
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		stateThread.start();
	}

	// Posts a zero sample every 4 ms so the wave keeps scrolling as a flat line. The loop ends
	// when raw data clears iszeroThread or onDestroy sets isdestory.
	private void zero_thread() {
		zeroThread = new Thread() {
			@Override
			public void run() {
				
				while (iszeroThread && ! isdestory) {
					try {
						Thread.sleep(4);
						Message message = new Message();
						message.what = AppConstants.MSG_WAVE_UPDATE;
						mHandler.sendMessage(message);

					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		};
		zeroThread.start();
	}
	
	/**
	 * 
	 * @function:showPulse 用于显示脉冲
	 */
	public void showPulse() {
		// The bar always restarts from level 0 and rising, and animPulse then ticks every 5 ms on
		// the new timer.
		isup=true;
		if (timer!=null)
		timer.cancel();
		// One timer field serves the colour fade and the pulse. Replacing or
		// cancelling it stops whatever task was scheduled on it before.
		timer = new Timer();
		isfirst=false;
		
		drawable.setLevel(0);
		animPulse();
	}
	
/**
 * 
 * @function:showMood 用于显示情绪值
 */
	public void showMood(int moods) {

		setColors(moods);
		// Moves the mood marker 14.5 px per mood point from the left margin: mood 40 puts it 580
		// px right of moodEdge.
		rel.setX((float) (moodEdge+ moods * 14.5));	
		
	}

	

	public void getMoodDimens() {
		moodEdge = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.cardioplot_Rel_marginLeft); 
	}
	
	
	public void setListener(){
		
	
		
		but_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The back button and the hardware Back key share this stop path.
				backStopRealtime();
				
			}
		});
		
		but_state_connect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		
	}
	

	// Asks the SDK to stop, then waits up to 15 s. If no termination result closes the screen
	// first, MSG_REALTIME_STOP dismisses the progress dialog, finishes and disconnects. Any
	// earlier stop timer is cancelled, so repeated presses keep only one timeout.
	private void backStopRealtime() {
		// stop read data
		tgbleManager.stopRealTimeEKG();
		mProgress.setMessage(getString(R.string.msg_waiting));
		mProgress.show();
		timerTask = new TimerTask() {
            @Override
            public void run() {                    
                Message message = new Message();            
                message.what = AppConstants.MSG_REALTIME_STOP;
                mHandler.sendMessage(message);
            }
        };
        cancelTimer();
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        stopTimer = new Timer();
        stopTimer.schedule(timerTask, 15000);  
	}
	
	

	DrawWaveView waveView=null;
	// Sets up the scrolling trace that receives both raw samples and flat-line zeros; it is
	// created in onCreate before any message can arrive.
	public void setUpDrawWaveView(){
		waveView = new DrawWaveView(getApplicationContext());
		lin.addView(waveView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		waveView.setValue(3072, 4000, -4000);	
	}
     // Samples arriving before the view exists are dropped instead of failing.
     public void updateWaveView(int data){
    	 if(waveView!=null){
    		 waveView.updateData(data);
    	 }
     }

		
	// Must run right after setContentView: every handler case and listener relies on these view
	// references. The pulse bar's image must be a ClipDrawable, or the cast fails.
	public void init() {
		
		iv_image = (ImageView) findViewById(R.id.iv_image);
		drawable = (ClipDrawable) iv_image.getDrawable();
		but_back = (ImageView)findViewById(R.id.but_back);
		but_state_connect = (ImageView)findViewById(R.id.but_state_connect);
		rel = (RelativeLayout) findViewById(R.id.Rel);
		lin = (LinearLayout) findViewById(R.id.lin);
		tv_HR = (TextView) findViewById(R.id.tv_HR);
		tv_R2R = (TextView) findViewById(R.id.tv_R2R);
		tv_htlevel = (TextView) findViewById(R.id.tv_htlevel); 		
		tv_stress = (TextView) findViewById(R.id.tv_stress);
		tv_countDown = (TextView) findViewById(R.id.tv_countDown);
		tv_HRV = (TextView) findViewById(R.id.tv_HRV);
		tv_Chilled = (TextView) findViewById(R.id.tv_Chilled);
		tv_Wired = (TextView) findViewById(R.id.tv_Wired);
		lin_countDown = (LinearLayout) findViewById(R.id.lin_countDown);
		lin_HRV = (LinearLayout) findViewById(R.id.lin_HRV);
		img_cardiozone = (ImageView) findViewById(R.id.img_cardiozone);
		
	}

	

	// Schedules a repeating 5 ms tick on the current timer. It has to follow a fresh Timer as in
	// showPulse, because a cancelled Timer rejects new tasks.
	public  void animPulse() {
		
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				if (isup) {
					message.what = AppConstants.MSG_PULSE_UP;
				} else {
					message.what = AppConstants.MSG_PULSE_DOWN;
				}
				mHandler.sendMessage(message);
			}
		}, 0, 5);
	}
	
	// Replaces the shared timer with a 30 ms tick that alternates the alpha fade up and down.
	public void changeColor() {
		cancelTimer();
		timer=new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				
				if (ischangeup) {
					message.what = AppConstants.MSG_COLOR_ALPHA_HIGH;
				} else {
					message.what = AppConstants.MSG_COLOR_ALPHA_LOW;
				}
				mHandler.sendMessage(message);
			}
		}, 0, 30);

	}
	// Computes an alpha for a mood band. For example, mood 10 falls in the 7–14 band and gives (1
	// - 3/8) * 255 = 159. Moods 1 to 6 match no band.
	public void setColors(int mood) {
		
		if (mood >= 7 || 1 > mood) {
			if (mood < 15 && 7 <= mood) {
				int alpha = (int) ((1 - ((mood - 7.0) / (15.0 - 7))) * 255);

			} else if (mood < 30 && 13 <= mood) {
				int alpha = (int) (((mood - 13.0) / (30.0 - 13))*255);
				
			} else if (mood < 45 && 30 <= mood) {
				int alpha = (int) (((1 - ((mood - 30.0) / (45.0 - 30))) * 255));
				
			} else if (mood < 65 && 45 <= mood) {
				int alpha = (int) (((mood - 45.0) / (65.0 - 45)*255));
			
			}
		}
		if (mood < 101 && 65 <= mood) {
			int alpha = (int) (((1 - ((mood - 65.0) / 36.0) )*255));
			
		}

	}

	// Slides the mood marker by a given horizontal offset over 300 ms. When the animation ends, it
	// lays the view out at its new position so it stays there.
	public void slideview(float form, final float to) {
		TranslateAnimation anim = new TranslateAnimation(form, to, 0.0f, 0.0f);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				/*
				 * 获取当前的view位置和大小信息
				 */
				int left = rel.getLeft() + (int) to;
				int top = rel.getTop();
				int widht = rel.getWidth();
				int height = rel.getHeight();

				/*
				 * 取得当前view之后,需要首先移除位置信息, ,重设定当前view在父类中的位置.
				 */
				rel.clearAnimation();
				rel.layout(left, top, left + widht, top + height);
			}
		});
		// 开始动画
		rel.startAnimation(anim);
	}
	
	
	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param color
	 *            the series rendering color
	 * @param style
	 *            the series point style
	 * @param fill
	 *            whether the points are filled
	 * @return the XY multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int color, PointStyle style, boolean fill) {

		// Holds a single series renderer, matching the single series that setEKG adds to the
		// dataset.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(color);
		r.setPointStyle(style);
		r.setFillPoints(fill);
		r.setLineWidth(3f);
		renderer.addSeriesRenderer(r);

		return renderer;
	}

	/**
	 * Sets a few of the series renderer settings.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		
		// The chart title comes from the title field, not from a parameter.
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		// Axes and margins are transparent, and with zero labels only the line itself is drawn.
		renderer.setAxesColor(Color.alpha(0));
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setLabelsColor(labelsColor);
		renderer.setShowGrid(false);
		renderer.setXLabels(0);
		renderer.setYLabels(0);	
	
		renderer.setPointSize(2);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);

	}

	/**
	 * put line chart datas to chart.
	 * 
	 * @param rawdata
	 */
	private void updateChart(int rawdata) {
		addY = rawdata;
		// The series is taken out of the dataset while it changes and added back afterward. Once
		// it holds more than 1792 points it is cleared, so the trace starts again from the left.
		mDataset.removeSeries(series);
		if (series.getItemCount() > 1792) {
			series.clear();
			addX = 0;
		}
		series.add(addX, addY);
		addX++;
		mDataset.addSeries(series);

		// 视图更新，没有这一步，曲线不会呈现动态
		// 如果在非UI主线程中，需要调用postInvalidate()，具体参考api
		chart.invalidate();

	}

	// Stops both worker loops through their flags, cancels both timers and releases the beep
	// player before removing the screen from ExitApplication.
	@Override
	protected void onDestroy() {
		
		SaveRTDataWriter.close();
		SaveRTDataForS3Writer.close();
		isstateThread=false;
		iszeroThread=false;
		isdestory=true;	
		cancelTimer();
		if (stopTimer != null) {
			stopTimer.cancel();
		}
		if (sound_isopens) {
			if (null != heartBeep) {
				heartBeep.release();
			}
		}
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	// Accumulators for the average heart rate; message 122 with arg1 2 resets them.
	int total_hr;
	int hr_count;

	@Override
	protected void onStart() {
		super.onStart();
		// The handler is registered again on every start so that SyncService sends its messages to
		// this screen.
		SyncService.setClientHandler(mHandler);
		registerHomeKeyBroadcast();
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onStart, because each start creates a new receiver.
		unRegReceivers();
		super.onStop();
	}

	private void unRegReceivers() {
		if (mHomeKeyBroadcastReceiver != null) {
			unregisterReceiver(mHomeKeyBroadcastReceiver);
		}
	}

	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;

	private void registerHomeKeyBroadcast() {
		mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
		// Listens for the system-dialog close broadcast and for screen-off.
		IntentFilter mHomeKeyfilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mHomeKeyfilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomeKeyBroadcastReceiver, mHomeKeyfilter);
	}
	
	// Replaces any open message dialog with a one-button dialog, where s is the body and an empty
	// title hides the title row. Pressing OK always finishes the screen.
	public Dialog createDialog(String s, String title) {
		Log.i(TAG_CARDIOPLOT, "createDialog");
		dismissDialog(msg_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_one_button, null);
		msg_dialog = new Dialog(this, R.style.dialog1);
		msg_dialog.setContentView(view);
		msg_dialog.setCancelable(false);
		TextView tv = (TextView) view.findViewById(R.id.tv_value);
		ImageView img = (ImageView) view.findViewById(R.id.img_ok);
		tv.setText(s);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		if("".equals(title)){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(msg_dialog);
				finish();				
			}
		});
		return msg_dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the stop sequence instead of closing the screen directly, and the screen
		// then closes when the result or the timeout arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backStopRealtime();;
		}
		return false;
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
