// Stand-in for MPAndroidChart's BarChart (not served): one bar per entry, side by side per x index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {

	private boolean mDrawBarShadow, mDrawValueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		mDrawValueAboveBar = enabled;
	}

	private RectF bar(int set, Entry e, boolean shadow) {
		BarDataSet ds = mData.dataSets.get(set);
		float full = slotSize() * (1 - ds.barSpacePercent / 100f), w = full / mData.dataSets.size();
		float start = slotPos(e.getXIndex()) - full / 2 + set * w;
		float base = valuePos(mYMin > 0 ? mYMin : Math.min(0, mYMax)), v = shadow ? valuePos(mYMax) : valuePos(e.getVal());
		return mHorizontal ? new RectF(Math.min(base, v), start, Math.max(base, v), start + w)
				: new RectF(start, Math.min(base, v), start + w, Math.max(base, v));
	}

	@Override
	protected void drawData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		for (int s = 0; s < mData.dataSets.size(); s++) {
			for (BarEntry e : mData.dataSets.get(s).entries) {
				if (!isVisible(e.getXIndex())) {
					continue;
				}
				if (mDrawBarShadow) {
					mPaint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(bar(s, e, true), mPaint);
				}
				mPaint.setColor(mData.dataSets.get(s).color);
				canvas.drawRect(bar(s, e, false), mPaint);
			}
		}
	}

	/**
	 * Text is placed against the bar's top or right edge whatever the value's sign, while the
	 * library puts the value of a negative bar beyond its other end.
	 */
	@Override
	protected void drawValue(Canvas canvas, int set, Entry e, String text) {
		RectF r = bar(set, e, false);
		float pad = 4 * mDp, size = mPaint.getTextSize();
		if (mHorizontal) {
			mPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(text, mDrawValueAboveBar ? r.right + pad : r.right - pad, r.centerY() + size / 3, mPaint);
		} else {
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, r.centerX(), mDrawValueAboveBar ? r.top - pad : r.top + pad + size, mPaint);
		}
	}

	@Override
	protected void drawHighlight(Canvas canvas, int set, Entry e) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mData.dataSets.get(set).highLightColor);
		mPaint.setAlpha(120);
		canvas.drawRect(bar(set, e, false), mPaint);
		mPaint.setAlpha(255);
	}
}
