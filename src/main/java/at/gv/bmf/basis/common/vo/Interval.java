package at.gv.bmf.basis.common.vo;

import at.gv.bmf.basis.common.util.CommonDateUtility;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An Interval consists of a start and an end date.
 *
 */
public class Interval implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Calendar tsStart;
	private Calendar tsEnd;

	public Interval(Calendar tsStart, Calendar tsEnd) {
		this.tsStart = tsStart;
		this.tsEnd = tsEnd;
	}
	/**
	 * Both arguments are dereferenced, so neither may be null; the interval spans from myStart's
	 * month first to myEnd's month last.
	 */
	public Interval(MonthYear myStart, MonthYear myEnd) {
		this.tsStart = myStart.toMonthFirst();
		this.tsEnd = myEnd.toMonthLast();
	}

	/**
	 * Returns true if Date ts is within _closed_ or _open_ interval
	 */
	public boolean isAround(Calendar ts) {
		Calendar tsStart = getTsStart();
		Calendar tsEnd = getTsEnd();

		// A null end marks an open interval, so only the start bound decides.
		if ((tsEnd == null) && (CommonDateUtility.isLeCalendar(tsStart, ts))) {
			return true;
		} else if ((!CommonDateUtility.isGeCalendar(tsEnd, ts) || (!CommonDateUtility.isLeCalendar(tsStart, ts)))) {
			return false;
		} else {
			return true;
		}
	}
	public Calendar getTsStart() {
		return tsStart;
	}
	public Calendar getTsEnd() {
		return tsEnd;
	}
}
