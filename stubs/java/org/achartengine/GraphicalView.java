// Stand-in for AChartEngine's chart view (not served): draws the dataset as lines and points, or as bubbles.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;

/**
 * Unlike AChartEngine's GraphicalView, which hands drawing to a chart object and pans or zooms on
 * touch, this stub draws line and bubble charts itself and ignores touches.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final boolean bubble;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			boolean bubble) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.bubble = bubble;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		XYMultipleSeriesRenderer r = renderer;
		float text = r.labelsTextSize;
		float left = r.margins[1], top = r.margins[0] + (r.chartTitle.isEmpty() ? 0 : text * 1.5f);
		float right = getWidth() - r.margins[3];
		float bottom = getHeight() - r.margins[2] - (r.xLabels > 0 || !r.xTitle.isEmpty() ? text * 1.5f : 0);
		paint.setColor(r.marginsColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getWidth(), top, paint);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, getWidth(), bottom, paint);

		double[] range = range();
		double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float sx = (float) ((right - left) / (xMax - xMin)), sy = (float) ((bottom - top) / (yMax - yMin));

		paint.setStrokeWidth(1);
		paint.setTextSize(text);
		int gx = r.xLabels > 0 ? r.xLabels : 5, gy = r.yLabels > 0 ? r.yLabels : 5;
		for (int i = 0; i <= gy; i++) {
			float y = bottom - (bottom - top) * i / gy;
			if (r.showGrid) {
				paint.setColor(r.axesColor == 0 ? r.labelsColor : r.axesColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (r.yLabels > 0) {
				paint.setColor(r.labelsColor);
				paint.setTextAlign(r.yLabelsAlign);
				float x = r.yLabelsAlign == Paint.Align.RIGHT ? left - r.yLabelsPadding
						: r.yLabelsAlign == Paint.Align.LEFT ? r.yLabelsPadding : left / 2;
				canvas.drawText(label(yMin + (yMax - yMin) * i / gy), x, y + text / 3, paint);
			}
		}
		for (int i = 0; i <= gx; i++) {
			float x = left + (right - left) * i / gx;
			if (r.showGrid) {
				paint.setColor(r.axesColor == 0 ? r.labelsColor : r.axesColor);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			if (r.xLabels > 0) {
				paint.setColor(r.labelsColor);
				paint.setTextAlign(r.xLabelsAlign);
				canvas.drawText(label(xMin + (xMax - xMin) * i / gx), x, bottom + text * 1.2f, paint);
			}
		}
		paint.setColor(r.axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(r.chartTitle, getWidth() / 2f, r.margins[0] + text, paint);
		canvas.drawText(r.xTitle, (left + right) / 2, getHeight() - r.margins[2], paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(r.yTitle, 0, top + text, paint);

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		// With fewer renderers than series this stub reuses them in turn, and with none it draws
		// no series; AChartEngine's XY charts take the renderer at the series' own index.
		for (int s = 0; s < dataset.getSeriesCount() && r.getSeriesRendererCount() > 0; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s % r.getSeriesRendererCount());
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			double maxValue = 0;
			for (int i = 0; bubble && i < series.getItemCount(); i++) {
				maxValue = Math.max(maxValue, ((XYValueSeries) series).getValue(i));
			}
			float prevX = 0, prevY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - xMin) * sx;
				float y = bottom - (float) (series.getY(i) - yMin) * sy;
				if (bubble) {
					paint.setStyle(Paint.Style.FILL);
					double value = ((XYValueSeries) series).getValue(i);
					float radius = maxValue > 0 ? (float) (value / maxValue) * Math.min(right - left, bottom - top) / 10 : 0;
					canvas.drawCircle(x, y, Math.max(radius, 2), paint);
					continue;
				}
				if (i > 0) {
					canvas.drawLine(prevX, prevY, x, y, paint);
				}
				if (sr.getPointStyle() == PointStyle.CIRCLE) {
					paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
					canvas.drawCircle(x, y, r.pointSize, paint);
				}
				prevX = x;
				prevY = y;
			}
		}
		canvas.restore();
	}

	// The renderer's axis limits, or the data's where none is set.
	private double[] range() {
		double[] range = { renderer.xMin, renderer.xMax, renderer.yMin, renderer.yMax };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i])) {
				range[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
			}
		}
		if (range[1] <= range[0]) {
			range[1] = range[0] + 1;
		}
		if (range[3] <= range[2]) {
			range[3] = range[2] + 1;
		}
		return range;
	}

	private static String label(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
	}
}
