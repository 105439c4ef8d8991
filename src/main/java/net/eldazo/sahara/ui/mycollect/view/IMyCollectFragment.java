/*
 * Callbacks through which a presenter reports results to the collected-music screen. They cover a
 * missing phone number, empty data, the list to show, delete and purchase outcomes, ring info and
 * code requests.
 */
package net.eldazo.sahara.ui.mycollect.view;

import java.util.List;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.mycollect.model.MyCollectEntity;

public interface IMyCollectFragment extends IView<API> {

    void notHasPhoneNo();

    void showHasNotData();

    void showMusicList(List<MyCollectEntity> list);

    void tipsDeleteResult(int success);

    void tipsDeleteMusicFail(String msg);

    void tipsFail(String msg);

    void notOpenRing(String msg);

    void getRingInfoError(String msg);

    void buyError(String msg);

    void getRingInfoSuccess(String data);

    void buySuccess(String data);

    void getCodeSuccess();

    void getCodeError(String data);
}
