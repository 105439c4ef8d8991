/*
 * Shows the user's weight records as a line chart that switches between weight, fat rate and BMI,
 * with an info panel and a BMIView scale for the selected point. trySetup reads height, age and
 * sex, configures the chart, loads all records oldest first into data, then calls setLineData.
 * Each set*Data call rebuilds yVals1 and the chart from data, and onValueSelected fills the panel
 * from the chosen entry. Chart x index i is list position i in data, so a selected index finds its
 * record and, through a tap on the panel, opens WeightHisActivity at that same record.
 */
package net.eldazo.sahara.ui.weight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.Calculator;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.widget.BMIView;
import net.eldazo.sahara.tool.widget.markview.HeartMarkerView;
import net.eldazo.sahara.ui.BaseFragment;

public class WeightFragment extends BaseFragment<WeightActivity>
        implements OnChartValueSelectedListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Chart modes picked by the radio tabs; currentType holds the active one so onValueSelected
     * knows how to read an entry's value.
     */
    private static final int TYPE_WEIGHT = 0;
    private static final int TYPE_FAT_RATE = 1;
    private static final int TYPE_BMI = 2;

    @IOC(id = R.id.lineChart)
    private LineChart mChart;
    @IOC(id = R.id.tab_group)
    private RadioGroup mRadioGroup;
    @IOC(id = R.id.tv_weight_value)
    private TextView mValue;
    @IOC(id = R.id.tv_time)
    private TextView mDateText;
    @IOC(id = R.id.tv_tag)
    private TextView mTagText;
    @IOC(id = R.id.info_area)
    private RelativeLayout infoArea;
    @IOC(id = R.id.weight_bmi)
    private BMIView bmiView;
    /**
     * x index of the last selected entry, sent as the position extra to WeightHisActivity; that
     * activity queries the same list in ascending time order, so the index names the same record.
     */
    private int clickPos;
    private int currentType = TYPE_WEIGHT;

    /**
     * The user's profile values used by every Calculator call here, read in trySetup.
     * WeightHisFragment reads its own copies the same way.
     */
    private int height;
    private int age;
    private int sex;

    /**
     * Entries of the series now plotted, replaced by each set*Data call; entry i is built from
     * data.get(i).
     */
    ArrayList<Entry> yVals1 = null;

    private List<Weight> data = new ArrayList<Weight>();

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_weight;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        Setting setting = Setting.getInstance(mActivity);
        height = setting.getHeight();
        age = setting.getAge();
        sex = setting.getSex();

        /**设置一般属性*/
        setChart();
        // Starts with the BMI colour set; setBMIViewArray replaces it whenever the mode changes.
        bmiView.setLineColors(new int[]{R.color.gray_clr,R.color.blue2_clr,R.color.gray_clr});
        mChart.setOnChartValueSelectedListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        infoArea.setOnClickListener(this);

        // The records must be loaded before setLineData, because each set*Data call walks data to
        // build labels and values.
        queryData();
        setLineData(currentType);


    }

    /**
     * Fixed chart setup: zoom and drag along x only, x labels at the bottom, a y axis not forced
     * to start at zero so the line fills the height, and the right axis hidden.
     */
    private void setChart() {
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setDragEnabled(true);
        mChart.setHorizontalScrollBarEnabled(true);
        mChart.setHighlightEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(false);
        mChart.setMarkerView(new HeartMarkerView(getActivity(), R.layout.layout_chart_marker_view));
        mChart.setDrawMarkerViews(true);

        XAxis x = mChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setAvoidFirstLastClipping(true);

        YAxis left = mChart.getAxisLeft();
        left.setStartAtZero(false);
        mChart.getAxisRight().setEnabled(false);
    }

    /**
     * Rebuilds the chart for the given mode, swaps the BMIView bands to match, then selects the
     * entry at the highest visible x index so the panel shows the newest record in view.
     */
    public void setLineData(int type) {
        //更改ibmview的数组
        switch (type) {
            case TYPE_WEIGHT:
                setWeightData();
                setBMIViewArray(true);
                break;
            case TYPE_FAT_RATE:
                setFatRateData();
                setBMIViewArray(false);
                break;
            case TYPE_BMI:
                setBMIData();
                setBMIViewArray(true);
                break;
        }
        // Set before the selection below, because onValueSelected switches on currentType to label
        // the value.
        currentType = type;
        // A result of -1 means no x index is visible, and then nothing is selected.
        if (mChart.getHighestVisibleXIndex() != -1) {
            onValueSelected(yVals1.get(mChart.getHighestVisibleXIndex()), 0,
                    new Highlight(mChart.getHighestVisibleXIndex(), 0));
        }
    }

    /**
     * Replaces data with all stored records in ascending time order.
     */
    private void queryData() {
        data = Sahara.getInstance().session.getWeightDao().queryBuilder()
                .orderAsc(WeightDao.Properties.Time).list();
    }

    /**
     * BMI for each record from the user's height, with x labels as yy-MM-dd dates. The three
     * set*Data methods differ only in the y value and the legend label.
     */
    private void setBMIData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (Weight w : data) {
            xVals.add(DateUtil.dateFormat(w.getTime(), "yy-MM-dd"));
        }
        yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < data.size(); i++) {
            yVals1.add(new Entry(Calculator.BMI(height,data.get(i).getWeight()), i));
        }
        LineDataSet set1 = new LineDataSet(yVals1, "BMI/日期");
        set1.setLineWidth(2.0f);
        set1.setColor(getResources().getColor(R.color.blue2_clr));
        set1.setHighlightLineWidth(3.0f);
        set1.setHighLightColor(getResources().getColor(R.color.blue_clr));
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
        mChart.animateY(300);
    }

    /**
     * Fat rate per record, from the stored weight plus height, age and sex.
     */
    private void setFatRateData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (Weight w : data) {
            xVals.add(DateUtil.dateFormat(w.getTime(), "yy-MM-dd"));
        }

        yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < data.size(); i++) {
            yVals1.add(new Entry(Calculator.theFatRate(height,data.get(i).getWeight(),age,sex), i));
        }
        LineDataSet set1 = new LineDataSet(yVals1, "脂肪率/日期");
        set1.setLineWidth(2.0f);
        set1.setColor(getResources().getColor(R.color.blue2_clr));
        set1.setHighlightLineWidth(3.0f);
        set1.setHighLightColor(getResources().getColor(R.color.blue_clr));
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
        mChart.animateY(300);
    }

    /**
     * Raw stored weight per record; this is the mode the fragment starts in.
     */
    private void setWeightData() {
        ArrayList<String> xVals = new ArrayList<String>();
        for (Weight w : data) {
            xVals.add(DateUtil.dateFormat(w.getTime(), "yy-MM-dd"));
        }

        yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < data.size(); i++) {
            yVals1.add(new Entry(data.get(i).getWeight(), i));
        }

        LineDataSet set1 = new LineDataSet(yVals1, "体重/日期");
        set1.setLineWidth(2.0f);
        set1.setColor(getResources().getColor(R.color.blue2_clr));
        set1.setHighlightLineWidth(3.0f);
        set1.setHighLightColor(getResources().getColor(R.color.blue_clr));
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mChart.setData(data);
        mChart.animateY(300);
    }

    /**
     * Fills the info panel for a selected entry. The shown value is the plotted y value, while the
     * BMIView always gets a BMI: in weight mode it is computed from the plotted weight, in
     * fat-rate mode from the stored weight at the highlight's x index because the plotted value is
     * not a weight, and in BMI mode the value is used as is. Each BMI goes through
     * StringUtil.format1 and is parsed back to a float.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        infoArea.setVisibility(View.VISIBLE);
        float value = e.getVal();
        switch (currentType) {
            case TYPE_WEIGHT:
                mValue.setText(StringUtil.format(value));
                mTagText.setText("KG");
                bmiView.setValue(Float.valueOf(StringUtil.format1(Calculator.BMI(height,value))));
                break;
            case TYPE_FAT_RATE:
                mValue.setText(StringUtil.format(value));
                mTagText.setText("%");
                bmiView.setValue(Float.valueOf(StringUtil.format1(Calculator.BMI(height, data.get(h.getXIndex()).getWeight()))));
                break;
            case TYPE_BMI:
                mValue.setText(StringUtil.format(value));
                mTagText.setText("");
                bmiView.setValue(Float.valueOf(StringUtil.format1(value)));
                break;
        }
        // In every mode the date comes from the record at the highlight's x index.
        mDateText.setText(DateUtil.dateFormat(data.get(h.getXIndex()).getTime(), "yyyy年MM月dd日 HH:mm"));
        // clickPos only changes while the chart has a visible x index.
        if (mChart.getHighestVisibleXIndex() != -1) {
            clickPos = h.getXIndex();
        }
    }

    @Override
    public void onNothingSelected() {
        // Hides the panel when the selection is cleared; its texts stay until the next selection.
        infoArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // tab_left maps to weight, tab_center to fat rate, and any other checked id to BMI.
        setLineData(checkedId == R.id.tab_left ? TYPE_WEIGHT : (checkedId == R.id.tab_center ? TYPE_FAT_RATE : TYPE_BMI));
    }

    /**
     * Sets band bounds and colours on BMIView. The BMI scale has four fixed bounds and three
     * colours; the fat-rate scale has five bounds and four colours, starting at 5 and ending at
     * 45, with the middle three picked by sex and age. For example, sex 1 at age 45 gets {5, 11,
     * 22, 27, 45}, and any other sex at age 30 gets {5, 20, 34, 39, 45}.
     */
    private void setBMIViewArray(boolean isBMI){
        int[] arr;
        if(isBMI){
            arr = new int[]{12,18,24,30};
            bmiView.setLineColors(new int[]{R.color.gray_clr,R.color.blue2_clr,R.color.gray_clr});
        }else{
            arr = new int[5];
            arr[0] = 5;
            // Age bands are under 40, 40 to 59, and 60 or over; any sex value other than 1 takes
            // the else branch.
            if(sex == 1){
                if(age < 40){
                    arr[1] = 10;
                    arr[2] = 21;
                    arr[3] = 26;
                }else if(age<60){
                    arr[1] = 11;
                    arr[2] = 22;
                    arr[3] = 27;
                }else{
                    arr[1] = 13;
                    arr[2] = 24;
                    arr[3] = 29;
                }
            }else{
                if(age<40){
                    arr[1] = 20;
                    arr[2] = 34;
                    arr[3] = 39;
                }else if(age<60){
                    arr[1] = 21;
                    arr[2] = 35;
                    arr[3] = 40;
                }else{
                    arr[1] = 22;
                    arr[2] = 36;
                    arr[3] = 41;
                }
            }
            arr[4] = 45;
            bmiView.setLineColors(new int[]{R.color.fat_color1,R.color.fat_color2,R.color.fat_color3, R.color.fat_color4});
        }
        bmiView.setSignArr(arr);
    }

    @Override
    public void onClick(View v) {
        // A tap on the info panel opens the history screen at the record last selected in the
        // chart.
        switch (v.getId()) {
            case R.id.info_area:
                Intent intent = new Intent();
                intent.putExtra("position", clickPos);
                ToActivity(intent, WeightHisActivity.class, false);
                break;
        }
    }
}
