/*
 * Presenter contract for the collected-songs screen: loading and deleting songs, plus ringtone
 * lookup and purchase.
 */
package net.eldazo.sahara.ui.mycollect.presenter;

import net.eldazo.lib.presenter.IPresenter;

public interface IMyCollectPresenter extends IPresenter {

    /**
     * Each string tags an API request and is also the reply Intent's action that dealReceive
     * matches on.
     */
    String REQUEST_LIST = "requestCollectList";
    String DELETE_MUSIC = "deleteCollectMusic";

    /**
     * 控件点击事件 - 播放 更多 等
     *
     * @param position
     */
    void clickPlay(int position);

    void setRingtone(String musicId);

    void deleteMusic(String id, int index);

    void requestDatas();

    void buyRingtone(String musicId, String code);

    void isOpenRing();

    String[] getAction();
}
