package net.eldazo.sahara.ui.aboutwe.view;

import net.eldazo.lib.view.IView;

/**
 * Des:  关于我们view层
 *
 */
public interface IAboutWe extends IView<net.eldazo.sahara.api.API> {
    //上传成功
    void tipsUploadToSuccess(String message);

    //上传失败
    void tipsUploadToFail(String message);
}
