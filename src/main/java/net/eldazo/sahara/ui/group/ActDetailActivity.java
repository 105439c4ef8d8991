/*
 * Shows one activity event, passed in as the "Event" parcelable, and lets the user join it.
 * trySetupData fills the title, name, place and date range, sets the join button from event.join,
 * and loads ActDetailFragment below for the member list. A successful join marks the event as
 * joined and returns it to the caller with result code 203.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Event;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class ActDetailActivity extends BaseActivity{

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.notify_act_time)
    private TextView mActTime;
    @IOC(id = R.id.notify_act_address)
    private TextView mActAddress;
    @IOC(id = R.id.notify_act_add)
    private TextView mActAdd;
    @IOC(id = R.id.notify_act_name)
    private TextView mActTitle;

    /**
     * Event received through the intent. trySetupData reads its fields right away, so the launcher
     * must put it under the "Event" key.
     */
    private Event event;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_act_detail;
    }

    @Override
    protected void trySetupData() {
        event = getIntent().getParcelableExtra("Event");
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleText.setText(event.name);
        mActTitle.setText(event.name);
        mActAddress.setText(event.location);
        // Keeps only the part before the first "T" of each timestamp, so a value of the form
        // <day>T<time> shows as its day. A value with no "T" is shown whole.
        String start = event.beginTime.split("T")[0];
        String end = event.endTime.split("T")[0];
        mActTime.setText(String.format("%s 至 %s", start, end));
        // A joined event gets a disabled button with the joined label. An unjoined event keeps a
        // clickable button with the join label.
        mActAdd.setEnabled(!event.join);
        mActAdd.setText(event.join ? "已加入" : "加入");

        mTitleBack.setOnClickListener(this);
        mActAdd.setOnClickListener(this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, new ActDetailFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.notify_act_add:
                // Skips the request when the event is already marked as joined.
                if (event != null && !event.join) {
                    mSahara.api.addAct(event.id, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String returnData) {
                            if (returnCode == 3){
                                Tips("加入活动成功");
                                mActAdd.setEnabled(false);
                                mActAdd.setText("已加入");

                                // The event is updated before it is packed into the result, so the
                                // returned copy carries join = true.
                                Intent intent = new Intent();
                                event.join = true;
                                intent.putExtra("Event",event);
                                setResult(203, intent);
                                finish();
                            } else
                                Tips(returnMsg);
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            Tips(error);
                        }
                    });
                }
                break;
        }
    }
}
