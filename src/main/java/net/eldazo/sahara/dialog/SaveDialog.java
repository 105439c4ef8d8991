/*
 * Two-button dialog that always reports which button closed it. Cancel sends code 0 and sure sends
 * code 1, both with null data.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;

/**
 * 保存修改(没有参数) :BaseDialog 抽象方法实现 完成事件绑定
 *
 */
public class SaveDialog extends BaseDialog {

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    public SaveDialog(Context context, OnResultListener resultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = resultListener;
    }

    @Override
    protected void trySetupData() {
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_save;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                // Unlike QuitDialog, cancel also notifies the listener, so callers receive a
                // result on either choice.
                dismiss();
                if(mOnResultListener != null){
                    mOnResultListener.onResult(0,null);
                }
                break;
            case R.id.sure:
                dismiss();
                if(mOnResultListener != null){
                    // Code 1 distinguishes the sure button from cancel's 0. No data is attached.
                    mOnResultListener.onResult(1,null);
                }
                break;
        }
    }
}
