package com.fenveno.playbackview;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The day a group of media belongs to, the key of the index's date groups. Natural order is the
 * header order: newest day first.
 */
public class DateHolder implements Comparable<DateHolder> {
	private final int mYear;
	private final int mMonth; // 0-based
	private final int mDate;

	public DateHolder(long millis) {
		// Uses the device's default time zone, so the same millis can fall on a different day in
		// another zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDate = c.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() { return mYear; }
	public int getDate() { return mDate; }
	/**
	 * Short month name in the default locale.
	 */
	public String getMonthString() { return new DateFormatSymbols().getShortMonths()[mMonth]; }

	/**
	 * Sortable day number with the 0-based month: 5 March 2024 gives (2024*100+2)*100+5 =
	 * 20240205.
	 */
	private int key() { return (mYear * 100 + mMonth) * 100 + mDate; }

	@Override
	public int compareTo(DateHolder o) { return Integer.compare(o.key(), key()); }

	@Override
	public boolean equals(Object o) { return o instanceof DateHolder && ((DateHolder) o).key() == key(); }

	@Override
	public int hashCode() { return key(); }

	@Override
	public String toString() { return mYear + "-" + (mMonth + 1) + "-" + mDate; }
}
