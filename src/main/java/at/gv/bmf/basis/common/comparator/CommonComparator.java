package at.gv.bmf.basis.common.comparator;

import at.gv.bmf.basis.common.util.CommonDateUtility;

import java.text.Collator;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.collections4.ComparatorUtils;
import org.apache.commons.collections4.comparators.NullComparator;

/**
 * An abstract Comparator class for comparison purposes.
 */
public abstract class CommonComparator<T> implements Comparator<T> {

    /**
     * Compares two periods.
     *
     * @param monthLeft  the first month (1 to 12)
     * @param yearLeft   the first year
     * @param monthRight the second month (1 to 12)
     * @param yearRight  the second year
     * @return a negative number the first period is less than the second
     * period, zero if the periods are equal, or
     * a positive number if the first period is greater than the second period.
     */
    public int comparePeriods(Long monthLeft, Long yearLeft, Long monthRight, Long yearRight) {
        // Encodes each period as year * 100 + month. For example, year 12 month 3 gives 1203, and
        // year 11 month 12 gives 1112. Numeric order matches chronological order only while months
        // stay within 1 to 12. Null arguments throw NullPointerException on unboxing.
        Long periodLeft = (yearLeft * 100) + monthLeft;
        Long periodRight = (yearRight * 100) + monthRight;
        return periodLeft.compareTo(periodRight);
    }
    
    /**
     * Compares two dates.
     *
     * @param dayLeft    the first day
     * @param monthLeft  the first month
     * @param yearLeft   the first year
     * @param dayRight   the second day
     * @param monthRight the second month
     * @param yearRight  the second year
     * @return a negative number the first date is less than the second
     * date, zero if the dates are equal, or
     * a positive number if the first date is greater than the second date.
     */
    public int compareDates(Long dayLeft, Long monthLeft, Long yearLeft, 
                            Long dayRight, Long monthRight, Long yearRight) {
        Calendar dateLeft = CommonDateUtility.create(dayLeft, monthLeft, yearLeft);
        Calendar dateRight = CommonDateUtility.create(dayRight, monthRight, yearRight);
        // Calendar.compareTo compares the instants, so any time-of-day or time zone carried by the
        // created calendars takes part.
        return dateLeft.compareTo(dateRight);
    }
    
    /**
     * @param <E> the type of mapped objects this returned comparator is able to compare
     * @return null-safe, quick natural comparator
     */
    public <E extends Comparable<? super E>> NullComparator<E> nullComparator() {
    	// With this constructor, NullComparator orders nulls after non-null values.
    	return new NullComparator<E>(ComparatorUtils.naturalComparator());
    }
    
    /**
     * Returns a null-safe, case insensitive comparator.
     * @return case-insensitive comparator
     */
    public NullComparator<String> caseInsensitiveNullComparator() {
    	// Nulls sort last. Non-null strings ignore case, so "abc" and "ABC" compare equal.
    	return new NullComparator<String>(String.CASE_INSENSITIVE_ORDER);
    }
    
	/**
	 * Returns a case insensitive comparator.
	 * @return case-insensitive comparator
	 */
	public Comparator<String> caseInsensitiveComparator() {
		return String.CASE_INSENSITIVE_ORDER;
	}
	
    /**
     * Compares two strings with a German collator.
     * 
     * @param left	   the first string
     * @param right    the second string
     * @return a negative number the first string is less than the second
     * string, zero if the strings are equal, or
     * a positive number if the first string is greater than the second string.
     */
    protected int compareWithCollator(String left, String right) {
        // Gets a fresh collator on every call. Its default strength distinguishes case and
        // accents.
        Collator germanCollator = Collator.getInstance(Locale.GERMAN);
        return germanCollator.compare(left, right);
    }
    
    /**
     * Compares two strings with the specified collator.
     * 
     * @param myCollator the collator to use
     * @param left	     the first string
     * @param right      the second string
     * @return a negative number the first string is less than the second
     * string, zero if the strings are equal, or
     * a positive number if the first string is greater than the second string.
     */
    protected int compareWithCollator(Collator myCollator, String left, String right) {
        return myCollator.compare(left, right);
    }
}
