/*
 * Shows a wheel of whole numbers from mMinValue to mMaxValue and reports the picked number to the
 * caller's listener. The constructor stores the range, the title resource and the result code.
 * setMaxBit and setContentValue have to be called before trySetupData, which reads them to build
 * the wheel's format and to preselect an item. Confirm turns the wheel index back into a value and
 * passes it as a String under responseCode; cancel and other clicks dismiss without calling the
 * listener.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.NumericWheelAdapter;

public class NumChooseDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.tv_numtitle)
    private TextView mTitle;
    @IOC(id = R.id.wheel_count)
    private WheelView mWheelView;
    @IOC(id = R.id.tv_cancel)
    private TextView mCancel;
    @IOC(id = R.id.tv_confirm)
    private TextView mConfirm;
    @IOC(id = R.id.tv_unit)
    private TextView mUnit;
    private int responseCode = -1;
    private int mMaxValue;
    private int mMinValue;
    private int titleName;
    private String mSetUnit;
    private int mMaxBit;
    private int contentValue;

    public NumChooseDialog(Context context, int mMinValue, int mMaxValue, int titleName, int responseCode, OnResultListener onResultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = onResultListener;
        this.mMaxValue = mMaxValue;
        this.mMinValue = mMinValue;
        this.titleName = titleName;
        this.responseCode = responseCode;
    }

    public void setMaxBit(int bit){
        mMaxBit = bit;
    }

    public void setContentValue(int contentValue) {
        this.contentValue = contentValue;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_num_choose;
    }

    @Override
    protected void trySetupData() {
        setContentTitle(titleName);
        setCanceledOnTouchOutside(false);
        // Format pattern for the wheel. With mMaxBit 2 it is "%d00", so each number is followed by
        // two literal zeros; with 0 it stays "%d".
        StringBuilder builder = new StringBuilder("%d");
        for (int i=0;i<mMaxBit;i++) {
            builder.append("0");
        }
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(mContext, mMinValue, mMaxValue, builder.toString());
        mWheelView.setViewAdapter(dayAdapter);
        // Zero means no preset, so a preset value of 0 cannot be selected this way. With min 30
        // and contentValue 50 the wheel starts at index 20.
        if (contentValue!= 0) {
            // item index maps to value - mMinValue, as read back in onClick
            mWheelView.setCurrentItem(contentValue - mMinValue);
        }
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    /**
     * A resource id of 0 leaves the layout's own title text in place.
     */
    public void setContentTitle(int content) {
        if (content != 0) {
            mTitle.setText(content);
        }
    }

    /**
     * 设置单位
     * @param unit
     */
    public void setShowUnit(String unit){
        if (unit != null){
            mUnit.setText(unit);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                dismiss();
                if (mOnResultListener != null) {
                    // The listener is called after dismiss, with the index shifted back by
                    // mMinValue, so index 0 reports the minimum itself.
                    mOnResultListener.onResult(responseCode,String.valueOf(mWheelView.getCurrentItem() + mMinValue));
                }
                break;
            default:
                dismiss();
                break;
        }
    }
}
