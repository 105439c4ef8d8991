/*
 * Paged search of companies shown in a list. searchCompany(String) starts a fresh search: it hides
 * the content, empties the list, resets the page and increments searchSerial. Later pages come
 * from onLoadMore, which reuses the last key and the next page index. Each response appends its
 * page, advances currentPage and sets the adapter's load state. Responses that belong to an older
 * search are dropped.
 */
package net.eldazo.sahara.ui.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.CompanySearchAdapter;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.HideBarListener;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

/**
 * 搜索
 */
public class AddCompanyFragment extends BaseFragment<AddCompanyActivity> 
        implements RecyclerView.LoadMoreListener, RecyclerView.ItemClickListener{

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    private CompanySearchAdapter mAdapter;
    private ArrayList<Company> companies;

    /**
     * Index of the next page to request. It advances only after a non-empty page.
     */
    private int currentPage = 0;
    private String key = "";
    /**
     * Incremented by each new search and captured by that search's requests; a response whose
     * captured value differs is ignored. Example: searching "a" and then "b" before "a" answers
     * makes serial 2 current, so the late page for "a" (serial 1) is not appended.
     */
    private int searchSerial = 0;

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_recycler;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mLayoutRecycler.addOnScrollListener(new HideBarListener(this));
        companies = new ArrayList<>();
        mAdapter = new CompanySearchAdapter(mActivity, R.layout.layout_company_item, companies);
        mAdapter.setItemClickListener(this);
        mLayoutRecycler.setAdapter(mAdapter);
        // Runs an initial search with the empty key, so the list starts from the empty-key
        // results.
        searchCompany(key);
    }

    public void searchCompany(String searchKey) {
        setContentShown(false);
        companies.clear();
        currentPage = 0;
        searchSerial++;
        searchCompany(0, searchKey);
    }

    private void searchCompany(int pageIndex, String searchKey) {
        this.key = searchKey;
        final int serial = searchSerial;
        mSahara.api.searchCompany(pageIndex, key, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (serial != searchSerial) return;
                if (returnCode == 3) {
                    JSONObject jsonObject = JSON.parseObject(returnData);
                    String tData = jsonObject.getString("CompanyTeam");
                    List<Company> companyList = JSON.parseArray(tData, Company.class);
                    if (companyList != null && companyList.size() > 0) {
                        companies.addAll(companyList);
                        mAdapter.notifyDataSetChanged();
                        // A first page of fewer than 10 items calls loadEnable instead of
                        // re-arming the latch. For example, 7 results on page 0 leave isLoad
                        // unset, while 10 results set it and move currentPage to 1 for the next
                        // onLoadMore.
                        if (currentPage == 0 && companyList.size() < 10)
                            mAdapter.loadEnable();
                        else 
                            mAdapter.setLoad(true);
                        currentPage++;
                    } else {
                        // An empty or null page also calls loadEnable and tells the user there is
                        // no more data, leaving currentPage unchanged.
                        mAdapter.loadEnable();
                        Tips("无更多数据");
                    }
                } else {
                    mAdapter.setLoad(true);
                    Tips(returnMsg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                if (serial != searchSerial) return;
                mAdapter.setLoad(true);
                setContentShown(true);
                Tips(error);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // isLoad works as a latch. It is cleared before each page request and set again after a
        // non-empty page or a failed request, so scrolling cannot start overlapping requests.
        if (mAdapter.isLoad()) {
            mAdapter.setLoad(false);
            searchCompany(currentPage, key);
        }
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {

    }
}
