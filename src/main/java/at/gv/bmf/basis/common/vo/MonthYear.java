package at.gv.bmf.basis.common.vo;

import at.gv.bmf.basis.common.util.CommonDateUtility;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A month of a year. The month counts from 1 to 12, as the BMF API does.
 */
public class MonthYear implements Serializable {
	private static final long serialVersionUID = 1L;

	private int month;
	private int year;

	public MonthYear(int month, int year) {
		this.month = month;
		this.year = year;
	}

	/**
	 * Returns the first day of the month at midnight.
	 */
	public Calendar toMonthFirst() {
		return CommonDateUtility.create(1, month, year);
	}

	/**
	 * Returns the last day of the month at its end, so an interval ending here holds that whole day.
	 */
	public Calendar toMonthLast() {
		Calendar monthLast = toMonthFirst();
		monthLast.set(Calendar.DAY_OF_MONTH, monthLast.getActualMaximum(Calendar.DAY_OF_MONTH));
		return CommonDateUtility.toEndOfDay(monthLast);
	}
}
