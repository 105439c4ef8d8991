/*
 * Presenter behind the main fragment: checks the GPS provider, forwards the settings request to
 * the view, fires the main-data API call and parses its reply. The reply comes back as an Intent
 * carrying a Result parcelable under the key Result; only the GET_MAIN_DATA action is handled
 * here.
 */
package net.eldazo.sahara.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.main.view.IMainFragmentView;

public class MainFragmentImpl extends
        PresenterImp<API, IMainFragmentView> implements
        IMainFragmentPresenter {

    public MainFragmentImpl(IMainFragmentView iView) {
        super(iView);
    }

    @Override
    public void startRun() {

    }

    @Override
    public boolean isGPSAvailable(Context mActivity) {
        LocationManager alm = (LocationManager) mActivity
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location being on still returns false.
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    @Override
    public void openGPS() {
        iView.gotoSetGPS();
    }

    @Override
    public void requestMainData() {
        api.requestMainData();
    }

    @Override
    public void dealReceive(Intent intent) {
        super.dealReceive(intent);
        // Read before the action check, so it is fetched for every broadcast but used only for
        // GET_MAIN_DATA.
        Result result = intent.getParcelableExtra("Result");
        if (GET_MAIN_DATA.equals(intent.getAction())) {
            // Return code 3 is the only one treated as success; any other code passes returnMsg to
            // the view.
            if (result.returnCode == 3) {

                JSONObject jsonObject = JSON.parseObject(result.returnData);
                float lastDistance = jsonObject.getFloat("lastDistance");
                float weekDistance = jsonObject.getFloat("weekDistance");
                // The total shown comes from the globalDistance key.
                float totalDistance = jsonObject.getFloat("globalDistance");
                iView.onMainInfoSuccess(lastDistance, weekDistance,
                        totalDistance);

            } else {
                iView.onMainInfoError(result.returnMsg);
            }
        }
    }
}
