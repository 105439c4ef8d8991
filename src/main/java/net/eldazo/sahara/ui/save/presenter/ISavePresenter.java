/*
 * Presenter contract for saving a finished run, fetching a stored run by id, and reporting a
 * share. The string constants name the actions that replies are matched against.
 */
package net.eldazo.sahara.ui.save.presenter;

import java.util.List;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.sahara.db.GPS;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.db.Run;
import net.eldazo.sahara.db.RunNum;

public interface ISavePresenter extends IPresenter {

     /**
      * PUSH_RUN_DATA and PULL_RUN_DATA name the upload and download results, and SHARE_SUCCESS
      * tags the share request.
      */
     String PUSH_RUN_DATA = "PUSH_RUN_DATA";
     String PULL_RUN_DATA = "PULL_RUN_DATA";
    String SHARE_SUCCESS = "Share_Success";


    /**
     * 当用户点击save按钮，保存采集到的运动数据
     *
     * @param run
     * @param runNum
     * @param music
     */
    void OnSaveClick(Run run, List<RunNum> runNum, List<Music> music, List<GPS> gps);

    /**
     * 上传用户点击的分享，积分+5
     */
    void shareSuccess();

    /**
     * 请求运动数据
     *
     * @param runId
     */
    void requestRunData(int runId);

}
