package net.eldazo.sahara.ui.aboutwe.presenter;

import net.eldazo.lib.presenter.IPresenter;

/**
 * Des: 关于我们presenter层
 *
 */

public interface IAboutWePresenter extends IPresenter{

    //上传反馈意见
    String UPLOAD_FEEDBACK = "upLoadFeedback";

    //上传反馈意见
    void upLoadFeedback(String text);
    
}
