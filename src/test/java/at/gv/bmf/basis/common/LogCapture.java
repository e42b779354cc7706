/*
 * Routes one named Log4j logger into an in-memory writer for as long as the capture is open. The
 * constructor registers a dedicated logger config with a writer appender and refreshes the
 * context. text() reads what has been written so far, and close() removes the config again. Use it
 * in try-with-resources so the test's logger setup is undone even when an assertion fails.
 */
package at.gv.bmf.basis.common;

import java.io.StringWriter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Test helper: collects what one logger writes, at the given level and above, while it is open.
 */
public final class LogCapture implements AutoCloseable {

	private final StringWriter writer = new StringWriter();

	/**
	 * The cast to the core LoggerContext is needed to reach its Configuration, where loggers can
	 * be added and removed at run time.
	 */
	private final LoggerContext context = (LoggerContext) LogManager.getContext(LogCapture.class.getClassLoader(), false);

	private final String loggerName;

	public LogCapture(String loggerName, Level level) {
		this.loggerName = loggerName;
		Appender appender = WriterAppender.newBuilder().setName("capture-" + loggerName).setTarget(writer)
				.setLayout(PatternLayout.newBuilder().withPattern("%p %m%n").build()).build();
		appender.start();
		// Additivity is false, so captured events are not also passed to the parent loggers'
		// appenders.
		LoggerConfig loggerConfig = new LoggerConfig(loggerName, level, false);
		loggerConfig.addAppender(appender, level, null);
		context.getConfiguration().addLogger(loggerName, loggerConfig);
		// Without updateLoggers, loggers that already exist would keep their old config and write
		// nothing here.
		context.updateLoggers();
	}

	public String text() {
		return writer.toString();
	}

	@Override
	public void close() {
		context.getConfiguration().removeLogger(loggerName);
		context.updateLoggers();
	}
}
