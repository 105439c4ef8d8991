/*
 * Scrolling line chart that appends one reading every time the view is drawn and keeps the newest
 * 40. It does not redraw itself, so the line only advances when something else invalidates it.
 */
package net.eldazo.sahara.ui.mind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * Line of the latest readings: each redraw adds MindActivity's current heartbeat (0-150 spans the
 * height).
 */
public class DrawChart extends View {

    private static final int POINTS = 40;
    private static final int MAX = 150;

    private LinkedList<Integer> values = new LinkedList<Integer>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawChart(Context context) {
        super(context);
        // Zero height with weight 1 makes it take the remaining space of a vertical LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        values.add(MindActivity.getHeartbeat());
        // Drops the oldest reading so no more than POINTS values are kept.
        if (values.size() > POINTS) {
            values.removeFirst();
        }
        // 40 points leave 39 gaps, so the newest point sits on the right edge once the list is
        // full.
        float step = getWidth() / (float) (POINTS - 1);
        float h = getHeight();
        for (int i = 1; i < values.size(); i++) {
            // Values map upward from the bottom: 75 on a 300 px view lands at y 150; values above
            // 150 go past the top.
            canvas.drawLine((i - 1) * step, h - h * values.get(i - 1) / MAX,
                    i * step, h - h * values.get(i) / MAX, paint);
        }
    }
}
