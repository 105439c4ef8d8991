/*
 * Requests user info through the API and handles the reply, which arrives as an Intent in
 * dealReceive. A reply whose action matches REQUEST_USER_INFO carries a Result. For code 3,
 * fastjson parses its returnData into FirstUserInfo for the view. Any other code is turned into a
 * tip string by convertMessage. dateConvert formats a time value with a fixed pattern and zone.
 */
package net.eldazo.sahara.ui.mine.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.util.TimeZone;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.mine.model.FirstUserInfo;
import net.eldazo.sahara.ui.mine.view.IMineView;

public class MinePresenterImpl extends PresenterImp<API,IMineView> implements IMinePresenter {

    public MinePresenterImpl(IMineView iView) {
        super(iView);
    }

    @Override
    public void requestUserInfo() {
        // The constant is both the tag of this request and the action that dealReceive later
        // matches.
        api.firstGetUserInfo(REQUEST_USER_INFO);
    }

    @Override
    public void dealReceive(Intent intent) {
        // The base class sees every intent before the action check below.
        super.dealReceive(intent);
        if(REQUEST_USER_INFO.equals(intent.getAction())){
            Result result = intent.getParcelableExtra("Result");
            int returnCode = result.returnCode;
            if(3==returnCode){
                FirstUserInfo data = JSON.parseObject(result.returnData,FirstUserInfo.class);
                iView.showUserInfo(data);
            }else{
                // Reached for every code other than 3, so the view receives null tips for codes
                // outside 0–3.
                iView.showFailTips(convertMessage(returnCode));
            }
        }
    }

    /**
     * 返回码转换为提示文字
     */
    private String convertMessage(int returnCode) {
        String tips=null;
        switch (returnCode){
            case 0:
                tips="输入信息验证失败";
                break;
            case 1:
                tips="指定参数的数据不存在";
                break;
            case 2:
                tips="操作没有引发任何变化，提交取消";
                break;
        }
        return tips;
    }

    @Override
    public String dateConvert(long time) {
        // The fixed GMT+0 zone makes the output independent of the device's time zone setting.
        return DateUtil.dateFormat(time,"HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
    }
}
