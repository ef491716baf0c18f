/*
 * Runs a loop that, until its thread is interrupted, about once a second copies data for every distinct application in
 * batches and records per application where the last copy stopped. The position is kept in
 * settings under the fixed prefix plus "::" and the application name. It is read before each copy
 * and advanced after it. The batch size is retuned after every pass from how long the whole pass
 * took.
 */
package com.telmezo.profiling.job;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.settings.dao.SettingsDao;
import com.telmezo.settings.dao.SettingsDaoImpl;
import com.telmezo.utils.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntelliTraceAppDataCollectorJob implements Job{

	private SettingsDao settingsDao = new SettingsDaoImpl();
	private IntelliTraceDaoImpl intelliTraceDaoImpl = new IntelliTraceDaoImpl();
	private static final String APP_IPH_DATA_INITIAL_LAST_COPY_RL = "aiphInitialLastCopyRL";
	private static final Long MAX_AUTHORIZED_QUERY = 50000l;
	private static final Long MIN_AUTHORIZED_QUERY = 10000l;
	/**
	 * Starts at 1000 and stays between 500 and 50000 once adjusted; being static, every instance
	 * of the job reads and changes the same value.
	 */
	private static int dynamicLimit = 1000;

	
	@Override
	public void execute(JobExecutionContext ctx) throws JobExecutionException {
		// Returns only when the thread is interrupted; a failed pass is logged and the loop
		// continues after the one-second pause.
		while (true) {
			try {
				getIntellitraceAppData();

			} catch (Throwable th) {
				Log.printStacktrace(th);
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Log.printStacktrace(ex);
				Thread.currentThread().interrupt();
				return;
			}		
		}		

	}
	
	private synchronized void getIntellitraceAppData() {
		try {
			long beginDate = System.currentTimeMillis();
			List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
			for (String app : appList) {
				Log.debug("loading app : " + app);
				String lastRlStr = settingsDao.findSettings(APP_IPH_DATA_INITIAL_LAST_COPY_RL +"::"+app);
				// A missing setting starts from time 0; a stored value that is not a number throws
				// and ends the whole pass in the outer catch, skipping the remaining applications
				// and the limit adjustment.
				Long lastRl = lastRlStr==null?0l:Long.parseLong(lastRlStr);
				Log.debug("last time is  : " + DateFormat.getInstance().format(new java.sql.Timestamp(lastRl)));

				List<String> serverList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				if (serverList != null && serverList.size() > 0) {
					Long newLastRl = intelliTraceDaoImpl.copyAppData(
							new Timestamp(lastRl),
							null,
							serverList,
							app,
							true, dynamicLimit);

					if (newLastRl != 0) {
						// Stores one past the returned value so the next pass starts just after
						// it; a return of 0 leaves the stored position unchanged.
						settingsDao.updateSettings(APP_IPH_DATA_INITIAL_LAST_COPY_RL +"::"+app, (newLastRl+1)+"");
					}

					Log.debug("last time copied is  : "+ DateFormat.getInstance().format(new java.sql.Timestamp(newLastRl)));
				}

			}
			long endDate = System.currentTimeMillis();
			long duration = endDate - beginDate;
			Log.debug("duration is "+((float)(duration/1000))+ " seconds ");
			//we need to ajust limit
			if (duration>MAX_AUTHORIZED_QUERY) {
				// Durations are in milliseconds; over 50 s the limit shrinks to 60% with a floor
				// of 500, so 1000 becomes 600, then 500.
				dynamicLimit = Math.max(MIN_AUTHORIZED_QUERY.intValue()/20, dynamicLimit*6/10);
			}
			if (duration<MIN_AUTHORIZED_QUERY) {
				// Under 10 s it grows by 10/3, capped at 50000, so 1000 becomes 3333, then 11110.
				dynamicLimit = Math.min(MAX_AUTHORIZED_QUERY.intValue(), dynamicLimit*10/3);
			}
			Log.debug("new Dynamic limit is "+dynamicLimit);
		} catch (Exception e) {
			Log.error("error copying data", e);
		}
	}

}
