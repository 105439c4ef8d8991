/*
 * Callbacks the run-record presenter drives: show the records, toggle the end-of-list line, show
 * the empty state, or show a failure message.
 */
package net.eldazo.sahara.ui.runrecord.view;

import java.util.List;

import net.eldazo.lib.view.IView;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.runrecord.model.RunRecordInfo;

public interface IRunRecord extends IView<API> {
    void showHasNotData();

    void showGetRecordData(List<RunRecordInfo> runRecordInfo);

    public void isShowFinallyDownLine(boolean isShow);

    void TipsFail(String msg);
}
