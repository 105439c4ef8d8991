/*
 * Shows year, month and day wheels for a date between 1900 and 2030 and returns the choice to the
 * listener. The year index is year − 1900, and month and day indexes are value − 1. Month and year
 * listeners keep the shared day adapter sized to the month, including leap-year February, and
 * clamp the selected day. An optional "y/M/d" default presets the wheels. Result code 200 selects
 * a format using the characters 年, 月 and 日; any other code uses slashes.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.wheel.OnWheelChangedListener;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.NumericWheelAdapter;
import net.eldazo.lib.BaseDialog;

public class BirthDayDialog extends BaseDialog {

    /**
     * This listener is separate from the base class's result listener and is the only one this
     * dialog notifies.
     */
    private OnResultListener listener;

    /**和结果事件回调一同发送，方便Activity/Fragment 区分不同对话框的结果，可根据自己的需求调整使用*/
    private int resultCode;

    /**
     * Days per month, indexed by the month wheel index. February is always replaced by the
     * leap-year calculation.
     */
    private static final int[] dayOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
    30, 31 };

    /**
     * The same instance is read by the clamp after each rebuild, so every rebuild must also
     * install it on wheelDay.
     */
    private NumericWheelAdapter dayAdapter;

    @IOC(id = R.id.wheel_year)
    private WheelView wheelYear;

    @IOC(id = R.id.wheel_month)
    private WheelView wheelMonth;

    @IOC(id = R.id.wheel_day)
    private WheelView wheelDay;

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    private String defDate;

    public BirthDayDialog(Context context, String defDate, OnResultListener resultListener){
        super(context, R.style.Dialog_Theme);
        this.defDate = defDate;
        listener = resultListener;
    }

    /**
     * The three-argument constructor leaves resultCode at 0, which yields the slash format.
     */
    public BirthDayDialog(Context context, String defDate, OnResultListener resultListener, int resultCode){
        this(context, defDate, resultListener);
        this.resultCode = resultCode;
    }

    @Override
    protected void trySetupData(){
        dayAdapter = new NumericWheelAdapter(getContext(),1,31);
        wheelYear.setViewAdapter(new NumericWheelAdapter(getContext(), 1900, 2030));
        wheelMonth.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 12));
        wheelDay.setViewAdapter(dayAdapter);

        wheelMonth.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // February uses the Gregorian rule. For example, 2000 (index 100) gives 29 days
                // and 1900 (index 0) gives 28.
                if (wheelMonth.getCurrentItem() + 1 == 2) {
                    int year = wheelYear.getCurrentItem() + 1900;
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(getContext(),1,29);
                        wheelDay.setViewAdapter(dayAdapter);
                    } else {
                        dayAdapter = new NumericWheelAdapter(getContext(),1,28);
                        wheelDay.setViewAdapter(dayAdapter);
                    }
                } else {
                    dayAdapter = new NumericWheelAdapter(getContext(),1,
                            dayOfMonth[wheelMonth.getCurrentItem()]);
                    wheelDay.setViewAdapter(dayAdapter);
                }

                // Moving from the 31st (index 30) to a 30-day month sets index 29.
                if (wheelDay.getCurrentItem() >= dayAdapter.getItemsCount()){
                    wheelDay.setCurrentItem(dayAdapter.getItemsCount() - 1);
                }

            }
        });

        wheelYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only February's length depends on the year, so other months keep the current
                // adapter.
                if (wheelMonth.getCurrentItem() + 1 == 2) {
                    int year = wheelYear.getCurrentItem() + 1900;
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(getContext(),1,29);
                        wheelDay.setViewAdapter(dayAdapter);
                    } else {
                        dayAdapter = new NumericWheelAdapter(getContext(),1,28);
                        wheelDay.setViewAdapter(dayAdapter);
                    }
                }

                // Keeps February 29 valid when the year moves to a non-leap year by dropping to
                // the 28th.
                if (wheelDay.getCurrentItem() >= dayAdapter.getItemsCount()){
                    wheelDay.setCurrentItem(dayAdapter.getItemsCount() - 1);
                }

            }
        });

        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);

        // Expects three slash-separated integers, year first. For example, "1990/7/15" sets the
        // indexes to 90, 6 and 14. Setting month before day lets any range rebuild happen before
        // the day is chosen.
        if(!TextUtils.isEmpty(defDate)){
            String[] strings = defDate.split("/");
            wheelYear.setCurrentItem(Integer.valueOf(strings[0]) - 1900);
            wheelMonth.setCurrentItem(Integer.valueOf(strings[1]) - 1);
            wheelDay.setCurrentItem(Integer.valueOf(strings[2]) - 1);
        }
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_birthday;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                dismiss();
                if(listener != null){
                    // For indexes 90, 6 and 14, code 200 sends "1990年7月15日" and any other code
                    // sends "1990/7/15".
                    if(resultCode == 200){
                        listener.onResult(resultCode, (wheelYear.getCurrentItem() + 1900) + "年"
                                + (wheelMonth.getCurrentItem() + 1) + "月" + (wheelDay.getCurrentItem() + 1) + "日");
                    }else{
                        listener.onResult(resultCode, (wheelYear.getCurrentItem() + 1900) + "/"
                                + (wheelMonth.getCurrentItem() + 1) + "/" + (wheelDay.getCurrentItem() + 1));
                    }
                }
                break;
        }
    }
}
