/*
 * Loads the activity list page by page and keeps the shared list and its adapter in step with the
 * replies. loadData sends the current page number and page size to the API and blocks further
 * paging. The reply arrives as an intent that the fragment forwards to onReceive, which fills the
 * list, advances cur_page and unblocks paging. An item click records its position and opens the
 * detail screen, and a later ACTIVITY_MUST_REFRESH intent raises the join count of that same row.
 */
package net.eldazo.sahara.ui.activity.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.presenter.PresenterImp;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.activity.adapter.ActivityListAdapter;
import net.eldazo.sahara.ui.activity.model.Activity;
import net.eldazo.sahara.ui.activity.view.IActivityView;

public class ActivityPresenterImpl extends PresenterImp<API,IActivityView> implements IActivityPresenter, RecyclerView.ItemClickListener {

    private List<Activity> activityList;
    private ActivityListAdapter adapter;
    private int cur_page = 1;
    private int pageSize = 8;
    private IActivityView iActivityView;
    private final String ACTIVITY_MUST_REFRESH = "ACTIVITY_MUST_REFRESH";
    /**
     * Stays -1 until the first item click, and the refresh action relies on a click having set it.
     */
    private int changePosition = -1;
    public ActivityPresenterImpl(IActivityView iView,Context context) {
        super(iView);
        iActivityView = iView;
        activityList = new ArrayList<>();
        adapter = new ActivityListAdapter(context,R.layout.item_activitylist,true,activityList);
        adapter.setItemClickListener(this);
    }

    @Override
    public void loadData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("pageCount",cur_page+"");
        params.put("count",pageSize+"");
        api.getActivityList(params);
        // This flag is cleared here and set again in onReceive, and the fragment's onLoadMore
        // checks it to avoid overlapping requests.
        adapter.setLoad(false);
    }

    @Override
    public void setCurrentPage(int page) {
        cur_page = page;
    }

    @Override
    public void onReceive(Intent intent) {
        Result result = intent.getParcelableExtra("Result");
        if(GET_ACTIVITY_LIST.equals(intent.getAction())){
            iActivityView.showContent();
            adapter.setLoad(true);
            // Only returnCode 3 is handled as a list reply. Any other code just stops the refresh
            // spinner and leaves the list and page unchanged.
            if(result.returnCode == 3){

                if(cur_page == 1) {
                    activityList.clear();
                    adapter.notifyDataSetChanged();
                }
                List<Activity> tempList = JSON.parseArray(result.returnData,Activity.class);
                activityList.addAll(tempList);
                if(tempList.size() > 0) {
                    // For example, a reply of 3 items adds them, calls loadEnable and still
                    // advances cur_page. cur_page only moves when the reply is non-empty, so an
                    // empty page is requested again next time.
                    if(tempList.size()<5){
                        adapter.loadEnable();
                    }
                    adapter.notifyDataSetChanged();
                    cur_page++;
                }else{
                    adapter.loadEnable();
                    if(cur_page>1){
                        iActivityView.showToast("没有更多数据了");
                    }
                }
                iView.onDataLoadDone();
            }else{
                iView.onDataLoadDone();
            }
        }else if(ACTIVITY_MUST_REFRESH.equals(intent.getAction())){
            //修改报名人数
            Activity activity = activityList.get(changePosition);
            activity.JoinCount++;
            adapter.notifyItemChanged(changePosition);
        }
    }

    @Override
    public String[] addAction() {
        return new String[]{GET_ACTIVITY_LIST,ACTIVITY_MUST_REFRESH};
    }

    @Override
    public void setAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRecyclerItemClick(View view, int position) {
        if(position < activityList.size()){
            changePosition = position;
            iActivityView.toDetail(activityList.get(position).Url,activityList.get(position).articleId+"",activityList.get(position).IsActivity,activityList.get(position).Title);
        }
    }



}
