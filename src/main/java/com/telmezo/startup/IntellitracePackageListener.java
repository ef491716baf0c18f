/*
 * Servlet context listener that, when the web application starts, starts the monitoring managers
 * one after another: intellitrace, HTTP errors, SQL exceptions, JDBC connections, collections,
 * process snapshots and business transaction counts. Each start sits in its own try block, so a
 * manager that throws is logged and the rest still start. Nothing is stopped when the context is
 * destroyed.
 */
package com.telmezo.startup;

import com.telmezo.BusinessTransaction.BusinessTransactionMonitor;
import com.telmezo.collection.monitors.CollectionContextJobManager;
import com.telmezo.http.monitors.HttpErrorContextManager;
import com.telmezo.intellitrace.job.IntellitraceManager;
import com.telmezo.jdbc.monitors.JdbcConnectionContextJobManager;
import com.telmezo.processesSnapsServices.ProcessesJobManager;
import com.telmezo.sql.monitors.SQLExceptionContextManager;
import com.telmezo.utils.Log;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.Scheduler;

public class IntellitracePackageListener implements ServletContextListener {

	public static Scheduler scheduler;
	
	/**
	 * Starts the intellitrace managers and monitors.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		try {
			IntellitraceManager.getInstance().start();
		} catch (Exception e) {
			Log.error("Failed to start Intellitrace Manager", e);
		}
		
		try {
			HttpErrorContextManager.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start Http context manager", exp);
		}
		
		try {
			// Schedules on StartApplicare's scheduler, creating and starting one itself if this
			// listener runs before StartApplicare has stored it.
			SQLExceptionContextManager.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start SQL context manager", exp);
		}
		
		try {
			JdbcConnectionContextJobManager.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start jdbc context manager", exp);
		}
		
		try {
			CollectionContextJobManager.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start collection context manager", exp);
		}
		
		try {
			ProcessesJobManager.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start Processes Snapshots manager", exp);
		}
		
		try {
			BusinessTransactionMonitor.getInstance().start();
		} catch (Exception exp) {
			Log.error("Failed to start BusinessTransaction count monitor", exp);
		}
	}

	/**
	 * No manager started above is stopped here; the shared scheduler is shut down only by
	 * StartApplicare's contextDestroyed.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
	}

}
