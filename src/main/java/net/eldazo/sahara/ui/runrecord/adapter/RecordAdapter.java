/*
 * Binds a list of run records into rows that draw a timeline column: a month header (large icon,
 * month and, for past years, a year label) opens each new month, and rows continuing the same
 * month show a small icon joined by connector lines. Every bind parses the record's createdTime
 * and the previous record's into int arrays, then compares month and year against the previous
 * record and against the year captured when the adapter was built. It then fills in date, clock
 * time, distance, duration and pace, and sends taps on the details row to the registered listener.
 * Both parsers reuse one SimpleDateFormat and one Calendar, so each parse overwrites the
 * Calendar's time.
 */
package net.eldazo.sahara.ui.runrecord.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.tool.Calculator;
import net.eldazo.sahara.ui.runrecord.model.RunRecordInfo;

/**
 * Supplies BaseAdapter with the item count, the bar colour, holder creation and binding; grouping
 * follows the order of infoList, since each row is compared only with the one before it.
 */
public class RecordAdapter extends BaseAdapter {

    /**
     * Parses createdTime after its 'T' separator is replaced by a space, so input must match this
     * pattern or the parsers fall back to fixed arrays.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
    /**
     * Shared by getNowYear and both parse methods; only the constructor reads it before any parse
     * has changed its time.
     */
    private Calendar c = Calendar.getInstance();
    private ArrayList<RunRecordInfo> infoList;
    private ItemTableRowClickListener clickListener;
    /**
     * Read once in the constructor and never refreshed, so every "current year" decision uses the
     * year the adapter was created in.
     */
    private int systemNowYear;
    /**
     * Set through setShowLoadMore and read only for the last row, to decide whether its lower
     * connector line stays visible.
     */
    private boolean isMore;

    /**
     * The list is held by reference, not copied, and getCount reads its size directly.
     */
    public RecordAdapter(Context context, int resId, boolean isAddFooter, ArrayList<RunRecordInfo> infoList) {
        super(context, resId, isAddFooter);
        this.infoList = infoList;
        this.systemNowYear = getNowYear();
    }

