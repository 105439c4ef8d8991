/*
 * Lets the user pick one of two sexes and returns the choice as text with result code 1. Tapping
 * either option both reports it and closes the dialog; there is no separate cancel button.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;

public class SexDialog extends BaseDialog {

    @IOC(id = R.id.sex_man)
    private TextView sexMan;

    @IOC(id = R.id.sex_woman)
    private TextView sexWoman;


    public SexDialog(Context context, OnResultListener onResultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = onResultListener;
    }

    @Override
    protected void trySetupData() {
        sexWoman.setOnClickListener(this);
        sexMan.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_sex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The man option sends "男" and the woman option sends "女", both with code 1, so
            // callers tell them apart by the string.
            case R.id.sex_man:
                if(mOnResultListener != null){
                    mOnResultListener.onResult(1, "男");
                }
                break;
            case R.id.sex_woman:
                if(mOnResultListener != null){
                    mOnResultListener.onResult(1, "女");
                }
                break;
        }
        // Runs after the switch, so every click routed here closes the dialog, including ids that
        // match neither case.
        dismiss();
    }
}
