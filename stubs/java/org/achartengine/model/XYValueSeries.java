// Stand-in for AChartEngine's XY value series (not served): points with a value each (bubble size).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYValueSeries extends XYSeries {

	private final List<Double> values = new ArrayList<Double>();

	public XYValueSeries(String title) {
		super(title);
	}

	public synchronized void add(double x, double y, double value) {
		super.add(x, y);
		values.add(value);
	}

	@Override
	public synchronized void add(double x, double y) {
		add(x, y, 0);
	}

	@Override
	public synchronized void clear() {
		super.clear();
		values.clear();
	}

	public synchronized double getValue(int index) {
		return values.get(index);
	}
}
