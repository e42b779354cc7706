/*
 * Tests CommonLogUtility.writeInLinesToLog, which logs a text line by line through a
 * commons-logging Log at a log4j Level and can pass each line through a SimpleLineTransformer. A
 * further test checks that CommonLogUtility and ExceptionUtility write the same error report.
 * LogCapture collects what the named logger writes at or above a threshold level, and its text
 * holds one "LEVEL message" entry per line, ended by the platform line separator. Each capture is
 * opened in try-with-resources, so it is closed before the next one starts.
 */
package at.gv.bmf.basis.common.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.LogCapture;
import at.gv.bmf.basis.common.log.transformer.SimpleLineTransformer;
import at.gv.bmf.basis.common.util.ExceptionUtility;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

/**
 * CommonLogUtility with SimpleLineTransformer, and ExceptionUtility.
 */
class CommonLogUtilityTest {

	/**
	 * The Log and every capture use this one name, so each capture sees what the test logs.
	 */
	private static final String LOGGER = CommonLogUtilityTest.class.getName();

	private final Log log = LogFactory.getLog(LOGGER);

	@Test
	void linesAreLoggedNumberedAndDotted() {
		try (LogCapture capture = new LogCapture(LOGGER, Level.INFO)) {
			// The three lines end in \n, in \r\n and in nothing, and each becomes one entry. SQL
			// is the prefix and line numbers are six digits wide. Each leading space becomes one
			// dot and the leading tab four dots, while inner spaces stay as they are.
			CommonLogUtility.writeInLinesToLog("select *\n  from t\r\n\twhere x", log, Level.INFO,
					new SimpleLineTransformer("SQL", true, true));

			assertEquals(String.format("INFO SQL[     000001]|select *%nINFO SQL[     000002]|..from t%n"
					+ "INFO SQL[     000003]|....where x%n"), capture.text());
		}
	}

	@Test
	void highlightedLineIsMarkedAndKept() {
		SimpleLineTransformer transformer = new SimpleLineTransformer(null, true, 2);
		try (LogCapture capture = new LogCapture(LOGGER, Level.INFO)) {
			CommonLogUtility.writeInLinesToLog("a\n  b\nc", log, Level.INFO, transformer);

			assertTrue(capture.text().contains(String.format("INFO [ --> 000002]|  b%nINFO [     000003]|c")), capture.text());
			assertEquals("  b", transformer.getOffendingLine());
		}
		// With only a prefix, the output is the prefix, a bar and the text.
		assertEquals("p|x", new SimpleLineTransformer("p").transform("x"));
	}

	@Test
	void linesAreLoggedAtTheGivenLevel() {
		try (LogCapture capture = new LogCapture(LOGGER, Level.WARN)) {
			// The ERROR argument sets the level of each entry and passes the WARN threshold of the
			// capture; a null transformer writes the lines as they are.
			CommonLogUtility.writeInLinesToLog("a\nb", log, Level.ERROR, null);

			assertEquals(String.format("ERROR a%nERROR b%n"), capture.text());
		}
	}

	@Test
	void disabledLevelOrMissingTextLogsNothing() {
		try (LogCapture capture = new LogCapture(LOGGER, Level.INFO)) {
			// DEBUG is below the capture's INFO threshold, OFF writes nothing, and a null text
			// writes nothing even at ALL.
			CommonLogUtility.writeInLinesToLog("a", log, Level.DEBUG, null);
			CommonLogUtility.writeInLinesToLog("a", log, Level.OFF, null);
			CommonLogUtility.writeInLinesToLog(null, log, Level.ALL, null);

			assertEquals("", capture.text());
		}
	}

	@Test
	void errorReportHoldsActionCausesAndFrames() {
		Exception exception = new IllegalStateException("aussen", new IOException("innen"));
		String commonReport;
		try (LogCapture capture = new LogCapture(LOGGER, Level.ERROR)) {
			// The report starts with the action and the exception, adds a CAUSE entry for the
			// nested cause and lists stack frames after "***    at"; a call with a null exception
			// is also accepted.
			CommonLogUtility.writeErrorReportToLog("Speichern", exception, log);
			CommonLogUtility.writeErrorReportToLog("ohne Fehler", null, log);
			commonReport = capture.text();
		}
		assertTrue(commonReport.contains("ERROR *** Speichern: java.lang.IllegalStateException: aussen"));
		assertTrue(commonReport.contains("ERROR *** CAUSE: java.io.IOException: innen"));
		assertTrue(commonReport.contains("***    at " + CommonLogUtilityTest.class.getName() + ".errorReportHoldsActionCausesAndFrames(CommonLogUtilityTest.java:"));

		try (LogCapture capture = new LogCapture(LOGGER, Level.ERROR)) {
			ExceptionUtility.writeErrorReportToLog("Speichern", exception, log);
			ExceptionUtility.writeErrorReportToLog("ohne Fehler", null, log);
			// ExceptionUtility must write exactly the same text for the same two calls.
			assertEquals(commonReport, capture.text());
		}
	}
}
