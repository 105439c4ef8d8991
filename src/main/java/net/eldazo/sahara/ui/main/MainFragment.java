/*
 * Shows last-run, last-week and total distances and starts a run. On setup it subscribes to
 * GET_MAIN_DATA and asks the presenter for data; the reply arrives in onReceive, which hands it to
 * MainFragmentImpl.dealReceive, which calls back onMainInfoSuccess or onMainInfoError. Starting a
 * run needs GPS: if the provider is off, a dialog is shown, its code 103 result makes the
 * presenter call gotoSetGPS, and on return from the location settings GPS is checked again before
 * the music list opens.
 */
package net.eldazo.sahara.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.ui.main.presenter.IMainFragmentPresenter;
import net.eldazo.sahara.ui.main.presenter.MainFragmentImpl;
import net.eldazo.sahara.ui.main.view.IMainFragmentView;
import net.eldazo.sahara.ui.mlist.MusicListActivity;

public class MainFragment extends
        BaseFragment<API, MainActivity, Sahara> implements IMainFragmentView,
        BaseDialog.OnResultListener {

    private IMainFragmentPresenter mPresenter;
    @IOC(id = R.id.tv_total)
    private TextView totalDis;
    @IOC(id = R.id.tv_last_week)
    private TextView lastWeekDis;
    @IOC(id = R.id.tv_last_run)
    private TextView lastRunDis;
    @IOC(id = R.id.iv_main_start, click = true)
    private ImageView startRun;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_main;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        setContentShown(true);
        mPresenter = new MainFragmentImpl(this);
        // Subscribes to the action that the presenter matches in dealReceive when the reply comes
        // back.
        addAction(IMainFragmentPresenter.GET_MAIN_DATA);
        mPresenter.requestMainData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests fresh figures each time the fragment starts, including when MainPresenterImpl
        // shows it again and calls onStart directly, so returning to this tab refreshes the
        // numbers.
        mPresenter.requestMainData();
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_start:
                startRun();
                break;
        }
    }

    @Override
    public void startRun() {
        // With GPS on the music list opens at once; otherwise the dialog's result reaches
        // onResult.
        if (mPresenter.isGPSAvailable(mActivity)) {
            ToActivity(MusicListActivity.class, false);
        } else {
            new ShowContentDialog(mActivity, R.string.run_exit_tip,
                    R.string.gps_is_close, this).show();
        }
    }

    @Override
    public void setLastRunDistance(float distance) {
        lastRunDis.setText(String.valueOf(distance));
    }

    @Override
    public void setLastWeekRunDistance(float distance) {
        lastWeekDis.setText(String.valueOf(distance));
    }

    @Override
    public void setTotalRunDistance(float distance) {
        totalDis.setText(String.valueOf(distance));
    }

    @Override
    public void gotoSetGPS() {
        // Request code 100 is what onActivityResult checks to resume starting a run.
        startActivityForResult(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
    }

    @Override
    public void onMainInfoError(String returnMsg) {
        Tips(returnMsg);
    }

    @Override
    public void onMainInfoSuccess(float lastDistance, float weekDistance,
                                  float totalDistance) {
        // Same formatting as the single setters: String.valueOf, so 3.5f shows as 3.5 and 10f as
        // 10.0.
        lastRunDis.setText(String.valueOf(lastDistance));
        lastWeekDis.setText(String.valueOf(weekDistance));
        totalDis.setText(String.valueOf(totalDistance));
    }

    @Override
    public void onResult(int code, String message) {
        // Only code 103 from the dialog leads to the location settings; any other code leaves GPS
        // as it is.
        if (code == 103) {
            mPresenter.openGPS();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the provider is checked again, so the run starts only if GPS
        // was really turned on.
        if (requestCode == 100) {
            if (mPresenter.isGPSAvailable(mActivity)) {
                ToActivity(MusicListActivity.class, false);
            }
        }
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        // Every broadcast goes to the presenter, which filters by action.
        mPresenter.dealReceive(intent);
    }

}
