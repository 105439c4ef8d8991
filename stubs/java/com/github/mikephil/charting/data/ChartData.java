// Stand-in for MPAndroidChart's ChartData (not served): the x labels and the data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	public final List<String> xVals;
	public final List<T> dataSets;

	/**
	 * No checks here; MPAndroidChart rejects a data set with more entries than x labels.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public int getEntryCount() {
		int n = 0;
		for (T set : dataSets) {
			n += set.entries.size();
		}
		return n;
	}

	public void setValueTextColor(int color) {
		for (T set : dataSets) {
			set.setValueTextColor(color);
		}
	}

	public void setValueTextSize(float size) {
		for (T set : dataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setDrawValues(boolean enabled) {
		for (T set : dataSets) {
			set.setDrawValues(enabled);
		}
	}

	static <T> List<T> empty() {
		return new ArrayList<T>();
	}
}
