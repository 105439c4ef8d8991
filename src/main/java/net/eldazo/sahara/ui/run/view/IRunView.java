/*
 * Callbacks the run screen implements: live distance, calorie, speed and time updates, play and
 * pause button images, collect and save outcomes, and completion of a download identified by its
 * id.
 */
package net.eldazo.sahara.ui.run.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;

public interface IRunView extends IView<API> {
    void onFileDownload(long downId);

    void updateDistance(float s);

    void updateCalorie(float s);

    void updateSpeed(float s);

    void updateTime(long s);

    void stopToSave();

    void onStartChangeButtonImg();

    void onPauseChangeButtonImg();

    void onCollect(boolean colected);

    void addCollectSuccess(String msg, boolean colected);

    void addCollectError(String msg);

    void collecting();

    void saveSuccess(String msg);

    void saveError(String msg);

    void cannotCollect();

    void cannotSaveThisData();


}
