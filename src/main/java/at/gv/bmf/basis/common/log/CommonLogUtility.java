package at.gv.bmf.basis.common.log;

import com.google.common.collect.ImmutableMap;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Level;

/**
 * Diese Log Klasse bietet Funktionen, die mit einer selektierten Logging Bibliothek verwendert wird und den Bibliothekaufruf in einer TRY-CATCH
 * Anweisung auffangen. Der Aufrufer muss die try-catch Anweisung somit nicht mehr schreiben.
 * 
 * Gegenueber der Bibliothek wird minimal Overhead verusacht indem die Parameter geprueft werden.
 */
public final class CommonLogUtility {

	/** Hide the constructor */
	private CommonLogUtility() {
	}

	/**
	 * Schreibt einen String in den Log jedoch in einer eigenen Log Zeile.
	 * 
	 * Wenn der String bereits Newline Zeichen enthaelt, wird der String in mehrere Log Eintage geteilt. Jeder Log Eintrag kann mit dem
	 * Transformer angepasst werden.
	 * 
	 * @param string der auszugebende String
	 * @param logger der Logger
	 * @param loglevel der Loglevel
	 * @param lineTransformer eine Methode zur Anpassung einer Log Zeile. Wenn diese vorhanden ist, wird bei jeder Log Zeile diese Funktion
	 *            ausgefuehrt und somit der Inhalt der Log Zeile modifiziert
	 */
	public static void writeInLinesToLog(final String string, final Log logger, final Level loglevel,
			final Transformer<String, String> lineTransformer) {
		// Immer die Parameter testen bevor dieser an die Log Bibliothek zum Logging ueberliefert wird
		if (string == null || logger == null || loglevel == null) {
			return;
		}

		// Immer den Loglevel pruefen bevor der String ueberhaupt auf mehrere Log Zeilen geteilt wird
		final boolean isLogEnabled = CAN_LOG_BY_LOGGER.get(loglevel).evaluate(logger);
		// loglevel must be one of the eight levels mapped in CAN_LOG_BY_LOGGER. This lookup runs
		// before the try, so a failure here reaches the caller.
		if (isLogEnabled == false) {
			// Wenn das Logging in diesem Loglevel nicht freigegeben ist, wird der String ignoriert
			return;
		}

		// Alle Exceptions abfangen
		try {

			// Einen Leser erstellen, der die Strings zeilenweise an den Logger uebergibt.
			try (BufferedReader reader = new BufferedReader(new StringReader(string));) {

				String line = null;
				// readLine splits on \n, \r or \r\n and drops the terminators. An empty string
				// logs nothing, and "a\n\nb" logs three lines with an empty middle one.
				while ((line = reader.readLine()) != null) {

					// Wenn ein Transformer vorliegt, wird die Zeile damit angepasst
					if (lineTransformer != null) {
						// Exceptions from the transformer are also swallowed by the outer catch,
						// which ends the output at that line.
						line = lineTransformer.transform(line);
					}

					// Mit dem uebergebenen Log-Level ausgeben, ALL mit dem Info-Level.
					if (Level.FATAL.equals(loglevel)) {
						logger.fatal(line);
					} else if (Level.ERROR.equals(loglevel)) {
						logger.error(line);
					} else if (Level.WARN.equals(loglevel)) {
						logger.warn(line);
					} else if (Level.DEBUG.equals(loglevel)) {
						logger.debug(line);
					} else if (Level.TRACE.equals(loglevel)) {
						logger.trace(line);
					} else {
						logger.info(line);
					}
				}
			}

		} catch (Throwable e) {
			// Keine weitere Ausfuehrung wenn das Logging nicht funktioniert - Programm sollte weiter machen
		}
	}

	/**
	 * Schreibt eine Error Meldung inklusive dem Stacktrace eines Throwable Objektes in den Log.
	 * 
	 * @param action die Error Meldung
	 * @param e das Throwable Objekt
	 * @param logger der Logger
	 */
	public static void writeErrorReportToLog(String action, Throwable e, Log logger) {
		// Everything, including a null e or logger, is caught below, so the caller never sees a
		// failure from reporting.
		try {
			logger.error("*** ====================================================================================");
			logger.error("*** E R R O R   R E P O R T");

			// The top throwable is labelled with the action, and each cause in the chain then gets
			// its own block.
			printThrowable("*** " + action + ": ", e, logger);

			Throwable cause;
			for (cause = e.getCause(); cause != null; cause = cause.getCause()) {
				printThrowable("*** CAUSE: ", cause, logger);
			}

			logger.error("*** ====================================================================================");
		} catch (Throwable ex) {
			// Implemented by intent.
		}
	}

	/**
	 * Writes the class name and message (getMessage() may be null), then one line per stack frame.
	 * Frames without source information show a null file name and a negative line number.
	 */
	private static void printThrowable(String msg, Throwable throwable, Log logger) {
		logger.error("***");
		logger.error(msg + throwable.getClass().getName() + ": " + throwable.getMessage());

		StackTraceElement[] stackTrace = throwable.getStackTrace();
		for (int i = 0; i < stackTrace.length; ++i) {
			StackTraceElement element = stackTrace[i];
			logger.error("***    at " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
		}
	}

	/**
	 * Diese Map enthaelt alle Log-Levels gemappt mit einem Callback um ermitteln zu koennen, ob fuer einen Log-Level die Ausgabe aktiviert ist.
	 * Die Map enthaelt somit keine Nullwerte und liefert einen Callback fuer jeden Standard-Log-Level zurueck.
	 */
	private static final Map<Level, Function<Boolean, Log>> CAN_LOG_BY_LOGGER;
	static {
		// ImmutableMap rejects null values and duplicate keys at build(), and the map is read-only
		// after this block.
		ImmutableMap.Builder<Level, Function<Boolean, Log>> builder = ImmutableMap.builder();

		builder.put(Level.ALL, new Function<Boolean, Log>() {
			@Override
			public Boolean evaluate(Log input) {
				// ALL and OFF answer without asking the logger: always true and always false.
				return Boolean.TRUE;
			}
		});
		builder.put(Level.DEBUG, new Function<Boolean, Log>() {
			@Override
			public Boolean evaluate(Log input) {
				return input.isDebugEnabled();
			}
		});
		builder.put(Level.ERROR, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return input.isErrorEnabled();
			}
		});
		builder.put(Level.FATAL, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return input.isFatalEnabled();
			}
		});
		builder.put(Level.INFO, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return input.isInfoEnabled();
			}
		});
		builder.put(Level.OFF, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return Boolean.FALSE;
			}
		});
		builder.put(Level.TRACE, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return input.isTraceEnabled();
			}
		});
		builder.put(Level.WARN, new Function<Boolean, Log>() {

			@Override
			public Boolean evaluate(Log input) {
				return input.isWarnEnabled();
			}
		});
		CAN_LOG_BY_LOGGER = builder.build();
	}

	/**
	 * The type parameters are output first and input second.
	 */
	private static interface Function<O, I> {

		/**
		 * Calculates a result value based on the input paramater.
		 * 
		 * @param input
		 */
		O evaluate(I input);

	}
}
