// Stand-in for MPAndroidChart's YAxis (not served): the value axis, its range and its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

	public int labelCount = 6;
	public float spaceTop = 10f;
	public boolean startAtZero = true;
	public Float axisMaxValue;
	public ValueFormatter valueFormatter;

	public void setLabelCount(int count, boolean force) {
		// Ignores force; MPAndroidChart also caps the count at 25.
		labelCount = Math.max(2, count);
	}

	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}
}
