// Stand-in for AChartEngine's chart activity (not served): shows the bubble chart an intent from ChartFactory carries.
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		setContentView(new GraphicalView(this,
				(XYMultipleSeriesDataset) getIntent().getSerializableExtra("dataset"),
				(XYMultipleSeriesRenderer) getIntent().getSerializableExtra("renderer"), true));
	}
}
