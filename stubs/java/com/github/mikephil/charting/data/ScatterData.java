// Stand-in for MPAndroidChart's ScatterData (not served).
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

	public ScatterData(List<String> xVals, List<ScatterDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
