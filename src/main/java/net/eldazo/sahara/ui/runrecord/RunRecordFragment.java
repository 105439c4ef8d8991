/*
 * Shows run history as a paged list. init subscribes to the requestRunRecordData action, sets up
 * the RecyclerView and asks the presenter for page 1; received intents go to the presenter, and
 * results come back through the IRunRecord callbacks. page names the next page to request and
 * advances after each delivered batch, and the adapter's load flag gates whether a
 * scroll-triggered onLoadMore asks for more.
 */
package net.eldazo.sahara.ui.runrecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerListener;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.ui.runrecord.adapter.ItemTableRowClickListener;
import net.eldazo.sahara.ui.runrecord.adapter.RecordAdapter;
import net.eldazo.sahara.ui.runrecord.model.RunRecordInfo;
import net.eldazo.sahara.ui.runrecord.presenter.IRunRecordPresenter;
import net.eldazo.sahara.ui.runrecord.presenter.RunRecordPresenterImpl;
import net.eldazo.sahara.ui.runrecord.view.IRunRecord;
import net.eldazo.sahara.ui.save.SaveActivity;

public class RunRecordFragment extends BaseFragment<API, RunRecordActivity, Sahara> implements IRunRecord, ItemTableRowClickListener, RecyclerView.LoadMoreListener {
    @IOC(id = R.id.rv_run_record_info)
    private RecyclerView recordList;
    @IOC(id = R.id.tv_nonthing_record)
    private TextView nothing;
    private RecordAdapter recordAdapter;
    private IRunRecordPresenter recordPresenter;
    /**
     * Starts at 1; the callbacks treat page 1 as the first load and anything higher as a
     * load-more.
     */
    private int page = 1;
    /**
     * Set once the no-more tip has been shown from onLoadMore, so it appears only once.
     */
    private boolean isTipsNotData = false;
    private ArrayList<RunRecordInfo> infoList;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_runrecord;
    }

    @Override
    protected void trySetupData(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        addAction("requestRunRecordData");
        recordPresenter = new RunRecordPresenterImpl(this);
        recordList.setHasFixedSize(true);
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.setLayoutManager(new LinearLayoutManager(mActivity));
        recordList.addOnScrollListener(new RecyclerListener(this));
        recordPresenter.RequestData(page);
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public void onReceive(Intent intent) {
        super.onReceive(intent);
        recordPresenter.dealReceive(intent);
    }

    /**
     * The first batch becomes the backing list, so it must be an ArrayList; later batches are
     * appended and announced from the old size, e.g. 10 rows plus 5 new gives
     * notifyItemRangeInserted(10, 5).
     */
    @Override
    public void showGetRecordData(List<RunRecordInfo> runInfo) {
        if (page == 1) {
            infoList = (ArrayList<RunRecordInfo>) runInfo;
            recordAdapter = new RecordAdapter(mActivity, R.layout.run_record_item, true, infoList);
            recordList.setAdapter(recordAdapter);
            recordAdapter.setOpenRetails(this);
            setContentShown(true);
        } else {
            int start = infoList.size() - 1;
            infoList.addAll(runInfo);
            recordAdapter.notifyItemRangeInserted(start + 1, runInfo.size());

        }
        ++page;
    }

    /**
     * A failure on the first page hides the list behind the tip; later, setLoad(true) lets the
     * next scroll retry the same page, since page was not advanced.
     */
    @Override
    public void TipsFail(String msg) {
        if (page == 1) {
            setContentShown(true);
            Tips(msg);
            recordList.setVisibility(View.GONE);
        } else {
            recordAdapter.setLoad(true);
        }
    }

    /**
     * On page 1 the empty view replaces the list; afterwards the load-more footer is turned off
     * and the last row refreshed.
     */
    @Override
    public void showHasNotData() {
        if (page == 1) {
            setContentShown(true);
            recordList.setVisibility(View.GONE);
            nothing.setVisibility(View.VISIBLE);
        } else {
            recordAdapter.setShowLoadMore(false);
            recordAdapter.notifyItemChanged(infoList.size() - 1);
            Tips("没有更多了...");
        }
    }

    @Override
    public void isShowFinallyDownLine(boolean isFinised) {
        if (isFinised) {
            recordAdapter.setLoad(true);
            recordAdapter.setShowLoadMore(true);
        } else {
            recordAdapter.loadEnable();
            recordAdapter.setShowLoadMore(false);
        }
    }

    /**
     * The timestamp is cut to date and minutes, e.g. yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm,
     * so createdTime needs at least 16 characters.
     */
    @Override
    public void openRunRecordRetails(int position) {
        RunRecordInfo info = infoList.get(position);
        Intent intent = new Intent();
        intent.putExtra("isHistory", true);
        intent.putExtra("Date", info.createdTime.replace("T", " ").substring(0, 16));
        intent.putExtra("RunId", info.id);
        ToActivity(intent, SaveActivity.class, false);
    }

    @Override
    public void onLoadMore() {

        // With loading allowed the next page is requested; otherwise only the one-time no-more tip
        // is shown.
        if (recordAdapter.isLoad()) {
            recordAdapter.loadEnable();
            recordPresenter.RequestData(page);
        } else {
            if (!isTipsNotData) {
                Tips("没有更多了...");
                isTipsNotData = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the presenter reference before the base class tears down.
        recordPresenter = null;
        super.onDestroy();
    }
}
