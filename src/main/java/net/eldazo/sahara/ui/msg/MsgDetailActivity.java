/*
 * Shows one message passed in the starting Intent under the key "msg", giving its time and text
 * below a title bar whose back button closes the screen.
 */
package net.eldazo.sahara.ui.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Message;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class MsgDetailActivity extends BaseActivity {
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.tb_sahara)
    private TableRow saharaLayout;
    @IOC(id = R.id.tv_time)
    private TextView mTimeText;
    @IOC(id = R.id.tv_message)
    private TextView mMsgText;

    private Message msg;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_msg_detail;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.message_detail);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setVisibility(View.INVISIBLE);

        msg = (Message) getIntent().getSerializableExtra("msg");
        // The tb_sahara row is visible only for type 0 messages and is removed from the layout for
        // all others.
        if(msg.getMessageType() == 0){
            saharaLayout.setVisibility(View.VISIBLE);
        }else {
            saharaLayout.setVisibility(View.GONE);
        }
        // Every T in the time string is replaced by a space, so a date and time joined by T read
        // as date, space, time.
        mTimeText.setText(msg.getTime().replace("T"," "));
        mMsgText.setText(msg.getMessage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;

        }
    }

}
