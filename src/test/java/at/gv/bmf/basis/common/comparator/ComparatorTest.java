/*
 * Tests two comparators on fixed inputs: an anonymous CommonComparator whose compare delegates to
 * compareWithCollator, and the LocaleAwareCollatorComparator singleton, whose order follows the
 * locale held by Spring's LocaleContextHolder. Each test sorts a copy of its values through the
 * sorted helper. The holder's locale is reset after each test, so a locale set in one test cannot
 * carry over into the next.
 */
package at.gv.bmf.basis.common.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * CommonComparator, NullsafeComparator and LocaleAwareCollatorComparator.
 */
class ComparatorTest {

	/**
	 * Only compare is overridden, and it uses the inherited collator; the German-collation
	 * assertion expects the order Apfel, Äpfel, Birne, Zebra from it.
	 */
	private final CommonComparator<String> germanComparator = new CommonComparator<String>() {
		@Override
		public int compare(String left, String right) {
			return compareWithCollator(left, right);
		}
	};

	@AfterEach
	void resetLocale() {
		// The locale-aware test stores a locale per thread here, and resetting it returns later
		// tests to the default locale.
		LocaleContextHolder.resetLocaleContext();
	}

	/**
	 * Copies the values into a new ArrayList before sorting, so the caller's varargs array keeps
	 * its order.
	 */
	private static List<String> sorted(java.util.Comparator<String> comparator, String... values) {
		List<String> list = new ArrayList<>(Arrays.asList(values));
		list.sort(comparator);
		return list;
	}

	@Test
	void periodsAndDates() {
		// 12 with 2011 sorts before 3 with 2012, so the second value of each pair outweighs the
		// first.
		assertTrue(germanComparator.comparePeriods(12L, 2011L, 3L, 2012L) < 0);
		assertEquals(0, germanComparator.comparePeriods(3L, 2012L, 3L, 2012L));
		// Day 1 of month 3 is after day 29 of month 2 in the same year, so the month outweighs the
		// day; equal triples give 0.
		assertTrue(germanComparator.compareDates(1L, 3L, 2024L, 29L, 2L, 2024L) > 0);
		assertEquals(0, germanComparator.compareDates(1L, 3L, 2024L, 1L, 3L, 2024L));
	}

	@Test
	void nullsLastCaseInsensitiveAndGermanCollation() {
		// nullComparator puts null last, so null, b, a sorts to a, b, null.
		assertEquals(Arrays.asList("a", "b", null), sorted(germanComparator.<String>nullComparator(), null, "b", "a"));
		assertEquals(0, germanComparator.caseInsensitiveNullComparator().compare("abc", "ABC"));
		assertTrue(germanComparator.caseInsensitiveNullComparator().compare(null, "abc") > 0);
		assertEquals(0, germanComparator.caseInsensitiveComparator().compare("abc", "ABC"));
		assertEquals(Arrays.asList("Apfel", "Äpfel", "Birne", "Zebra"), sorted(germanComparator, "Zebra", "Äpfel", "Birne", "Apfel"));
	}

	@Test
	void localeAwareComparatorUsesLocaleOfContextHolder() {
		LocaleContextHolder.setLocale(Locale.GERMAN);
		// Under German, Ä sorts with A and comes before Zebra; under Swedish it sorts after Z, so
		// the order flips. Null stays last in both cases, and two nulls compare as 0.
		assertEquals(Arrays.asList("Äpfel", "Zebra", null), sorted(LocaleAwareCollatorComparator.INSTANCE, null, "Zebra", "Äpfel"));

		LocaleContextHolder.setLocale(new Locale("sv"));
		assertEquals(Arrays.asList("Zebra", "Äpfel", null), sorted(LocaleAwareCollatorComparator.INSTANCE, "Äpfel", null, "Zebra"));
		assertEquals(0, LocaleAwareCollatorComparator.INSTANCE.compare(null, null));
	}
}
