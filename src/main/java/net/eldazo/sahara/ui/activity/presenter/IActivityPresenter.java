/*
 * Contract the activity list fragment drives: it registers the action strings from addAction,
 * forwards matching intents to onReceive, and calls loadData and setCurrentPage for paging.
 */
package net.eldazo.sahara.ui.activity.presenter;

import android.content.Intent;

import net.eldazo.lib.presenter.IPresenter;
import net.eldazo.lib.widget.recycler.RecyclerView;

public interface IActivityPresenter extends IPresenter {

    String GET_ACTIVITY_ELEMENT = "Get_Activity_Element";
    String GET_ACTIVITY_LIST = "Get_Activity_List";
    String COMMIT_ACTIVITY = "Commit_Activity";

    void loadData();

    void setCurrentPage(int page);

    void onReceive(Intent intent);

    String[] addAction();

    void setAdapter(RecyclerView recyclerView);

}
