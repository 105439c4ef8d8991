/*
 * Draws a circular progress ring: a full background circle in one colour, then a round-capped arc
 * in a second colour. The arc starts at the top and sweeps clockwise in proportion to
 * progress/max. During drawing, a listener is told once when progress reaches max; setProgress
 * with a value below max re-arms it. The view takes whatever size its parent offers, and the
 * radius is recomputed from the measured width on every draw.
 */
package net.eldazo.sahara.tool.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import net.eldazo.sahara.R;

/**
 * 圆形进度控件
 */
public class CircleProgress extends View {

    private OnFinishListener mFinishListener;

    /**
     * Overwritten in each onDraw with half the width minus circleWidth, so a value from the
     * attribute or from setRadius does not survive drawing.
     */
    private int radius = 0;//半径
    /**
     * Progress is drawn as the fraction progress/max of a full turn.
     */
    private float max = 10;//最大进度
    private float progress = 0;

    private int rgbColorUp;
    private int rgbColorDown;

    private Paint mPaint = null;
    private Paint mUpPaint = null;
    private RectF mRectF;

    private int circleWidth = 0;

    /**
     * Ensures one callback per completion; setProgress clears it only when progress drops below
     * max.
     */
    private boolean mFinishNotified = false;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0 to 3 read the radius, the stroke width, the background colour and the progress
        // colour, each falling back to a dimen or colour resource.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CirProgress, defStyle, 0);
        radius = array.getDimensionPixelSize(0, context.getResources().getDimensionPixelSize(R.dimen.circle_radius));
        circleWidth = array.getDimensionPixelSize(1, context.getResources().getDimensionPixelSize(R.dimen.circle_width));

        Resources resources = context.getResources();
        rgbColorDown = array.getColor(2, resources.getColor(R.color.bg_clr));
        rgbColorUp = array.getColor(3, resources.getColor(R.color.red_clr));
        array.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mUpPaint = new Paint();
        mUpPaint.setAntiAlias(true);//消除锯齿
        mUpPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mUpPaint.setStyle(Paint.Style.STROKE);
        mUpPaint.setDither(true);
        mUpPaint.setStrokeJoin(Paint.Join.ROUND);

        mRectF = new RectF();

    }

    public void setFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * 直接使用父布局给定的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so wrap_content fills the space available.
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * draw 方法会执行多次
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Once progress reaches max with a listener set, it is notified once and the ring is still
        // drawn.
        if (mFinishListener != null && progress >= max && !mFinishNotified) {//通知上层，进度已完成
            mFinishNotified = true;
            mFinishListener.onProgressFinish();
        }

        // The first value is the x centre and the second the y centre.
        final int centre = getMeasuredWidth() / 2;
        final int center = getMeasuredHeight() / 2;

        // For example, width 200 and circleWidth 10 give radius 90; the stroke is centred on that
        // radius, so the ring lies between 85 and 95 px from the centre.
        radius = getMeasuredWidth() / 2 - circleWidth;

        mPaint.setColor(rgbColorDown);
        mPaint.setStrokeWidth(circleWidth);
        // 画底圈
        canvas.drawCircle(centre, center, radius, mPaint);

        // With the same start and end colour the gradient is a solid colour; a new shader is
        // created on every draw.
        SweepGradient sweepGradient = new SweepGradient(centre, center, rgbColorUp, rgbColorUp);
        mUpPaint.setShader(sweepGradient);
        mUpPaint.setStrokeCap(Paint.Cap.ROUND);
        mUpPaint.setStrokeWidth(circleWidth);

        mRectF.set(centre - radius, center - radius, centre + radius, center + radius);
        // 根据进度画圈
        canvas.drawArc(mRectF, -90, 360 * (progress / max), false, mUpPaint);
    }

    /**
     * This and the next two setters do not redraw; the change shows on the next draw.
     */
    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setMax(float max) {
        this.max = max;
    }

    /**
     * A value at or above max keeps the flag set, so the listener is not called again until
     * progress has dropped below max.
     */
    public void setProgress(float userProgress) {
        this.progress = userProgress;
        if (userProgress < max) {
            mFinishNotified = false;
        }
        invalidate();
    }

    public interface OnFinishListener {//进度完成的监听

        void onProgressFinish();
    }
}
