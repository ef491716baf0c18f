/*
 * Keeps one shared manager that schedules the Tuxedo monitor job on the application's Quartz
 * scheduler and records transaction entries through the DAO. Callers get it from getInstance, call
 * start once to schedule the job, and pass entries to insert. insert resolves each entry's service
 * through a per-instance cache before writing. main runs the monitor job once, outside the
 * scheduler.
 */
package com.telmezo.tuxedo;

import com.telmezo.startup.StartApplicare;
import com.telmezo.tuxedo.dao.TuxedoDao;
import com.telmezo.tuxedo.dao.TuxedoDaoImpl;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.tuxedo.domain.TuxService;
import com.telmezo.tuxedo.job.TUXMonitorJob;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class TuxManager {

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static TuxManager instance;
	private Map<String, TuxService> serviceCache;
	private TuxedoDao tuxedoDao = new TuxedoDaoImpl();

	private final static String JOB_GROUP="TUXManager";
	private final static String JOB_NAME="TUXManager";
	
	private TuxManager() {
		serviceCache = new HashMap<>();
	}
	
	/**
	 * Both Quartz names come from the constants, so a second call registers the same job name and
	 * group again; any scheduling error is rethrown as a RuntimeException.
	 */
	public void start() {
		Scheduler scheduler = StartApplicare.scheduler;
		JobDetail jd = new JobDetail(JOB_NAME, JOB_GROUP, TUXMonitorJob.class);
		Trigger cronTrigger = null;
		try {
			// The Quartz expression fires at second 45 of every minute.
			cronTrigger = new CronTrigger(JOB_NAME, JOB_GROUP, "45 * * * * ?");
			cronTrigger.setStartTime(new Date(System.currentTimeMillis()));
			scheduler.scheduleJob(jd, cronTrigger);
			Log.debug("Tux Monitor Job scheduled...");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static TuxManager getInstance() {
		if (instance == null) {
			instance = new TuxManager();
		}
		return instance;
	}
	
	/**
	 * On a miss the DAO is queried and the result is stored. Entries are never removed, so later
	 * changes to a service row are not seen by this instance.
	 */
	public TuxService getServiceObj(String service) {
		TuxService val = this.serviceCache.get(service);
		if (val==null) {
			val = this.tuxedoDao.getService(service);
			serviceCache.put(service, val);
		}
		return val;
	}
	
	public void insert(TuxEntry entry) {
		// The service's id becomes the entry's sid before the row is written.
		TuxService tuxService = getServiceObj(entry.getService());
		entry.setSid(tuxService.getId());
		tuxedoDao.insert(entry);		
	}
	
	public static void main(String[] args) {
		TUXMonitorJob job = new TUXMonitorJob();
		try {
			// Passes a null execution context.
			job.execute(null);
		} catch (JobExecutionException e) {
			e.printStackTrace();
		}
	}
	
}
