/*
 * Hosts the message screen as two tabs backed by a FragmentAdapter, with DynamicFragment first and
 * MsgFragment second. On setup it fetches all messages once, parses the JSON array into Message
 * objects and splits them between the two fragments by type. It also gives the fragments
 * setMsgIsRead so they can report a message as read to the server.
 */
package net.eldazo.sahara.ui.msg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.adapter.FragmentAdapter;
import net.eldazo.sahara.entity.Message;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.BaseFragment;

public class MsgActivity extends BaseActivity implements FragmentAdapter.OnCheckedListener {
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.tab_group)
    private RadioGroup mRadioGroup;
    private FragmentAdapter mAdapter;
    /**
     * Order matters here, because setFragmentData casts index 0 to DynamicFragment and index 1 to
     * MsgFragment.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_message;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.message_text);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setVisibility(View.INVISIBLE);
        fragments = new ArrayList<>();
        fragments.add(new DynamicFragment());
        fragments.add(new MsgFragment());
        mAdapter = new FragmentAdapter(this, fragments, R.id.content, mRadioGroup, getSupportFragmentManager());
        // Calls the adapter's checked handler directly with the left tab id to set the starting
        // tab.
        mAdapter.onCheckedChanged(mRadioGroup, R.id.tab_left);
        mAdapter.setCheckedListener(this);

        getMsgs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onChecked(int currentItem) {

    }

    private void getMsgs(){
        Sahara.getInstance().api.getAllMsg(new API.ResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                // On a failed request each fragment still leaves its loading state, so neither
                // keeps waiting.
                for(Fragment f : fragments) {
                    ((BaseFragment)f).setContentShown(true);
                }
            }

            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Only code 3 is treated as success, and other codes leave the fragments as they
                // are.
                if (returnCode == 3){
                    List<Message> msgs = JSON.parseArray(returnData, Message.class);
                    setFragmentData(msgs);
                }
            }
        });
    }

    private void setFragmentData(List<Message> msgs){
        List<Message> dynMsgs = new ArrayList<>();
        List<Message> saharaMsgs = new ArrayList<>();
        for (Message msg :msgs){
            // Type 0 messages go to MsgFragment, and every other type goes to DynamicFragment,
            // which handles requests and type 1 entries.
            if (msg.getMessageType() == 0){
                saharaMsgs.add(msg);
            }else {
                dynMsgs.add(msg);
            }
        }
        ((DynamicFragment)fragments.get(0)).setMsgs(dynMsgs);
        ((MsgFragment)fragments.get(1)).setMsgs(saharaMsgs);
    }

    public void setMsgIsRead(Message msg){
        // Both callbacks are empty, so the local read state the caller has already set is kept
        // whatever the server replies.
        Sahara.getInstance().api.setMsgIsRead(msg.getMsgId(), new API.ResponseListener() {
            @Override
            public void onErrorResponse(String error) {

            }

            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {

            }
        });
    }
}
