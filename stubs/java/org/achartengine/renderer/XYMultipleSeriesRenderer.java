// Stand-in for AChartEngine's chart renderer (not served): axes, labels, margins and the series renderers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer implements Serializable {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	/**
	 * These settings are public fields so GraphicalView reads them directly, whereas AChartEngine
	 * keeps them private behind getters.
	 */
	public int xLabels = 5, yLabels = 5;
	public float labelsTextSize = 10, yLabelsPadding, pointSize = 3;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
	public int labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY, marginsColor;
	public boolean showGrid;
	public int[] margins = { 20, 30, 10, 20 };
	public String chartTitle = "", xTitle = "", yTitle = "";
	public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	// The stand-in draws no legend, has no background colour of its own and no pan or zoom gestures.
	public void setShowLegend(boolean show) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}
}
