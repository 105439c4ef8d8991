// Stand-in for AChartEngine's chart factory (not served): line and bubble chart views, and an intent showing a bubble chart.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * AChartEngine throws IllegalArgumentException here when the dataset or renderer is null or
	 * their series counts differ; this stub checks nothing.
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, false);
	}

	public static GraphicalView getBubbleChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, true);
	}

	public static Intent getBubbleChartIntent(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String activityTitle) {
		Intent intent = new Intent(context, GraphicalActivity.class);
		intent.putExtra("dataset", dataset);
		intent.putExtra("renderer", renderer);
		intent.putExtra("title", activityTitle);
		return intent;
	}
}
