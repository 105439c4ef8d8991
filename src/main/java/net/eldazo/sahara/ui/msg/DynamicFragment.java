/*
 * Lists the non-system messages handed over by MsgActivity and lets the user act on each one.
 * Tapping a type 1 message opens MsgDetailActivity and marks it read. Tapping any other type opens
 * a UserRequestDialog, and its result drives dealWithMessage, which sends an accept or refuse
 * request built from the message type and id. On a success code the message becomes type 1 and
 * read, both locally and through MsgActivity.setMsgIsRead, so later taps open the detail screen
 * instead of the dialog.
 */
package net.eldazo.sahara.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.adapter.msg.DynMsgAdapter;
import net.eldazo.sahara.dialog.UserRequestDialog;
import net.eldazo.sahara.entity.Message;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.BaseFragment;

public class DynamicFragment extends BaseFragment<MsgActivity> implements RecyclerView.ItemClickListener {

    @IOC(id = R.id.recycler)
    private RecyclerView mRecyclerView;
    private DynMsgAdapter mAdapter;
    /**
     * The list last passed to setMsgs and handed to the adapter, so a clicked position indexes the
     * same item the row shows.
     */
    private List<Message> dynMsgs;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // The adapter is created once and kept across view recreation. It and the layout manager
        // are set every time because each new view brings a new RecyclerView.
        if (mAdapter == null) {
            mAdapter = new DynMsgAdapter(mActivity);
            mAdapter.setItemClickListener(this);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Called by MsgActivity when messages arrive. It creates the adapter itself if trySetup has
     * not yet done so, and setContentShown(true) ends the loading state.
     */
    public void setMsgs(List<Message> dynMsgs) {
        this.dynMsgs = dynMsgs;
        if (mAdapter == null) {
            mAdapter = new DynMsgAdapter(mActivity);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setItemClickListener(this);
        }
        mAdapter.setMsgs(this.dynMsgs);
        mAdapter.notifyDataSetChanged();
        setContentShown(true);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        final Message msg = dynMsgs.get(position);
        // Type 1 is the plain kind that only opens the detail screen. Its read flag is set locally
        // and the list is redrawn before the server is told.
        if(msg.getMessageType() == 1){
            Intent intent = new Intent();
            intent.putExtra("msg",msg);
            ToActivity(intent,MsgDetailActivity.class,false);
            msg.setIsRead(true);
            mAdapter.notifyDataSetChanged();
            mActivity.setMsgIsRead(msg);
        }else {
            new UserRequestDialog(mActivity,msg,new BaseDialog.OnResultListener() {
                @Override
                public void onResult(int resultCode, String extra) {
                    // A dialog result of -2 refuses, 0 accepts, and -1 does nothing.
                    if(resultCode == -2){
                        dealWithMessage(msg,true);
                    }else if (resultCode == -1){
                    }else if(resultCode == 0){
                        dealWithMessage(msg,false);
                    }
                }
            }).show();
        }
    }

    private void dealWithMessage(final Message msg, boolean isRefuse){
        // Builds a relative API path from the message type and the user's choice, where refusing
        // maps to msgResultType 0 and accepting to 1. For example, a refused type 4 message with
        // id 7 gives /Account/ConfirmAddFriend?msgId=7&msgResultType=0.
        StringBuilder sb = new StringBuilder();
        switch (msg.getMessageType()){
            case 2:
                sb.append("/Circle/ConfirmApplyUserTeam?msgId=")
                        .append(msg.getMsgId())
                        .append("&msgResultType=")
                        .append(isRefuse? 0 :1);
                break;
            case 3:
                sb.append("/Circle/ConfirmAddToUserTeam?msgId=")
                        .append(msg.getMsgId())
                        .append("&msgResultType=")
                        .append(isRefuse? 0 :1);
                break;
            case 4:
                sb.append("/Account/ConfirmAddFriend?msgId=")
                        .append(msg.getMsgId())
                        .append("&msgResultType=")
                        .append(isRefuse? 0 :1);
                break;
        }
        Sahara.getInstance().api.dealWithMessage(sb.toString(), new API.ResponseListener() {
            @Override
            public void onErrorResponse(String error) {

            }

            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // The server message is shown whatever the code, but only code 3 turns the message
                // into a read type 1 one.
                Tips(returnMsg);
                if(returnCode == 3){
                    msg.setMessageType(1);
                    msg.setIsRead(true);
                    mAdapter.notifyDataSetChanged();
                    mActivity.setMsgIsRead(msg);
                }
            }
        });
    }

}
