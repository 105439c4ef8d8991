/*
 * Shows a paged list of activities with pull-to-refresh, scroll-triggered paging, and two buttons
 * that open the album purchase and VIP screens. The fragment only wires views to an
 * ActivityPresenterImpl, which owns the list data and adapter and requests pages through the API.
 * Replies come back as intents that onReceive forwards to the presenter. The presenter then calls
 * showContent, onDataLoadDone, showToast or toDetail on this fragment. trySetupData has to run
 * before any of these, because it creates the presenter that every other method uses.
 */
package net.eldazo.sahara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.RefreshLayout;
import net.eldazo.lib.widget.recycler.RecyclerListener;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.activity.adapter.ActivityListAdapter;
import net.eldazo.sahara.ui.activity.presenter.ActivityPresenterImpl;
import net.eldazo.sahara.ui.activity.presenter.IActivityPresenter;
import net.eldazo.sahara.ui.activity.view.IActivityView;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.vip.VipZoneActivity;

public class ActivityFragment extends BaseFragment<API,MainActivity,Sahara> implements IActivityView, RecyclerView.LoadMoreListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.ScrollUpCallback {


    @IOC(id = R.id.iv_title_back)
    private ImageView img_back;

    @IOC(id = R.id.tv_title_text)
    private TextView tv_title;

    @IOC(id = R.id.recycle)
    private RecyclerView recyclerView;

    private IActivityPresenter activityPresenter;

    @IOC(id = R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @IOC(id = R.id.buy_zj,click = true)
    private TextView buy_zj;

    @IOC(id = R.id.vip_zone,click = true)
    private TextView vip_zone;


    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_activity;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        // The presenter must exist before onReceive, onLoadMore or onRefresh can run. Its action
        // names go to the base class's addAction, and the matching intents then reach onReceive.
        activityPresenter = new ActivityPresenterImpl(this,getActivity());
        addAction(activityPresenter.addAction());

        img_back.setVisibility(View.INVISIBLE);
        tv_title.setText(R.string.activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerListener(this));
        // The adapter is attached before the first loadData, so page 1 has a place to show when
        // its reply arrives.
        activityPresenter.setAdapter(recyclerView);
        activityPresenter.loadData();

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setScrollUpCallback(this);
        mRefreshLayout.setColorSchemeResources(R.color.main_clr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.buy_zj:
                ToActivity(BuyAlbumActivity.class,false);
                break;

            case R.id.vip_zone:
                ToActivity(VipZoneActivity.class,false);
                break;
        }
    }

    @Override
    public void onReceive(Intent intent) {
        activityPresenter.onReceive(intent);
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void toDetail(String url, String articleId,boolean IsActivity,String title) {
        // Extras use the keys url, articleId, IsActivity and Title, with the case as written, and
        // the detail screen has to read the same names.
        Intent intent = new Intent();
        intent.putExtra("url",url);
        intent.putExtra("articleId",articleId);
        intent.putExtra("IsActivity",IsActivity);
        intent.putExtra("Title",title);
        ToActivity(intent,ActivityDetailActivity.class,false);
    }

    @Override
    public void showContent() {
        setContentShown(true);
    }

    @Override
    public void showToast(String msg) {
        Tips(msg);
    }

    @Override
    public void onDataLoadDone() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {

        // isLoad is false from loadData until the presenter handles the reply, so scrolling during
        // a request does not send a second request for the same page.
        if(((ActivityListAdapter)recyclerView.getAdapter()).isLoad())
            activityPresenter.loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next reply clear the list before adding items, instead of
        // appending to it.
        activityPresenter.setCurrentPage(1);
        activityPresenter.loadData();
    }

    @Override
    public boolean refreshChildScrollUp() {
        return true;
    }
}
