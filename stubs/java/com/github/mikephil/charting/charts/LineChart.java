// Stand-in for MPAndroidChart's LineChart (not served): a line through each data set's entries, a circle on each.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (LineDataSet set : mData.dataSets) {
			Path path = new Path();
			boolean first = true;
			for (Entry e : set.entries) {
				if (e.getXIndex() < 0 || e.getXIndex() >= count()) {
					continue;
				}
				float[] p = point(e);
				if (first) {
					path.moveTo(p[0], p[1]);
				} else {
					path.lineTo(p[0], p[1]);
				}
				first = false;
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(set.lineWidth * mDp);
			mPaint.setColor(set.color);
			canvas.drawPath(path, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			float r = set.circleSize * mDp;
			for (Entry e : set.entries) {
				if (isVisible(e.getXIndex())) {
					float[] p = point(e);
					mPaint.setColor(set.circleColor != null ? set.circleColor : set.color);
					canvas.drawCircle(p[0], p[1], r, mPaint);
					if (set.drawCircleHole) {
						mPaint.setColor(Color.WHITE);
						canvas.drawCircle(p[0], p[1], r / 2, mPaint);
					}
				}
			}
		}
	}
}
