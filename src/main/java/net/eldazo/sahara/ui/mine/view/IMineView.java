/*
 * Callbacks the mine presenter uses to report results: parsed user info on success, a tip string
 * on failure.
 */
package net.eldazo.sahara.ui.mine.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.mine.model.FirstUserInfo;

public interface IMineView extends IView<API> {
    /**
     * 错误提示
     */
    void showFailTips(String tips);


    /**
     * 显示用户信息
     */
    void showUserInfo(FirstUserInfo data);

}
