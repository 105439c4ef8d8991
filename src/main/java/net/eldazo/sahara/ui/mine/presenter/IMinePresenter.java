/*
 * Contract for the mine screen's presenter: fetch user info, tagged by REQUEST_USER_INFO, and
 * format times.
 */
package net.eldazo.sahara.ui.mine.presenter;

import net.eldazo.lib.presenter.IPresenter;

public interface IMinePresenter extends IPresenter {
    String REQUEST_USER_INFO="requestUserInfo";
    /**
     * 请求用户信息
     */
    void requestUserInfo();

    /**
     * 日期转换
     */
    String dateConvert(long time);
}
