// Stand-in for MPAndroidChart's DataSet (not served): a labelled list of entries and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

	public final List<T> entries;
	public final String label;
	public int color = Color.rgb(66, 133, 244);
	public int valueTextColor = Color.DKGRAY;
	public float valueTextSize = 10f;
	public boolean drawValues = true;
	public boolean highlightEnabled = true;
	public int highLightColor = Color.rgb(255, 187, 115);
	public float highlightLineWidth = 1f;
	public boolean drawVerticalHighlight = true;
	public boolean drawHorizontalHighlight = true;

	public DataSet(List<T> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	/**
	 * Linear scan for an exact match that gives null if there is none; MPAndroidChart
	 * binary-searches and returns the entry at the closest x index.
	 */
	public T getEntryForXIndex(int xIndex) {
		for (T e : entries) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public void setHighlightLineWidth(float width) {
		highlightLineWidth = width;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		drawVerticalHighlight = enabled;
		drawHorizontalHighlight = enabled;
	}

	public void setDrawHorizontalHighlightIndicator(boolean enabled) {
		drawHorizontalHighlight = enabled;
	}
}
