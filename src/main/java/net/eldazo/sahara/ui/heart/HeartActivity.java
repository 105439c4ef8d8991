/*
 * Loads every heart-rate record in time order and plots it on a scatter chart, one point per
 * record: the x index is the record's list position, the x label its MM-dd date and the y value
 * its rate. Selecting a point shows that record's rate and full time in the info area and stores
 * its index in clickPos. Tapping the info area opens HeartHisActivity with clickPos as the
 * "position" extra, which indexes the same time-ordered list there. The title menu opens a popup
 * whose consult entry opens the article list with type 4.
 */
package net.eldazo.sahara.ui.heart;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.util.PopupWindowUtil;
import net.eldazo.sahara.tool.widget.markview.HeartMarkerView;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.article.ArticleListActivity;

public class HeartActivity extends BaseActivity implements
        OnChartValueSelectedListener {


    @IOC(id = R.id.scatter_chart)
    private ScatterChart heartChart;
    /**
     * Filled by queryData in ascending time order; list positions equal chart x indexes and the
     * position handed to HeartHisActivity.
     */
    private List<Heart> mHeartList;

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.info_area)
    private RelativeLayout infoArea;
    @IOC(id = R.id.info_time_tv)
    private TextView timeTv;
    @IOC(id = R.id.info_bmp_tv)
    private TextView bmpTv;

    private PopupWindow mPopupWindow;
    /**
     * Index of the last selected point; stays 0 until a selection happens.
     */
    private int clickPos = 0;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_heart;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.heart);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        infoArea.setOnClickListener(this);

        setHeartChart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                // A second tap on the menu icon closes the open popup instead of stacking a new
                // one.
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return;
                } else {
                    mPopupWindow = PopupWindowUtil.showRunPopupWindow(this, mTitleMore, new PopButtonClickListener());
                }
                break;
            case R.id.info_area:
                Intent intent = new Intent();
                // Passes the selected index so the history screen opens on the same record.
                intent.putExtra("position", clickPos);
                ToActivity(intent, HeartHisActivity.class, false);
                break;
            default:
                break;
        }
    }

    private void queryData() {
        // Same query and order as HeartHisActivity, which keeps indexes interchangeable between
        // the two screens.
        mHeartList = Sahara.getInstance().session.getHeartDao().queryBuilder().orderAsc(HeartDao.Properties.Time).list();
    }

    private void setHeartChart() {
        heartChart.setDescription("");

        heartChart.setPinchZoom(true);
        heartChart.setDoubleTapToZoomEnabled(false);
        heartChart.setDrawGridBackground(false);
        heartChart.setDragEnabled(true);
        heartChart.setHorizontalScrollBarEnabled(true);
        heartChart.setHighlightEnabled(true);
        // Touch scaling is off, so the user drags along the fixed zoom set in setChartData.
        heartChart.setScaleEnabled(false);
        heartChart.setMarkerView(new HeartMarkerView(this, R.layout.layout_chart_marker_view));
        heartChart.setDrawMarkerViews(true);
        heartChart.setAutoScaleMinMaxEnabled(false);

        heartChart.setOnChartValueSelectedListener(this);

        XAxis xAxis = heartChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(getResources().getColor(R.color.text_clr));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = heartChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.text_clr));
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(getResources().getColor(R.color.blue2_clr));
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawLabels(true);
        // With the start at zero and a maximum of 150, the y range is fixed at 0 to 150 for every
        // data set.
        leftAxis.setStartAtZero(true);

        leftAxis.setAxisMaxValue(150f);

        heartChart.getAxisRight().setEnabled(false);
        setChartData();
    }

    /**
     * 按时间顺序绘制心率散点图，并选中最右侧可见的点
     */
    private void setChartData() {
        queryData();
        ArrayList<String> xVals = new ArrayList<>();
        // One label per record, so the label list and entry list always have equal length.
        for (int i = 0; i < mHeartList.size(); i++) {
            xVals.add(DateUtil.dateFormat(mHeartList.get(i).getTime(), "MM-dd"));
        }

        ArrayList<Entry> yVals1 = new ArrayList<>();
        for (int i = 0; i < mHeartList.size(); i++) {
            // Entry takes the value first and the x index second: y is the heart rate, x the list
            // position i.
            yVals1.add(new Entry(mHeartList.get(i).getHeartRate(), i));
        }

        ScatterDataSet set1 = new ScatterDataSet(yVals1, "次数 / 日期");
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        set1.setColor(getResources().getColor(R.color.red_clr));
        // A 20-wide translucent vertical bar marks the selection; the horizontal indicator is
        // turned off.
        set1.setHighlightLineWidth(20f);
        set1.setHighLightColor(Color.argb(120, 241, 217, 189));
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawValues(false);
        set1.setScatterShapeSize(8f);

        ArrayList<ScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        ScatterData data = new ScatterData(xVals, dataSets);

        heartChart.setData(data);
        // Doubles the horizontal scale after data is set, so roughly half the points fit on screen
        // and the rest are reached by dragging.
        heartChart.zoom(2f, 1f, 1f, 1f);
        // When the chart reports a visible x index, that highest visible point is passed to
        // onValueSelected so the info area is filled on open; this call only updates the info area
        // and does not highlight the point on the chart.
        if (heartChart.getHighestVisibleXIndex() != -1) {
            onValueSelected(yVals1.get(heartChart.getHighestVisibleXIndex()), 0, new Highlight(heartChart.getHighestVisibleXIndex(), 0));
        }
        heartChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        infoArea.setVisibility(View.VISIBLE);
        // clickPos follows every selection, also of the first point.
        clickPos = h.getXIndex();
        // Looks up the record by x index rather than using the entry, relying on entries having
        // been built with x equal to list position.
        bmpTv.setText("" + mHeartList.get(clickPos).getHeartRate());
        timeTv.setText(DateUtil.dateFormat(mHeartList.get(clickPos).getTime(), "yyyy年MM月dd号 HH:mm"));
    }

    @Override
    public void onNothingSelected() {
        // Hidden, not removed, so the layout keeps its space for the next selection.
        infoArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismisses the popup before acting; only the consult button leads anywhere, any other view
     * just closes it.
     */
    class PopButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_consult:
                    intent = new Intent();
                    intent.putExtra("type", 4);
                    ToActivity(intent, ArticleListActivity.class, false);
                    break;
                default:
                    break;
            }
        }
    }
}
