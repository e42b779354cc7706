/*
 * Tests CommonDateUtility with calendars built by create(day, month, year) and by the at helper,
 * which also sets hour and minute. It covers interval checks against MonthYear bounds and
 * comparisons limited by CalendarRestriction. It also covers end-of-day and previous-day
 * arithmetic with formatting, and conversion to and from XMLGregorianCalendar, including null
 * input.
 */
package at.gv.bmf.basis.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.util.CommonDateUtility.CalendarRestriction;
import at.gv.bmf.basis.common.vo.Interval;
import at.gv.bmf.basis.common.vo.MonthYear;

import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.Test;

class CommonDateUtilityTest {

	/**
	 * Only hour and minute are set after create, so seconds and milliseconds keep whatever create
	 * gave them.
	 */
	private static Calendar at(int day, int month, int year, int hour, int minute) {
		Calendar calendar = CommonDateUtility.create(day, month, year);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar;
	}

	@Test
	void intervalOfMonthsHoldsWholeLastDay() {
		// The months 1/2024 to 2/2024 cover 1 January through the last minute of 29 February, a
		// leap-year February; 31 December 23:59 and 1 March fall outside.
		Interval interval = new Interval(new MonthYear(1, 2024), new MonthYear(2, 2024));

		assertTrue(CommonDateUtility.isBetween(CommonDateUtility.create(1, 1, 2024), interval));
		assertTrue(CommonDateUtility.isBetween(at(29, 2, 2024, 23, 59), interval));
		assertFalse(CommonDateUtility.isBetween(CommonDateUtility.create(1, 3, 2024), interval));
		assertFalse(CommonDateUtility.isBetween(at(31, 12, 2023, 23, 59), interval));
		// February 2023 is not a leap month, so its last day is the 28th.
		assertEquals(28, new MonthYear(2, 2023).toMonthLast().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	void intervalWithoutEndIsOpen() {
		Interval interval = new Interval(CommonDateUtility.create(1, 1, 2024), null);

		// A null end leaves the interval open: a date far in the future is inside it, and one
		// before the start is not.
		assertTrue(interval.isAround(CommonDateUtility.create(1, 1, 2999)));
		assertFalse(interval.isAround(CommonDateUtility.create(31, 12, 2023)));
	}

	@Test
	void compareWithRestriction() {
		Date morning = at(5, 3, 2024, 8, 0).getTime();
		Date evening = at(5, 3, 2024, 20, 0).getTime();

		// Both times fall on 5 March 2024, at 08:00 and at 20:00. DATE compares only the day, so
		// each is both >= and <= the other. TIME takes the time of day into account, so 08:00 is
		// not >= 20:00.
		assertTrue(CommonDateUtility.isGeDate(morning, evening, CalendarRestriction.DATE));
		assertTrue(CommonDateUtility.isLeDate(evening, morning, CalendarRestriction.DATE));
		assertFalse(CommonDateUtility.isGeDate(morning, evening, CalendarRestriction.TIME));
		assertTrue(CommonDateUtility.isLeDate(morning, evening, CalendarRestriction.TIME_WITH_ZONE));
	}

	@Test
	void endOfDayPreviousDayAndFormat() {
		// toEndOfDay sets 23:59:59.999 on 1 March 2024, and stepping back one day crosses into
		// February and lands on the 29th.
		Calendar calendar = CommonDateUtility.toEndOfDay(CommonDateUtility.create(1, 3, 2024));
		Calendar previous = CommonDateUtility.subtractOneDay(calendar);

		assertEquals("01.03.2024 23:59:59.999", CommonDateUtility.dateToString(calendar, "dd.MM.yyyy HH:mm:ss.SSS"));
		assertEquals("29.02.2024", CommonDateUtility.dateToString(previous, CommonDateUtility.DATE_PATTERN));
		// The Date form of subtractOneDay crosses a year boundary: 1.1.2024 becomes 31.12.2023.
		assertEquals("31.12.2023", CommonDateUtility.dateToString(
				CommonDateUtility.subtractOneDay(CommonDateUtility.create(1, 1, 2024).getTime()), CommonDateUtility.DATE_PATTERN));
		assertNull(CommonDateUtility.toEndOfDay(null));
	}

	@Test
	void xmlCalendarConversion() {
		// createXmlGregorianCalendar keeps only the date, so the hour is FIELD_UNDEFINED;
		// createXMLGregorianCalendar keeps the time, and toDateGracefully maps it back to an equal
		// Date.
		XMLGregorianCalendar dateOnly = CommonDateUtility.createXmlGregorianCalendar(CommonDateUtility.create(5, 3, 2024));
		assertEquals(3, dateOnly.getMonth());
		assertEquals(DatatypeConstants.FIELD_UNDEFINED, dateOnly.getHour());

		Calendar calendar = at(5, 3, 2024, 14, 30);
		XMLGregorianCalendar full = CommonDateUtility.createXMLGregorianCalendar(calendar.getTime());
		assertEquals(14, full.getHour());
		assertEquals(calendar.getTime(), CommonDateUtility.toDateGracefully(full));
		// Both conversions return null for null input.
		assertNull(CommonDateUtility.createXMLGregorianCalendar((Date) null));
		assertNull(CommonDateUtility.toCalendarGracefully(null));
	}
}
