/*
 * Shows heart-rate readings as rows, each with a small line chart, the reading's time as HH:mm and
 * its rate. onBindHolder sets up the chart's axes and interaction on every bind, then setData
 * fills the chart from the start of the list. Last, the row's text is set from the reading at its
 * own position. The charts use the MPAndroidChart API with string x labels and index-based
 * entries.
 */
package net.eldazo.sahara.adapter.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.tool.util.DateUtil;

public class HeartAdapter extends BaseAdapter {

    private List<Heart> mHearts;

    public HeartAdapter(Context context, int itemLayout, List<Heart> mHearts) {
        super(context, itemLayout);
        this.mHearts = mHearts;
    }

    @Override
    protected int getCount() {
        return mHearts.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Heart mHeart = mHearts.get(position);
        LineChart lineChart = holder.holder(R.id.item_lineChart, LineChart.class);
        TextView heartTime = holder.holder(R.id.heart_time, TextView.class);
        TextView heart = holder.holder(R.id.item_heart, TextView.class);
        // Zoom, pinch, double-tap and drag are all switched off, and these settings are applied
        // again every time a reused row is bound.
        lineChart.setScaleEnabled(false);
        lineChart.setDescription("");
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(false);
        lineChart.setMaxVisibleValueCount(10);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(mContext.getResources().getColor(R.color.text_clr));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setLabelCount(5, false);
        leftAxis.setTextColor(mContext.getResources().getColor(R.color.text_clr));
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        YAxis rightAxis = lineChart.getAxisRight();
        // Only the left axis carries labels; the right axis is hidden.
        rightAxis.setEnabled(false);

        setData(lineChart, position);

        heartTime.setText(DateUtil.dateFormat(mHeart.getTime(), "HH:mm"));
        heart.setText("" + mHeart.getHeartRate());
    }

    /**
     * Builds a chart of the first position + 1 readings, for positions 0 to 2 only. For example,
     * position 1 with at least two readings gives x labels "1" and "2" and points at indices 0 and
     * 1 from readings 0 and 1. A position of 3 or more, or a list too short for the position,
     * leaves both lists empty, so the chart gets a data set with no points.
     */
    private void setData(LineChart lineChart, int position) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        if (mHearts.size() != 0) {
            if (position == 0) {
                xVals.add("1");
                // Entry takes the value first and the x index second; the index must match a
                // position in xVals.
                yVals.add(new Entry(mHearts.get(0).getHeartRate(), 0));
            } else if (position == 1 && mHearts.size() > 1) {
                xVals.add("1");
                xVals.add("2");
                yVals.add(new Entry(mHearts.get(0).getHeartRate(), 0));
                yVals.add(new Entry(mHearts.get(1).getHeartRate(), 1));
            } else if (position == 2 && mHearts.size() > 2) {
                xVals.add("1");
                xVals.add("2");
                xVals.add("3");
                yVals.add(new Entry(mHearts.get(0).getHeartRate(), 0));
                yVals.add(new Entry(mHearts.get(1).getHeartRate(), 1));
                yVals.add(new Entry(mHearts.get(2).getHeartRate(), 2));
            }
        }
        LineDataSet lineDataSet = new LineDataSet(yVals, "心率");
        lineDataSet.setColor(mContext.getResources().getColor(R.color.red_clr));
        lineDataSet.setCircleColor(mContext.getResources().getColor(R.color.red_clr));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleSize(2f);
        lineDataSet.setDrawCircleHole(true);
        // Point values are not drawn, so the value text size has no visible effect while drawing
        // values stays off.
        lineDataSet.setDrawValues(false);
        lineDataSet.setValueTextSize(8f);
        lineDataSet.setDrawHighlightIndicators(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(lineDataSet);
        LineData data = new LineData(xVals, dataSets);
        lineChart.setData(data);
        // The Y animation lasts 300 ms and plays again each time a row is bound.
        lineChart.animateY(300);
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.holder(R.id.item_lineChart);
        holder.holder(R.id.item_heart);
        holder.holder(R.id.heart_time);
        return holder;
    }
}
