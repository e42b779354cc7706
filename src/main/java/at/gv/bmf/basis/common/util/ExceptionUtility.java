package at.gv.bmf.basis.common.util;

import org.apache.commons.logging.Log;

/**
 * Writes a throwable and its whole cause chain as one delimited block of error log lines.
 */
public class ExceptionUtility {

	/**
	 * Writes an exception stacktrace to log file.
	 * 
	 * @param throwable throwable to be logged
	 * @param logger logger where stacktrace is written
	 */
	public static void writeErrorReportToLog(String action, Throwable throwable, Log logger) {
		try {
			logger.error("*** ====================================================================================");
			logger.error("*** E R R O R   R E P O R T");
			printThrowable("*** "+action+": ", throwable, logger);
			Throwable cause = throwable.getCause();
			// Causes are printed from outermost to innermost, each with its full stack trace.
			while (cause != null) {
				printThrowable("*** CAUSE: ",cause, logger);
				cause = cause.getCause();
			}
			logger.error("*** ====================================================================================");
		}catch(Throwable t){
			// be careful writing error messages
		}
	}

	/**
	 * Helper method to write information from throwable to log.
	 * 
	 * @param throwable to be logged
	 * @param logger logger where information is written
	 */
	private static void printThrowable(String action, Throwable throwable, Log logger) {
		logger.error("***");
		logger.error(action+throwable.getClass().getName() + ": " + throwable.getMessage());
		StackTraceElement stackTrace[] = throwable.getStackTrace();
		for (StackTraceElement element : stackTrace) {
			logger.error("***    at " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
		}
	}

}
