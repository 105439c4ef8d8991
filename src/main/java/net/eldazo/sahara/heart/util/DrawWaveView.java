/*
 * Custom view that draws the latest samples as a green line. setValue sizes a ring buffer and sets
 * the vertical range, updateData appends one sample and requests a redraw, and onDraw walks the
 * buffer from oldest to newest. Until setValue runs, the buffer is empty and updateData ignores
 * samples.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

// Scrolling wave of the latest samples: the oldest on the left, the newest on the right.
public class DrawWaveView extends View {

	private int[] data = new int[0];
	/**
	 * index is the slot the next sample goes into. count is how many slots hold samples, capped at
	 * data.length.
	 */
	private int index;
	private int count;
	private int maxValue;
	private int minValue;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public DrawWaveView(Context context) {
		super(context);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
	}

	// Number of samples across the view, and the values at its top and bottom edges.
	public void setValue(int maxPoint, int maxValue, int minValue) {
		data = new int[maxPoint];
		index = 0;
		count = 0;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	public void updateData(int value) {
		if (data.length == 0) {
			return;
		}
		data[index] = value;
		// Wraps to slot 0 once the end is reached, overwriting the oldest sample: with 4 slots,
		// the fifth sample lands in slot 0.
		index = (index + 1) % data.length;
		if (count < data.length) {
			count++;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A single point makes no line segment, so nothing is drawn until two samples exist.
		if (count < 2) {
			return;
		}
		// Puts the first slot at x = 0 and the last at the right edge: a width of 300 with 4 slots
		// gives dx = 100.
		float dx = (float) getWidth() / (data.length - 1);
		float scale = (float) getHeight() / (maxValue - minValue);
		// Before the buffer fills, the oldest sample is in slot 0. After that, it is the slot
		// index would overwrite next.
		int start = count < data.length ? 0 : index;
		path.reset();
		for (int i = 0; i < count; i++) {
			// Out-of-range samples are clamped to the edges. With range 0..100 on a 200-px view,
			// scale is 2, so a value of 75 draws at y = 50 and maxValue draws at the top.
			int value = Math.max(minValue, Math.min(maxValue, data[(start + i) % data.length]));
			float y = (maxValue - value) * scale;
			if (i == 0) {
				path.moveTo(0, y);
			} else {
				path.lineTo(i * dx, y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
