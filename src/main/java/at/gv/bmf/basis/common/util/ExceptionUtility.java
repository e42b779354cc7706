package at.gv.bmf.basis.common.util;

import org.apache.commons.logging.Log;

/**
 * Writes a throwable and its whole cause chain as one delimited block of error log lines.
 */
public class ExceptionUtility {

	/**
	 * Writes an exception stacktrace to log file.
	 * 
	 * @param me throwable to be logged
	 * @param logger logger where stacktrace is written
	 */
	public static void writeErrorReportToLog(String action, Throwable me, Log logger) {
		try {
			logger.error("*** ====================================================================================");
			logger.error("*** E R R O R   R E P O R T");
			printThrowable("*** "+action+": ", me, logger);
			Throwable mec = me.getCause();
			// Causes are printed from outermost to innermost, each with its full stack trace.
			while (mec != null) {
				printThrowable("*** CAUSE: ",mec, logger);
				mec = mec.getCause();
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
		StackTraceElement stelda[] = throwable.getStackTrace();
		for (StackTraceElement stele : stelda) {
			logger.error("***    at " + stele.getClassName() + "." + stele.getMethodName() + "(" + stele.getFileName() + ":" + stele.getLineNumber() + ")");
		}
	}

}
