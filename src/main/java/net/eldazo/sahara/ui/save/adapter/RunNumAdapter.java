/*
 * Lists the time taken for each run segment as a number, an mm:ss time and a progress bar. The bar
 * is scaled against the longest segment, which is found on the first bind and cached in max, so
 * all bars share one scale.
 */
package net.eldazo.sahara.ui.save.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.TimeZone;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.db.RunNum;

public class RunNumAdapter extends BaseAdapter{

    private List<RunNum> runNa;
    /**
     * The longest segment time; 0 means it has not been found yet.
     */
    private long max;

    public RunNumAdapter(Context context, List<RunNum> runNa) {
        super(context, R.layout.layout_num_item);
        this.runNa = runNa;
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public int getCount() {
        return runNa==null?0:runNa.size();
    }

    @Override
    protected void onBindHolder(ViewHolder viewHolder, int position) {
        // If every segment time is 0, max stays 0 and this scan runs again on each bind.
        if (max==0) {
            for (RunNum num : runNa) {
                long time = num.getTime();
                if (time>max) {
                    max = time;
                }
            }
        }

        TextView num = viewHolder.holder(R.id.tv_run_num, TextView.class);
        TextView time = viewHolder.holder(R.id.tv_time, TextView.class);
        ProgressBar progressBar = viewHolder.holder(R.id.progressBar, ProgressBar.class);
        // Adding 2000 keeps the longest bar just short of full: with max at 300000, the bar
        // maximum becomes 302000.
        progressBar.setMax((int)max+2000);
        long data=runNa.get(position).getTime();
        progressBar.setProgress((int)data);
        // Segment numbers are stored 1-based, as RunService counts whole kilometres.
        num.setText(String.valueOf(runNa.get(position).getNumber()));
        // GMT+0 is passed so a millisecond duration is not shifted by the device's offset; with
        // the mm:ss pattern, 330000 reads 05:30.
        time.setText(DateUtil.dateFormat(data,"mm:ss", TimeZone.getTimeZone("GMT+0")));
    }

    @Override
    public ViewHolder newHolder(View view) {
        ViewHolder viewHolder = new ViewHolder(view,R.color.white_clr);
        viewHolder.holder(R.id.progressBar);
        viewHolder.holder(R.id.tv_time);
        viewHolder.holder(R.id.tv_run_num);

        return viewHolder;
    }
}
