// Stand-in for circleprogress DonutProgress (com.github.lzyzsd:circleprogress): a ring filled in proportion to progress / max.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * Attributes go only to View: unlike the library, no donut_ XML attributes are read, and
     * onDraw draws no progress text in the centre.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.rgb(204, 204, 204));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(Color.rgb(66, 145, 241));
        canvas.drawArc(rect, -90, 360f * progress / max, false, paint);
    }
}
