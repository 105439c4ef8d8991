/*
 * Runs the heart-rate screen, where one button starts a live measurement from a BLE band. The
 * button calls sync(), which opens CardioActivity if the inherited state is already bonded;
 * otherwise it asks for Bluetooth to be turned on, or scans and lets the user pick a device, or
 * connects and bonds directly. SyncService reports progress back as Messages to the Handler built
 * in createHandler, which onResume hands to the service; the handler opens and closes dialogs and
 * moves a progress percentage. A single Timer field drives timeouts and progress ticks, and
 * exeTimerTask and cancelTimer keep only one of them alive. Shared data lives in the inherited
 * state object, StateTracker statics and the "neurosky" SharedPreferences.
 */
package net.eldazo.sahara.heart.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neurosky.algorithm.TGLibEKG;
import com.neurosky.ble.TGBleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.sahara.heart.entity.AppConstants;
import net.eldazo.sahara.heart.entity.State;
import net.eldazo.sahara.heart.entity.StateTracker;
import net.eldazo.sahara.heart.util.DataManager;
import net.eldazo.sahara.heart.util.ExitApplication;
import net.eldazo.sahara.heart.util.HomeKeyBroadcastReceiver;
import net.eldazo.sahara.heart.util.LeDeviceListAdapter;
import net.eldazo.sahara.heart.util.LogcatFileManager;
import net.eldazo.sahara.heart.util.SyncManager;
import net.eldazo.sahara.heart.util.SyncService;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class LifeBeatActivity extends CommonActivity {
    // Set in initComponents from the library singleton; this activity uses it for bond-token
    // checks, takeBond, disconnect and candidateStopScan.
    public static TGBleManager tgbleManager;
    // Set true only by the Retry buttons of the two failure dialogs. sync() then skips the scan
    // and device-pick path and connects directly, clearing the flag again on that path.
    private boolean isretry;
    // Holds at most one live Timer: exeTimerTask cancels the previous one before creating a new
    // one, and cancelTimer stops it without clearing the field.
    private Timer timer;
    private TimerTask timerTask;
    // Last real progress value, taken from message 115's arg1. Zero means no real progress has
    // arrived yet. This puts MSG_PROGRESS_TIMER into its fake-progress branch and makes messages 6
    // and 114/8 do nothing.
    private int percent = 0;
    // Pseudo progress, raised by one for every 30 progress ticks while percent is 0. At 33 ms per
    // tick that is about one step per 990 ms, so it reaches the 60 cut-off after roughly 59
    // seconds.
    private int fake_percent = 0;
    // Counts progress ticks from 0 to 30 between increments of fake_percent.
    private int askcurrent_progress_count_before_10 = 0;
    // Displayed progress; it moves by at most one per tick toward the target computed from
    // fake_percent and percent.
    private int current_percent = 0;
    private BluetoothAdapter mBluetoothAdapter;
    private ListView list_select;
    private BluetoothDevice device;
    // Backing list for mLeDeviceListAdapter. It is cleared when a scan starts, and message 5
    // appends to it without adding duplicates.
    private ArrayList<BluetoothDevice> mLeDevices;
    // Shared non-cancelable "connecting"/"bonding" dialog; only code dismisses it, and message 1
    // changes its text.
    private ProgressDialog mProgress;
    private SyncManager syncManager;
    // Built fresh by each scan in sync() and closed when a device is found or the scan times out.
    private ProgressDialog mProgress_searching;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    // Single slot for the current modal dialog. Each builder dismisses whatever is in it before
    // putting in a new dialog, so at most one of these shows at a time.
    private Dialog msg_dialog;
    // Device-picker dialog built once in initUIComponents; dismissing it, for any reason, stops
    // the BLE scan (see setListener).
    private Dialog Select_dialog;
    private TextView but_cardioplot;
    private ImageView but_playback;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private SharedPreferences share;
    private SharedPreferences.Editor editor;
    // Created in createHandler and given to SyncService on each onResume; the timer tasks also
    // post to it.
    private Handler handler;


    private DataManager dataManager;

    static final String TAG = "LifeBeatActivity";

    private ImageView mTitleBack;
    private ImageView mTitleMore;
    private TextView mTitleText;

    TGLibEKG tgLibEKG;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("onCreate");

        // Keeps the display awake while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before initUIComponents, whose findViewById calls would otherwise return null
        // views.
        setContentView(R.layout.activity_main2);
        initUIComponents();
        initComponents();
        // Paired with stopLogcatManager in onDestroy, so log capture spans the whole life of the
        // activity.
        startLogcatManager();

        android.util.Log.w(TAG, "onCreate----draws()---");
        mTitleText.setText("心率检测");
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back arrow behaves exactly like the system Back key.
                onBackPressed();
            }
        });
        // INVISIBLE rather than GONE keeps the icon's space, so the title layout does not shift.
        mTitleMore.setVisibility(View.INVISIBLE);
    }

    // Starts the 33 ms progress ticker; because exeTimerTask cancels the current Timer, any
    // pending connect, bond or scan timeout is dropped.
    public void resetProgress() {
        exeTimerTask("progress");
    }

    // Reached from MSG_BATTERY_LEVEL1: it pokes the service, then restarts the progress ticker.
    public void startSync() {
        startSyncService();
        resetProgress();
    }

    // Zeroes all four counters, so the next progress run starts in the fake-progress branch at 0.
    public void resetPercent() {
        fake_percent = 0;
        askcurrent_progress_count_before_10 = 0;
        current_percent = 0;
        percent = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
        final IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mHomeKeyBroadcastReceiver, homeFilter);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop so the receiver registered in onStart is not leaked.
        unRegReceivers();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        android.util.Log.i(TAG, "onDestroy");
        ExitApplication.getInstance().removeActivity(this);
        cancelTimer();
        stopLogcatManager();
        super.onDestroy();
    }

    private void unRegReceivers() {
        // Guards against a null receiver field, which only happens if onStop runs before any
        // onStart has created one.
        if (mHomeKeyBroadcastReceiver != null) {
            unregisterReceiver(mHomeKeyBroadcastReceiver);
        }
    }

    // Finds the views and builds the picker and progress dialogs once. setListener must run after
    // Select_dialog exists, because it attaches that dialog's dismiss listener.
    @SuppressLint("NewApi")
    public void initUIComponents() {

        but_cardioplot = (TextView) findViewById(R.id.but_cardioplot);
        but_playback = (ImageView) findViewById(R.id.but_playback);
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleMore = (ImageView) findViewById(R.id.title_more);
        mTitleText = (TextView) findViewById(R.id.title_text);

        // Inflated with no parent, so layout params from the root of dialog_select are not
        // applied; the lint warning is suppressed at class level.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select,
                null);
        list_select = (ListView) view.findViewById(R.id.list_select);
        Select_dialog = new Dialog(this, R.style.dialog1);
        Select_dialog.setContentView(view);
        // Not cancelable, so Back or touching outside cannot hide it; only the handler and the
        // button listeners dismiss it.
        mProgress = new ProgressDialog(this, R.style.dialog);
        mProgress.setMessage(getString(R.string.msg_connecting));
        mProgress.setCancelable(false);

        setListener();
        // Stores the display size in StateTracker statics, where other screens can read it.
        getScreenSize();
    }

    // Wires up non-view services. The handler has to exist before onResume passes it to
    // SyncService and before any timer task posts to it.
    @SuppressLint("NewApi")
    private void initComponents() {
        ExitApplication.getInstance().addActivity(this);
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it; editor is kept for later writes from this screen.
        share = getSharedPreferences("neurosky", MODE_MULTI_PROCESS);
        editor = share.edit();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; onResume checks for that and
        // finishes the activity.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mLeDevices = new ArrayList<BluetoothDevice>();
        mLeDeviceListAdapter = new LeDeviceListAdapter(this, mLeDevices);
        tgLibEKG = new TGLibEKG(50);

        State.getInstance();
        // The service is started here, but its messages only reach this activity after onResume
        // calls setClientHandler.
        startSyncService();
        dataManager = new DataManager(this);
        createHandler();
        tgbleManager = TGBleManager.getInstance();
        syncManager = SyncManager.getInstance(getApplicationContext(), share,
                tgbleManager);
        syncManager.initAutoSync();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("HandlerLeak")
    public void createHandler() {

        // The no-argument Handler binds to the Looper of the thread creating it, here the main
        // thread. Messages posted from the Timer thread or the service are therefore handled on
        // the UI thread, where dialog calls belong.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    // Bond phase started: replaces the connect timeout with a 15 s bond timeout
                    // and relabels the progress dialog.
                    case 1:
                        cancelTimer();
                        exeTimerTask("bond");
                        mProgress.setMessage(getString(R.string.msg_bonding));
                        break;

                    case 2:
                        state.resetState();
                        break;

                    case 3:
                        lostConnected();
                        break;

                    // A device was found: cancels the scan timeout, swaps the searching dialog for
                    // the picker and adds the device from StateTracker unless the list already
                    // holds it.
                    case 5:
                        cancelTimer();
                        dismissDialog(mProgress_searching);
                        Select_dialog.show();

                        if (!mLeDevices.contains(StateTracker
                                .getBluetoothDevice())) {
                            mLeDevices.add(StateTracker.getBluetoothDevice());
                        }
                        mLeDeviceListAdapter.notifyDataSetChanged();
                        break;

                    // Failure report, acted on only after real progress has arrived (percent
                    // non-zero). It closes the progress dialog, stops the timer and resets state.
                    case 6:

                        if (percent != 0) {
                            dismissDialog(mProgress);
                            cancelTimer();
                            state.resetState();
                            showRetryView();
                        }
                        break;

                    // Band is ready. Under the "sync" function it just closes the progress dialog;
                    // under "realtime" it opens CardioActivity.
                    case 107: {
                        state.syncBand();

                        if (StateTracker.getFunction().equals("sync")) {
                            cancelTimer();
                            dismissDialog(mProgress);
                        } else if (StateTracker.getFunction().equals("realtime")) {
                            dismissDialog(mProgress);
                            android.util.Log.w(TAG,
                                    "---APP_BAND_REALTIME---oncreate---");
                            Intent intent = new Intent(LifeBeatActivity.this,
                                    CardioActivity.class);
                            startActivity(intent);
                        }
                        break;
                    }

                    // Bond-flow events; arg1 2 asks the user to confirm the band's code, and arg1
                    // 3 delivers the bond result.
                    case 111:
                        switch (msg.arg1) {

                            case 2:

                                // Shows the code from StateTracker in a two-button dialog. OK
                                // calls takeBond under a new 15 s bond timeout and re-shows
                                // mProgress; Cancel tears everything down and disconnects.
                                cancelTimer();
                                dismissDialog(msg_dialog);
                                LayoutInflater inflater = LayoutInflater
                                        .from(LifeBeatActivity.this);
                                View view = inflater.inflate(
                                        R.layout.dialog_bond, null);
                                msg_dialog = new Dialog(LifeBeatActivity.this,
                                        R.style.dialog1);
                                msg_dialog.setCancelable(false);
                                msg_dialog.setContentView(view);
                                msg_dialog.show();
                                TextView msgView = (TextView) view
                                        .findViewById(R.id.msg);
                                msgView.setText(String.format(
                                        getString(R.string.msg_check_numbers),
                                        StateTracker.getDeviceCode()));
                                ImageView but_ok = (ImageView) view
                                        .findViewById(R.id.img_ok_two);
                                ImageView but_cancle = (ImageView) view
                                        .findViewById(R.id.img_cancle_two);
                                but_cancle
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                dismissDialog(msg_dialog);
                                                dismissDialog(mProgress);
                                                cancelTimer();
                                                tgbleManager.disconnect();
                                            }
                                        });
                                but_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog(msg_dialog);
                                        exeTimerTask("bond");

                                        tgbleManager.takeBond();
                                        mProgress.show();

                                    }
                                });

                                break;

                            case 3:

                                cancelTimer();
                                dismissDialog(msg_dialog);

                                // Any result other than the accepted-token string disconnects. It
                                // then maps the result string to a title and message; an
                                // unrecognized result leaves both empty and no dialog is shown.
                                if (!StateTracker.getBondResult().equals(
                                        "TGbondResultTokenAccepted")) {
                                    tgbleManager.disconnect();
                                    String title = "";
                                    String value = "";

                                    if ("TGbondResultErrorBondedNoMatch"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "Band did not receive any token.";
                                    } else if ("TGbondResultErrorBadTokenFormat"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Bond Rejected";
                                        value = "App token rejected by band.";
                                    } else if ("TGbondResultErrorTimeOut"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "Timed out. (TryBond returned 4) ";
                                    } else if ("TGbondResultErrorNoConnection"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "No connection. (TryBond returned 5) ";
                                    } else if ("TGbondResultErrorReadTimeOut"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "Read timeout. (TryBond returned 6)";
                                    } else if ("TGbondResultErrorReadBackTimeOut"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "ReadBack timeout. (TryBond returned 7) ";
                                    } else if ("TGbondResultErrorWriteFail"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "Write failed.  Timeout?  (TryBond returned 8) ";
                                    } else if ("TGbondResultErrorTargetIsAlreadyBonded"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Bond Rejected";
                                        value = "The target is already bonded. It must be cleared to connect to it.";
                                    } else if ("TGbondAppErrorNoPotentialBondDelegate"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Bond App Error";
                                        value = "No potential bond delegate.";
                                    } else if ("TGbondResultTokenReleased"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Token Released";
                                        value = "The token has been released.";
                                    } else if ("TGbondResultErrorUnSupportedHardware"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "The target is not a supported hardware.";
                                    } else if ("TGbondResultErrorTargetHasWrongSN"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Communication Error";
                                        value = "The target has the wrong S/N.";
                                    } else if ("TGbondResultErrorPairingRejected"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Pairing Error";
                                        value = "User rejected iOS pairing dialog.";
                                    } else if ("TGbondResultErrorSecurityMismatch"
                                            .equals(StateTracker.getBondResult())) {
                                        title = "Pairing Error";
                                        value = "Please open the Bluetooth settings on your phone, and delete/forget the target band.";
                                    }

                                    // The dialog depends on whether a bond token exists: with one,
                                    // only Retry and Cancel; without one, also an option to scan
                                    // for another band.
                                    if (!title.equals("") && !value.equals("")) {

                                        if (tgbleManager.getBondToken() == null) {
                                            android.util.Log.i(TAG,
                                                    "has no token");
                                            msg_dialog = createNoTokenDialog(
                                                    title, value);
                                            msg_dialog.show();
                                        } else {
                                            android.util.Log.i(TAG,
                                                    "has token");
                                            msg_dialog = createHasTokenDialog(
                                                    title, value);
                                            msg_dialog.show();

                                        }

                                    }

                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // Real progress from the service. Stored here only; the progress ticker reads
                    // it on its next tick.
                    case 115:
                        android.util.Log.w(TAG,
                                String.valueOf(msg.arg1));
                        System.out.println("pencnt in activity:"
                                + String.valueOf(msg.arg1));
                        percent = (int) Integer.valueOf((msg.arg1));

                        break;
                    // Runs every 33 ms. With no real progress, it fakes slow movement and gives up
                    // when fake_percent reaches 60. With real progress, it eases current_percent
                    // toward a target that scales the remaining range by percent.
                    case AppConstants.MSG_PROGRESS_TIMER:
                        if (percent == 0) {
                            askcurrent_progress_count_before_10++;
                            if (askcurrent_progress_count_before_10 == 30) {

                                askcurrent_progress_count_before_10 = 0;
                                fake_percent++;

                                current_percent = fake_percent;
                                if (current_percent >= 60) {
                                    cancelTimer();
                                    dismissDialog(mProgress);
                                    state.resetState();
                                    showRetryView();

                                }

                            }
                        } else {

                            // The target maps real progress onto the range above the fake part,
                            // and the int cast truncates. Example: fake_percent 10 and percent 50
                            // give 10 + 90 × 0.5 = 55; percent 33 gives 10 + 29.7 = 39.
                            int want_percent = (int) (fake_percent + (100 - fake_percent)
                                    * ((double) percent / 100));
                            System.out.println("want_percent:" + want_percent
                                    + "   current_percent:" + current_percent);
                            if (want_percent > current_percent) {

                                // Moves one step per tick, so from 10 up to 55 takes 45 ticks,
                                // about 1.5 s. The ticker stops once 100 is reached.
                                current_percent++;

                                if (current_percent >= 100) {

                                    cancelTimer();
                                }

                            }
                        }
                        break;
                    case 114:

                        switch (msg.arg1) {

                            case 8:

                                // A sync result other than the normal one, after real progress has
                                // started, ends the run and resets the counters.
                                if (!(msg.obj.toString()
                                        .equals("TGsyncResultNormal"))
                                        && percent != 0) {
                                    cancelTimer();
                                    showRetryView();
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    // Starts a one-shot timer of AppConstants.SYNC_SUCCESS_DUR, which also stops
                    // the progress ticker. When it fires it posts MSG_SUCCESSFUL_HIDDEN, handled
                    // just below.
                    case 128:
                        exeTimerTask("syncSucc");
                        break;

                    case AppConstants.MSG_SUCCESSFUL_HIDDEN:
                        cancelTimer();
                        android.util.Log.w(TAG, "---MSG_SUCCESSFUL_HIDDEN---");
                        break;

                    case AppConstants.MSG_BATTERY_LEVEL1:
                        startSync();
                        break;

                    case AppConstants.MSG_SCROLL_MENU: {
                        // Only under the "demo" function, this toggles the stored is_indemo flag;
                        // otherwise the message is just logged.
                        if (StateTracker.getFunction().equals("demo")) {
                            drawDemoMode();
                        } else {
                            android.util.Log.w(TAG, "---MSG_SCROLL_MENU---");
                        }
                        break;
                    }

                    // No connection within 15 s. It counts the failure toward the more-than-3
                    // limit checked in sync(), shows the matching failure dialog and drops the
                    // link.
                    case AppConstants.DEVICE_CONNECT_TIMEOUT:
                        StateTracker.addConnFailedCount();
                        if (tgbleManager.getBondToken() == null) {
                            msg_dialog = createNoTokenDialog(
                                    getString(R.string.msg_title_connect_timeout),
                                    getString(R.string.msg_connect_timeout));

                        } else {
                            android.util.Log.i(TAG, "has token");
                            msg_dialog = createHasTokenDialog(
                                    getString(R.string.msg_title_connect_timeout),
                                    getString(R.string.msg_connect_timeout));

                        }
                        msg_dialog.show();
                        tgbleManager.disconnect();
                        break;

                    // Same handling as the connect timeout, but with bond-timeout text; it also
                    // counts toward the same failure limit.
                    case AppConstants.DEVICE_BOND_TIMEOUT: {
                        StateTracker.addConnFailedCount();
                        if (tgbleManager.getBondToken() == null) {
                            android.util.Log.i(TAG, "has no token");
                            msg_dialog = createNoTokenDialog(
                                    getString(R.string.msg_title_bond_timeout),
                                    getString(R.string.msg_bond_timeout));

                        } else {
                            android.util.Log.i(TAG, "has token");
                            msg_dialog = createHasTokenDialog(
                                    getString(R.string.msg_title_bond_timeout),
                                    getString(R.string.msg_bond_timeout));

                        }
                        msg_dialog.show();
                        tgbleManager.disconnect();
                        break;
                    }

                    case AppConstants.DEVICE_SCAN_TIMEOUT: {// 没扫描到设备，报超时
                        // Closes every dialog and stops the scan first, so the scan-timeout dialog
                        // is the only one left. Its Retry runs sync() again and its Cancel only
                        // closes it.
                        dismissDialog(mProgress_searching);
                        dismissDialog(Select_dialog);
                        dismissDialog(msg_dialog);
                        tgbleManager.candidateStopScan();

                        LayoutInflater inflater2 = LayoutInflater
                                .from(LifeBeatActivity.this);
                        View view2 = inflater2.inflate(R.layout.scan_timeout,
                                null);
                        msg_dialog = new Dialog(LifeBeatActivity.this,
                                R.style.dialog1);
                        msg_dialog.setCancelable(false);
                        msg_dialog.setContentView(view2);
                        msg_dialog.show();
                        final ImageView but_retry = (ImageView) view2
                                .findViewById(R.id.but_retry);
                        final ImageView but_cancle = (ImageView) view2
                                .findViewById(R.id.but_cancle);
                        but_retry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dismissDialog(msg_dialog);
                                sync();

                            }
                        });

                        but_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                dismissDialog(msg_dialog);
                            }
                        });
                        tgbleManager.disconnect();
                        break;
                    }

                    default:
                        break;

                }
            }
        };

    }

    // Hooks up the screen's buttons and the picker's dismiss behavior; called once from
    // initUIComponents.
    public void setListener() {

        but_cardioplot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the inherited state reports communication in progress. Otherwise
                // the function is set to "realtime", so both sync() and message 107 open
                // CardioActivity.
                if (canButtonClick()) {

                    StateTracker.setFunction("realtime");
                    sync();
                }

            }
        });

        but_playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        // Runs on every dismissal, whether from a device pick, Cancel or code, so leaving the
        // picker always stops the scan.
        Select_dialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tgbleManager.candidateStopScan();
                        android.util.Log.i(TAG, "device select dialog dismiss");
                    }
                });
    }

    // Handles message 3. It closes dialogs and stops the timer, and closes the save in SyncManager
    // only if a connect, bond or sync was in progress. resetState comes last so those checks still
    // see the state from before the loss.
    private void lostConnected() {

        dismissDialog(msg_dialog);
        dismissDialog(mProgress);
        cancelTimer();
        android.util.Log.w(TAG, "BLE_STATE_CONNECTED_LOST1");
        if (state.isConnOrBonding() || state.isSyncing()) {
            showRetryView();
            syncManager.closeSave();
        }
        state.resetState();
    }

    // Only clears the progress counters, so a later attempt restarts in the fake-progress phase.
    private void showRetryView() {
        resetPercent();
    }

    private void drawDemoMode() {
        // Flips the stored is_indemo boolean; a missing key counts as false, so the first call
        // stores true.
        if (share.getBoolean("is_indemo", false)) {

            editor.putBoolean("is_indemo", false);
        } else {

            editor.putBoolean("is_indemo", true);
        }
        // commit writes the change synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onResume() {
        android.util.Log.w(TAG, "---onResume()---");
        // Re-registers this handler with the service on every resume, so service messages come to
        // this instance while it is in front.
        SyncService.setClientHandler(handler);
        if (mBluetoothAdapter == null) {

            // Android requires super.onResume on every path, including the one that finishes
            // because the device has no Bluetooth adapter.
            super.onResume();
            finish();

        } else {
            // A finished auto-sync flag is consumed once: a message is posted and the flag
            // cleared, so later resumes do not repeat it.
            if (!state.isAutoSync() && StateTracker.isAutoSyncSuc()) {
                handler.sendEmptyMessage(AppConstants.MSG_AUTO_SYNC_SUC);
                StateTracker.setAutoSyncSuc(false);
            }

            if (StateTracker.isRefreshHrAndHrvTrend()) {
                StateTracker.setRefreshHrAndHrvTrend(false);
            }
            super.onResume();
        }
    }

    // Request code 1 with result 0, which is Activity.RESULT_CANCELED, exits the whole app through
    // ExitApplication; anything else goes to the default handling.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("onActivityResult-------");
        if (requestCode == 1 && resultCode == 0) {
            ExitApplication.getInstance().exit();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Returns the bitmap clipped to a pie wedge that starts at 12 o'clock and sweeps clockwise by
    // speed × 360 degrees. For example, 0.25 keeps the quarter from 12 to 3 o'clock.
    public Bitmap getImageArc(Bitmap bitmap, float speed) {
        Bitmap output;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        android.util.Log.i(TAG, "start getImageArc");
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        RectF rectF = new RectF(rect);

        float roundPx = speed * 360;

        // Android measures angles clockwise from 3 o'clock, so a start of 270 is straight up. The
        // default opaque paint fills the wedge, and that wedge's alpha is the mask.
        canvas.drawArc(rectF, 270, roundPx, true, paint);

        // With SRC_IN the bitmap shows only where the wedge was drawn; pixels outside it stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    // Returns the bitmap rotated about its centre by speed × 360 − 1 degrees, on a canvas of the
    // same size. Corners that rotate past the edges are cut off; speed 0.5 gives a 179-degree
    // turn.
    public Bitmap getImageEnd(Bitmap bitmap, float speed) {
        Bitmap output;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        android.util.Log.i(TAG, "start getImageEnd");
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        getResources();

        Matrix rotateMatrix = new Matrix();

        float roundPx = speed * 360;

        rotateMatrix.setRotate(roundPx - 1, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2);

        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_OVER));

        canvas.drawBitmap(bitmap, rotateMatrix, paint);
        return output;
    }

    // Combines two bitmaps at the size of bitmap1. bitmap2 is drawn first, then bitmap1 with
    // DST_OVER, so bitmap1 ends up behind bitmap2 and fills only the spots where bitmap2 is
    // transparent.
    public Bitmap addImage(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap output;

        int width = bitmap1.getWidth();
        int height = bitmap1.getHeight();

        android.util.Log.i(TAG, "start addImage");
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        canvas.drawBitmap(bitmap2, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.DST_OVER));

        canvas.drawBitmap(bitmap1, 0, 0, paint);

        return output;
    }

    // Builds a one-button message dialog. Note the argument order: value first, then title. An
    // empty title hides the title view. The new dialog replaces msg_dialog, and the progress
    // dialog is closed; the caller must call show.
    public Dialog createDialog(String value, String title) {
        dismissDialog(msg_dialog);
        dismissDialog(mProgress);
        View view1 = LayoutInflater.from(this).inflate(
                R.layout.dialog_one_button, null);
        msg_dialog = new Dialog(this, R.style.dialog1);
        msg_dialog.setContentView(view1);
        msg_dialog.setCancelable(false);
        TextView tv = (TextView) view1.findViewById(R.id.tv_value);
        TextView tv_title = (TextView) view1.findViewById(R.id.tv_title);
        final ImageView img = (ImageView) view1.findViewById(R.id.img_ok);
        tv.setText(value);
        if ("".equals(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissDialog(msg_dialog);
            }
        });
        return msg_dialog;

    }

    // Entry point for starting a measurement. It refuses during auto-sync and otherwise resets
    // progress. Then it branches: open the measurement if bonded; if Bluetooth is off, send the
    // user to settings; after more than 3 failed connects, show a notice; with no token and no
    // retry, scan and let the user pick; otherwise connect directly.
    private void sync() {
        if (state.isAutoSync()) {
            Toast.makeText(LifeBeatActivity.this, "in auto syncing",
                    Toast.LENGTH_LONG).show();

        } else {
            resetPercent();
            // Already bonded, so no connection work is needed. For "sync" it only updates the
            // state and pokes the service; for "realtime" it opens CardioActivity.
            if (state.isBonedState()) {

                if (StateTracker.getFunction().equals("sync")) {
                    state.syncBand();
                    startSyncService();
                } else if (StateTracker.getFunction().equals("realtime")) {
                    Intent intent = new Intent(LifeBeatActivity.this,
                            CardioActivity.class);
                    startActivity(intent);
                }

            } else {
                android.util.Log.i(TAG, "need connect");
                // Bluetooth is off: a two-button dialog whose OK opens the system Bluetooth
                // settings screen. The actual connect is left for the user to start again.
                if (!this.mBluetoothAdapter.isEnabled()) {
                    dismissDialog(msg_dialog);
                    dismissDialog(mProgress);
                    LayoutInflater inflater = LayoutInflater
                            .from(LifeBeatActivity.this);
                    View view = inflater.inflate(R.layout.dialog_bond, null);
                    msg_dialog = new Dialog(LifeBeatActivity.this,
                            R.style.dialog1);
                    msg_dialog.setCancelable(false);
                    msg_dialog.setContentView(view);
                    msg_dialog.show();
                    TextView msg = (TextView) view.findViewById(R.id.msg);
                    msg.setText(getString(R.string.msg_bluetooth_off));
                    ImageView but_ok = (ImageView) view
                            .findViewById(R.id.img_ok_two);
                    ImageView but_cancle = (ImageView) view
                            .findViewById(R.id.img_cancle_two);
                    but_cancle
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dismissDialog(msg_dialog);
                                }
                            });
                    but_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog(msg_dialog);
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);

                        }
                    });
                } else if (StateTracker.getConnFailedCount() > 3) {
                    msg_dialog = createDialog(
                            getString(R.string.msg_failed_connect_manytimes),
                            "");
                    msg_dialog.show();
                    StateTracker.reSetConnFailedCount();
                } else {
                    // With no saved bond token and no retry pending, the user must pick a band
                    // from a scan. The scan times out after 15 s through DEVICE_SCAN_TIMEOUT, and
                    // message 5 fills the picker.
                    if (tgbleManager.getBondToken() == null && !isretry) {
                        android.util.Log.i(TAG, "Called SDK candidateScan method***");

                        mProgress_searching = new ProgressDialog(
                                LifeBeatActivity.this, R.style.dialog);
                        mProgress_searching.setMessage(getString(R.string.msg_searching_bonds));
                        mProgress_searching.setCancelable(false);
                        mProgress_searching.show();

                        state.scanBand();
                        startSyncService();
                        exeTimerTask("scan");

                        // The list is emptied for each new scan, so devices from an earlier scan
                        // do not appear.
                        mLeDevices.clear();
                        list_select.setAdapter(mLeDeviceListAdapter);
                        list_select
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                                        // Picking a device stops the scan and asks for
                                        // confirmation in a two-button dialog before any connect
                                        // starts.
                                        tgbleManager.candidateStopScan();
                                        device = mLeDevices.get(arg2);
                                        dismissDialog(msg_dialog);
                                        dismissDialog(Select_dialog);
                                        msg_dialog = new Dialog(
                                                LifeBeatActivity.this,
                                                R.style.dialog1);
                                        msg_dialog.setCancelable(false);
                                        View view2 = LayoutInflater.from(
                                                LifeBeatActivity.this).inflate(
                                                R.layout.dialog_two_button,
                                                null);
                                        msg_dialog.setContentView(view2);
                                        msg_dialog.show();
                                        TextView tv = (TextView) view2
                                                .findViewById(R.id.tv_value);
                                        ImageView ok = (ImageView) view2
                                                .findViewById(R.id.img_ok_two);
                                        ImageView cancle = (ImageView) view2
                                                .findViewById(R.id.img_cancle_two);

                                        // A device with a null or empty name is shown by address
                                        // alone, using the second string resource.
                                        if (device.getName() != null
                                                && !device.getName().isEmpty()) {

                                            // Placeholders are filled with literal replace rather
                                            // than String.format; each of "%1$s" and "%2$s" is
                                            // swapped for the name and the address.
                                            tv.setText(getString(
                                                    R.string.msg_connect_bonds)
                                                    .replace("%1$s",
                                                            device.getName())
                                                    .replace("%2$s",
                                                            device.getAddress()));
                                        } else {
                                            tv.setText(getString(R.string.msg_connect_bonds2)
                                                    .replace("%1$s",
                                                            device.getAddress()));
                                        }
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {


                                                // The chosen address is stored under
                                                // "device_address" and committed synchronously
                                                // before the connect starts. A 15 s connect timeout
                                                // then guards the attempt.
                                                editor.putString(
                                                        "device_address",
                                                        device.getAddress());
                                                editor.commit();
                                                dismissDialog(msg_dialog);

                                                state.connAndBond();
                                                startSyncService();
                                                exeTimerTask("connect");
                                                mProgress.show();
                                            }
                                        });
                                        cancle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dismissDialog(Select_dialog);
                                                dismissDialog(msg_dialog);
                                                dismissDialog(mProgress);
                                                cancelTimer();

                                            }
                                        });

                                    }
                                });

                    } else {
                        // Retry, or a band that already has a token, skips the scan: this connects
                        // straight away under a 15 s timeout and clears the retry flag.
                        mProgress.setMessage(getString(R.string.msg_connecting));
                        isretry = false;
                        state.connAndBond();
                        startSyncService();
                        exeTimerTask("connect");
                        mProgress.show();
                    }
                }
            }

        }
    }

    // Called after each state change here (scan, connect-and-bond, sync). startService on a
    // running service delivers a new start request to the same instance rather than creating a
    // second one.
    private void startSyncService() {
        Intent intent = new Intent(this, SyncService.class);
        startService(intent);
    }

    // Schedules one timer task that posts the message for the given type to the handler.
    // "progress" repeats every 33 ms, "syncSucc" fires once after SYNC_SUCCESS_DUR, and connect,
    // scan and bond fire once after 15000 ms.
    private void exeTimerTask(final String type) {
        timerTask = new TimerTask() {
            public void run() {

                // A fresh Message is built on every run, since a queued Message cannot be sent
                // again while it is still in use.
                Message message = new Message();
                if (type.equals("connect")) {
                    message.what = AppConstants.DEVICE_CONNECT_TIMEOUT;
                } else if (type.equals("scan")) {
                    message.what = AppConstants.DEVICE_SCAN_TIMEOUT;
                } else if (type.equals("bond")) {
                    message.what = AppConstants.DEVICE_BOND_TIMEOUT;
                } else if (type.equals("progress")) {
                    message.what = AppConstants.MSG_PROGRESS_TIMER;
                } else if (type.equals("syncSucc")) {
                    message.what = AppConstants.MSG_SUCCESSFUL_HIDDEN;
                }
                handler.sendMessage(message);
            }
        };
        // Each call cancels any earlier Timer before making a new one and overwriting the field,
        // so only the most recent one is left running.
        cancelTimer();
        // A cancelled Timer throws IllegalStateException on schedule, so a new Timer is created
        // each time rather than reusing the old one.
        timer = new Timer();

        if (type.equals("progress")) {
            timer.schedule(timerTask, 33, 33);
        } else if (type.equals("syncSucc")) {
            timer.schedule(timerTask, AppConstants.SYNC_SUCCESS_DUR);
        } else {
            timer.schedule(timerTask, 15000);
        }

    }

    private void dismissDialog(Dialog dialog) {
        // Handles both a slot that was never filled and a dialog that is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void cancelTimer() {
        // The field is not cleared; calling cancel again on a Timer that is already cancelled has
        // no effect.
        if (timer != null) {
            timer.cancel();
        }
    }

    // Back goes to onBackPressed on key down. super.onKeyDown is never called, and false is
    // returned for every key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    // Failure dialog used when a bond token exists: the dialog is shown at once and also returned.
    // Retry sets isretry so sync() reconnects without a scan; Cancel only closes it. Retry is
    // ignored while a sync is running.
    public Dialog createHasTokenDialog(String title, String value) {
        dismissDialog(msg_dialog);
        View view1 = LayoutInflater.from(this).inflate(
                R.layout.dialog_unbond_fail, null);
        msg_dialog = new Dialog(this, R.style.dialog1);
        msg_dialog.setCancelable(false);
        msg_dialog.setContentView(view1);
        msg_dialog.show();
        dismissDialog(mProgress);
        ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
        ImageView but_cancle = (ImageView) view1.findViewById(R.id.but_cancle);
        TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
        TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);
        tv_msg.setText(title);
        tv_value.setText(value);
        but_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!state.isSyncing()) {
                    isretry = true;
                    dismissDialog(msg_dialog);
                    sync();
                }

            }
        });
        but_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissDialog(msg_dialog);
            }
        });
        return msg_dialog;
    }

    // Failure dialog used when no bond token exists. Besides Retry and Cancel it offers a choice
    // that calls sync() with isretry still false; with no token, that leads to a fresh scan and
    // device pick. Retry and that choice are both ignored while a sync is running.
    public Dialog createNoTokenDialog(String title, String value) {
        dismissDialog(msg_dialog);
        View view1 = LayoutInflater.from(this).inflate(
                R.layout.dialog_bondfailed, null);
        msg_dialog = new Dialog(this, R.style.dialog1);
        msg_dialog.setCancelable(false);
        msg_dialog.setContentView(view1);
        msg_dialog.show();
        dismissDialog(mProgress);
        ImageView but_retry = (ImageView) view1.findViewById(R.id.but_retry);
        ImageView but_another = (ImageView) view1
                .findViewById(R.id.but_another);
        ImageView but_cancle = (ImageView) view1.findViewById(R.id.but_cancle);
        TextView tv_msg = (TextView) view1.findViewById(R.id.tv_msg);
        TextView tv_value = (TextView) view1.findViewById(R.id.tv_value);
        tv_msg.setText(title);
        tv_value.setText(value);
        but_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismissDialog(msg_dialog);
            }
        });
        but_another.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!state.isSyncing()) {
                    dismissDialog(msg_dialog);
                    sync();
                }
            }
        });
        but_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!state.isSyncing()) {
                    isretry = true;
                    dismissDialog(msg_dialog);
                    sync();
                }
            }
        });
        return msg_dialog;
    }

    // Buttons are enabled exactly when the inherited state reports no communication in progress.
    private boolean canButtonClick() {
        if (state.isCommunicating()) {
            return false;
        } else
            return true;
    }

    public void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Stores the window's display size in pixels in StateTracker for use elsewhere.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        StateTracker.setScreen_height(height);
        StateTracker.setScreen_width(width);
        System.out.println("width:" + width + "  height: " + height);
    }

    /**
     * 开始log日志收集
     */
    private void startLogcatManager() {
        // Writes logs to a LifeBeatLog folder on external storage when it is mounted, or to the
        // app's internal files directory otherwise.
        String filePathString;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
            filePathString = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "LifeBeatLog";
        else
            filePathString = getFilesDir().getAbsolutePath() + File.separator
                    + "LifeBeatLog";

        LogcatFileManager.getInstance().start(filePathString);
    }

    /**
     * 结束log日志收集
     */
    private void stopLogcatManager() {
        // Stops the log capture that onCreate started; called from onDestroy.
        LogcatFileManager.getInstance().stop();
    }
}
