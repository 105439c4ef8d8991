/*
 * Binds each Activity in a list shared with the presenter to a row showing its title, start time,
 * place, join count, cover image and a status badge. The badge is chosen by comparing the current
 * time with the item's registration and event windows. Before that comparison, formatDate reshapes
 * each server timestamp and dateToLong parses it to milliseconds. newHolder registers the six view
 * ids that onBindHolder later fetches by id and type.
 */
package net.eldazo.sahara.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.activity.model.Activity;

public class ActivityListAdapter extends BaseAdapter {

    /**
     * This is the same List instance the presenter fills and clears, so getCount reflects its
     * changes once the presenter notifies the adapter.
     */
    private List<Activity> activityList;
    /**
     * One parser is reused for every row, and it reads times in the device's default time zone.
     */
    private SimpleDateFormat sdf;

    public ActivityListAdapter(Context context, int holderResId, boolean isLoad,List<Activity> activityList) {
        super(context, holderResId, isLoad);
        this.activityList = activityList;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    protected int getCount() {
        return activityList.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        TextView title = holder.holder(R.id.txt_title, TextView.class);
        TextView begintime = holder.holder(R.id.txt_begintime,TextView.class);
        TextView locale = holder.holder(R.id.txt_locale,TextView.class);
        TextView joincount = holder.holder(R.id.txt_joincount,TextView.class);
        ImageView status = holder.holder(R.id.img_status,ImageView.class);
        SimpleDraweeView bg = holder.holder(R.id.img_bg,SimpleDraweeView.class);
        Activity activity = activityList.get(position);

        title.setText(activity.Title);
        begintime.setText(formatDate(activity.BeginTime));
        Date now = new Date();

        // The registration window is checked first, then the event window, then "ended". If now
        // fits none of them, for example before registration opens, the status image is cleared. Times
        // that fail to parse become 0, so they compare as earlier than now.
        if(now.getTime()>= dateToLong(formatDate(activity.JoinBeginTime)) && now.getTime()<=dateToLong(formatDate(activity.JoinEndTime))){
            //正在报名
            status.setImageResource(R.mipmap.ic_activity_applying);
        }else if(now.getTime()>= dateToLong(formatDate(activity.BeginTime)) && now.getTime()<=dateToLong(formatDate(activity.EndTime))){
            //正在进行
            status.setImageResource(R.mipmap.ic_activity_doing);
        }else if(now.getTime() >= dateToLong(formatDate(activity.EndTime))){
            status.setImageResource(R.mipmap.ic_activity_notapplyed);
        }else{
            status.setImageDrawable(null);
        }

        locale.setText(activity.Locale);
        joincount.setText(activity.JoinCount+"人");
        ImageUitl.load(activity.Cover,bg);
    }

    @Override
    public ViewHolder newHolder(View root) {

        ViewHolder holder = new ViewHolder(root);
        holder.holder(R.id.img_status);
        holder.holder(R.id.img_bg);
        holder.holder(R.id.txt_title);
        holder.holder(R.id.txt_begintime);
        holder.holder(R.id.txt_locale);
        holder.holder(R.id.txt_joincount);

        return holder;
    }

    /**
     * Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss by swapping
     * the T for a space and cutting from the first dot. A string without a dot keeps its full
     * length.
     */
    private String formatDate(String date){
        date = date.replace("T"," ");
        int dotIndex = date.indexOf(".");
        return date.substring(0,dotIndex==-1?date.length():dotIndex);
    }


    private long dateToLong(String date){
        // sdf.parse reads only the leading text that matches the pattern, so anything left after
        // the seconds is ignored rather than causing a failure.
        long result = 0;
        try {
            Date d = sdf.parse(date);
            result = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
}
