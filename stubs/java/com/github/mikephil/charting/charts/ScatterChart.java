// Stand-in for MPAndroidChart's ScatterChart (not served): one shape per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

public class ScatterChart extends Chart<ScatterData> {

	/**
	 * Only CIRCLE exists here; MPAndroidChart also has SQUARE, TRIANGLE and CROSS shapes.
	 */
	public enum ScatterShape { CIRCLE }

	public ScatterChart(Context context) {
		super(context);
	}

	public ScatterChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		for (ScatterDataSet set : mData.dataSets) {
			mPaint.setColor(set.color);
			for (Entry e : set.entries) {
				if (isVisible(e.getXIndex())) {
					float[] p = point(e);
					canvas.drawCircle(p[0], p[1], set.shapeSize * mDp / 2, mPaint);
				}
			}
		}
	}
}
