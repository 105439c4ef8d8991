package net.eldazo.sahara.ui.sport;

import android.os.Bundle;
import android.os.Handler;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.step.StepService;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.ui.BaseFragment;

/**
 * Runnable lets updataChart post itself as a retry.
 */
public class ChartFragment extends BaseFragment<SportActivity> implements Runnable {

	@IOC(id = R.id.horBarChart)
	private HorizontalBarChart mHorizontalBarChart;

	private List<RunKilometer> lrks;
	

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_chart;
	}
	
	@Override
	protected void trySetup(Bundle savedInstanceState) {
		setContentShown(true);
		setBarChart();
	}


	private void setBarChart() {
		mHorizontalBarChart.setDrawBarShadow(false);
		mHorizontalBarChart.setDrawValueAboveBar(true);
		mHorizontalBarChart.setScaleEnabled(false);
		mHorizontalBarChart.setDescription("");
		mHorizontalBarChart.setNoDataText(getString(R.string.sport_chart_no_data));
		mHorizontalBarChart.setPinchZoom(false);
		mHorizontalBarChart.setDoubleTapToZoomEnabled(false);
		mHorizontalBarChart.setDrawGridBackground(false);
		mHorizontalBarChart.setDragEnabled(false);
		mHorizontalBarChart.setMaxVisibleValueCount(24);

		XAxis xAxis = mHorizontalBarChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(getResources().getColor(R.color.text_clr));
		// Four labels are skipped between each one drawn.
		xAxis.setLabelsToSkip(4);

		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		// The names are crossed: the right axis is styled here and the left axis is disabled
		// below.
		YAxis leftAxis = mHorizontalBarChart.getAxisRight();
		leftAxis.setLabelCount(5, false);
		leftAxis.setTextColor(getResources().getColor(R.color.text_clr));
		leftAxis.setSpaceTop(15f);
		leftAxis.setDrawGridLines(false);

		YAxis rightAxis = mHorizontalBarChart.getAxisLeft();
		rightAxis.setEnabled(false);
	}

	public void updataChart() {
		try {
			Sahara sahara = Sahara.getInstance();
			DaoSession session = sahara.session;
			RunKilometerDao dao = session.getRunKilometerDao();
			StepService ss = this.mActivity.getService();
			long runId = ss.getRunId();
			lrks = dao.queryBuilder().where(RunKilometerDao.Properties.RunId.eq(runId)).list();
			// Row 0 is never plotted, so with fewer than two rows there is nothing to draw and the
			// no-data text stays.
			if (lrks.size() > 1) {
				setData(lrks.size());
				mHorizontalBarChart.animateY(500);
	        }
		} catch (NullPointerException e) {
			e.printStackTrace();
			LogUtil.i("ChartFragment", "NullPointerException");
			new Handler().postDelayed(this, 500L);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
        
	}

	/**
	 * count is the row count. Rows 1..count-1 become bars labelled "i km" at x index i-1, so 4
	 * rows give 3 bars.
	 */
	private void setData(int count) {
		
		int colorTv = getResources().getColor(R.color.text_clr);
		int colorBar = getResources().getColor(R.color.red_clr);
		
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 1; i < count; i++) {
			xVals.add("" + i + " km");
		}
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 1; i < count; i++) {
			long timeSub = lrks.get(i).getTime();
			// Milliseconds to minutes: 330000 ms gives 5.5.
			float min = timeSub / 1000.00f / 60.00f;
			yVals1.add(new BarEntry(min, i - 1));
		}

		BarDataSet barDataSet = new BarDataSet(yVals1, "分 / 千米");
		barDataSet.setBarSpacePercent(30f);
		barDataSet.setValueTextColor(colorTv);
		barDataSet.setValueTextSize(8f);
		barDataSet.setColor(colorBar);
		barDataSet.setHighlightEnabled(false);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextColor(colorTv);
		data.setValueTextSize(8f);

		mHorizontalBarChart.setData(data);
	}

	@Override
	public void run() {
		updataChart();
		
	}

}
