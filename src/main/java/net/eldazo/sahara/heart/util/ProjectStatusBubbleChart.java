/*
 * Builds bubble charts with the achartengine library, using the setChartSettings helper inherited
 * from AbstractDemoChart. execute charts a fixed series of its own and returns an Intent that
 * opens a chart screen. execute1, execute2 and execute3 each chart a series from the caller and
 * return a View to place in a layout. Every call builds a new dataset and renderer, so no state is
 * shared between charts. Each chart hides the legend, blocks panning and zooming, makes the
 * margins transparent and draws its one series in blue.
 */
package net.eldazo.sahara.heart.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ProjectStatusBubbleChart extends AbstractDemoChart {
  /**
   * Returns the chart name.
   * 
   * @return the chart name
   */
  @Override
  public String getName() {
    return "Project tickets status";
  }

  /**
   * Returns the chart description.
   * 
   * @return the chart description
   */
  @Override
  public String getDesc() {
    return "The opened tickets and the fixed tickets (bubble chart)";
  }

  /**
   * Executes the chart demo.
   * 
   * @param context
   *          the context
   * @return the built intent
   */
  @Override
  public Intent execute(Context context) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYValueSeries newTicketSeries = new XYValueSeries("New Tickets");
    // Each add takes x, y and a value, and in a bubble chart the value sets the bubble size. So
    // all five points sit at y = 2 and differ only in size, with 18 at x = 3 the largest.
    newTicketSeries.add(1, 2, 14);
    newTicketSeries.add(2, 2, 12);
    newTicketSeries.add(3, 2, 18);
    newTicketSeries.add(4, 2, 5);
    newTicketSeries.add(5, 2, 1);
    dataset.addSeries(newTicketSeries);

    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setXLabels(0);
    renderer.setYLabels(0);
    // Color.alpha(0) takes the alpha part of color 0, which is 0, so the axes get a fully
    // transparent color.
    renderer.setAxesColor(Color.alpha(0));
    renderer.setShowGrid(true);
    renderer.setPanEnabled(false);
    renderer.setZoomEnabled(false, false);
    renderer.setApplyBackgroundColor(true);
    // With alpha 0 the margin area is transparent whatever its RGB, so the view behind it shows
    // through.
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
    renderer.setShowLegend(false);

    XYSeriesRenderer newTicketRenderer = new XYSeriesRenderer();
    newTicketRenderer.setColor(Color.BLUE);
    renderer.addSeriesRenderer(newTicketRenderer);

    setChartSettings(renderer, "Project work status", "Priority", "", 0.5, 5.5, 0,
        5, Color.GRAY, Color.LTGRAY);
    // These settings come after setChartSettings, so they are the ones in force whatever that
    // helper sets. The x axis ends with 7 labels and the y axis with none.
    renderer.setXLabels(7);
    renderer.setYLabels(0);
    renderer.setShowGrid(false);

    return ChartFactory.getBubbleChartIntent(context, dataset, renderer,
        "Project tickets");
  }

  /**
   * Passes fixed numbers 0, 8, 0 and 10 to setChartSettings instead of values taken from the data.
   */
  public View execute1(Context context, XYValueSeries series) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    dataset.addSeries(series);

    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setXLabels(0);
    renderer.setYLabels(0);
    renderer.setAxesColor(Color.argb(0, 255, 255, 255));
    renderer.setShowGrid(true);
    renderer.setPanEnabled(false); // 禁止滑动
    renderer.setZoomEnabled(false, false); // 缩放
    renderer.setApplyBackgroundColor(true);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
    renderer.setShowLegend(false); // 禁止显示名称

    XYSeriesRenderer newTicketRenderer = new XYSeriesRenderer();
    newTicketRenderer.setColor(Color.BLUE);
    renderer.addSeriesRenderer(newTicketRenderer);

    setChartSettings(renderer, "", "", "", 0, 8, 0, 10, Color.GRAY,
        Color.LTGRAY);
    renderer.setShowGrid(false);

    View mview = ChartFactory.getBubbleChartView(context, dataset, renderer);

    return mview;
  }

  /**
   * Takes the numbers passed to setChartSettings from the caller: one unit beyond x_max and on
   * both sides of the y values, with the x start fixed at -0.1. For x_max 6, y_min 2 and y_max 8
   * they are -0.1, 7, 1 and 9.
   */
  public View execute2(Context context, XYValueSeries series, double x_max,
      double y_min, double y_max) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    dataset.addSeries(series);

    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setXLabels(0);
    renderer.setYLabels(0);
    renderer.setAxesColor(Color.argb(0, 255, 255, 255));
    renderer.setPanEnabled(false); // 禁止滑动
    renderer.setZoomEnabled(false, false); // 缩放
    renderer.setApplyBackgroundColor(true);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
    renderer.setShowLegend(false); // 禁止显示名称

    XYSeriesRenderer newTicketRenderer = new XYSeriesRenderer();
    newTicketRenderer.setColor(Color.BLUE);
    renderer.addSeriesRenderer(newTicketRenderer);

    setChartSettings(renderer, "", "", "", -0.1, x_max + 1, y_min - 1,
        y_max + 1, Color.GRAY, Color.LTGRAY);
    renderer.setShowGrid(true);

    View mview = ChartFactory.getBubbleChartView(context, dataset, renderer);

    return mview;
  }

  /**
   * Passes y_min and y_max through unchanged, with fixed 0.5 and 7.6 for x. It is the only method
   * that shows y labels, four of them, and it draws black axes.
   */
  public View execute3(Context context, XYValueSeries series, double y_min,
      double y_max) {
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

    dataset.addSeries(series);

    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
    renderer.setXLabels(0);
    renderer.setYLabels(4);
    renderer.setAxesColor(Color.BLACK);

    renderer.setPanEnabled(false); // 禁止滑动
    renderer.setZoomEnabled(false, false); // 缩放
    renderer.setApplyBackgroundColor(true);
    renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
    renderer.setShowLegend(false ); // 禁止显示名称

    XYSeriesRenderer newTicketRenderer = new XYSeriesRenderer();
    newTicketRenderer.setColor(Color.BLUE);
    renderer.setShowGrid(false);
    renderer.setLabelsTextSize(40); // 文字大小
    renderer.setYLabelsPadding(10); // y坐标左右移动
    // Margins are top, left, bottom and right, so the 100-pixel left margin leaves room for the
    // size-40 y labels. Those labels are right-aligned and padded 10 from the axis.
    renderer.setMargins(new int[] { 0, 100, 0, 0 });
    renderer.setYLabelsAlign(Paint.Align.RIGHT);

    renderer.addSeriesRenderer(newTicketRenderer);

    setChartSettings(renderer, "", "", "", 0.5, 7.6, y_min, y_max, Color.GRAY,
        Color.LTGRAY);

    View mview = ChartFactory.getBubbleChartView(context, dataset, renderer);

    return mview;
  }
}
