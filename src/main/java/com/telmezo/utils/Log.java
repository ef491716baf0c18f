/*
 * Sends application log calls through one log4j logger and sets up log4j once, when the class
 * loads. If the configured log4j file exists it is used as it is. Otherwise a console appender and
 * a rolling file appender go on the root logger, and system properties pick the root level. Debug
 * and info messages also pass a gate of system properties that are read only once, so later
 * changes to those properties have no effect.
 */
package com.telmezo.utils;

import com.telmezo.config.service.ApplicareProperties;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

public class Log {

	// Options
	 public static final int DEBUG = 0;
	 /**
	  * Codes 0 to 4 pick a branch in logMessage; any other int falls to its default branch and
	  * logs at info with no gate.
	  */
	 public static final int INFO = 1;
	 public static final int WARN = 2;
	 public static final int ERROR = 3; 
	 public static final int FATAL = 4;
	 
	static Logger logger = Logger.getLogger(Log.class.getName());
	/**
	 * Gate values are compared case-insensitively to a fixed word before any info or debug output;
	 * an unset property is null and fails the comparison.
	 */
	static String password = System.getProperty("telmezo_info_pass");
	static String debug_password = System.getProperty("telmezo_debug_pass");
	static String internal_password = System.getProperty("telmezo_internal_pass");
	static String showStack = System.getProperty("telmezo_show_stack");
	
	static {
		// When this file exists it alone configures log4j, and the appenders and level set below
		// are skipped.
		File file = new File(ApplicareProperties.TELMEZO_LOG4J);
		if (file.exists()) {
			PropertyConfigurator.configure(ApplicareProperties.TELMEZO_LOG4J);
		} else {
			ConsoleAppender console = new ConsoleAppender(); // create appender
			// configure the appender
			String PATTERN = "%d [%t] %-5p - %m%n";
			console.setLayout(new PatternLayout(PATTERN));
			console.setName("A1");
			console.setThreshold(Level.DEBUG);
			console.activateOptions();
			// add appender to the root logger
			Logger.getRootLogger().addAppender(console);

			RollingFileAppender fa = new RollingFileAppender();
			fa.setName("R");
			fa.setFile(new StringBuilder(String.valueOf(System.getProperty("telmezo_home")))
					.append("/").append("logs").append("/").append(
							System.getProperty("server.name")).append(".log")
					.toString());
			fa.setLayout(new PatternLayout(PATTERN));
			fa.setThreshold(Level.DEBUG);
			fa.setAppend(true);
			fa.activateOptions();
			fa.setMaxFileSize("10MB");
			fa.setMaxBackupIndex(1);
			Logger.getRootLogger().addAppender(fa);

			String level = System.getProperty("log4jlevel");
			// An explicit log4jlevel wins; log4j's Level.toLevel gives DEBUG for a name it does
			// not recognise.
			if ((level != null) && (level.trim().length() != 0)) {
				Logger.getRootLogger().setLevel(Level.toLevel(level));
			} else {
				// Without log4jlevel the root starts at WARN, and a matching info or debug gate
				// raises it to INFO so that gated info lines are not dropped by log4j; a matching
				// debug gate also lets this class's own logger pass debug lines.
				Logger.getRootLogger().setLevel(Level.WARN);
				if ("telmezo".equalsIgnoreCase(password)) {
				Logger.getRootLogger().setLevel(Level.INFO); }
				if ("telmezo".equalsIgnoreCase(debug_password)) {
					Logger.getRootLogger().setLevel(Level.INFO);
					logger.setLevel(Level.DEBUG); }
			}
		}
	}

	public static void main(String args[]) {
		Log.logMessage("Hello from Telmezo Applicare");
		Log.logMessage("Test of debug",Log.DEBUG);
		Log.logMessage("Test of Error",Log.ERROR);
		Log.logMessage("Test of Warn",Log.WARN);
		Log.logMessage("Test of info",Log.INFO);
	}
	


	public static void logMessage(String message) {
		if ("telmezo".equalsIgnoreCase(password)) { 
			logMessage(message, Log.INFO);
		}
	}

	/**
	 * Example: with the info gate unset, logMessage(msg, INFO) prints nothing, while
	 * logMessage(msg, 7) reaches the default branch and still logs at info.
	 */
	public static void logMessage(String message, int log_level) {
		switch (log_level) {
		case Log.DEBUG:
			if ("telmezo".equalsIgnoreCase(debug_password)) {
				logger.debug(message);	
			}
			break;
		case Log.INFO:
			if ("telmezo".equalsIgnoreCase(password)) {
				logger.info(message);
			}
			break;
		case Log.WARN:
			logger.warn(message);
			break;
		case Log.ERROR:
			logger.error(message);
			break;
		case Log.FATAL:
			logger.fatal(message);
			break;
		default:
			logger.info(message);
		}
	}
	
	public static void logLicenseInfo(String message) {
		
			logger.info(message);
	}
	
	public static void logInternalMessage(String message) {
		// Its own property must match a separate fixed value, and the message then still passes
		// the info gate in logMessage, so both must match.
		if ("x0804y1055".equalsIgnoreCase(internal_password)) {
			logMessage(message, Log.INFO);
		}
	}
	
	public static void logInternalMessage(String message, int level) {
		if ("x0804y1055".equalsIgnoreCase(internal_password)) {
			logMessage(message, level);
		}
	}

	public static void fatal(String message) {
		logMessage(message, Log.FATAL);
	}

	public static void error(String message, Throwable e) {
		logger.error(message, e);
	}

	public static void error(String message) {
		logMessage(message, Log.ERROR);
	}

	public static void info(String message) {
		logMessage(message, Log.INFO);
	}

	public static void debug(String message) {
		logMessage(message, Log.DEBUG);
	}
	
	public static void debug(String message, Throwable e) {
		if ("telmezo".equalsIgnoreCase(debug_password)) { 
			logger.debug(message, e);	
		}
	}

	public static void warn(String message) {
		logMessage(message, Log.WARN);
	}

	public static void printStacktrace(Throwable e) {

		// Uses a case-sensitive comparison, so only the exact lowercase text true turns on
		// printing.
		if ("true".equals(showStack)) {
			e.printStackTrace();
		}

	}
	
}
