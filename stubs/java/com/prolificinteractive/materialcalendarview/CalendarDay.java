// Stand-in for material-calendarview's CalendarDay (not served): a year, a 0-based month and a day of the month.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public final class CalendarDay {

	private final int year, month, day;

	CalendarDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CalendarDay && ((CalendarDay) o).year == year && ((CalendarDay) o).month == month
				&& ((CalendarDay) o).day == day;
	}

	@Override
	public int hashCode() {
		return (year * 12 + month) * 32 + day;
	}
}
