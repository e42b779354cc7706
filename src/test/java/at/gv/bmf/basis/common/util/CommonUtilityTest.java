/*
 * Tests static helpers of CommonUtility: the environment name, J/N indicator conversion,
 * membership and substring checks, array mapping, XML date creation and the PROPERTY_FILE_DIR
 * lookup. The environment and the two system properties are global state, so reset clears all
 * three after each test.
 */
package at.gv.bmf.basis.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommonUtilityTest {

	@AfterEach
	void reset() {
		CommonUtility.setEnvironment(null);
		System.clearProperty("appl.system");
		System.clearProperty("PROPERTY_FILE_DIR");
	}

	@Test
	void environmentSetOrFromApplSystem() {
		// With neither setEnvironment nor appl.system set, getEnvironmentGracefully throws a
		// RuntimeException. Otherwise getEnvironment returns appl.system, a value given to
		// setEnvironment takes precedence over it, and the graceful form returns the same name in
		// lower case, ABNAHME becoming abnahme.
		assertThrows(RuntimeException.class, CommonUtility::getEnvironmentGracefully);

		System.setProperty("appl.system", "ABNAHME");
		assertEquals("ABNAHME", CommonUtility.getEnvironment());
		assertEquals("abnahme", CommonUtility.getEnvironmentGracefully());

		CommonUtility.setEnvironment("Prod");
		assertEquals("Prod", CommonUtility.getEnvironment());
		assertEquals("prod", CommonUtility.getEnvironmentGracefully());
	}

	@Test
	void indicators() {
		// Only an upper-case J counts as true, so j and null are false; booleans map back to J or
		// N.
		assertTrue(CommonUtility.indikatorValue("J"));
		assertFalse(CommonUtility.indikatorValue("j"));
		assertFalse(CommonUtility.indikatorValue((String) null));
		assertEquals("J", CommonUtility.indikatorValue(true));
		assertEquals("N", CommonUtility.indikatorValue(false));
	}

	@Test
	void inAndContains() {
		assertTrue(CommonUtility.in("b", "a", "b"));
		// in matches null against a null element and returns false for a null array. contains is
		// true when any given part occurs in the text, here amt in Finanzamt Wien, and false for a
		// null text or a null part.
		assertTrue(CommonUtility.in(null, "a", null));
		assertFalse(CommonUtility.in("c", "a", "b"));
		assertFalse(CommonUtility.in("a", (String[]) null));
		assertTrue(CommonUtility.contains("Finanzamt Wien", "Graz", "amt"));
		assertFalse(CommonUtility.contains("Finanzamt", (String) null));
		assertFalse(CommonUtility.contains(null, "amt"));
	}

	@Test
	void transformArrayKeepsOrder() {
		// The results come back as a list in the array's order.
		assertEquals(Arrays.asList("#1", "#2", "#3"), CommonUtility.transformArray(new Integer[] { 1, 2, 3 }, number -> "#" + number));
	}

	@Test
	@SuppressWarnings("deprecation")
	void xmlCalendarDateHasDateOnlyInUtc() {
		Calendar calendar = CommonDateUtility.create(5, 3, 2024);
		calendar.set(Calendar.HOUR_OF_DAY, 14);

		// 14:00 on 5 March is cut to the date and written in UTC as 2024-03-05Z, with no hour
		// field.
		XMLGregorianCalendar xml = CommonUtility.createXMLCalendarDate(calendar.getTime());

		assertEquals("2024-03-05Z", xml.toXMLFormat());
		assertEquals(DatatypeConstants.FIELD_UNDEFINED, xml.getHour());
		assertNull(CommonUtility.createXMLCalendarDate(null));
	}

	@Test
	void propertyFileDirWithoutFileScheme() {
		assertNull(CommonUtility.readPropertyFileDir());

		System.setProperty("PROPERTY_FILE_DIR", "file:///etc/app");
		assertEquals("/etc/app", CommonUtility.readPropertyFileDir());
	}
}
