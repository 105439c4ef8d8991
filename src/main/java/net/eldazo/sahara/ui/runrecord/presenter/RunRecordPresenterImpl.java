/*
 * Requests pages of run records through the API and turns each reply into calls on the IRunRecord
 * view. RequestData sends a request tagged REQUEST_RECORDDATA. When an intent with that action
 * arrives, dealReceive reads its Result and then either parses the JSON list or shows the failure
 * message.
 */
package net.eldazo.sahara.ui.runrecord.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.runrecord.model.RunRecordInfo;
import net.eldazo.sahara.ui.runrecord.view.IRunRecord;

public class RunRecordPresenterImpl extends PresenterImp<API, IRunRecord> implements IRunRecordPresenter {

    /**
     * Fixed page size of 8; a reply with exactly this many records counts as a full page.
     */
    private int pageCount = 8;

    public RunRecordPresenterImpl(IRunRecord iView) {
        super(iView);
    }

    @Override
    public void dealReceive(Intent intent) {
        if (REQUEST_RECORDDATA.equals(intent.getAction())) {
            Result result = intent.getParcelableExtra("Result");
            // Only return code 3 leads to parsing; any other code shows returnMsg through
            // TipsFail.
            if (result.returnCode == 3) {
                dealFirstData(result.returnData);
            } else {
                iView.TipsFail(result.returnMsg);
            }
        }
    }

    private void dealFirstData(String returnData) {
        List<RunRecordInfo> datas = JSON.parseArray(returnData, RunRecordInfo.class);
        if (datas != null) {
            // Example: 8 records show the list with the bottom line on, 5 records show it with the
            // line off, and an empty list shows the no-data view.
            if (datas.size() == pageCount) {
                iView.showGetRecordData(datas);
                iView.isShowFinallyDownLine(true);

            } else if (datas.size() < pageCount && datas.size() > 0) {
                iView.showGetRecordData(datas);
                iView.isShowFinallyDownLine(false);
            } else {
                iView.showHasNotData();
            }
        } else {
            iView.showHasNotData();
        }
    }

    @Override
    public void RequestData(int count) {
        HashMap<String, String> params = new HashMap<>();
        // The page size goes under the key count, and the caller's argument goes under pageCount.
        params.put("count", String.valueOf(pageCount));
        params.put("pageCount", String.valueOf(count));
        api.requestRunRecordData(params, REQUEST_RECORDDATA);
    }
}
