/*
 * Offers two options, highlights the current one, and reports the tapped option's fixed text to
 * the listener under code 101, then closes.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;

public class SexChooseDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.tv_man)
    private TextView man;
    @IOC(id = R.id.tv_woman)
    private TextView woman;

    /**
     * Only 1 marks the man option; any other value, 0 included, marks the woman option.
     */
    private int mSex;

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_sex_choose;
    }

    public SexChooseDialog(Context context, OnResultListener mOnResultListener, int sex) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
        mSex = sex;
    }

    @Override
    protected void trySetupData() {
        man.setOnClickListener(this);
        woman.setOnClickListener(this);
        if (mSex == 1) {
            man.setSelected(true);
            // Selection state and text colour are set together, and the other option keeps its
            // layout defaults.
            man.setTextColor(mContext.getResources().getColor(R.color.white_clr));
        }else {
            woman.setSelected(true);
            woman.setTextColor(mContext.getResources().getColor(R.color.white_clr));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_man:
                // Both options use the same code 101, so the listener tells them apart by the
                // text. A null listener means the tap only dismisses.
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(101, "男");
                }
                dismiss();
                break;
            case R.id.tv_woman:
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(101,"女");
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
