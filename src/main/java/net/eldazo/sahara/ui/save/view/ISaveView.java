/*
 * Callbacks that report save, load and share outcomes to the run-save screen.
 */
package net.eldazo.sahara.ui.save.view;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.save.model.RunData;

public interface ISaveView extends IView<API> {

    void onPushSuccess(String msg);

    void onPushError(String msg);

    void TipsBonusPoint(String msg);

    void onPullSuccess(RunData data);

    void onPullError(String msg);

    void onDataLoaded();

    /**
     * Shown when a save is refused because the run is missing or its distance is below the
     * threshold.
     */
    void cannotSaveThisData();
}
