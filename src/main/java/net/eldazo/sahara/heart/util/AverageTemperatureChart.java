/*
 * Builds achartengine line-chart Views from heart data using the renderer, dataset and
 * chart-settings helpers of AbstractDemoChart. Each execute variant draws one series: it pairs an
 * x array with the value array, styles the series with filled circle points, fixes the axis
 * ranges, and turns off legend, pan and zoom before handing dataset and renderer to
 * ChartFactory.getLineChartView. The variants differ in how x positions are chosen and how the y
 * range is padded; execute itself returns null, so callers use the View-returning variants.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.heart.entity.StateTracker;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Average temperature demo chart.
 */
public class AverageTemperatureChart extends AbstractDemoChart {
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Average temperature";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "The average temperature in 4 Greek islands (line chart)";
	}

	/**
	 * Not used; the charts are built as views by the other methods.
	 * 
	 * @param context
	 *            the context
	 * @return always null
	 */
	@Override
	public Intent execute(Context context) {
		return null;
	}

	/**
	 * Plots d against fixed x positions 1 to 12, with x limits 0.5 to 12.5 and y limits -10 to 40,
	 * so values outside that band lie outside the set range.
	 */
	public View execute1(Context context, double[] d) {
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		// titles has one entry, so this loop and the dataset hold exactly one series.
		for (int i = 0; i < titles.length; i++) {
			x.add(new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(d);

		int[] colors = new int[] { Color.BLUE };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}
		setChartSettings(renderer, "", "", "", 0.5, 12.5, -10, 40, Color.LTGRAY, Color.LTGRAY);
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		// Color.alpha(0) is 0, so the axes are drawn fully transparent; the margin color set below
		// is transparent as well.
		renderer.setAxesColor(Color.alpha(0));
		renderer.setShowGrid(true);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setShowLegend(false);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * x positions are 1 to d.size(), but the x limits are 0.9 and 2.1, so only the first two
	 * points fall in range; y is padded by 1 on both sides, e.g. min 60 and max 80 give 59 to 81.
	 */
	public View execute2(Context context, ArrayList<Double> d, double min,
			double max) {
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			double[] dd = new double[d.size()];
			for (int j = 0; j < dd.length; j++) {
				dd[j] = j+1;
			}
			x.add(dd);
		}
		// Copies d into a primitive array because the dataset helper is given a list of double[].
		double[] dd = new double[d.size()];
		for (int i = 0; i < d.size(); i++) {
			dd[i] = d.get(i);
			System.out.println("dd===" + String.valueOf(d.get(i)));
		}

		for (int i = 0; i < dd.length; i++) {
			System.out.println("aaa===" + dd[i]);
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(dd);

		int[] colors = new int[] { 0xFFFEB400 };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			( (XYSeriesRenderer) renderer.getSeriesRendererAt(i))
				.setFillPoints(true);
		}
		setChartSettings(renderer, "", "", "", 0.9, 2.1, min - 1, max + 1, Color.LTGRAY,
				Color.LTGRAY);
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setAxesColor(Color.alpha(0));
		renderer.setShowGrid(true);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setShowLegend(false);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * Uses caller-given x positions; x_values has d.size() slots, so x_value may not be longer
	 * than d, and any slots it leaves unfilled stay 0. The x limits are fixed at 0.5 and 7.6 and y
	 * runs exactly from min to max.
	 */
	public View execute3(Context context, ArrayList<Double> d, double min,
			double max, List<Integer> x_value) {
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			double[] x_values = new double[d.size()];
			for (int j = 0; j < x_value.size(); j++) {
				System.out.println("x_value:" + String.valueOf(x_value.get(j)));
				x_values[j] = x_value.get(j);
			}
			x.add(x_values);
		}
		double[] dd = new double[d.size()];
		for (int i = 0; i < d.size(); i++) {
			dd[i] = d.get(i);
			System.out.println("dd===" + String.valueOf(d.get(i)));
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(dd);

		int[] colors = new int[] { 0xFFFEB400 };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			( (XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		setChartSettings(renderer, "", "", "", 0.5, 7.6, min, max, Color.LTGRAY,
				Color.LTGRAY);
		renderer.setXLabels(0);
		// Four y labels at text size 40 need room at the left, so the left margin is set to 100;
		// the margins array runs top, left, bottom, right.
		renderer.setYLabels(4);
		renderer.setShowGrid(true);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setApplyBackgroundColor(true);
		renderer.setLabelsTextSize(40);
		renderer.setYLabelsPadding(10);
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		renderer.setMargins(new int[] { 0, 100, 0, 0 });
		renderer.setShowLegend(false);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);

		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * Like execute3, but with x limits 0 to x_max and a y range padded according to the spread of
	 * the data.
	 */
	public View execute_graph(Context context, ArrayList<Double> d, double min,
			double max, double x_max, List<Integer> x_value) {
		System.out.println("min:" + min + "   max:" + max);
		String[] titles = new String[] { "" };
		List<double[]> x = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			double[] x_values = new double[d.size()];
			for (int j = 0; j < x_value.size(); j++) {
				x_values[j] = x_value.get(j);
			}

			x.add(x_values);
		}
		double[] dd = new double[d.size()];
		for (int i = 0; i < d.size(); i++) {
			dd[i] = d.get(i);
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(dd);

		int[] colors = new int[] { 0xFF377AE2 };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			( (XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}

		// A flat series would give a zero-height range, so it is widened by 1 each way; otherwise
		// 10% of the span is added on each side, e.g. min 60 and max 100 give 56 to 104.
		if (max == min) {
			setChartSettings(renderer, "", "", "", 0, x_max, min - 1, max + 1, Color.LTGRAY,
					Color.LTGRAY);
		} else {
			setChartSettings(renderer, "", "", "", 0, x_max, min - (max - min)
					* 0.1, max + (max - min) * 0.1, Color.LTGRAY, Color.LTGRAY);
		}
		renderer.setXLabels(0);
		renderer.setYLabels(4);
		renderer.setShowGrid(false);
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false, false);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setApplyBackgroundColor(true);
		renderer.setLabelsTextSize(40);
		renderer.setYLabelsPadding(10);
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		// Same 720x1280 check as AChartUtil; that screen gets a narrower left margin of 65 instead
		// of 100 for the y labels.
		boolean bWH=(StateTracker.getScreen_height() == 1280&&StateTracker.getScreen_width()==720);

		if(bWH)
		{
			renderer.setMargins(new int[] { 0, 65, 0, 0 });
		}
		else{
			renderer.setMargins(new int[] { 0, 100, 0, 0 });
		}
		
		renderer.setShowLegend(false);
		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);

		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
