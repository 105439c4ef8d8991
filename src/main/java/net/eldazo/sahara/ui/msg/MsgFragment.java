/*
 * Lists the type 0 messages that MsgActivity passes in. Tapping one opens MsgDetailActivity with
 * that message and reports it read to the server through MsgActivity. It reuses the
 * fragment_dynamic layout.
 */
package net.eldazo.sahara.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.msg.MsgAdapter;
import net.eldazo.sahara.entity.Message;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

public class MsgFragment extends BaseFragment<MsgActivity> implements RecyclerView.ItemClickListener {

    @IOC(id = R.id.recycler)
    private RecyclerView mRecyclerView;
    private MsgAdapter mAdapter;
    /**
     * Holds the list passed to setMsgs, and click positions index into it, matching the adapter's
     * rows.
     */
    private List<Message> dynMsgs;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        if (mAdapter == null) {
            mAdapter = new MsgAdapter(mActivity);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setItemClickListener(this);
        } else {
            mRecyclerView.setAdapter(mAdapter);
            setContentShown(true);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    public void setMsgs(List<Message> msgs) {
        dynMsgs = msgs;
        if (mAdapter == null){
            mAdapter = new MsgAdapter(mActivity);
            mAdapter.setItemClickListener(this);
        }else{
            mRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.setMsgs(dynMsgs);
        mAdapter.notifyDataSetChanged();
        setContentShown(true);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        Message msg = dynMsgs.get(position);
        Intent intent = new Intent();
        intent.putExtra("msg",msg);
        ToActivity(intent,MsgDetailActivity.class,false);
        // No local read flag is set here, and only the server call is made.
        mActivity.setMsgIsRead(msg);
    }
}
