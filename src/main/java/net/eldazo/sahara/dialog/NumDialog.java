/*
 * Offers a single wheel of the hundreds 100 to 1000 and reports the chosen amount as a string with
 * result code 200. Cancel only dismisses the dialog.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.NumericWheelAdapter;
import net.eldazo.lib.BaseDialog;

public class NumDialog extends BaseDialog {

    @IOC(id = R.id.wheel_count)
    private WheelView wheelCount;

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;


    public NumDialog(Context context, OnResultListener resultListener){
        super(context);
        mOnResultListener = resultListener;
    }

    @Override
    protected void trySetupData(){
        // The values 1–10 are shown through the "%d00" pattern, so the wheel reads 100, 200, …
        // 1000 while the item index stays 0–9.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext, 1, 10, "%d00");
        wheelCount.setViewAdapter(dayAdapter);

        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);

    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_number;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                dismiss();
                if(mOnResultListener != null){
                    // The amount is recomputed from the index rather than read from the label. For
                    // example, index 4 gives "500".
                    mOnResultListener.onResult(200, String.valueOf(100 * (wheelCount.getCurrentItem() + 1)));
                }
                break;
        }
    }
}
