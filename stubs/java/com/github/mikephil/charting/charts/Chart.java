// Stand-in for MPAndroidChart's chart base (not served): keeps data, axes and settings; draws axes, labels, legend,
// description, selection and marker around the values its subclass draws; tap selects, drag and zoom move along x.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

	protected T mData;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF mContent = new RectF();
	protected final float mDp;
	protected boolean mHorizontal;
	protected float mYMin, mYMax = 1f;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
	private String mDescription = "", mNoDataText = "No chart data";
	private boolean mDragEnabled = true, mHighlightEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true;
	private boolean mPinchZoom, mDoubleTapToZoom = true, mDrawGridBackground = true, mDrawMarkers = true, mAutoScale;
	private int mMaxVisibleCount = 100;
	private MarkerView mMarker;
	private OnChartValueSelectedListener mListener;
	private Highlight mHighlight;
	private float mPhaseY = 1f, mScale = 1f, mOffset;
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaler;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDp = getResources().getDisplayMetrics().density;
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				select(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap widens only x, by 1.4, and does nothing when x scaling is off,
				// whereas the library applies 1.4 to each axis whose scaling is enabled.
				if (mDoubleTapToZoom && mScaleXEnabled) {
					zoom(1.4f, 1f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent a, MotionEvent b, float dx, float dy) {
				float slot = slotSize();
				if (mDragEnabled && slot > 0) {
					mOffset += (mHorizontal ? dy : dx) / slot;
					clampOffset();
					invalidate();
				}
				return true;
			}
		});
		mScaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				if (mScaleXEnabled) {
					zoom(d.getScaleFactor(), 1f, d.getFocusX(), d.getFocusY());
				}
				return true;
			}
		});
	}

	public void setData(T data) {
		mData = data;
		mHighlight = null;
		invalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
		mScaleYEnabled = enabled;
	}

	public void setScaleXEnabled(boolean enabled) {
		mScaleXEnabled = enabled;
	}

	/**
	 * Only stored, since nothing here zooms y; in the library this flag lets pinch and double tap
	 * zoom along y.
	 */
	public void setScaleYEnabled(boolean enabled) {
		mScaleYEnabled = enabled;
	}

	/**
	 * Has no effect here; in the library it makes a pinch scale x and y together instead of each
	 * axis on its own.
	 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		mDoubleTapToZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		mMaxVisibleCount = count;
	}

	public void setMarkerView(MarkerView marker) {
		mMarker = marker;
	}

	public void setDrawMarkerViews(boolean enabled) {
		mDrawMarkers = enabled;
	}

	public void setAutoScaleMinMaxEnabled(boolean enabled) {
		mAutoScale = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mListener = listener;
	}

	public void animateY(int millis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(millis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Zooms along x by scaleX, keeping the x value under (x, y) in place; y is not zoomed. */
	public void zoom(float scaleX, float scaleY, float x, float y) {
		float f = fraction(x, y), at = mOffset + f * visible();
		mScale = Math.max(1f, mScale * scaleX);
		mOffset = at - f * visible();
		clampOffset();
		invalidate();
	}

	public int getHighestVisibleXIndex() {
		return count() == 0 ? -1 : Math.min(count() - 1, (int) Math.ceil(mOffset + visible()) - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mData == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mDragEnabled && mScale > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaler.onTouchEvent(event);
		mGestures.onTouchEvent(event);
		return true;
	}

	protected int count() {
		return mData == null ? 0 : mData.xVals.size();
	}

	private float visible() {
		return count() / mScale;
	}

	protected float slotSize() {
		return count() == 0 ? 0 : (mHorizontal ? mContent.height() : mContent.width()) / visible();
	}

	protected float slotPos(int i) {
		return (mHorizontal ? mContent.top : mContent.left) + (i - mOffset + 0.5f) * slotSize();
	}

	protected float valuePos(float v) {
		return pos(mYMin + (v - mYMin) * mPhaseY);
	}

	private float pos(float v) {
		float f = (v - mYMin) / (mYMax - mYMin);
		return mHorizontal ? mContent.left + f * mContent.width() : mContent.bottom - f * mContent.height();
	}

	protected float[] point(Entry e) {
		float s = slotPos(e.getXIndex()), v = valuePos(e.getVal());
		return mHorizontal ? new float[]{v, s} : new float[]{s, v};
	}

	protected boolean isVisible(int i) {
		return i >= 0 && i < count() && i + 0.5f > mOffset && i + 0.5f < mOffset + visible();
	}

	private float fraction(float x, float y) {
		float len = mHorizontal ? mContent.height() : mContent.width();
		float p = mHorizontal ? y - mContent.top : x - mContent.left;
		return len <= 0 ? 0 : Math.max(0, Math.min(1, p / len));
	}

	private void clampOffset() {
		mOffset = Math.max(0, Math.min(mOffset, count() - visible()));
	}

	/**
	 * Only one value axis is scaled and drawn, the left one when enabled and otherwise the right,
	 * whereas the library ranges and draws each enabled axis for its own data sets.
	 */
	private YAxis valueAxis() {
		return mAxisLeft.enabled ? mAxisLeft : mAxisRight;
	}

	private void select(float x, float y) {
		if (!mHighlightEnabled || mData == null) {
			return;
		}
		int i = (int) Math.floor(mOffset + fraction(x, y) * visible());
		Entry best = null;
		int bestSet = -1;
		float dist = Float.MAX_VALUE;
		for (int s = 0; s < mData.dataSets.size(); s++) {
			DataSet<? extends Entry> set = mData.dataSets.get(s);
			Entry e = set.highlightEnabled ? set.getEntryForXIndex(i) : null;
			if (e != null) {
				float d = Math.abs(mHorizontal ? point(e)[0] - x : point(e)[1] - y);
				if (d < dist) {
					dist = d;
					best = e;
					bestSet = s;
				}
			}
		}
		// Tapping the value that is already selected keeps it selected here, while the library
		// clears the selection on a repeated tap of the same value.
		if (best == null) {
			mHighlight = null;
			if (mListener != null) {
				mListener.onNothingSelected();
			}
		} else {
			mHighlight = new Highlight(i, bestSet);
			if (mListener != null) {
				mListener.onValueSelected(best, bestSet, mHighlight);
			}
		}
		invalidate();
	}

	private void computeRange() {
		YAxis axis = valueAxis();
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (DataSet<? extends Entry> set : mData.dataSets) {
			for (Entry e : set.entries) {
				if (!mAutoScale || isVisible(e.getXIndex())) {
					min = Math.min(min, e.getVal());
					max = Math.max(max, e.getVal());
				}
			}
		}
		if (min > max) {
			min = max = 0;
		}
		mYMin = axis.startAtZero ? Math.min(0, min) : min - (max - min) * 0.1f;
		mYMax = axis.axisMaxValue != null ? axis.axisMaxValue : max + (max - mYMin) * axis.spaceTop / 100f;
		if (mYMax <= mYMin) {
			mYMax = mYMin + 1;
			if (!axis.startAtZero) {
				mYMin -= 1;
			}
		}
	}

	protected static String format(float v) {
		return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v);
	}

	protected abstract void drawData(Canvas canvas);

	protected void drawValue(Canvas canvas, int set, Entry e, String text) {
		float[] p = point(e);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, p[0], p[1] - 5 * mDp, mPaint);
	}

	protected void drawHighlight(Canvas canvas, int set, Entry e) {
		DataSet<? extends Entry> ds = mData.dataSets.get(set);
		float[] p = point(e);
		mPaint.setColor(ds.highLightColor);
		mPaint.setStrokeWidth(ds.highlightLineWidth * mDp);
		if (ds.drawVerticalHighlight) {
			canvas.drawLine(p[0], mContent.top, p[0], mContent.bottom, mPaint);
		}
		if (ds.drawHorizontalHighlight) {
			canvas.drawLine(mContent.left, p[1], mContent.right, p[1], mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text = 10 * mDp, pad = 4 * mDp;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mDp);
		mPaint.setTextSize(text);
		if (mData == null || mData.getEntryCount() == 0) {
			mPaint.setColor(Color.GRAY);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		clampOffset();
		computeRange();
		YAxis axis = valueAxis();
		boolean yLabels = axis.enabled && axis.drawLabels, xLabels = mXAxis.enabled && mXAxis.drawLabels;
		String[] yl = new String[axis.labelCount];
		float yLabelW = 0, xLabelW = 0;
		// Labels split the range into labelCount minus 1 equal steps, so 0 to 47 with 6 labels
		// gives 0, 9.4, 18.8, 28.2, 37.6 and 47, where the library would round the step to a
		// significant interval.
		for (int k = 0; k < yl.length; k++) {
			float v = mYMin + (mYMax - mYMin) * k / (yl.length - 1);
			yl[k] = axis.valueFormatter != null ? axis.valueFormatter.getFormattedValue(v) : format(v);
			yLabelW = Math.max(yLabelW, mPaint.measureText(yl[k]));
		}
		for (String s : mData.xVals) {
			xLabelW = Math.max(xLabelW, mPaint.measureText(s));
		}
		float left = pad, top = pad + text, right = getWidth() - pad, bottom = getHeight() - text - 2 * pad;
		boolean xTop = mXAxis.position == XAxis.XAxisPosition.TOP;
		if (mHorizontal) {
			left += xLabels ? xLabelW + pad : 0;
			right -= 3 * text;
			bottom -= yLabels ? text + pad : 0;
		} else {
			left += yLabels ? yLabelW + pad : 0;
			top += xLabels && xTop ? text + pad : 0;
			bottom -= xLabels && !xTop ? text + pad : 0;
		}
		mContent.set(left, top, right, bottom);
		if (mDrawGridBackground) {
			mPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mPaint);
		}

		for (int k = 0; k < yl.length; k++) {
			float p = pos(mYMin + (mYMax - mYMin) * k / (yl.length - 1));
			if (axis.enabled && axis.drawGridLines) {
				mPaint.setColor(axis.gridColor);
				if (mHorizontal) {
					canvas.drawLine(p, top, p, bottom, mPaint);
				} else {
					canvas.drawLine(left, p, right, p, mPaint);
				}
			}
			if (yLabels) {
				mPaint.setColor(axis.textColor);
				mPaint.setTextAlign(mHorizontal ? Paint.Align.CENTER : Paint.Align.RIGHT);
				if (mHorizontal) {
					canvas.drawText(yl[k], p, bottom + pad + text, mPaint);
				} else {
					canvas.drawText(yl[k], left - pad, p + text / 3, mPaint);
				}
			}
		}
		if (axis.enabled && axis.drawAxisLine) {
			mPaint.setColor(axis.gridColor);
			if (mHorizontal) {
				canvas.drawLine(left, bottom, right, bottom, mPaint);
			} else {
				canvas.drawLine(left, top, left, bottom, mPaint);
			}
		}

		int step = mXAxis.labelsToSkip + 1;
		for (int i = 0; i < count(); i++) {
			if (!isVisible(i)) {
				continue;
			}
			float s = slotPos(i);
			if (mXAxis.enabled && mXAxis.drawGridLines) {
				mPaint.setColor(mXAxis.gridColor);
				if (mHorizontal) {
					canvas.drawLine(left, s, right, s, mPaint);
				} else {
					canvas.drawLine(s, top, s, bottom, mPaint);
				}
			}
			if (xLabels && i % step == 0) {
				String l = mData.xVals.get(i);
				mPaint.setColor(mXAxis.textColor);
				mPaint.setTextAlign(Paint.Align.LEFT);
				if (mHorizontal) {
					canvas.drawText(l, left - pad - mPaint.measureText(l), s + text / 3, mPaint);
				} else {
					float w = mPaint.measureText(l), x = s - w / 2;
					// Every label is clamped into the view width here, whereas the library shifts
					// only the first and last labels.
					if (mXAxis.avoidFirstLastClipping) {
						x = Math.max(0, Math.min(x, getWidth() - w));
					}
					canvas.drawText(l, x, xTop ? top - pad : bottom + pad + text, mPaint);
				}
			}
		}
		if (mXAxis.enabled && mXAxis.drawAxisLine) {
			mPaint.setColor(mXAxis.gridColor);
			if (mHorizontal) {
				canvas.drawLine(left, top, left, bottom, mPaint);
			} else {
				canvas.drawLine(left, xTop ? top : bottom, right, xTop ? top : bottom, mPaint);
			}
		}

		canvas.save();
		if (mHorizontal) {
			canvas.clipRect(0, top, getWidth(), bottom);
		} else {
			canvas.clipRect(left, 0, right, getHeight());
		}
		drawData(canvas);
		int shown = 0;
		for (DataSet<? extends Entry> set : mData.dataSets) {
			for (Entry e : set.entries) {
				shown += isVisible(e.getXIndex()) ? 1 : 0;
			}
		}
		for (int s = 0; s < mData.dataSets.size() && shown <= mMaxVisibleCount; s++) {
			DataSet<? extends Entry> set = mData.dataSets.get(s);
			if (!set.drawValues) {
				continue;
			}
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(set.valueTextColor);
			mPaint.setTextSize(set.valueTextSize * mDp);
			for (Entry e : set.entries) {
				if (isVisible(e.getXIndex())) {
					drawValue(canvas, s, e, format(e.getVal()));
				}
			}
		}
		Entry selected = null;
		if (mHighlight != null && mHighlight.getDataSetIndex() < mData.dataSets.size()) {
			selected = mData.dataSets.get(mHighlight.getDataSetIndex()).getEntryForXIndex(mHighlight.getXIndex());
			if (selected != null && isVisible(selected.getXIndex())) {
				drawHighlight(canvas, mHighlight.getDataSetIndex(), selected);
			} else {
				selected = null;
			}
		}
		canvas.restore();
		if (selected != null && mDrawMarkers && mMarker != null) {
			float[] p = point(selected);
			mMarker.refreshContent(selected, mHighlight);
			int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mMarker.measure(any, any);
			mMarker.layout(0, 0, mMarker.getMeasuredWidth(), mMarker.getMeasuredHeight());
			mMarker.draw(canvas, p[0], p[1]);
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(text);
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = pad, y = getHeight() - pad;
		for (DataSet<? extends Entry> set : mData.dataSets) {
			mPaint.setColor(set.color);
			canvas.drawRect(x, y - text * 0.8f, x + text * 0.8f, y, mPaint);
			x += text + pad;
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(set.label, x, y, mPaint);
			x += mPaint.measureText(set.label) + 2 * pad;
		}
		if (!mDescription.isEmpty()) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - pad, y, mPaint);
		}
	}
}
