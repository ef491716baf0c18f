/*
 * The log monitor of a server: it records the messages logged through java.util.logging (the
 * servlet container's logging) at WARNING or above into log_monitor, with this server's name, the
 * logger as module and the time logged, where the log monitor viewer (LogMonitorController) reads
 * them. start adds its handler once, to each logger where the server's records stop.
 */
package com.telmezo.services;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.services.logmonitor.dao.LogMonitorDao;
import com.telmezo.services.logmonitor.dao.LogMonitorDaoImpl;
import com.telmezo.services.logmonitor.domain.LogMessage;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogMonitorService {

	private static Handler handler;

	public LogMonitorService() {
	}

    public static synchronized void start(){
    	if (handler != null) {
    		return;
    	}
    	handler = new Handler() {
    		private final LogMonitorDao dao = new LogMonitorDaoImpl();
    		private final SimpleFormatter formatter = new SimpleFormatter();
    		// set while a record is stored, so what the store itself logs is not stored again
    		private final ThreadLocal<Boolean> storing = new ThreadLocal<Boolean>();

    		public void publish(LogRecord record) {
    			if (record.getLevel().intValue() < Level.WARNING.intValue() || storing.get() != null) {
    				return;
    			}
    			storing.set(Boolean.TRUE);
    			try {
    				LogMessage message = new LogMessage();
    				message.setServer(ServerRuntimeService.getApplicareServerName());
    				message.setModule(record.getLoggerName());
    				message.setMessage(String.valueOf(formatter.formatMessage(record)));
    				message.setLoggedTime(new Timestamp(record.getMillis()));
    				dao.insert(message);
    			} catch (Exception e) {
    				// a message that cannot be stored is left out
    			} finally {
    				storing.remove();
    			}
    		}

    		public void flush() {
    		}

    		public void close() {
    		}
    	};
    	// under Tomcat each class loader has loggers of its own, and records stop at a root or at a
    	// logger with handlers of its own (the host's): the handler goes to each of these
    	ClassLoader own = Thread.currentThread().getContextClassLoader();
    	for (ClassLoader loader = own; loader != null; loader = loader.getParent()) {
    		Thread.currentThread().setContextClassLoader(loader);
    		for (String name : Collections.list(LogManager.getLogManager().getLoggerNames())) {
    			Logger logger = LogManager.getLogManager().getLogger(name);
    			if (logger != null && (logger.getParent() == null || !logger.getUseParentHandlers())) {
    				logger.removeHandler(handler);
    				logger.addHandler(handler);
    			}
    		}
    	}
    	Thread.currentThread().setContextClassLoader(own);
    }
}
