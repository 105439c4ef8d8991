/*
 * Saves or reloads a run through the API and reports the outcome to the save view. A save is sent
 * only for a non-null run with a distance of at least 0.2, bundled into a RunData. Pulled data
 * arrives as JSON in returnData and is parsed back into a RunData. Replies are routed in
 * dealReceive by action, and a share sends a fixed five-point award.
 */
package net.eldazo.sahara.ui.save.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;
import net.eldazo.sahara.ui.save.model.RunData;
import net.eldazo.sahara.ui.save.view.ISaveView;

public class SavePresenterImpl extends PresenterImp<API, ISaveView> implements ISavePresenter {


    public SavePresenterImpl(ISaveView iView) {
        super(iView);
    }

    @Override
    public void OnSaveClick(Run run, List<RunNum> runNum, List<Music> music, List<GPS> gps) {

        RunData runData = new RunData(run, runNum, music, gps);
        // A distance of 0.15 goes to cannotSaveThisData, while 0.2 is pushed. A null run is
        // rejected before getDistance is called.
        if (run != null && run.getDistance() >= 0.2f) {
            api.pushRunData(runData);
        } else {
            iView.cannotSaveThisData();
        }
    }

    @Override
    public void requestRunData(int runId) {
        api.pullRunData(runId);
    }

    @Override
    public void shareSuccess() {
        // Sends the award amount as the string 5 together with a description item, tagged
        // SHARE_SUCCESS.
        HashMap<String, String> params = new HashMap<>();
        params.put("integral", "5");
        params.put("item", "分享成功加5分");
        api.shareSuccess(params, SHARE_SUCCESS);
    }

    @Override
    public void dealReceive(Intent intent) {
        super.dealReceive(intent);
        Result result = intent.getParcelableExtra("Result");
        // Code 3 parses returnData into RunData for onPullSuccess, and any other code sends
        // returnMsg to onPullError.
        if (PULL_RUN_DATA.equals(intent.getAction())) {
            if (result.returnCode == 3) {
                RunData runData = JSON.parseObject(result.returnData, RunData.class);
                iView.onPullSuccess(runData);
            } else {
                iView.onPullError(result.returnMsg);
            }
        } else if (SHARE_SUCCESS.equals(intent.getAction())) {
            // Share replies show returnMsg whatever the return code.
            iView.TipsBonusPoint(result.returnMsg);
        }
    }
}
