/*
 * Handles music actions by reading the saved phone number, sending the matching API request tagged
 * with an action string, and later routing each reply by that string to a view callback.
 * dealReceive treats a return code of 3 as success for every action it handles. A successful
 * subscription check is chained into a verification-code request. buyRingtone takes a code, and
 * the only code request here is the one that follows a successful isOpenRing. The phone number is
 * read from preferences on each call and is not kept in a field.
 */
package net.eldazo.sahara.ui.save.presenter;

import android.content.Intent;

import java.util.HashMap;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.save.view.IMusicView;

public class MusicPresenterImpl extends PresenterImp<API, IMusicView> implements IMusicPresenter {
    /**
     * Private action tags: each is sent with its request and matched again in dealReceive to pick
     * the view callback.
     */
    private final String IS_OPEN_RING = "IS_OPEN_RING";
    private final String GET_RING_INFO = "GET_RING_INFO";
    private final String BUY_RING = "BUY_RING";
    private final String GET_MIGU_CODE = "GET_MIGU_CODE";
    private final String DELETE_MUSIC = "DELETE_MUSIC";


    public MusicPresenterImpl(IMusicView iView) {
        super(iView);
    }

    @Override
    public void setMusicToRingtone(String musicId) {
        String phoneNo = PreferenceUtil.getString(Constants.PHONE_NO, null);
        if (phoneNo != null && phoneNo.length() == 11) {
            api.toneInfo(musicId, phoneNo, GET_RING_INFO);
        } else {
            iView.notHasPhoneNo();
        }
    }


    @Override
    public void collectMusic(String musicId, boolean isCollect) {

        if (isCollect) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("contentId", musicId);
            api.deleteCollectMusic(map, DELETE_MUSIC);//取消收藏
        } else {
            api.addSongLike(musicId);
        }
    }

    @Override
    public void buyRingtone(String musicId, String code) {
        String phoneNo = PreferenceUtil.getString(Constants.PHONE_NO, null);
        api.buyRingtone(musicId, phoneNo, code, BUY_RING);
    }


    @Override
    public void isOpenRing() {//判断是否开通咪咕音乐
        String phoneNo = PreferenceUtil.getString(Constants.PHONE_NO, null);
        api.isOpenRingtone(phoneNo, IS_OPEN_RING);
    }


    @Override
    public String[] getAction() {
        return new String[]{ADD_COLLECT, IS_OPEN_RING, GET_RING_INFO, BUY_RING, GET_MIGU_CODE, DELETE_MUSIC};
    }

    @Override
    public void dealReceive(Intent intent) {
        super.dealReceive(intent);
        Result result = intent.getParcelableExtra("Result");
        if (ADD_COLLECT.equals(intent.getAction())) {//收藏歌曲返回
            if (result.returnCode == 3) {
                iView.addCollectSuccess(result.returnMsg);
            } else {
                iView.addCollectError(result.returnMsg);
            }
        } else {
            // An action not listed in the cases passes through the switch with no callback.
            switch (intent.getAction()) {
                case GET_RING_INFO://获取铃声信息
                    if (result.returnCode == 3) {
                        iView.getRingInfoSuccess(result.returnData);
                    } else {
                        iView.getRingInfoError(result.returnMsg);
                    }
                    break;
                case IS_OPEN_RING://获取是否开通咪咕返回数据
                    if (result.returnCode == 3) {
                        // Success here does not notify the view yet; it chains a verification-code
                        // request whose reply arrives under GET_MIGU_CODE.
                        getMiguCode();
                    } else {
                        iView.notOpenRing(result.returnMsg);
                    }
                    break;
                case BUY_RING://购买咪咕铃声返回数据
                    if (result.returnCode == 3) {
                        iView.buySuccess(result.returnMsg);
                    } else {
                        iView.buyError(result.returnMsg);
                    }
                    break;
                case GET_MIGU_CODE://获取咪咕验证码返回数据
                    if (result.returnCode == 3) {
                        iView.getCodeSuccess();
                    } else {
                        iView.getCodeError(result.returnMsg);
                    }
                    break;
                case DELETE_MUSIC://取消收藏消息返回
                    if (result.returnCode == 3) {
                        iView.unCollectSuccess();
                    } else {
                        iView.unCollectError(result.returnMsg);
                    }
                    break;

            }
        }
    }

    /**
     * Reads the number again and requests a code tagged GET_MIGU_CODE. It is called only from
     * dealReceive, after a successful subscription check.
     */
    private void getMiguCode() {//获取咪咕验证码
        String phoneNo = PreferenceUtil.getString(Constants.PHONE_NO, null);
        api.getMiGuValidateCode(phoneNo, GET_MIGU_CODE);
    }
}
