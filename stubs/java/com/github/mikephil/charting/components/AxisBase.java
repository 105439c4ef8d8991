// Stand-in for MPAndroidChart's AxisBase (not served): what an axis draws, and in which colours.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

	public boolean enabled = true;
	public boolean drawGridLines = true;
	public boolean drawAxisLine = true;
	public boolean drawLabels = true;
	/**
	 * Dark grey here; MPAndroidChart's components default to black text.
	 */
	public int textColor = Color.DKGRAY;
	public int gridColor = Color.LTGRAY;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}
}
