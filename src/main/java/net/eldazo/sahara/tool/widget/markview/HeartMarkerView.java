/*
 * Draws a chart marker centred horizontally on the highlighted point while keeping it at the top
 * of the chart. getXOffset shifts the marker left by half its width, and draw applies only that
 * horizontal shift to the canvas. refreshContent does nothing, so the inflated layout always shows
 * the same content.
 */
package net.eldazo.sahara.tool.widget.markview;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 心电专用Marker
 */
public class HeartMarkerView extends MarkerView {

    private Context mContext;

    public HeartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mContext = context;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

    }

    @Override
    public int getXOffset() {
        // With a width of 100 this returns -50, so the marker's centre lands on posX.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        float translateX = posX + getXOffset();
        float translateY = posY + getYOffset();

        // 只做水平平移, 竖直方向保持在顶部
        canvas.translate(translateX, 0f);
        draw(canvas);
        // Reverses the shift so that later drawing on the same canvas is not offset.
        canvas.translate(-translateX, 0f);
    }
}
