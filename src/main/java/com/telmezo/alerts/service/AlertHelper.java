/*
 * Runs alert checks on a shared thread pool: each task reads one alert definition, derives a
 * current value for it, tests that value against the definition's condition and check value, and
 * then raises or clears queued alerts. Most subsystems compute the value from stored monitoring
 * data over a time window that starts at the definition's last check. The slow-call subsystems
 * take the value from a pre-evaluated shared definition. Any other subsystem asks the monitored
 * server, or an SNMP device, for the value. Each definition keeps a successful-checks counter and
 * an auto-clear counter, so a condition must hold, or fail, on several runs in a row before an
 * alert is created or cleared. The last-check time is written back after each full window.
 */
package com.telmezo.alerts.service;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.aop.shared.domain.AlertDef;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.http.reponse.HttpResponseDaoImpl;
import com.telmezo.jvm.dao.GCOverheadDao;
import com.telmezo.jvm.dao.GCOverheadDaoImpl;
import com.telmezo.jvm.dao.GCTimelineDao;
import com.telmezo.jvm.dao.GCTimelineDaoImpl;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.EUMAVGDesc;
import com.telmezo.snmp.SnmpInvoker;
import com.telmezo.snmp.SnmpInvokerFactory;
import com.telmezo.synthtxn.dao.SyntheticTxnDao;
import com.telmezo.synthtxn.dao.SyntheticTxnDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A helper class used by the executor to process various alert checks.
 */
public class AlertHelper {

	/**
	 * One pool of 10 threads is shared by every check submitted through the three entry points
	 * below. When all threads are busy, further checks wait in the pool's queue, so a slow remote
	 * value fetch delays later checks rather than running them at the same time.
	 */
	private static ExecutorService service = Executors.newFixedThreadPool(10);
	
	/**
	 * Submits a check with no shared definition. The slow web service and slow SQL subsystems then
	 * always find no value and stop without changing anything.
	 */
	public static void runCheck(AlertDefinition def, MonitorConfig monitorConfig){
		service.execute(new CheckExecutor(def, monitorConfig));
	}
	
	/**
	 * Submits a check whose value for the slow web service subsystem comes from the given shared
	 * definition rather than from a query.
	 */
	public static void runWSCheck(AlertDefinition def, AlertDef webServiceAlertDefinition, MonitorConfig monitorConfig){
		service.execute(new CheckExecutor(def, webServiceAlertDefinition, monitorConfig));
	}

	/**
	 * Same as the web service entry point; the shared definition supplies the measured value for
	 * the slow SQL subsystem.
	 */
	public static void runSQLCheck(AlertDefinition def, AlertDef sqlAlertDefinition, MonitorConfig monitorConfig){
		service.execute(new CheckExecutor(def, sqlAlertDefinition, monitorConfig));
	}
	/**
	 * One runnable per submitted check. It owns its own DAO instances, so tasks do not share
	 * connections through these fields, and it holds the definition snapshot that was taken when
	 * the check was submitted.
	 */
	private static class CheckExecutor implements Runnable {

		private AlertDefinition def;
		private AlertDefinitionDao defDaoImpl;
		private AlertQueueDao alertQueueDaoImpl;
		private static Map<String, String> oldValues = new HashMap<String, String>();
		private MonitorDataDao monitorDataDaoImpl;
		private HttpResponseDaoImpl httpResponseDaoImpl;
		/**
		 * Used for the monitor id in the synthetic transaction queries and for the monitor name
		 * and settings in synthetic alert text. Those paths read it without a null check, so
		 * synthetic checks need a non-null value.
		 */
		private MonitorConfig monitorConfig;
		/**
		 * Set only by the three-argument constructor and left null by the other. A null value
		 * makes both slow-call branches of run produce no value.
		 */
		private AlertDef sharedAlertDefinition;
		
		/**
		 * Builds a task for every subsystem that derives its value itself, either from stored data
		 * or from a remote lookup.
		 */
		public CheckExecutor(AlertDefinition def, MonitorConfig monitorConfig){
			this.def = def;
			this.defDaoImpl = new AlertDefinitionDaoImpl();
			this.alertQueueDaoImpl = new AlertQueueDaoImpl();
			this.monitorDataDaoImpl = new MonitorDataDaoImpl();
			this.httpResponseDaoImpl = new HttpResponseDaoImpl();
			this.monitorConfig = monitorConfig;
		}
		
