/*
 * Run-record presenter contract; REQUEST_RECORDDATA tags each request and its reply action.
 */
package net.eldazo.sahara.ui.runrecord.presenter;

import net.eldazo.lib.presenter.IPresenter;

public interface IRunRecordPresenter extends IPresenter {
    String REQUEST_RECORDDATA = "requestRunRecordData";

    void RequestData(int count);
}
