/*
 * Keeps report jobs in the shared Quartz scheduler in step with the stored report schedules. start
 * takes the scheduler held by StartApplicare and starts it if it is not yet running. It then
 * passes every schedule from the DAO to schedule, which replaces any existing job for that
 * schedule id. schedule needs start to have run first, because the scheduler field is only
 * assigned there.
 */
package com.telmezo.reports;

import com.telmezo.reports.dao.ReportScheduleDao;
import com.telmezo.reports.dao.ReportScheduleDaoImpl;
import com.telmezo.reports.domain.ReportSchedule;
import com.telmezo.reports.scheduler.ReportScheduleJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

public class ReportsManager {
	/**
	 * Jobs and triggers are keyed by the schedule id within this group, so each schedule owns at
	 * most one job and one trigger.
	 */
	private static final String JOB_GROUP = "REPORT_SCHEDULES";
		
	private static ReportsManager instance = new ReportsManager();
	private ReportScheduleDao dao = new ReportScheduleDaoImpl();
	private Scheduler scheduler = null;
	
	public static ReportsManager getInstance() {
		return instance;
	}
	
	private ReportsManager() {
		
	}
	
	public void start() {
		try {
			Log.info("Starting Reports Scheduling Manager.");
			
			scheduler = StartApplicare.scheduler;
			
			// A scheduler that is already running is left as it is.
			if(!scheduler.isStarted())
			scheduler.start();
			
			List<ReportSchedule> list = dao.getSchedules();
			Log.debug("Reports Schedules: " + list.size());
			
			for(ReportSchedule s : list) {
				schedule(s);
			}
		} catch (SchedulerException e) {
			Log.error("Failed to start reports scheduler", e);
			e.printStackTrace();
		}
	}
	
	public void schedule(ReportSchedule s) {
		try {
			// Deleting first lets a changed schedule replace its old job, and an inactive schedule
			// is only removed here. A failed delete is logged as a warning and scheduling still
			// goes on.
			scheduler.deleteJob(s.getId(), JOB_GROUP);
		} catch(Exception e) {
			Log.warn("Failed to delete report schedule id " + s.getId());
		}
		
		try {
			if(s.getState().equalsIgnoreCase("ACTIVE")) {
				JobDetail detail = new JobDetail(s.getId(), JOB_GROUP, ReportScheduleJob.class);
			
				// The schedule object reaches the job through its data map under the key schedule.
				detail.getJobDataMap().put("schedule", s);
				
				// An invalid cron string makes the CronTrigger constructor throw; the catch below logs
				// it and the schedule is left without a job.
				Trigger trigger = new CronTrigger(s.getId(), JOB_GROUP, s.getCron());
				
				scheduler.scheduleJob(detail, trigger);
				
				Log.debug("Scheduled report ID: " + s.getId());
			}
		} catch (Exception e) {
			Log.error("Failed to create report schedule id " + s.getId(), e);
			e.printStackTrace();
		}
	}
}