		// Web service or SQL alert
		public CheckExecutor(AlertDefinition def, AlertDef webServiceAlertDef, MonitorConfig monitorConfig){
			// The shared definition is the only difference from the other constructor, and only
			// the slow-call branches of run read it.
			this.def = def;
			this.sharedAlertDefinition = webServiceAlertDef;
			this.defDaoImpl = new AlertDefinitionDaoImpl();
			this.alertQueueDaoImpl = new AlertQueueDaoImpl();
			this.monitorDataDaoImpl = new MonitorDataDaoImpl();
			this.httpResponseDaoImpl = new HttpResponseDaoImpl();
			this.monitorConfig = monitorConfig;
		}
		
		
		/**
		 * Flow: optional pause check, then one subsystem branch that sets val (and for some, the
		 * window length and occurrence count), then the abort on null, then the condition test,
		 * and finally the counter and alert bookkeeping. Every early return before the bookkeeping
		 * leaves both counters and the stored alerts unchanged. The last-check time may still have
		 * been updated inside a branch.
		 */
		public void run() {
			// These counter values come from the definition as it was loaded, not as it is now
			// stored. They are unboxed in comparisons at the end, so they must not be null.
			Integer successful_checks = def.getSuccessful_checks();
			Integer auto_clear_count = def.getAuto_clear_count();
			Integer successful_checks_threshold = def.getSuccessful_checks_threshold();
			Integer auto_clear_threshold = def.getAuto_clear_threshold();
			
			Log.info("Auto clear: " + def.getAutoClear() + ", successful_checks: " + successful_checks + ", auto_clear_count: " + auto_clear_count +
					 ", successful_checks_threshold: " + successful_checks_threshold + ", auto_clear_threshold: " + auto_clear_threshold);
			
			
			// With auto clear off, an open alert that the queue manager says needs attention stops
			// all further checks. With auto clear on, checks must keep running, because the
			// clearing logic below depends on them.
			if ((!def.getAutoClear()) && (AlertQueueManager.getInstance().shouldPause(def))) {
				Log.info("An alert already exists which needs attention and skipping further checks: " + def.getName());
				return;
			}
			
			// if alert definition is of type HTTP_ERROR_ALERT
			// then it needs to be handled differently
			
			String chkVal = def.getCheckVal();
			// Empty defaults mean a missing condition matches nothing in checkCondition, and
			// occurance stays empty for subsystems that don't count occurrences.
			String condition = "";
			String occurance = "";
			String val = null;
			String criticalOrWarning = null;
			if (def.getCondition()!=null)
				condition = def.getCondition().toLowerCase();
			
			
			boolean matchCond = false;
			// Only the ART branch fills this list. For every other subsystem it stays empty and is
			// never read.
			List<Double> artResultSet = new ArrayList<Double>();
			Date fromDate = null;
			Date toDate = null;
			// minutesCount is the window length that is shown in alert text. It stays null for
			// subsystems without a window, and those message branches never print it.
			Long totalMinutes = null;
			Long minutesCount = null;
			
			//HTTP error alert specific
			if(def.getSubSystem().equals("HTTP_ERROR_ALERT")){
				val = null;
				// An interval that does not parse leaves minutes at 0. The window then has zero
				// length, and every run counts as past its interval.
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();
				
				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;
					// The first run only stamps the current time as the last check. val stays
					// null, so the check stops below and the first real window begins at this
					// stamp.
					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						// d1 is when the window was due to end, so checkDiff is how late this run
						// is. For example, with a 5-minute interval, last check 10:00 and now
						// 10:12, d1 is 10:05 and checkDiff is 7 minutes.
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();
						
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						// A run 4 or more minutes late stretches the window to the current time so
						// that errors after the nominal end are counted. In the 10:12 example the
						// window becomes 10:00 to 10:12, and minutesCount is 12.
						if(totalMinutes >= 4){
							toDate = new Date();
						}
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						// Before the interval has elapsed (for example, now 10:03), the window
						// still ends at 10:05 and the partial count is tested anyway. The last
						// check is not moved, so the next run counts from 10:00 again.
						long errorCount = monitorDataDaoImpl.getCountByServerAndDate(def.getServer(), fromDate, toDate);
						val =  String.valueOf(errorCount);


						// The next window starts where this one ended, so once the interval has
						// elapsed consecutive windows neither overlap nor leave gaps.
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// UEM ALERT
			else if(def.getSubSystem().equals("UEM_ALERT") || def.getSubSystem().equals("SYNTHETIC_SLA_ALERT")){
				// The synthetic branch keeps the window at exactly one interval but slides it so
				// that it ends now whenever the interval has elapsed.
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();
				
				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;
					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						if(diff >= millis)
						{
							// For example, with a 5-minute interval, last check 10:00 and now
							// 10:12, the window becomes 10:07 to 10:12. Minutes between the old
							// last check and 10:07 are never queried.
							lastCheck = System.currentTimeMillis() - millis;
						}
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						float checkVal = 0;
						try{
							checkVal = Float.parseFloat(def.getCheckVal());
						}catch(Exception e){
							// A non-numeric check value ends the whole check here, so the last
							// check is not updated and neither counter changes.
							return;
						}
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						Date currentDate = new Date();
						SyntheticTxnDao syntheticTxnDao = new SyntheticTxnDaoImpl();
						// This holds only when the window was slid to end now. Before the interval
						// has elapsed, the window ends in the future, val stays null and the check
						// aborts below.
						if(toDate.getTime() <= currentDate.getTime()){
							if(def.getSubSystem().equals("UEM_ALERT"))
							{
								long count = syntheticTxnDao.getSyntheticTransactionFailureCount(lastCheck, toDate.getTime(), def.getServer(), checkVal, monitorConfig.getId());
								occurance = String.valueOf(count);
								val = ""+count;
								// No failures in the window, but the failure has not yet been
								// reported as cleared. The value 0.1 keeps val above zero, so a
								// numeric comparison still sees a nonzero result instead of
								// clearing on the first quiet window.
								if(count <= 0){
									boolean isCleared = syntheticTxnDao.getSyntheticTransactionFailureCleared(lastCheck, toDate.getTime(), def.getServer(), checkVal, monitorConfig.getId());
									if(!isCleared){
										val = "0.1";
									}
								}
							}
							else if(def.getSubSystem().equals("SYNTHETIC_SLA_ALERT"))
							{
								long count = syntheticTxnDao.getSyntheticTransactionFailureSLACount(lastCheck, toDate.getTime(), def.getServer(), checkVal, monitorConfig.getId());
								occurance = String.valueOf(count);
								val = ""+count;
								if(count <= 0){
									boolean isCleared = syntheticTxnDao.getSyntheticTransactionFailureSLACleared(lastCheck, toDate.getTime(), def.getServer(), checkVal, monitorConfig.getId());
									if(!isCleared){
										val = "0.1";
									}
								}
							}
						}



						// toDate is about now here, so the next window starts from this run.
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//GC Timeline Alert
			else if(def.getSubSystem().equals("GC_TIMELINE_ALERT")){
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();

				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;

					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						if(diff >= millis)
						{
							lastCheck = System.currentTimeMillis() - millis;
						}
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						// Unlike the synthetic branch, a non-numeric check value throws here. The
						// exception is caught below with val still null, so the check aborts
						// without updating the last check.
						float checkVal = Float.parseFloat(def.getCheckVal()); 
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						GCTimelineDao gcTimelineDao = new GCTimelineDaoImpl();
						Date currentDate = new Date();
						if(toDate.getTime() <= currentDate.getTime()){
							Long count =  gcTimelineDao.getGCByIntervalTime(lastCheck,toDate.getTime(),def.getServer(), checkVal, def.getAttribute("gcType"));					
							occurance = "" + count ;
							// Reports the check value plus one when any collection exceeded the
							// threshold, and 0 otherwise. With a non-negative check value, a
							// greater-than condition therefore matches exactly when the count is
							// positive; for example, with check value 250 and 3 matching
							// collections, val is 251.0.
							if(count != null && count > 0){
								val = (checkVal + 1) + "";
							}
							else{
								val ="0";
							}
						}
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// ALERT_GC_OVERHEAD
			else if(def.getSubSystem().equals("ALERT_GC_OVERHEAD")){
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();

				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;

					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						if(diff >= millis)
						{
							lastCheck = System.currentTimeMillis() - millis;
						}
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						float checkVal = Float.parseFloat(def.getCheckVal()); 
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						GCOverheadDao gcOverheadDao = new GCOverheadDaoImpl();
						Date currentDate = new Date();
						if(toDate.getTime() <= currentDate.getTime()){
							String gcType = def.getAttribute("gcType");
							
							Long count = 0l;
								// The definition's condition is passed to the query as well, so
								// the database decides which overhead samples count, and the
								// result is turned into a value above or below the check value in
								// the same way as the GC timeline branch.
								count = gcOverheadDao.getGCOverheadCountByIntervalTime(lastCheck,toDate.getTime(),def.getServer(),
								checkVal, def.getCondition(), gcType);
							
							occurance = "" + count ;
							if(count != null && count > 0){
								val = (checkVal + 1) + "";
							}
							else{
								val ="0";
							}
						}
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(def.getSubSystem().equals("SQL_ERROR_ALERT")){
				val = null;
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();

				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;
					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						if(totalMinutes >= 4){
							toDate = new Date();
						}
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;

						// Uses the same stretching window as the HTTP error branch, but counts SQL
						// errors. It needs the concrete DAO type because this query is not on the
						// interface.
						long errorCount = ((MonitorDataDaoImpl) monitorDataDaoImpl).getSQLErrorCountByServerAndDate(def.getServer(), fromDate, toDate);
						val =  String.valueOf(errorCount);

						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(def.getSubSystem().equals("ART_ALERT")){
				val = null;
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();
				
				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;
					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();
						
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						if(totalMinutes >= 4){
							toDate = new Date();
						}
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						// The list keeps every sample so that the condition can be tested per
						// sample. val carries only the rounded average, which is used for the
						// alert text.
						artResultSet = ((MonitorDataDaoImpl) monitorDataDaoImpl).getARTCountByServerAndDate(def.getServer(), fromDate, toDate);
						val =   String.valueOf(calculateARTAverageValue(artResultSet));
	
	
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(def.getSubSystem().equals("EXTERNAL_WEBSERVICE_SLOW_ALERT")){
				// A negative value from the shared definition is treated the same as a missing
				// one: val stays null and the check aborts without any counter changes.
				if(sharedAlertDefinition != null && sharedAlertDefinition.getValue() >= 0)
				{
					val =   sharedAlertDefinition.getValue() + "";
				}
				else{
					val = null;
				}
			}
			else if(def.getSubSystem().equals("SQL_SLOW_ALERT")){
				if(sharedAlertDefinition != null && sharedAlertDefinition.getValue() >= 0)
				{
					val =   sharedAlertDefinition.getValue() + "";
				}
				else{
					val = null;
				}
			}
			else if(def.getSubSystem().equals("BUSINESS_TRANSACTION_ALERT")){
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();

				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;

					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						if(diff >= millis)
						{
							lastCheck = System.currentTimeMillis() - millis;
						}
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						float checkVal = Float.parseFloat(def.getCheckVal()); 
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						Date currentDate = new Date();
						if(toDate.getTime() <= currentDate.getTime()){
							Long count = 0l;
							// The check value is truncated toward zero for this query, so 250.9 is
							// passed as 250.
							count =  new TransactionDaoImpl().getTransactionCount(lastCheck,toDate.getTime(),def.getProperty(), (int)checkVal);					
							occurance = "" + count ;
							if(count != null && count > 0){
								val = (checkVal + 1) + "";
							}
							else{
								val ="0";
							}
						}
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(def.getSubSystem().equals("UEM_PERFORMANCE_ALERT")){
				long minutes = 0;
				try{
					minutes = Long.parseLong(def.getInterval());
				}
				catch(Exception e){
					Log.printStacktrace(e);
				}
				long lastCheck = def.getLast_check();
				long currentTimeInMillis = System.currentTimeMillis();

				try {
					long diff = currentTimeInMillis - lastCheck;
					long millis = minutes * 60 * 1000;

					if(lastCheck == 0)
					{
						defDaoImpl.updateLastCheck(def.getId(), new Date()); // save current date.
					}
					else{
						Date d1 = new Date(lastCheck + millis);
						Date d2 = new Date();
						long checkDiff = d2.getTime() - d1.getTime();

						if(diff >= millis)
						{
							lastCheck = System.currentTimeMillis() - millis;
						}
						fromDate = new Date(lastCheck);
						//to date = last check + the alert polling interval in minutes
						toDate = new Date(lastCheck + millis); 
						long seconds = TimeUnit.MILLISECONDS.toSeconds(checkDiff);
						totalMinutes = seconds / 60;
						float checkVal = Float.parseFloat(def.getCheckVal()); 
						long milliseconds = toDate.getTime() - fromDate.getTime();
						long secs = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
						minutesCount = secs / 60;
						Date currentDate = new Date();
						if(toDate.getTime() <= currentDate.getTime()){
							EUMDaoImpl eumDaoImpl = new EUMDaoImpl();
							List<String> serverList = new ArrayList<String>();
							serverList.add(def.getServer());
							List<String> urlList = new ArrayList<String>();
							for(String server : serverList){
								// Keeps everything after the scheme separator of the server URL
								// and appends the property, so the URL matches stored entries that
								// carry no scheme. A URL without that separator throws here, and
								// the check aborts.
								urlList.add(ServerRuntimeService.getInstance().getUrl(server).split("://")[1] + def.getProperty());
							}
							EUMAVGDesc eumDescAVG = eumDaoImpl.getUEMAVGPerformanceDesc(serverList, fromDate, toDate, def.getCity(),
									def.getCountryCode(), def.getRegion(), urlList);
							
							Long count = 0l;
							// With no average available the count stays 0, so val is 0. Otherwise
							// it counts transactions slower than the average total time multiplied
							// by the check value, and a check value of 2 means twice the average.
							if(eumDescAVG != null){
								count = eumDaoImpl.getRealtimeTxnCount(fromDate,toDate, def.getCity(),
										def.getCountryCode(), def.getRegion(),serverList, urlList, eumDescAVG.getAvgTotalTime() *checkVal);
							}
							
							occurance = "" + count ;
							if(count != null && count > 0){
								val = (checkVal + 1) + "";
							}
							else{
								val ="0";
							}
						}
						if(diff >= millis){
							defDaoImpl.updateLastCheck(def.getId(), toDate);
						}						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// All remaining subsystems fetch the current value remotely. A null here means the
				// server or device could not be reached.
				val = getValue(def.getSubSystem(), def.getProperty(), def.getServer());
			}
			
			// A null value can mean several things: the server was unreachable, it was the first
			// run, the window has not closed yet, no slow-call value was given, or an exception
			// occurred. In every case the counters and alerts are left as they are.
			if(val == null){
				Log.info("Server down aborting check.");
				return;
			}
			try {
				// The definition name decides the severity prefix that goes into subjects. The
				// Warning marker is tested first, so a name that contains both markers is labelled
				// as a warning.
				if(def.getName()!=null 	){
					if (def.getName().contains("Warning->"))
						criticalOrWarning = "Warning - ";
					else if(def.getName().contains("Critical->"))
						criticalOrWarning = "Critical - ";}
				
				} catch(Exception e) {				
			}
	
			// An ART alert matches only if every sample in the window satisfies the condition, not
			// just the average.
			if (def.getSubSystem().equals("ART_ALERT")){
				matchCond = checkARTCondition(condition, artResultSet, chkVal);
			}else{
				matchCond = checkCondition(condition, val, chkVal);				
			}
			Log.info("Match condition : " + matchCond);
			// Open alerts for the same definition, user, server and subsystem. Their presence
			// decides whether a match can raise a new alert and whether a non-match can clear one.
			List<AlertQueue> alerts = alertQueueDaoImpl.getAllAlertToMarkForClearance(def.getId(), def.getUserId(), def.getServer(), def.getSubSystem());

			// With auto clear off, a non-match only resets the successful-checks counter.
			if (!matchCond) {
				// For a changed condition the successful-checks counter is left as it is; every
				// other condition resets it, so a match streak must be consecutive.
				if (!("changed".equals(condition))) {
					Log.info("Alert found which requires clearance : " + (alerts != null && alerts.size() > 0));
					defDaoImpl.updateSuccessfulChecksValue(def.getId(), 0);
				}
				if (def.getAutoClear() == true) {
					if (alerts != null && alerts.size() > 0) {
						Log.info("An alert already exists with autoclear flag : " + def.getName());
						
						// The count starts at 0 and rises by one per non-matching run. With
						// threshold 2, the runs see 0 and then 1, and only the third consecutive
						// non-match clears the alert.
						if (auto_clear_count >= auto_clear_threshold) {
							AlertQueue recentAlert = alerts.get(0);
							clearAlert(recentAlert, condition, chkVal, val, criticalOrWarning);
							
							// If more than one alert was fired, mark the others as cleared too
							for (AlertQueue alert : alerts) {
								// The first alert in the list gets the cleared message. Every
								// other open alert is marked cleared without a message, so all of
								// them close together.
								if (!recentAlert.getId().equals(alert.getId())) {
									alertQueueDaoImpl.markCleared(alert);
								}
							}
							
							// The return skips the match bookkeeping, and the reset lets the next
							// alert start its own clearing streak.
							defDaoImpl.updateAutoclearCount(def.getId(), 0);
							
							return;
						} else {
							Log.info("Increasing auto clear count for alert : " + def.getName());
							defDaoImpl.updateAutoclearCount(def.getId(), auto_clear_count + 1);	
						}
					}
				}	
			} else {
				// When alerts already exist, a match leaves the successful-checks counter as it
				// is, so no duplicate alert is raised while one is open.
				if (alerts == null || alerts.size() <= 0) {
					if (successful_checks >= successful_checks_threshold) {
						// With threshold 2, the runs see 0 and then 1 and increment, and the third
						// consecutive match raises the alert. minutesCount becomes the string
						// "null" for subsystems without a window, and their message branches don't
						// print it.
						generateAlert(def, condition, chkVal, val, minutesCount+"", occurance, criticalOrWarning);
						defDaoImpl.updateSuccessfulChecksValue(def.getId(), 0);
					} else {
						defDaoImpl.updateSuccessfulChecksValue(def.getId(), ++successful_checks);
					}
				}
				// Every match restarts the clearing streak, so an open alert clears only after
				// consecutive non-matches.
				defDaoImpl.updateAutoclearCount(def.getId(), 0);
			}
		}
		
		/**
		 * computing ART average value 
		 */
		private Double calculateARTAverageValue(List<Double> art) {
		    // Returns 0.0 for a null or empty list. Otherwise it returns the mean rounded to three
		    // decimals; for example, samples 1.2345 and 2.0 give a mean of 1.61725, which is
		    // 1617.25 after scaling by 1000, rounds to 1617, and becomes 1.617.
		    Double sum = 0.0;
			long factor = (long) Math.pow(10, 3);
			if(art != null && !art.isEmpty()) {
		        for(Double mark : art) {
		            sum += mark;
		        }
		        long tmp = Math.round((sum.doubleValue() / art.size()) * factor);
		        return ( (double) tmp) / factor;
		    }
		    return sum;
		}
		
		/**
		 * checking ART condition.
		 */
		private boolean checkARTCondition(String condition, List<Double> artResultSet, String chkVal){
			// Starts false, so a null or empty sample list never matches. Each sample either keeps
			// the result true or returns false at once.
			boolean matchCond = false;
			try{
				if(artResultSet != null){
					for (double rss : artResultSet){
						if (condition.indexOf("contain")==-1) {
							try {
								double v = rss;
								double cv = Double.parseDouble(chkVal);
								if (condition.startsWith("less than") && v<cv) {
									matchCond = true;
								} else if (condition.startsWith("greater than") && v>cv) {
									matchCond = true;
								} else if (condition.startsWith("equal") && v==cv) {
									matchCond = true;
								} else if (condition.startsWith("not equal") && v!=cv){ 
									matchCond = true;
								}else{
									// Reached when the sample does not satisfy the comparison, or
									// when the condition is none of the four recognised prefixes.
									// One failing sample decides the whole result; for example,
									// samples 120 and 80 against greater than 100 give false.
									return false;
								}
							} catch(NumberFormatException e) {
								// Reached only when the check value itself is not numeric. Samples
								// are then compared as text, and a sample that fails equal or not
								// equal neither returns false nor clears an earlier true.
								if (condition.startsWith("equal") && (rss+"").equals(chkVal)) {
									matchCond = true;
								} else if (condition.startsWith("not equal") && !(rss+"").equals(chkVal)){
									matchCond = true;
								}
							}
						} else if (condition.startsWith("contains") && (rss+"").indexOf(chkVal)>-1){ 
							matchCond = true;
						} else if (condition.startsWith("does not contain") && (rss+"").indexOf(chkVal)==-1) { 
							matchCond = true;
						}else{
							return false;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return matchCond;
		}
		
		/**
		 * Builds a subject and message for the subsystem and hands the alert to the queue manager.
		 * Most branches place their text in front of the message that the alert already carries
		 * from its definition. The condition text is reduced to words for display, and the
		 * platform branch may also trigger a remote process-data load.
		 */
		private void generateAlert(AlertDefinition def, String condition, String chkVal, String val, String totalMinutes, String occurrance, String criticalOrWarning) {
			AlertQueue alert = new AlertQueue(def);

			if(criticalOrWarning == null){
				criticalOrWarning = "";
			}
			if(def.getSubSystem() != null && def.getSubSystem().equals("HTTP_ERROR_ALERT")){ //http error alert
				String property = "";
				// Strips the comparison symbols and trims the rest, so a condition such as
				// "greater than (>)" would read "greater than ()" in the text.
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();
				alert.setMessage("\r\nHttp errors "
						+ val + " "
						+ strCondition
						+ " alert threshold of "
						+ chkVal + " in "
						+ totalMinutes + " minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + def.getServer() + " " + property + " " + val + " " + strCondition + " alert threshold of " + chkVal);		
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("UEM_ALERT")){
				String property = "";
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();
				alert.setMessage("Synthetic monitor "+ monitorConfig.getName() + " "
						+ property + " " +
						val + " "
						+ strCondition
						+ " alert threshold of "
						+ chkVal + " in "
						+ totalMinutes + " minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + "Synthetic monitor " + monitorConfig.getName()+ " " + property + " " + val + " " + strCondition + " alert threshold of " + chkVal);		
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("SYNTHETIC_SLA_ALERT")){
				String property = "";
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();
				// Only this branch records the monitor name on the alert itself, and only its
				// subject leaves out the severity prefix.
				alert.setSyntheticMonitorName(monitorConfig.getName());
				alert.setMessage("Synthetic monitor "+ monitorConfig.getName() + " had "
						+ val + " " +
						property + " violations" + " "
						+ "and is "
						+ strCondition
						+ " alert threshold of "
						+ chkVal + " in "
						+ totalMinutes + " minutes.\r\n(url: "
						+ monitorConfig.getSettings() + ")\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + "Synthetic monitor " + monitorConfig.getName()+ " had "
						+ val + " " + property + " violations and is " + strCondition + " alert threshold of " + chkVal);		
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("GC_TIMELINE_ALERT")){
				alert.setMessage("\r\n"
						+ def.getProperty() + " occured " + occurrance + " times in "
						+ totalMinutes + " minutes and it took greater than alert threshold of " + chkVal + " ms each time.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + def.getServer() + " " + " " + def.getProperty() + " taking greater than alert threshold of " + chkVal + " ms.");
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("ALERT_GC_OVERHEAD")){
				// Throws if the definition has no gcType attribute, which aborts the task without
				// creating the alert.
				String type = getGcType(def);
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				alert.setMessage("\r\n"
						+ type + " Overhead took " + strCondition
						+ " alert threshold of " + chkVal + "% in "
						+ totalMinutes + " minutes each time.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + def.getServer() + " " + type
						+ " Overhead taking " + strCondition + " alert threshold of " + chkVal + "% each time in "
						+ totalMinutes + " minutes.");
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("SQL_ERROR_ALERT")){
				String property = "";
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();
				alert.setMessage("\r\nSQL errors "
						+ val + " "
						+ strCondition
						+ " alert threshold of "
						+ chkVal + " in "
						+ totalMinutes + " minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + def.getServer() + " " + property + " " + val + " " + strCondition + " alert threshold of " + chkVal);
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("ART_ALERT")){
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				String property = "";
				if(def.getProperty()!=null){
					property = def.getProperty();
				}
				alert.setMessage("\rAverage Response Time (ms) value "
						+ val + " "
						+ strCondition
						+ " alert threshold of "
						+ chkVal + " for "
						+ totalMinutes + " minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + def.getServer() + " " + def.getProperty() + " " + val + " " + strCondition + " alert threshold of " + chkVal);
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("BUSINESS_TRANSACTION_ALERT")){
				alert.setMessage("\r\nBusiness transaction "
						+ def.getProperty() + " occured " + occurrance + " times in "
						+ totalMinutes + " minutes and it took greater than alert threshold of " + chkVal + " ms each time.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + " Business transaction " + " " + def.getProperty() + " took greater than alert threshold of " + chkVal + " ms.");
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("EXTERNAL_WEBSERVICE_SLOW_ALERT")){
				alert.setMessage("\r\n"
						+ " External Web Service "+ def.getProperty() + " took greater than alert threshold of " 
						+ chkVal + " ms for "+ def.getInterval() +" minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + " External Web Service " + " " + def.getProperty());
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("SQL_SLOW_ALERT")){
				alert.setMessage("\r\n"
						+ " SQL "+ def.getProperty() + " took greater than alert threshold of " 
						+ chkVal + " ms for "+ def.getInterval() +" minutes.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + " SQL " + " " + def.getProperty());
			}
			else if(def.getSubSystem() != null && def.getSubSystem().equals("UEM_PERFORMANCE_ALERT")){
				alert.setMessage("\r\nUser Experience Performance Alert "
						+ def.getProperty() + " occured " + occurrance + " times in "
						+ totalMinutes + " minutes and it took greater than alert threshold of " + chkVal + " ms each time.\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + " User Experience Performance " + " " + def.getProperty() + " took greater than alert threshold of " + chkVal + " ms.");
			}
			else{// other all cases.
				String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
				alert.setMessage("\r\n"
						+ def.getProperty() + " value: "
						+ val + " "
						+ strCondition
						+ " alert threshold of "
						+ chkVal  + "\r\n"
						+ alert.getMessage());
				alert.setSubject("Applicare Alert - " + criticalOrWarning + " Agent: " + def.getServer() + " " + def.getProperty() + ": " + val + " "
						+ strCondition + " alert threshold of "
						+ chkVal);

				// The CPU details are requested only for platform alerts and only after the text
				// is built. The request result is not used here.
				if(def.getSubSystem() != null && def.getSubSystem().equals("PLATFORM_ALERT")){
					loadcpuDetails(def.getSubSystem(), def.getProperty(), def.getServer());
				}
			}
			
			// Creation is left to the queue manager. The caller resets the successful-checks
			// counter after this call returns.
			AlertQueueManager.getInstance().create(alert);
		}
		
		/**
		 * Replaces the alert's message and subject with cleared text and marks it for clearance.
		 * Unlike generateAlert, it discards the existing message rather than appending to it. Text
		 * comes from the task's own definition, while the branch is chosen by the subsystem stored
		 * on the alert.
		 */
		private void clearAlert(AlertQueue alert, String condition, String chkVal, String val, String criticalOrWarning) {
			if(criticalOrWarning == null){
				criticalOrWarning = "";
			}
			// Same display form as in generateAlert: comparison symbols are removed and the rest
			// is trimmed.
			String strCondition = condition.replace("<", "").replace(">", "").replace("=", "").trim();
			if(alert.getSubsystem() != null && alert.getSubsystem().equals("HTTP_ERROR_ALERT")){
				String property = "";
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();

				alert.setMessage("\r\n"
						+ def.getProperty() + " are now: "
						+ val + "\r\nAlert Condition: "
						+ def.getProperty() + " " + strCondition + " "
						+ chkVal
						+ " for " + def.getInterval()
						+" minutes.");
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + def.getServer() + " " + property + " are now: " + val);
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("SQL_ERROR_ALERT")){
				String property = "";
				if(def.getProperty()!=null)
					property = def.getProperty().toLowerCase();

				alert.setMessage("\r\n"
						+ def.getProperty() + " are now: "
						+ val + "\r\nAlert Condition: "
						+ def.getProperty() + " " + strCondition + " "
						+ chkVal
						+ " for " + def.getInterval()
						+" minutes.");
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + def.getServer() + " " + property + " are now: " + val);
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("ART_ALERT")){
				String property = "";
				if(def.getProperty()!=null){
					property = def.getProperty();
				}
				Double currentART = 0.0;
				// Shows a freshly queried current value rather than the window average that
				// decided the clearance.
				currentART = ((MonitorDataDaoImpl) monitorDataDaoImpl).getCurrentARTByServer(def.getServer());
				alert.setMessage("\r\n"
						+ def.getProperty() + " is now: "
						+ currentART + "\r\nAlert Condition: "
						+ def.getProperty() + " " + strCondition + " "
						+ chkVal
						+ " for " + def.getInterval()
						+" minutes.");
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + def.getServer() + " " + def.getProperty() + " is now: " + currentART);
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("GC_TIMELINE_ALERT")){
				alert.setMessage("\r\n"
						+ "Alert Condition: " + def.getProperty() + " is "+ strCondition
						+ " " + chkVal + " ms for " + def.getInterval()
						+" minutes.");		
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + def.getServer() + " " + def.getProperty() + " is now less than " + chkVal + " ms each time.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("ALERT_GC_OVERHEAD")){
				String gcType = getGcType(def);

				// Inverts the condition for the subject. A condition that starts with not equal,
				// or any unrecognised one, leaves the text empty.
				String reverseCondition = "";
				if(condition.startsWith("less than")){
					reverseCondition = "greater than";
				}
				else if(condition.startsWith("greater than")){
					reverseCondition = "less than";
				}
				else if(condition.startsWith("equal")){
					reverseCondition = "not equal to";
				}
				alert.setMessage("\r\n"
						+ "Alert Condition:" + gcType + " Overhead is "+ strCondition
						+ " " + chkVal + "% for " + def.getInterval()
						+" minutes.");
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + def.getServer() + " " + gcType + " Overhead is now " + reverseCondition + " " + chkVal + "% each time.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("UEM_ALERT")){
				alert.setMessage("Alert Condition: " + def.getProperty() + " is "+ strCondition
						+ " " + chkVal+ " in " + def.getInterval()+" minutes.");
				alert.setSubject("Applicare Alert Cleared - " + "Synthetic monitor "+ monitorConfig.getName() + " " + def.getProperty() + " is now less than " + chkVal + " in " + def.getInterval()+" minutes.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("SYNTHETIC_SLA_ALERT")){
				alert.setMessage("Sythetic monitor "+ monitorConfig.getName() + " SLA violations cleared.\r\n(url: "
						+ monitorConfig.getSettings() + ")");
				alert.setSubject("Applicare Alert Cleared - " + "Sythetic monitor "+ monitorConfig.getName() + " SLA violations cleared");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("BUSINESS_TRANSACTION_ALERT")){
				alert.setMessage("\r\nAlert Condition: "
						+ " Business transaction " + def.getProperty() + " response time is now "+ strCondition
						+ " " + chkVal+ " ms for " + def.getInterval()+" minutes.");
				alert.setSubject("Applicare Alert Cleared: Business transaction - " + def.getProperty() + " response time is now less than " + chkVal + " ms for " + def.getInterval()+" minutes.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("EXTERNAL_WEBSERVICE_SLOW_ALERT")){
				alert.setMessage("\r\nAlert Condition: "
						+ " External Web Service " + def.getProperty() + " response time is now "+ strCondition
						+ " " + chkVal+ " ms for " + def.getInterval()+" minutes.");
				alert.setSubject("Applicare Alert Cleared: External Web Service - " + def.getProperty() + " response time is now less than " + chkVal + " ms for " + def.getInterval()+" minutes.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("SQL_SLOW_ALERT")){
				alert.setMessage("\r\nAlert Condition: "
						+ " SQL " + def.getProperty() + " response time is now "+ strCondition
						+ " " + chkVal+ " ms for " + def.getInterval()+" minutes.");
				alert.setSubject("Applicare Alert Cleared: SQL - " + def.getProperty() + " response time is now less than " + chkVal + " ms for " + def.getInterval()+" minutes.");
			}
			else if(alert.getSubsystem() != null && alert.getSubsystem().equals("UEM_PERFORMANCE_ALERT")){
				alert.setMessage("\r\nAlert Condition: "
						+ " User Experience Performance " + def.getProperty() + " total time is now "+ strCondition
						+ " " + chkVal+ " ms for " + def.getInterval()+" minutes.");
				alert.setSubject("Applicare Alert Cleared: User Experience Performance - " + def.getProperty() + " total time is now less than " + chkVal + " ms for " + def.getInterval()+" minutes.");
			}
			else{
				alert.setMessage("\r\n"
						+ def.getProperty() + " is now: "
						+ val + "\r\nAlert Condition: "
						+ def.getProperty() + " " + strCondition + " "
						+ chkVal);
				alert.setSubject("Applicare Alert Cleared - " + criticalOrWarning + " Agent: " + def.getServer() + " " + def.getProperty() + " is now: " + val);
			}
			// The alert is only marked here; the caller then marks any other open alerts as
			// cleared directly.
			alertQueueDaoImpl.markForClearance(alert);
		}
		
		/**
		 * Maps yGC and fGC to display names and returns every other value, including OC,
		 * unchanged. The attribute must be non-null, or equals throws.
		 */
		private String getGcType(AlertDefinition def){
			String gcType = def.getAttribute("gcType");
			if (gcType.equals("yGC"))
				gcType = "Young GC/Scavenge";
			else if (gcType.equals("fGC"))
				gcType = "Full GC";
			else if (gcType.equals("OC")) {
				gcType = "OC";
				return gcType;
			}
			return gcType;
		}
		
	}
	
	/**
	 * Returns the raw current value as text, or null when it cannot be obtained. SNMP devices are
	 * read directly; other servers are asked through their dashboard endpoint. The result is later
	 * parsed as a number by checkCondition or, failing that, compared as text.
	 */
	private static String getValue(String type, String property, String server)
	{
		if(type.equals("SNMP_ALERT")){
			SnmpInvoker invoker = SnmpInvokerFactory.getSnmpInvoker(server) ;
			if(invoker == null){
				Log.logMessage("[Alerts] SNMP device not found " + server, Log.INFO);
				return null;
			}
			// Takes the text between the first "::" and the last character, so a property of the
			// form name::oid plus one trailing character yields just the oid. Without "::" the
			// start index is 1, so only the first and last characters are dropped.
			String oid = property.substring(property.indexOf("::") + 2, property.length() - 1);
			invoker.get(oid);
			// Only the first returned pair is used. An empty result is treated as unreachable, and
			// the check aborts.
			if(invoker.getValues().size() >0)
				return invoker.getValues().get(0).value_str;
			return null;			
		}
		else{
			// A server that is not running gives a null URL, and the check aborts as if the server
			// were down.
			String url = ServerRuntimeService.getInstance().getRunningServerUrlWithoutUserFilter(server);
	
			if (url == null) {
				return null;
			}
	
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("q", "alertGetValue");
			params.put("type", type);
			params.put("property", property);
			// The server's own secret token authenticates the request to its dashboard.
			params.put("token", TokenManager.getServerSecretTokenByServerName(server));
			// Exactly one server name is routed to the first path segment, and every other server
			// goes to the agent path.
			url += "/"
					+ ("ApplicareAdmin".equals(server) ? "applicare" : "applicare_agent")
					+ "/dashboard";
	
			Log.info("URL: " + url + ", type: " + type + ", property: " + property);
			// Whatever the page returns, including an error body, becomes the value; only a null
			// result aborts the check.
			String remoteXML = URLUtil.getInstance().getPage(url, params);
			return remoteXML;
		}
	}
	
	/**
	 * For a property of the form CPU->Usage, asks a running server of at least the given version
	 * to load its process information. A property without "->", or with any other system or
	 * attribute, does nothing.
	 */
	private static void loadcpuDetails(String type, String property, String server){
		if (property.indexOf("->") != -1) {
			String[] tokens = property.split("->");
			if (tokens != null && tokens.length > 1) {
				String system = tokens[0].trim();
				String attribute = tokens[1].trim();

				if (system.equals("CPU") && attribute.equals("Usage")) {
					String url = ServerRuntimeService.getInstance().getRunningServerUrlWithoutUserFilter(server);

					if (url == null) {
						return;
					}
					// Older servers are skipped without any request or log entry.
					if(ServerVersionUtils.compareServerVersion(server, "7.1.9") >= 0){
						Map<String, String> params = new HashMap<String, String>();
						params.put("q", "dataLoadProcessesInfo");
						params.put("serverName", server);
						params.put("token",
								TokenManager.getServerSecretTokenByServerName(server));
						url += "/"
								+ ("ApplicareAdmin".equals(server) ? "applicare"
										: "applicare_agent") + "/dashboard?";
						try {
							// The response is discarded, and a failure only logs a message, so
							// alert creation goes ahead either way.
							URLUtil.getInstance().getPage(url, params);
						} catch (Exception e) {
							String msg = "Failed loadcpuDetails "
									+ e.getMessage();
							Log.logMessage(msg, Log.ERROR);
						}
					}
				}
			}
		}
	}


	/**
	 * Expects a lowercase condition and matches on its leading words only, so any text after a
	 * recognised prefix is ignored. A condition that matches no branch, including changed, always
	 * gives false.
	 */
	public static boolean checkCondition(String condition, String val, String chkVal) {
		boolean matchCond = false;

		// Conditions without "contain" are compared numerically when both values parse. For
		// example, val "251.0" against check value "250" with greater than gives true.
		if (condition.indexOf("contain")== -1) {
			try {
				double v = Double.parseDouble(val);
				double cv = Double.parseDouble(chkVal);
				if (condition.startsWith("less than") && v<cv) {
					matchCond = true;
				} else if (condition.startsWith("greater than") && v>cv) {
					matchCond = true;
				} else if (condition.startsWith("equal") && v==cv) {
					matchCond = true;
				} else if (condition.startsWith("not equal") && v!=cv){ 
					matchCond = true;
				}
			} catch(NumberFormatException e) {
				// If either value is not numeric, only equal and not equal still apply, as exact
				// text comparisons; less than and greater than then give false.
				if (condition.startsWith("equal") && val.equals(chkVal)) {
					matchCond = true;
				} else if (condition.startsWith("not equal") && !val.equals(chkVal)){
					matchCond = true;
				}
			}
		} else if (condition.startsWith("contains") && val.indexOf(chkVal)>-1){ 
			// Plain substring tests on the raw value, so contains with check value "err" matches
			// "server error".
			matchCond = true;
		} else if (condition.startsWith("does not contain") && val.indexOf(chkVal)==-1) { 
			matchCond = true;
		}

		// False unless one branch set it; there is no error path, because number parsing failures
		// fall back to the text comparison.
		return matchCond;
	}
}
