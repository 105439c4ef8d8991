/*
 * Lists every integer from minValue to maxValue inclusive, one per wheel row, either as plain
 * numbers or through a String.format pattern.
 */
package net.eldazo.sahara.tool.widget.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：min到max的整数，可用format格式化（如"%02d"）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Row index maps to a value by offset: min 1 and index 4 give 5, shown as "05" with
		// "%02d".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 0 to 59 gives 60 rows.
		return maxValue - minValue + 1;
	}
}
