/*
 * Sends collect-list, delete and ringtone requests through the API, each tagged with an action
 * string. The replies arrive as Intents with that action and a Result extra under "Result".
 * dealReceive routes on the action and treats only returnCode 3 as success, passing data or the
 * message to the view, and getAction returns all six tags it handles. Ringtone purchase runs as a
 * chain: success from isOpenRing triggers the validate-code request, whose success is reported
 * through getCodeSuccess, and buyRingtone then takes a code.
 */
package net.eldazo.sahara.ui.mycollect.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.mycollect.model.MyCollectEntity;
import net.eldazo.sahara.ui.mycollect.view.IMyCollectFragment;

public class IMyCollectPresenterImpl extends PresenterImp<API, IMyCollectFragment> implements IMyCollectPresenter {
    private final String IS_OPEN_RING = "IS_OPEN_RING";
    private final String GET_RING_INFO = "GET_RING_INFO";
    private final String BUY_RING = "BUY_RING";
    private final String GET_MIGU_CODE = "GET_MIGU_CODE";

    /**
     * Only one pending delete index is kept, so a second deleteMusic before the first reply
     * overwrites it and that reply reports the later index.
     */
    private int deleteMusicIndex = -1;

    public IMyCollectPresenterImpl(IMyCollectFragment iView) {
        super(iView);
    }

    @Override
    public void dealReceive(Intent intent) {
        Result result = intent.getParcelableExtra("Result");
        if (REQUEST_LIST.equals(intent.getAction())) {
            if (3 == result.returnCode) {
                dealCollectList(result);
            } else {
                iView.tipsFail(result.returnMsg);
            }
        } else if (DELETE_MUSIC.equals(intent.getAction())) {
            if (3 == result.returnCode) {
                iView.tipsDeleteResult(deleteMusicIndex);
            } else {
                iView.tipsDeleteMusicFail(result.returnMsg);
            }
        } else {
            // Actions other than the handled tags fall through with no effect.
            switch (intent.getAction()) {
                case GET_RING_INFO:
                    if (result.returnCode == 3) {
                        iView.getRingInfoSuccess(result.returnData);
                    } else {
                        iView.getRingInfoError(result.returnMsg);
                    }
                    break;
                case IS_OPEN_RING:
                    if (result.returnCode == 3) {
                        getMiguCode();//直接获取正版 验证码。
                    } else {
                        iView.notOpenRing(result.returnMsg);
                    }
                    break;
                case BUY_RING:
                    if (result.returnCode == 3) {
                        iView.buySuccess(result.returnMsg);
                    } else {
                        iView.buyError(result.returnMsg);
                    }
                    break;
                case GET_MIGU_CODE:
                    if (result.returnCode == 3) {
                        iView.getCodeSuccess();
                    } else {
                        iView.getCodeError(result.returnMsg);
                    }
                    break;
            }
        }
    }

    private void dealCollectList(Result result) {
        List<MyCollectEntity> datas = JSON.parseArray(result.returnData, MyCollectEntity.class);
        // A null parse result shows the empty state, while an empty array still goes to
        // showMusicList.
        if (datas != null) {
            ((IMyCollectFragment) iView).showMusicList(datas);
        } else {
            iView.showHasNotData();
        }
    }

    @Override
    public void clickPlay(int position) {

    }

    @Override
    public void setRingtone(String musicId) {
        String phoneNo = PreferenceUtil.getString(Constants.PHONE_NO, null);
        // Needs a stored number of exactly 11 characters; a missing or different-length value goes
        // to notHasPhoneNo and no request is sent.
        if (phoneNo != null && phoneNo.length() == 11) {
            api.toneInfo(musicId, phoneNo, GET_RING_INFO);
        } else {
            iView.notHasPhoneNo();
        }
    }

    @Override
    public void deleteMusic(String id, int index) {
        // Stored so the DELETE_MUSIC reply can tell the view which row to remove.
        deleteMusicIndex = index;
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", id);
        api.deleteCollectMusic(params, DELETE_MUSIC);
    }

    @Override
    public void requestDatas() {
        api.requestMyCollectList(REQUEST_LIST);
    }

    @Override
    public void buyRingtone(String musicId, String code) {
        // Uses the stored number without setRingtone's length check, so null can be passed when
        // none is saved.
        api.buyRingtone(musicId, PreferenceUtil.getString(Constants.PHONE_NO, null), code, BUY_RING);
    }

    @Override
    public void isOpenRing() {
        api.isOpenRingtone(PreferenceUtil.getString(Constants.PHONE_NO, null), IS_OPEN_RING);
    }

    @Override
    public String[] getAction() {
        return new String[]{REQUEST_LIST, DELETE_MUSIC, IS_OPEN_RING, GET_RING_INFO, BUY_RING, GET_MIGU_CODE};
    }

    /**
     * 获取正版彩铃短信验证码
     */
    private void getMiguCode() {
        api.getMiGuValidateCode(PreferenceUtil.getString(Constants.PHONE_NO, null), GET_MIGU_CODE);
    }

}
