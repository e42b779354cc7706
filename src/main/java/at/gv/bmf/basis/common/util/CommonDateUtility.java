package at.gv.bmf.basis.common.util;

import at.gv.bmf.basis.common.vo.Interval;

import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Static helpers for Calendar, Date and XMLGregorianCalendar conversion. Methods that take a null
 * date or calendar mostly return null rather than throwing.
 */
public abstract class CommonDateUtility {

    public static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final DatatypeFactory DATATYPE_FACTORY;

    static {
        try {
            // A failure here aborts class initialisation, so every method of this class becomes
            // unusable, not only the XML ones.
            DATATYPE_FACTORY = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException datatypeConfigurationException) {
            throw new RuntimeException("XML DatatypeFactory could not be created", datatypeConfigurationException);
        }
    }

    /**
     * creates a {@link Calendar} for the given date values. note, the month parameter is adjusted by -1 as the
     * standard java API begins counting with 0 whereas the BMF API counts with 1.
     * 
     * @param day
     * @param month
     * @param year
     * @return a {@link Calendar} tuned to the date given
     */
    public static Calendar create(int day, int month, int year) {
        // clear() drops the current time, so unset time fields fall back to midnight. A later
        // populate call then leaves hour, minute and second undefined in the XML target.
        Calendar calendar = Calendar.getInstance();
        calendar.clear(); // clears all fields
        calendar.set(Calendar.YEAR, year);
        // For example, create(5, 3, year) stores MONTH 2, which Calendar counts as the third
        // month.
        calendar.set(Calendar.MONTH, (month - 1));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }
    
    public static Calendar create(Long day, Long month, Long year) {
    	return create(day.intValue(), month.intValue(), year.intValue());
    }

    public static Calendar convertDateToCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isBetween(Calendar calendar, Interval interval) {
        return interval.isAround(calendar);
    }

    /**
     * checks that {@code before} is less than or equal to {@code check}, using {@link Calendar#after(Object)} or
     * equality of the objects.
     * 
     * @param before
     * @param check
     * @return true if {@code check} is after or equal to {@code before}
     */
    public static boolean isLeCalendar(Calendar before, Calendar check) {
        // Calendar.equals also compares time zone and leniency, so equal instants in differently
        // configured calendars are not treated as equal. The strip results in isLeDate share one
        // configuration.
        return check.after(before) || check.equals(before);
    }

    /**
     * checks that {@code after} is greater than or equal to {@code check}, using {@link Calendar#before(Object)} or
     * equality of the objects.
     * 
     * @param after
     * @param check
     * @return true if {@code check} is before or equal to {@code after}
     */
    public static boolean isGeCalendar(Calendar after, Calendar check) {
        return check.before(after) || check.equals(after);
    }

    public static boolean isLeDate(Date before, Date check, CalendarRestriction calendarRestriction) {
        // Both sides are stripped to fresh calendars with identical settings, so only the fields
        // kept by the restriction take part in the comparison.
        return isLeCalendar(calendarRestriction.strip(convertDateToCalendar(before)),
                            calendarRestriction.strip(convertDateToCalendar(check)));
    }

    public static boolean isGeDate(Date after, Date check, CalendarRestriction calendarRestriction) {
        return isGeCalendar(calendarRestriction.strip(convertDateToCalendar(after)),
                            calendarRestriction.strip(convertDateToCalendar(check)));
    }

    /**
     * @param calendar to alter, will not be recreated
     * @return the same instance from the parameter
     */
    public static Calendar toEndOfDay(Calendar calendar) {
        if(calendar == null) return null;
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }
    
