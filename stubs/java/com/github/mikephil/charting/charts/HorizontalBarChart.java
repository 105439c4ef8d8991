// Stand-in for MPAndroidChart's HorizontalBarChart (not served): a BarChart with x labels down the left, bars to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) {
		this(context, null);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHorizontal = true;
	}
}
