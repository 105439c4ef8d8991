/*
 * Collects an event's name, location, begin and end time and explanation, checks the fields in
 * order, and submits them for the team id given in the intent. Begin and end times are picked
 * through ActTimeDialog, which reports back through onResult using request codes that say which
 * field to fill. On success a locally built Event is returned to the caller with result 204 and
 * the screen finishes.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.ActTimeDialog;
import net.eldazo.sahara.entity.Event;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

public class NewActActivity extends BaseActivity implements BaseDialog.OnResultListener {

    @IOC(id = R.id.title_back)
    private ImageView     mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView      mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView     mTitleMore;
    @IOC(id = R.id.new_act_name)
    private EditText      mActName;
    @IOC(id = R.id.new_act_location)
    private EditText      mActLocation;
    @IOC(id = R.id.new_act_begin)
    private ImageView     mActBegin;
    @IOC(id = R.id.new_act_beginTime)
    private TextView      mActBeginTime;
    @IOC(id = R.id.new_act_end)
    private ImageView     mActEnd;
    @IOC(id = R.id.new_act_endTime)
    private TextView      mActEndTime;
    @IOC(id = R.id.new_act_explain)
    private TextView      mActExplain;
    @IOC(id = R.id.act_save)
    private ImageView     mActSave;

    /**
     * This is the team the event is created for, or -1 when the intent has no teamId extra.
     */
    private int teamId;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_new_act;
    }

    @Override
    protected void trySetupData() {
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleText.setText("创建活动");
        teamId = getIntent().getIntExtra("teamId",-1);
        mTitleBack.setOnClickListener(this);
        mActSave.setOnClickListener(this);
        mActBegin.setOnClickListener(this);
        mActEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.new_act_begin:
                // Request code 200 marks the begin-time dialog and 201 the end-time dialog. The
                // field's current text is passed in as the dialog's starting value.
                ActTimeDialog beginDialog = new ActTimeDialog(this, 200, mActBeginTime.getText().toString(), this);
                beginDialog.show();
                break;
            case R.id.new_act_end:
                ActTimeDialog endDialog = new ActTimeDialog(this, 201, mActEndTime.getText().toString(), this);
                endDialog.show();
                break;
            case R.id.act_save:
                String actName = mActName.getText().toString().trim();
                String actLocation = mActLocation.getText().toString().trim();
                String actBeginTime = mActBeginTime.getText().toString().trim();
                // The displayed times are parsed with the yyyy/MM/dd HH:mm pattern for the
                // comparison below. The strings sent to the server have the space replaced by T,
                // so yyyy/MM/dd HH:mm becomes yyyy/MM/ddTHH:mm.
                final Date beginTime = DateUtil.dateFormat(actBeginTime, "yyyy/MM/dd HH:mm");
                actBeginTime = actBeginTime.replace(" ","T");
                String actEndTime = mActEndTime.getText().toString().trim();
                final Date endTime = DateUtil.dateFormat(actEndTime, "yyyy/MM/dd HH:mm");
                actEndTime = actEndTime.replace(" ","T");
                String actExplain = mActExplain.getText().toString().trim();

                // Each failed check shows a hint and breaks out of the switch. The checks run in
                // order, name, location, begin, end, then time order, and stop at the first
                // failure.
                if (StringUtil.isEmpty(actName)) {
                    Tips("请填写活动名称");
                    break;
                }

                if (StringUtil.isEmpty(actLocation)) {
                    Tips("请填写活动地点");
                    break;
                }

                if (StringUtil.isEmpty(actBeginTime)) {
                    Tips("请填写开始时间");
                    break;
                }

                if (StringUtil.isEmpty(actEndTime)) {
                    Tips("请填写结束时间");
                    break;
                }

                // Equal times pass, and only an end strictly before the begin is rejected.
                if (endTime.getTime() < beginTime.getTime()){
                    Tips("结束时间不能比开始时间小");
                    break;
                }

                // A local Event mirrors the submitted name, location and times and is marked as
                // joined. The explanation is sent to the server but not stored on it, and the
                // Event is final so the callback can return it.
                final Event event = new Event();
                event.name = actName;
                event.location = actLocation;
                event.beginTime = actBeginTime;
                event.endTime = actEndTime;
                event.join = true;
                mSahara.api.addEvent(teamId, actName, actLocation, actBeginTime, actEndTime, actExplain, new API.ResponseListener() {
                    @Override
                    public void onResponse(int returnCode, String returnMsg, String returnData) {
                        if (returnCode == 3) {
                            Tips("创建活动成功");
                            Intent intent = new Intent();
                            intent.putExtra("Event", event);
                            // Result code 204 with the Event extra tells the opener that a new
                            // event exists.
                            setResult(204, intent);
                            finish();
                        } else {
                            Tips(returnMsg);
                        }
                    }
                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
                break;
        }
    }

    @Override
    public void onResult(int requestCode, String value) {
        // Any code other than 200 fills the end time, so 201 from the end dialog lands there.
        if (requestCode == 200) {
            mActBeginTime.setText(value);
        } else {
            mActEndTime.setText(value);
        }
    }
}
