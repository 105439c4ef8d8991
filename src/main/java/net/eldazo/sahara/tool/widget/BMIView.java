/*
 * Draws a horizontal bar split into coloured segments between successive scale values, with an
 * arrow bitmap marking the current value. Values map linearly onto the view width, taking the
 * first scale value as the left edge and the last as the right edge. The scale comes from a
 * comma-separated XML attribute or from setSignArr, and setValue moves the marker. When result
 * display is on, the bar is pushed down so the arrow and the numeric value fit above it.
 */
package net.eldazo.sahara.tool.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import net.eldazo.sahara.R;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.lib.util.UIUtil;

/**
 * BMI 分段显示 View
 */
public class BMIView extends View {


    /**
     * Holds 12sp converted to pixels; it also serves as the horizontal shift for labels.
     */
    private float textSize;//单位是 sp 换算成 px
    /**
     * Bar thickness, 16dp in pixels; offset is half of it and is used as vertical spacing.
     */
    private int height;
    private int offset;
    /**
     * Stays 0 unless result display is on; then it is 16 + textSize + offset, which moves the bar
     * down. For example, textSize 36 and offset 24 give 76 px.
     */
    private float mResultOffset;

    private Paint mPaintLine;
    private Paint mPaintText;
    private boolean mDisplaySign;//是否显示刻度
    private boolean mDisplayResult;//是否显示结果值
    private Bitmap mBitmap;//显示的icon
    private Resources resources;

    private int mMaxSize;//最大的刻度值
    private int mMinSize;//最小的刻度值

    private int[] mSignArr;//所有的刻度参照值

    /**
     * Holds colour resource ids, resolved in onDraw; segment i uses entry i, so there must be at
     * least one entry fewer than there are scale values.
     */
    private int[] mLineColors = new int[]{
            R.color.gray_clr,
            R.color.blue5_clr,
            R.color.blue2_clr,
            R.color.blue5_clr,
            R.color.gray_clr};


    /**
     * Uses the same units as the scale values, not pixels.
     */
    private float value;//实时的 刻度值


