// Stand-in for MPAndroidChart's XAxis (not served): the axis of the x labels.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition { TOP, BOTTOM }

	public XAxisPosition position = XAxisPosition.TOP;
	public int labelsToSkip;
	public boolean avoidFirstLastClipping;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setLabelsToSkip(int count) {
		labelsToSkip = Math.max(0, count);
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}
}
