// Stand-in for MPAndroidChart's BarData (not served).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData() {
		super(ChartData.<String>empty(), ChartData.<BarDataSet>empty());
	}

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
