// Stand-in for material-calendarview's MaterialCalendarView (not served): a month grid with arrows to the previous and
// next month; tapping a day selects it and tells the listener.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

	private static final int SELECTED = Color.rgb(74, 144, 226);

	private final Calendar mMonth = Calendar.getInstance();
	private final TextView mTitle;
	private final TextView[] mDays = new TextView[42];
	private CalendarDay mSelected;
	private OnDateChangedListener mListener;

	public MaterialCalendarView(Context context) {
		this(context, null);
	}

	public MaterialCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = row();
		header.addView(arrow("<", -1));
		mTitle = cell("");
		header.addView(mTitle);
		header.addView(arrow(">", 1));
		LinearLayout names = row();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			names.addView(cell(weekdays[i]));
		}
		for (int w = 0; w < 6; w++) {
			LinearLayout week = row();
			for (int d = 0; d < 7; d++) {
				TextView t = cell("");
				t.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							mSelected = (CalendarDay) v.getTag();
							show();
							if (mListener != null) {
								mListener.onDateChanged(MaterialCalendarView.this, mSelected);
							}
						}
					}
				});
				mDays[w * 7 + d] = t;
				week.addView(t);
			}
		}
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		show();
	}

	/**
	 * A null date throws here, since Calendar.setTime needs a date; the library's setSelectedDate
	 * accepts null and clears the selection.
	 */
	public void setSelectedDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		mSelected = new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mMonth.set(mSelected.getYear(), mSelected.getMonth(), 1);
		show();
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		mListener = listener;
	}

	private void show() {
		// Shows the month as yyyy-MM; the library's default title spells out the month name and
		// year.
		mTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mMonth.getTime()));
		int lead = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDays.length; i++) {
			int day = i - lead + 1;
			CalendarDay cd = day < 1 || day > days ? null
					: new CalendarDay(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), day);
			boolean selected = cd != null && cd.equals(mSelected);
			mDays[i].setTag(cd);
			mDays[i].setText(cd == null ? "" : String.valueOf(day));
			mDays[i].setBackgroundColor(selected ? SELECTED : Color.TRANSPARENT);
			mDays[i].setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		}
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(String text) {
		TextView t = new TextView(getContext());
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		t.setPadding(0, pad, 0, pad);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.DKGRAY);
		t.setText(text);
		t.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		return t;
	}

	/**
	 * Months change only through these arrows; the library also lets the user swipe between
	 * months.
	 */
	private TextView arrow(String text, final int months) {
		TextView t = cell(text);
		t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, months);
				show();
			}
		});
		return t;
	}
}
