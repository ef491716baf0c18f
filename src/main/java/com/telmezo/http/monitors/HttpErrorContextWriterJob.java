/*
 * Drains the in-memory error and alert buffers into the database once per scheduled run, then
 * evaluates pending web-service and SQL alerts. Each section copies its shared collection into an
 * array, processes every entry, and removes those entries from the collection only afterwards, so a section that
 * throws keeps its entries for the next run. The sections sit in separate try blocks, so a failure
 * in one is logged and the rest still run.
 */
package com.telmezo.http.monitors;

import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.service.AlertHelper;
import com.telmezo.aop.shared.HttpContextManager;
import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.JNDIManager;
import com.telmezo.aop.shared.SqlContextManager;
import com.telmezo.aop.shared.WebServiceErrorContext;
import com.telmezo.aop.shared.WebServiceManager;
import com.telmezo.aop.shared.domain.AlertDef;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.HttpErrorContextDao;
import com.telmezo.profiling.dao.HttpErrorContextDaoImpl;
import com.telmezo.profiling.dao.IntellitraceErrorsDao;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.profiling.dao.JNDIExceptionContextDao;
import com.telmezo.profiling.dao.JNDIExceptionContextDaoImpl;
import com.telmezo.utils.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class HttpErrorContextWriterJob implements Job {

	/**
	 * Static, so overlapping executions across job instances run the whole drain one at a time.
	 */
	private static Object lock = new Object();

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running HttpErrorContextWriterJob job");
		synchronized (lock) {
			// WEB ERROR DETAILS
			try {
				// Copying to an array gives the loop a fixed snapshot instead of the live
				// collection.
				HttpErrorContext[] errorCache = HttpContextManager.getErrorCollection().toArray(new HttpErrorContext[0]);

				if (errorCache != null && errorCache.length > 0) {
					String currentServerName = ServerRuntimeService.getApplicareServerName();
					HttpErrorContextDao errorContextDao = new HttpErrorContextDaoImpl();
					IntellitraceErrorsDao dao = new IntellitraceErrorsDaoImpl();
					for (HttpErrorContext errorContext : errorCache) {
						// Each error is written twice, once as error details and once as an
						// Intellitrace HTTP error row, both tagged with this server's name.
						errorContextDao.insertErrorDetails(errorContext, currentServerName);
						dao.insertHttpError(errorContext, currentServerName);
					}
					HttpContextManager.errorCache.removeAll(Arrays.asList(errorCache));
				}
			} catch (Exception e) {
				Log.error("Failed to execute HttpErrorContextWriterJob ", e);
				e.printStackTrace();
			}

			// WS ERROR DETAILS
			try {
				WebServiceErrorContext[] errorCache = WebServiceManager.getErrorCollection()
						.toArray(new WebServiceErrorContext[0]);

				if (errorCache != null && errorCache.length > 0) {
					String currentServerName = ServerRuntimeService.getApplicareServerName();
					HttpErrorContextDao errorContextDao = new HttpErrorContextDaoImpl();

					for (WebServiceErrorContext errorContext : errorCache) {
						errorContextDao.insertErrorDetails(errorContext, currentServerName);
					}
					WebServiceManager.errorCache.removeAll(Arrays.asList(errorCache));
				}
			} catch (Exception e) {
				Log.error("Failed to execute HttpErrorContextWriterJob ", e);
				e.printStackTrace();
			}

			// WS ALERT
			try {
				AlertDef[] errorAlets = WebServiceManager.getErrorAlertList().toArray(new AlertDef[0]);

				if (errorAlets != null && errorAlets.length > 0) {
					AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
					for (AlertDef errorContext : errorAlets) {
						// The stored alert definition is loaded by the buffered entry's id and
						// passed with that entry to the web-service check; the third argument is
						// always null here.
						AlertDefinition alertById = alertDefinitionDao.getAlertById(errorContext.getId());
						AlertHelper.runWSCheck(alertById, errorContext, null);
					}
					WebServiceManager.getErrorAlertList().removeAll(Arrays.asList(errorAlets));
				}
			} catch (Exception e) {
				Log.error("Failed to execute HttpErrorContextWriterJob ", e);
				e.printStackTrace();
			}
			// SQL ALERT
			try {
				Map<String, AlertDef> sqlAlertDefinitionMap = SqlContextManager.getAlertDefMap();
				Set<String> entrySet = sqlAlertDefinitionMap.keySet();
				for (String s : entrySet) {
					AlertDef alertDef = SqlContextManager.getAlertDefMap().get(s);
					// An entry qualifies once it has a start time and at least longInterval
					// minutes have passed since it; with longInterval 5 the limit is 5 * 60 * 1000
					// = 300000 ms, so a start 301000 ms ago qualifies.
					long diff = System.currentTimeMillis() - alertDef.getStartTime();
					if (alertDef.getStartTime() > 0 && diff >= (alertDef.getLongInterval() * 60L * 1000L)) {
						alertDef.setThresholdReached(true);
						// Zeroing the start time keeps this entry from being queued again on later
						// runs until a new start time is set.
						alertDef.setStartTime(0L);
						SqlContextManager.getErrorAlertList().add(alertDef);
					}
				}
				AlertDef[] sqlAlets = SqlContextManager.getErrorAlertList().toArray(new AlertDef[0]);

				if (sqlAlets != null && sqlAlets.length > 0) {
					AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
					for (AlertDef errorContext : sqlAlets) {
						AlertDefinition alertById = alertDefinitionDao.getAlertById(errorContext.getId());
						AlertHelper.runSQLCheck(alertById, errorContext, null);
					}
					// Entries in the error-alert map are checked only when the list held at least
					// one alert; otherwise the map is left for a later run.
					String[] keySet = SqlContextManager.getErrorAlertListMap().keySet().toArray(new String[0]);
					for (String k : keySet) {
						AlertDef alertDef = SqlContextManager.getErrorAlertListMap().get(k);
						AlertDefinition alertById = alertDefinitionDao.getAlertById(alertDef.getId());
						AlertHelper.runSQLCheck(alertById, alertDef, null);
						SqlContextManager.getErrorAlertListMap().remove(k, alertDef);
					}
					SqlContextManager.getErrorAlertList().removeAll(Arrays.asList(sqlAlets));
				}
			} catch (Exception e) {
				Log.error("Failed to execute HttpErrorContextWriterJob ", e);
				e.printStackTrace();
			}

			// This thread already holds the lock, and Java monitors are reentrant, so this nested
			// block never waits.
			synchronized (lock) {
				// jndi exception
				try {
					JNDIContext[] errorCache = JNDIManager.getErrorCollection().toArray(new JNDIContext[0]);

					if (errorCache != null && errorCache.length > 0) {
						String currentServerName = ServerRuntimeService.getApplicareServerName();
						JNDIExceptionContextDao errorContextDao = new JNDIExceptionContextDaoImpl();
						IntellitraceErrorsDao dao = new IntellitraceErrorsDaoImpl();
						for (JNDIContext errorContext : errorCache) {
							// As in the HTTP section, each JNDI failure gets both an
							// exception-details row and an Intellitrace row.
							errorContextDao.insertExceptionDetails(errorContext, currentServerName);
							dao.insertJndiErrors(errorContext, currentServerName);
						}
						JNDIManager.jdniExceptionCache.removeAll(Arrays.asList(errorCache));
					}

				} catch (Exception e) {
					Log.error("Failed to execute JNDIExceptionContextWriterJob ", e);
					e.printStackTrace();
				}

			}

		}
	}
}
