/*
 * Shows a progress dialog that steps through a fixed sequence of sync stages and cannot be
 * cancelled. The owner calls setCurrState with one of the STATE_ constants. The dialog then shows
 * the matching string resource from SYNC_STATE_TEXT and scales the progress bar to that index.
 * Reaching the last stage, or calling onSyncError, schedules a dismissal one second later on the
 * activity's UI thread; it is skipped if the activity is finishing. The context passed to the
 * constructor must be an Activity, because the delayed dismissal posts through it.
 */
package net.eldazo.sahara.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;

public class SyncDialog extends BaseDialog implements DialogInterface.OnKeyListener{
    @IOC(id = R.id.tv_progress)
    private TextView ProText;
    @IOC(id = R.id.progressBar2)
    private ProgressBar progressBar;

    /**
     * These constants double as indices into SYNC_STATE_TEXT, so the array must list its texts in
     * the same order. STATE_DONE must stay the last index, because setCurrState checks for the
     * last index to start the automatic dismissal.
     */
    public static final int STATE_LOAD = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_RUN = 2;
    public static final int STATE_KM = 3;
    public static final int STATE_HEART = 4;
    public static final int STATE_TARGET_WEIGHT = 5;
    public static final int STATE_TARGET_RUN = 6;
    public static final int STATE_USER_INFO = 7;
    public static final int STATE_DONE = 8;
    public static final int[] SYNC_STATE_TEXT = {R.string.sync_loading, R.string.sync_walk, R.string.sync_run, R.string.sync_km, R.string.sync_heart, R.string.sync_target_weight, R.string.sync_target_run, R.string.sync_user_info, R.string.sync_done};
    private int currentState;

    private Activity mActivity;
    /**
     * The cast throws ClassCastException for any context that is not an Activity.
     */
    public SyncDialog(Context context) {
        super(context, R.style.Dialog_Theme);
        mActivity = (Activity) context;
        currentState = STATE_LOAD;
    }

    @Override
    protected void trySetupData() {
        // Shows the text for the state set in the constructor, or by an earlier setCurrState call.
        // setCancelable(false) stops back presses and outside touches from closing the dialog.
        ProText.setText(SYNC_STATE_TEXT[currentState]);
        setCancelable(false);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_progress;
    }

    public void setCurrState(int state){
        currentState = state;
        // A state outside 0..8 throws ArrayIndexOutOfBoundsException here, before the progress bar
        // is touched.
        ProText.setText(SYNC_STATE_TEXT[currentState]);
        // Integer division over the last index 8, e.g. STATE_HEART gives 4*100/8 = 50 and STATE_DONE
        // gives 100.
        progressBar.setProgress(currentState * 100 / (SYNC_STATE_TEXT.length - 1));
        if(currentState == SYNC_STATE_TEXT.length-1){
            // Each completed sync gets its own Timer. The task cancels that timer when it runs, so
            // the timer thread ends after the single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // TimerTask runs on the timer's background thread, so the dismissal is posted
                    // back to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mActivity!=null&&!mActivity.isFinishing())
                                dismiss();
                        }
                    });
                }
            }, 1000);
        }
    }

    public void onSyncError() {
        // Uses a fixed literal text rather than a string resource, and the progress bar keeps its
        // last value. Dismissal follows the same one-second timer path as STATE_DONE.
        ProText.setText("同步失败");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mActivity!=null&&!mActivity.isFinishing())
                            dismiss();
                    }
                });
            }
        }, 1000);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back dismisses the dialog and consumes the event; every other key is left for default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            ret = true;
        }
        return ret;
    }
}