    public static Date subtractOneDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The add rolls over month and year, so the first day of a month becomes the last day of
        // the previous month.
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }
    
    public static Calendar subtractOneDay(Calendar input){
        // This builds a new calendar in the default zone and copies only the instant, so the input
        // is left unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(input.getTime());
        calendar.add(Calendar.DATE, -1);
        return calendar;
    }
    
    public static String dateToString(Date date, String pattern){
        // FastDateFormat.getInstance caches a formatter per pattern and is thread safe, so calling
        // it per invocation costs no new parser.
        FastDateFormat fdf = FastDateFormat.getInstance(pattern);
        return fdf.format(date);
    }
    
    public static String dateToString(Calendar calendar, String pattern){
        FastDateFormat fdf = FastDateFormat.getInstance(pattern);
        return fdf.format(calendar);
    }
    
    public static Date toDateGracefully(XMLGregorianCalendar xmlGregorianCalendar) {
        if(xmlGregorianCalendar == null) {
            return null;
        }
        return toCalendarGracefully(xmlGregorianCalendar).getTime();
    }

    public static Calendar toCalendarGracefully(XMLGregorianCalendar xmlGregorianCalendar) {
        if(xmlGregorianCalendar != null) {
            return xmlGregorianCalendar.toGregorianCalendar();
        } else {
            return null;
        }
    }
    
    public static XMLGregorianCalendar createXMLGregorianCalendar() {
        return DATATYPE_FACTORY.newXMLGregorianCalendar();
    }

    public static XMLGregorianCalendar createXmlGregorianCalendar(Calendar calendar) {
        if(calendar == null) {
            return null;
        }
        XMLGregorianCalendar xmlGregorianCalendar = createXMLGregorianCalendar();
        return populateXMLGregorianCalendarFields(xmlGregorianCalendar, calendar);
    }

    public static XMLGregorianCalendar createXMLGregorianCalendar(Date date) {
        if(date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // getInstance computes every field, so all date and time fields are copied below. No time
        // zone is written to the XML value.
        calendar.setTimeInMillis(date.getTime());
        return createXmlGregorianCalendar(calendar);
    }

    public static XMLGregorianCalendar populateXMLGregorianCalendarFields(XMLGregorianCalendar target, Calendar source) {
        if (target == null || source == null) {
            return null;
        }
        // Only fields that the source reports as set are copied. Fields cleared on the source stay
        // undefined in the target.
        // Time fields first: reading a date field completes the source and marks every field set.
        populateXMLGregorianCalendarTimeFields(target, source);
        populateXMLGregorianCalendarDateFields(target, source);
        return target;
    }

    public static XMLGregorianCalendar populateXMLGregorianCalendarTimeFields(XMLGregorianCalendar target,
                                                                              Calendar source) {
        // A null source returns the target unchanged here, whereas the date variant returns null.
        if (source == null) {
            return target;
        }
        if (target == null) {
            return null;
        }
        if (source.isSet(Calendar.HOUR_OF_DAY)) {
            target.setHour(source.get(Calendar.HOUR_OF_DAY));
        }
        if (source.isSet(Calendar.MINUTE)) {
            target.setMinute(source.get(Calendar.MINUTE));
        }
        if (source.isSet(Calendar.SECOND)) {
            target.setSecond(source.get(Calendar.SECOND));
        }
        if (source.isSet(Calendar.MILLISECOND)) {
            target.setMillisecond(source.get(Calendar.MILLISECOND));
        }
        return target;
    }

    public static XMLGregorianCalendar populateXMLGregorianCalendarDateFields(XMLGregorianCalendar target,
                                                                              Calendar source) {
        if (source == null) {
            return null;
        }
        if (target == null) {
            return null;
        }
        if (source.isSet(Calendar.YEAR)) {
            target.setYear(source.get(Calendar.YEAR));
        }
        if (source.isSet(Calendar.MONTH)) {
            // Calendar months start at 0 and XML months at 1: MONTH 2 becomes 3.
            target.setMonth(source.get(Calendar.MONTH) + 1);
        }
        if (source.isSet(Calendar.DATE)) {
            target.setDay(source.get(Calendar.DATE));
        }
        return target;
    }

    /**
     * Each restriction keeps a subset of fields for comparison. The cases fall through, so
     * TIME_WITH_ZONE keeps zone offset, time and date, TIME keeps time and date, and DATE keeps
     * the date only.
     */
    public static enum CalendarRestriction {
        DATE, TIME, TIME_WITH_ZONE;
        public Calendar strip(Calendar input) {
            if (input == null) {
                return null;
            }
            Calendar strippedCalendar = Calendar.getInstance();
            // Cleared fields default to zero, so DATE turns 14:30 on any day into midnight of that
            // day.
            strippedCalendar.clear();
            /**
             * switch without break
             */
            switch (this) {
                case TIME_WITH_ZONE:
                    strippedCalendar.set(Calendar.ZONE_OFFSET, input.get(Calendar.ZONE_OFFSET));
                case TIME:
                    strippedCalendar.set(Calendar.HOUR_OF_DAY, input.get(Calendar.HOUR_OF_DAY));
                    strippedCalendar.set(Calendar.MINUTE, input.get(Calendar.MINUTE));
                    strippedCalendar.set(Calendar.SECOND, input.get(Calendar.SECOND));
                    strippedCalendar.set(Calendar.MILLISECOND, input.get(Calendar.MILLISECOND));
                case DATE:
                    strippedCalendar.set(Calendar.YEAR, input.get(Calendar.YEAR));
                    strippedCalendar.set(Calendar.MONTH, input.get(Calendar.MONTH));
                    strippedCalendar.set(Calendar.DATE, input.get(Calendar.DATE));
            }
            return strippedCalendar;
        }
    }
}
