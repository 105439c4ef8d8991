/*
 * Presenter contract for music actions: ringtone lookup, purchase and subscription checks, and
 * adding or removing songs from the collection.
 */
package net.eldazo.sahara.ui.save.presenter;

import net.eldazo.lib.presenter.IPresenter;

public interface IMusicPresenter extends IPresenter {


    /**
     * Action name that the implementation's dealReceive matches for collect replies.
     */
    public String ADD_COLLECT = "ADD_COLLECT";


    String[] getAction();

    void isOpenRing();

    void setMusicToRingtone(String musicId);

    void collectMusic(String musicId, boolean isCollect);

    void buyRingtone(String musicId, String code);
}
