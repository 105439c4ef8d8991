// Stand-in for MPAndroidChart's ScatterDataSet (not served): one shape per entry.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

	/**
	 * MPAndroidChart defaults to SQUARE shapes of size 15.
	 */
	public ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.CIRCLE;
	public float shapeSize = 10f;

	public ScatterDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setScatterShape(ScatterChart.ScatterShape shape) {
		this.shape = shape;
	}

	public void setScatterShapeSize(float size) {
		shapeSize = size;
	}
}
