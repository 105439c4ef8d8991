/*
 * Offers a menu of target screens plus a cancel entry. trySetupData routes the clicks of all four
 * text views to onClick, which switches on the view id. Height opens HeightTargetActivity. Walk
 * and run both open StepTargetActivity and differ only in the stepType extra. Cancel dismisses the
 * dialog.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.target.HeightTargetActivity;
import net.eldazo.sahara.ui.target.StepTargetActivity;

public class TargetDialog extends BaseDialog {

    @IOC(id = R.id.target_height)
    private TextView mTargetHeight;
    @IOC(id = R.id.target_walk)
    private TextView mTargetWalk;
    @IOC(id = R.id.target_run)
    private TextView mTargetRun;
    @IOC(id = R.id.target_cancel)
    private TextView mTargetCancel;

    public TargetDialog(Context context) {
        super(context,R.style.Dialog_Theme);
    }

    @Override
    protected void trySetupData() {
        mTargetHeight.setOnClickListener(this);
        mTargetWalk.setOnClickListener(this);
        mTargetRun.setOnClickListener(this);
        mTargetCancel.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_target;
    }
    @Override
    public void onClick(View v) {
        // One Intent is built per click; only the three cases that start an activity use it.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.target_height:
                it.setClass(mContext, HeightTargetActivity.class);
              // The dialog is not dismissed after starting an activity, so it is still showing
              // when the user returns.
              mContext.startActivity(it);
                break;
            case R.id.target_walk:
                it.setClass(mContext, StepTargetActivity.class);
                // 0 = walking
                it.putExtra("stepType",0L);
                mContext.startActivity(it);
                break;
            case R.id.target_run:
                it.setClass(mContext, StepTargetActivity.class);
                // 1 = running
                it.putExtra("stepType",1L);
                mContext.startActivity(it);
                break;
            case R.id.target_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
