/*
 * Base for text wheel adapters: each row is a centred single-line TextView whose text comes from
 * the subclass's getItemText, and a passed-in TextView is reused instead of building a new one.
 * Data set observers are kept in a DataSetObservable.
 */
package net.eldazo.sahara.tool.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本滚轮适配器：元素为居中的TextView，文本由子类的getItemText给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes get no view; WheelView skips null rows when measuring and drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Reuses the caller's view when it is a TextView, so only the text changes from row to
		// row.
		TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No empty placeholder rows are provided.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	private TextView newTextView() {
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.rgb(88, 88, 88));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		view.setLines(1);
		// Padding of 8 dp on each side, converted to pixels: at density 2.0 it is 16 px.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}
}
