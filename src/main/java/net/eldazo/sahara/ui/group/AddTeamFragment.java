/*
 * Pages through teams that match a search key. The public searchGroup resets the list, the page
 * counter and the generation, then asks for page 0. The private overload sends one page request,
 * and onLoadMore asks for the next page while the adapter's load flag is set. Replies append to
 * the teams list, so pages build up until the next new search, and the generation captured with
 * each request drops replies that arrive after a newer search began.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.TeamSearchAdapter;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.HideBarListener;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

public class AddTeamFragment extends BaseFragment<AddTeamActivity> implements RecyclerView.LoadMoreListener, RecyclerView.ItemClickListener {

    /**
     * Index of the next page to request. It grows only when a page with rows arrives.
     */
    private int currentPage = 0;
    /**
     * Last key sent, which onLoadMore reuses so later pages belong to the same search.
     */
    private String key = "";
    /**
     * Raised by each new search so that replies to earlier searches are ignored.
     */
    private int searchGeneration = 0;

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    private ArrayList<Team> teams;
    private TeamSearchAdapter mAdapter;

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_recycler;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));
        teams = new ArrayList<>();
        mAdapter = new TeamSearchAdapter(mActivity,R.layout.layout_team_item,teams);
        mAdapter.setItemClickListener(this);
        mLayoutRecycler.setAdapter(mAdapter);
        searchGroup(key);
    }

    /**
     * 搜索团队
     */
    public void searchGroup(String key){
        // Clearing and resetting before the request keeps a new search from mixing with pages of
        // the previous one.
        setContentShown(false);
        teams.clear();
        currentPage = 0;
        searchGeneration++;
        searchGroup(0,key);
    }
    private void searchGroup(int pageIndex,String key){
        this.key = key;
        final int generation = searchGeneration;
        mSahara.api.teamSearch(pageIndex, URLEncoder.encode(key), new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (generation != searchGeneration) {
                    return;
                }
                if(returnCode == 3){
                    // Rows are read from the UserTeam field of the returned object.
                    List<Team> teamList = JSON.parseArray(JSON.parseObject(returnData).getString("UserTeam"),Team.class);
                    // For example, a first page of 7 teams has currentPage 0 and 7 < 10, so
                    // loadEnable is called instead of setting the load flag, and currentPage
                    // becomes 1. A first page of 10 sets the flag, so scrolling asks for page 1.
                    // Later pages are not judged by size, so after the first page the list stops
                    // only when a page comes back empty.
                    if(teamList != null && teamList.size() > 0) {
                        //有数据更新
                        teams.addAll(teamList);
                        mAdapter.notifyDataSetChanged();
                        //是否需要后续加载
                        if (currentPage == 0 && teamList.size() < 10) {
                            mAdapter.loadEnable();
                        } else {
                            mAdapter.setLoad(true);
                        }
                        currentPage++;
                    } else {
                        mAdapter.loadEnable();
                        Tips("无更多数据");
                    }
                }else {
                    // Setting the flag again on a failed reply lets the next scroll retry the same
                    // page.
                    mAdapter.setLoad(true);
                    Tips(returnMsg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                if (generation != searchGeneration) {
                    return;
                }
                mAdapter.setLoad(true);
                setContentShown(true);
                Tips(error);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The flag is cleared before the request, so repeated scroll events send one request. It
        // is set again when a page with rows arrives or the request fails.
        if (mAdapter.isLoad()) {
            mAdapter.setLoad(false);
            searchGroup(currentPage,key);
        }
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        Team team = teams.get(position);
        Intent intent = new Intent();
        intent.putExtra("Team",team);
        ToActivity(intent,TeamDetailActivity.class,false);
    }
}
