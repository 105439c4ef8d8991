// Stand-in for MPAndroidChart's LineDataSet (not served): a line through the entries with a circle on each.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	public Integer circleColor;
	public float circleSize = 3f;
	public float lineWidth = 1f;
	public boolean drawCircleHole = true;

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}
}
