// Stand-in for MPAndroidChart's MarkerView (not served): a layout drawn by the chart at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		// Only inflates; MPAndroidChart also measures the view and lays it out here.
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, Highlight highlight);

	public abstract int getXOffset();

	public abstract int getYOffset();

	public void draw(Canvas canvas, float posX, float posY) {
		float x = posX + getXOffset(), y = posY + getYOffset();
		canvas.translate(x, y);
		draw(canvas);
		canvas.translate(-x, -y);
	}
}
