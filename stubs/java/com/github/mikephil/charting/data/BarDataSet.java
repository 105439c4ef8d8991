// Stand-in for MPAndroidChart's BarDataSet (not served): bars and the gap between them.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	public float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}
}
