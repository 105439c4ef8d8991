/*
 * Sends feedback text to the API and turns the reply intent into a success or failure call on the
 * view.
 */
package net.eldazo.sahara.ui.aboutwe.presenter;

import android.content.Intent;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.ui.aboutwe.view.IAboutWe;

/**
 * 关于我们presenter层 负责解析数据
 *
 */
public class AboutWePresenterImpl extends PresenterImp<net.eldazo.sahara.api.API, IAboutWe> implements
        IAboutWePresenter {

    public AboutWePresenterImpl(IAboutWe iView) {
        super(iView);
    }

    /**
     * 上传反馈意见
     */
    @Override
    public void upLoadFeedback(String text) {
        HashMap<String ,String> params = new HashMap<>() ;
        params.put("content" ,text);
        // The tag "upLoadFeedback" matches UPLOAD_FEEDBACK, the action that dealReceive checks.
        api.feedback(params, "upLoadFeedback");
    }

    
    @Override
	public void dealReceive(Intent intent) {
		super.dealReceive(intent);

		if (IAboutWePresenter.UPLOAD_FEEDBACK.equals(intent.getAction())) {

			Result result = intent.getParcelableExtra("Result");
			// Only returnCode 3 counts as success, and every other code sends returnMsg to the
			// failure tip.
			if (3 == result.returnCode) { //用户反馈意见上传成功

				iView.tipsUploadToSuccess(result.returnMsg);
			} else {
				iView.tipsUploadToFail(result.returnMsg);
			}
		}
	}
}