    /**
     * May stay unset; the click handler checks for null before calling it.
     */
    public void setOpenRetails(ItemTableRowClickListener l) {
        this.clickListener = l;
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    protected int getCount() {
        return infoList.size();
    }

    public void setShowLoadMore(boolean isMore) {
        this.isMore = isMore;
    }

    @Override
    protected void onBindHolder(final ViewHolder viewHolder, final int position) {
        RunRecordInfo runRecordInfo = infoList.get(position);//数据源
        // Yields [year, month 1–12, day, hour, minute].
        int[] nowDateArray = convertDateTOint(runRecordInfo.createdTime.replace("T", " "));//将String转化为int
        //calendar 图表
        TableRow recordTime = viewHolder.holder(R.id.tr_record_month, TableRow.class);//calendar
        ImageView ivRecordBig = viewHolder.holder(R.id.iv_record_month_big, ImageView.class);//calendar 大图标
        TextView tvRecordMonth = viewHolder.holder(R.id.tv_record_month, TextView.class);//当前月为
        TextView tvRecordYear = viewHolder.holder(R.id.tv_record_year, TextView.class);//之前为xxxx年
        View vRecordUp = viewHolder.holder(R.id.v_record_up, View.class);//calendar 上方的线
        ImageView ivRecordLittle = viewHolder.holder(R.id.iv_record_month_little, ImageView.class);//calendar 小图标
        View vRecordDown = viewHolder.holder(R.id.v_record_down, View.class);//calendar 下方的线

        //更新日期 开始判断更新
        if (position == 0) {
            recordTime.setVisibility(View.VISIBLE);
            ivRecordBig.setVisibility(View.VISIBLE);
            tvRecordMonth.setVisibility(View.VISIBLE);
            tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));

            vRecordDown.setVisibility(View.VISIBLE);

            ivRecordLittle.setVisibility(View.GONE);
            vRecordUp.setVisibility(View.GONE);
            //判断是否跨年
            if (nowDateArray[0] == systemNowYear) {
                //当前年
                ivRecordBig.setImageResource(R.mipmap.ic_record_time_big);
                tvRecordYear.setVisibility(View.GONE);
                vRecordDown.setBackgroundResource(R.color.drawer_line7_ed);
            } else {
                //此为之前年份
                ivRecordBig.setImageResource(R.mipmap.ic_record_time_big_past);
                tvRecordYear.setVisibility(View.VISIBLE);
                tvRecordYear.setText(String.format("(%s年)", nowDateArray[0]));
                vRecordDown.setBackgroundResource(R.color.drawer_line8_ed);
            }

        } else {
            // Only [year, month] of the previous record are needed here.
            int[] lastDateArray = getLastDateArray(infoList.get(position - 1).createdTime.replace("T", " "));//上一条数据
            //判断是否为最后一条数据
            if (position != infoList.size() - 1) {
                //是否同月且同年
                if (nowDateArray[1] == lastDateArray[1] && nowDateArray[0] == systemNowYear) {
                    //隐藏title,只显示little图标
                    recordTime.setVisibility(View.GONE);
                    vRecordUp.setVisibility(View.VISIBLE);
                    vRecordUp.setBackgroundResource(R.color.drawer_line7_ed);
                    ivRecordLittle.setVisibility(View.VISIBLE);
                    ivRecordLittle.setImageResource(R.mipmap.ic_record_time_little);
                    vRecordDown.setVisibility(View.VISIBLE);
                    vRecordDown.setBackgroundResource(R.color.drawer_line7_ed);

                } else if (nowDateArray[1] != lastDateArray[1] && nowDateArray[0] == systemNowYear) {
                    //当年新的一个月
                    recordTime.setVisibility(View.VISIBLE);
                    // A new month in the current year gets the header without a year label; the
                    // small icon and upper line are hidden so the timeline restarts at this row.
                    tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));
                    ivRecordBig.setImageResource(R.mipmap.ic_record_time_big);
                    vRecordDown.setVisibility(View.VISIBLE);
                    vRecordDown.setBackgroundResource(R.color.drawer_line7_ed);

                    tvRecordYear.setVisibility(View.GONE);
                    vRecordUp.setVisibility(View.GONE);
                    ivRecordLittle.setVisibility(View.GONE);
                    tvRecordYear.setVisibility(View.GONE);

                } else if (nowDateArray[1] == lastDateArray[1] && nowDateArray[0] != systemNowYear) {
                    //之前某年同月
                    if (nowDateArray[0] == lastDateArray[0]) {
                        //隐藏title。Little 显示
                        recordTime.setVisibility(View.GONE);
                        vRecordUp.setVisibility(View.VISIBLE);
                        vRecordUp.setBackgroundResource(R.color.drawer_line8_ed);
                        ivRecordLittle.setVisibility(View.VISIBLE);
                        ivRecordLittle.setImageResource(R.mipmap.ic_record_time_little_past);
                        vRecordDown.setVisibility(View.VISIBLE);
                        vRecordDown.setBackgroundResource(R.color.drawer_line8_ed);

                    } else {
                        //同月不同年，隐藏up，隐藏小，显示大
                        vRecordUp.setVisibility(View.GONE);
                        // Same month number but a different past year starts a new group: the
                        // header shows month and year and the upper line is hidden.
                        ivRecordLittle.setVisibility(View.GONE);
                        recordTime.setVisibility(View.VISIBLE);
                        ivRecordBig.setImageResource(R.mipmap.ic_record_time_big_past);        //此为之前年份
                        tvRecordMonth.setVisibility(View.VISIBLE);
                        tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));
                        tvRecordYear.setVisibility(View.VISIBLE);
                        tvRecordYear.setText(String.format("(%s年)", nowDateArray[0]));
                        vRecordDown.setVisibility(View.VISIBLE);
                        vRecordDown.setBackgroundResource(R.color.drawer_line8_ed);
                    }
                } else {
                    //历史年份不同月
                    recordTime.setVisibility(View.VISIBLE);
                    // Reached when this record's year is not the current one and its month differs
                    // from the previous record's, so it opens a new past-year group with month and
                    // year labels.
                    ivRecordBig.setImageResource(R.mipmap.ic_record_time_big_past);        //此为之前年份
                    tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));
                    tvRecordYear.setVisibility(View.VISIBLE);
                    tvRecordYear.setText(String.format("(%s年)", nowDateArray[0]));
                    vRecordDown.setVisibility(View.VISIBLE);
                    vRecordDown.setBackgroundResource(R.color.drawer_line8_ed);

                    vRecordUp.setVisibility(View.GONE);
                    ivRecordLittle.setVisibility(View.GONE);
                }
            } else {
                //最后一条数据
                if(isMore){
                    // With more items to load, the lower line stays to link into the next page,
                    // coloured by whether the record is from the current year; otherwise it is
                    // hidden and the timeline ends here.
                    vRecordDown.setVisibility(View.VISIBLE);
                    if(nowDateArray[0]==systemNowYear) vRecordDown.setBackgroundResource(R.color.drawer_line7_ed) ;
                    else vRecordDown.setBackgroundResource(R.color.drawer_line8_ed);

                }else vRecordDown.setVisibility(View.GONE);
                // The same four grouping cases as above, without the lower-line settings, which
                // were already decided just before.
                if (nowDateArray[0] == systemNowYear && nowDateArray[1] == lastDateArray[1]) {
                    recordTime.setVisibility(View.GONE);
                    vRecordUp.setVisibility(View.VISIBLE);
                    vRecordUp.setBackgroundResource(R.color.drawer_line7_ed);
                    ivRecordLittle.setVisibility(View.VISIBLE);
                    ivRecordLittle.setImageResource(R.mipmap.ic_record_time_little);
                } else if (nowDateArray[0] == systemNowYear && nowDateArray[1] != lastDateArray[1]) {
                    tvRecordYear.setVisibility(View.GONE);
                    vRecordUp.setVisibility(View.GONE);
                    ivRecordLittle.setVisibility(View.GONE);
                    recordTime.setVisibility(View.VISIBLE);
                    ivRecordBig.setImageResource(R.mipmap.ic_record_time_big);
                    tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));


                } else if (nowDateArray[0] != systemNowYear && nowDateArray[1] == lastDateArray[1]) {
                    if (nowDateArray[0] == lastDateArray[0]) {
                        //只显示小按钮
                        recordTime.setVisibility(View.GONE);
                        vRecordUp.setVisibility(View.VISIBLE);
                        vRecordUp.setBackgroundResource(R.color.drawer_line8_ed);
                        ivRecordLittle.setVisibility(View.VISIBLE);
                        ivRecordLittle.setImageResource(R.mipmap.ic_record_time_little_past);
                    } else {
                        vRecordUp.setVisibility(View.GONE);
                        ivRecordLittle.setVisibility(View.GONE);
                        recordTime.setVisibility(View.VISIBLE);
                        ivRecordBig.setImageResource(R.mipmap.ic_record_time_big_past);
                        tvRecordMonth.setText(String.format("%d月", nowDateArray[1]));
                        tvRecordYear.setVisibility(View.VISIBLE);
                        tvRecordYear.setText(String.format("(%s年)", nowDateArray[0]));
                    }

                } else {
                    ivRecordLittle.setVisibility(View.GONE);
                    vRecordUp.setVisibility(View.GONE);
                    recordTime.setVisibility(View.VISIBLE);
                    ivRecordBig.setImageResource(R.mipmap.ic_record_time_big_past);
                    tvRecordMonth.setText(String.format("%s月", nowDateArray[1]));
                    tvRecordYear.setVisibility(View.VISIBLE);
                    tvRecordYear.setText(String.format("(%s年)", nowDateArray[0]));


                }
            }
        }
        viewHolder.holder(R.id.tv_record_date, TextView.class).setText(String.format("%s月%s日", nowDateArray[1], nowDateArray[2]));
        // Pads only the minute: hour 9 with minute 7 gives "9:07", while minute 45 gives "9:45";
        // the hour is never padded.
        if (nowDateArray[4] < 10) {
            viewHolder.holder(R.id.tv_record_time, TextView.class).setText(String.format("%s:0%s", nowDateArray[3], nowDateArray[4]));
        } else {
            viewHolder.holder(R.id.tv_record_time, TextView.class).setText(String.format("%s:%s", nowDateArray[3], nowDateArray[4]));
        }

        // Distance is shown exactly as String.valueOf renders the float.
        viewHolder.holder(R.id.tv_record_km, TextView.class).setText(String.valueOf(runRecordInfo.distance));
        viewHolder.holder(R.id.tv_record_time_minute, TextView.class).setText(dateConvert(runRecordInfo.time));
        viewHolder.holder(R.id.tv_record_speed, TextView.class).setText(showSpeed(runRecordInfo.time, runRecordInfo.distance));

        // The listener receives the position the holder reports at click time, not the position
        // captured when the row was bound.
        viewHolder.holder(R.id.tr_record_details, TableRow.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = viewHolder.getAdapterPosition();
                if (clickListener != null) {
                    clickListener.openRunRecordRetails(pos);
                }
            }
        });


    }

    /**
     * Receives the record's time as its first argument and distance as the second; the integer
     * part of Calculator's result becomes minutes and the fraction times 60, truncated, becomes
     * seconds, so 5.5 gives 5'30".
     */
    private String showSpeed(long speed, float km) {
        float time = Calculator.speed(speed, km);
        float min = time - (int) time;
        float sec = min * 60;
        return String.format("%s'%s\"", (int) time, (int) sec);
    }

    //毫秒转化成时间格式
    private String dateConvert(long time) {

        // A zero-offset time zone is passed so the millisecond count is formatted as an elapsed
        // duration without any local offset being added.
        return DateUtil.dateFormat(time, "HH:mm:ss", TimeZone.getTimeZone("GMT+0"));
    }

    //获取系统当前年
    private int getNowYear() {
        // Valid only because the constructor calls it before any parse has moved c away from its
        // creation time.
        return c.get(Calendar.YEAR);
    }

    //根据日期字符串获取 年 月数组
    private int[] getLastDateArray(String time) {
        // Returns [year, month 1–12]; on a parse failure it logs the exception and returns a fixed
        // fallback pair instead of throwing.
        int[] data;
        try {
            Date date = sdf.parse(time);
            // Overwrites the shared Calendar's time, so the previous record's values replace
            // whatever the last parse left.
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int[] datatime = new int[]{
                    year,
                    month + 1
            };
            data = datatime;
        } catch (ParseException e) {
            e.printStackTrace();
            data = new int[]{2010, 1};
        }
        return data;
    }

    //根据日期字符串转化成 年月日时分
    private int[] convertDateTOint(String time) {
        // Month comes from Calendar as 0–11 and is shifted by one; a parse failure logs and
        // returns a fixed five-element fallback, so callers can always index up to 4.
        int[] data;
        try {
            Date date = sdf.parse(time);
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int[] datatime = new int[]{
                    year,
                    month + 1,
                    day,
                    hour,
                    minute
            };
            data = datatime;
        } catch (ParseException e) {
            e.printStackTrace();
            data = new int[]{2010, 1, 1, 1, 1};
        }
        return data;
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        // Every view id that onBindHolder later fetches from the holder is registered here first,
        // thirteen in total.
        ViewHolder holder = new ViewHolder(itemView);
        holder.holder(R.id.tv_record_year);    //之前为xxxx年
        holder.holder(R.id.tr_record_month);    //calendar title
        holder.holder(R.id.iv_record_month_big);//calendar 大图标
        holder.holder(R.id.tv_record_month);    //当前月为
        holder.holder(R.id.v_record_up);        //calendar 上方的线
        holder.holder(R.id.iv_record_month_little);    //calendar 小图标
        holder.holder(R.id.v_record_down);            //calendar 下方的线
        holder.holder(R.id.tv_record_date);        //当前月、日
        holder.holder(R.id.tv_record_time);        //当前时、分
        holder.holder(R.id.tv_record_km);        //km
        holder.holder(R.id.tv_record_time_minute);    //用时
        holder.holder(R.id.tv_record_speed);        //速度
        holder.holder(R.id.tr_record_details);        //跳转
        return holder;
    }

}