    public BMIView(Context context) {
        super(context);
        trySetupData(context, null);
    }

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trySetupData(context, attrs);
    }

    public BMIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trySetupData(context, attrs);
    }

    /**
     * 设置 各段对应的颜色
     */
    public void setLineColors(int[] mLineColors) {
        // Takes resource ids rather than colour values; it does not redraw, so the change shows on
        // the next draw.
        this.mLineColors = mLineColors;
    }


    /**
     * 初始化数据
     */
    private void trySetupData(Context context, AttributeSet attrs) {

        resources = getResources();

        textSize = UIUtil.spToPx(context, 12);

        height = UIUtil.dipToPx(context, 16);
        offset = height / 2;

        mPaintText = new Paint();
        mPaintLine = new Paint();


        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(textSize);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(resources.getColor(R.color.text2_clr));

        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setAntiAlias(true);

        // Without attrs only the up arrow is loaded; both flags stay false and mSignArr stays
        // null, so nothing is drawn until setSignArr is called.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BMIView);
            try {
                parseAttributes(array);
            } finally {
                array.recycle();
            }
        } else {
            mBitmap = ((BitmapDrawable) resources.getDrawable(R.mipmap.ic_bmi_arrow_up)).getBitmap();
        }
    }

    /**
     * 设置各属性的数据
     */
    private void parseAttributes(TypedArray array) {

        // Indices 0, 1 and 2 follow the order of the BMIView styleable entries; ticks default to
        // shown and the result defaults to hidden.
        mDisplaySign = array.getBoolean(0, true);
        mDisplayResult = array.getBoolean(1, false);

        BitmapDrawable bitmapDrawable;
        if (mDisplayResult) {
            bitmapDrawable = (BitmapDrawable) resources.getDrawable(R.mipmap.ic_bmi_arrow_down);
            mResultOffset = 16 + textSize + offset;
        } else {
            bitmapDrawable = (BitmapDrawable) resources.getDrawable(R.mipmap.ic_bmi_arrow_up);
        }

        if (bitmapDrawable != null) {
            mBitmap = bitmapDrawable.getBitmap();
        }

        CharSequence signText = array.getText(2);
        String signStr = signText == null ? "" : signText.toString();
        // For example, "18,25,30" gives {18,25,30} with min 18 and max 30; an entry that is not a
        // plain integer, including one with surrounding spaces, raises the RuntimeException. Empty
        // text leaves mSignArr unchanged.
        if (!StringUtil.isEmpty(signStr)) {
            String[] signStrArr = signStr.split(",");
            mSignArr = new int[signStrArr.length];
            try {
                int index = 0;
                for (String sign : signStrArr) {
                    mSignArr[index++] = Integer.parseInt(sign);
                }
                mMinSize = mSignArr[0];
                mMaxSize = mSignArr[mSignArr.length - 1];
            } catch (Exception e) {
                throw new RuntimeException("标记内容设置错误");
            }
        }
    }

    /**
     * The first and last entries become the ends of the scale, so the array needs at least one
     * entry, and two different ends for the mapping to spread values across the width.
     */
    public void setSignArr(int[] signArr) {
        mSignArr = signArr;
        mMinSize = signArr[0];
        mMaxSize = signArr[signArr.length - 1];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int sign, signNext;
        float signCanvas, signNextCanvas;

        if (mSignArr == null) return;

        // n scale values give n-1 segments, each spanning from one value to the next.
        for (int i = 0; i < mSignArr.length - 1; i++) {//画 线段

            mPaintLine.setColor(resources.getColor(mLineColors[i]));

            sign = mSignArr[i];
            signNext = mSignArr[i + 1];

            signCanvas = getCanvasWidth(sign);
            signNextCanvas = getCanvasWidth(signNext);

            canvas.drawRect(signCanvas, mResultOffset, signNextCanvas, mResultOffset + height, mPaintLine);

            if (mDisplaySign) {//画 刻度

                // The endpoint labels are drawn after the loop with their own alignment, so they
                // are skipped here.
                if (sign == mMinSize || sign == mMaxSize) continue;

                // The label is shifted left by half the text size to sit roughly centred on its
                // tick, with its baseline below the bar.
                canvas.drawText(String.valueOf(sign),
                        signCanvas - (textSize / 2),
                        height + textSize + offset + mResultOffset, mPaintText);
            }
        }


        if (mDisplaySign) {//画首尾 刻度

            canvas.drawText(String.valueOf(mMinSize),
                    getCanvasWidth(mMinSize),
                    height + textSize + offset + mResultOffset, mPaintText);

            // A maximum of two or more digits is pulled left by twice the text size so it stays
            // inside the right edge; for example, textSize 36 puts "40" at width - 72.
            float offsetWidth = mMaxSize > 9 ? textSize : 0;
            canvas.drawText(String.valueOf(mMaxSize),
                    getCanvasWidth(mMaxSize) - offsetWidth * 2,
                    height + textSize + offset + mResultOffset, mPaintText);
        }

        if (mDisplayResult) {
            // The arrow sits at y = textSize + offset, just above the bar, and the value text has
            // its baseline at textSize + offset/2, above the arrow.
            canvas.drawBitmap(mBitmap, getCanvasWidth(value) - 9.5f, textSize + offset, mPaintText);
            canvas.drawText(String.valueOf(value),
                    getCanvasWidth(value) - textSize,
                    textSize + (offset / 2), mPaintText);

        } else {
            // The bar spans y 0 to height here, so the arrow is drawn directly beneath it.
            canvas.drawBitmap(mBitmap, getCanvasWidth(value) - 9.5f, height, mPaintText);
        }
    }

    /**
     * 将真实值转换 绘画值
     */
    private float getCanvasWidth(float sign) {
        // Worked example: width 300, max 40, min 10 and sign 20 give 300*(20-10)/(40-10) = 100.
        return getWidth() * (sign - mMinSize) / (mMaxSize - mMinSize);
    }

    /**
     * 设置实时数据
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }
}
