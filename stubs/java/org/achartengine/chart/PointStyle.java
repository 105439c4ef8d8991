// Stand-in for AChartEngine's point style (not served): the one style the app uses.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
