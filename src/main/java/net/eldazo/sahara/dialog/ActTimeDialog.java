/*
 * Shows year, month, day, hour and minute wheels and returns the chosen moment as a "yyyy/M/d
 * HH:mm" string. The year wheel spans 2015–2050, so a year's index is year − 2015, and month and
 * day indexes are value − 1. Month and year change listeners rebuild the shared day adapter so
 * that the day range fits the month, including leap-year February. They then pull the day back
 * into range. An optional default time in "yyyy/MM/dd HH:mm" form presets all five wheels.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.widget.wheel.OnWheelChangedListener;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.NumericWheelAdapter;
import net.eldazo.lib.BaseDialog;

/**
 * 活动显示时间套件对话框
 *
 */
public class ActTimeDialog extends BaseDialog {

    /**和结果事件回调一同发送，方便Activity/Fragment 区分不同对话框的结果，可根据自己的需求调整使用*/
    private int resultCode;

    /**
     * Day counts per month, indexed by the month wheel index (0 = January). The February entry is
     * never used, because February is computed separately with the leap rule.
     */
    private static final int[] dayOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
    30, 31 };

    /**
     * Replaced on every month or year change. The range clamp reads its item count, so it must
     * always match the adapter currently set on wheelDay.
     */
    private NumericWheelAdapter dayAdapter;

    @IOC(id = R.id.wheel_year)
    private WheelView wheelYear;

    @IOC(id = R.id.wheel_month)
    private WheelView wheelMonth;

    @IOC(id = R.id.wheel_day)
    private WheelView wheelDay;

    @IOC(id = R.id.wheel_hour)
    private WheelView wheelHour;

    @IOC(id = R.id.wheel_minute)
    private WheelView wheelMinute;

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    private String defTime;

    public ActTimeDialog(Context context, int resultCode, String defTime, OnResultListener resultListener){
        super(context);
        this.defTime = defTime;
        this.resultCode = resultCode;
        mOnResultListener = resultListener;
    }

    @Override
    protected void trySetupData(){
        dayAdapter = new NumericWheelAdapter(mContext,1,31);
        wheelYear.setViewAdapter(new NumericWheelAdapter(mContext, 2015, 2050));
        wheelMonth.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
        wheelDay.setViewAdapter(dayAdapter);

        wheelMonth.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Index 1 is February. Its length uses the Gregorian rule: 2016 (index 1) gives 29
                // days and 2015 gives 28.
                if (wheelMonth.getCurrentItem() + 1 == 2) {
                    int year = wheelYear.getCurrentItem() + 2015;
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(mContext,1,29);
                        wheelDay.setViewAdapter(dayAdapter);
                    } else {
                        dayAdapter = new NumericWheelAdapter(mContext,1,28);
                        wheelDay.setViewAdapter(dayAdapter);
                    }
                } else {
                    dayAdapter = new NumericWheelAdapter(mContext,1,
                            dayOfMonth[wheelMonth.getCurrentItem()]);
                    wheelDay.setViewAdapter(dayAdapter);
                }

                // This keeps the day inside the new range. For example, day index 30 (the 31st) in
                // March becomes index 29 (the 30th) when the month moves to April.
                if (wheelDay.getCurrentItem() >= dayAdapter.getItemsCount()){
                    wheelDay.setCurrentItem(dayAdapter.getItemsCount() - 1);
                }

            }
        });

        wheelYear.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only February depends on the year, so other months keep their current day
                // adapter when the year changes.
                if (wheelMonth.getCurrentItem() + 1 == 2) {
                    int year = wheelYear.getCurrentItem() + 2015;
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        dayAdapter = new NumericWheelAdapter(mContext,1,29);
                        wheelDay.setViewAdapter(dayAdapter);
                    } else {
                        dayAdapter = new NumericWheelAdapter(mContext,1,28);
                        wheelDay.setViewAdapter(dayAdapter);
                    }
                }

                // This clamps the day when leaving a leap year. For example, February 29, 2016
                // becomes the 28th after switching to 2017.
                if (wheelDay.getCurrentItem() >= dayAdapter.getItemsCount()){
                    wheelDay.setCurrentItem(dayAdapter.getItemsCount() - 1);
                }

            }
        });
        
        wheelHour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23));
        wheelMinute.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59));

        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);

        // Year and month are set before day, so any day-range rebuild triggered by them happens
        // before the day is chosen. Calendar.MONTH is zero-based and matches the month index
        // directly. For example, "2016/02/29 09:05" sets the indexes to 1, 1, 28, 9 and 5.
        if(!TextUtils.isEmpty(defTime)){
            Date defTimeDate = DateUtil.dateFormat(defTime, "yyyy/MM/dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(defTimeDate);
            wheelYear.setCurrentItem(calendar.get(Calendar.YEAR) - 2015);
            wheelMonth.setCurrentItem(calendar.get(Calendar.MONTH));
            wheelDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            wheelHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
            wheelMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
        }
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_act_time;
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
                    // Month and day are not zero-padded, while hour and minute are padded to two
                    // digits. Indexes 1, 1, 28, 9 and 5 give "2016/2/29 09:05". The wheels are
                    // still readable after dismiss().
                    mOnResultListener.onResult(resultCode, String.valueOf(wheelYear.getCurrentItem() + 2015)
                            + "/" + (wheelMonth.getCurrentItem() + 1)
                            + "/" + (wheelDay.getCurrentItem() + 1)
                            + " " + String.format("%02d",wheelHour.getCurrentItem())
                            + ":" + String.format("%02d",wheelMinute.getCurrentItem())
                    );
                }
                break;
        }
    }
}
