/*
 * Standalone entry point that prints the servers TransactionsDBService returns for polling and
 * starts its own Quartz scheduler. It then loads aspect settings and schedules
 * BusinessTxnCollectorJob and SocketDataCollectorJob every 30 seconds in group JOB_GROUP. It uses
 * a local Scheduler and never sets StartApplicare.scheduler.
 */
package com.telmezo.profiling;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.profiling.job.BusinessTxnCollectorJob;
import com.telmezo.profiling.job.SocketDataCollectorJob;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Polling and collecting transactions from multiple servers.
 * 
 */
public class TransactionAgent {

	public static void main(String[] args) {

		try {
			System.out.println("Starting Transaction Agent");

			Map<String, String> appServers = TransactionsDBService
					.getInstance().getServersToPoll();

			System.out.println("Collecting transactions from servers.");
			for (Map.Entry<String, String> e : appServers.entrySet()) {
				System.out.println(e.getKey() + " : " + e.getValue());
			}

			// Start Quartz
			StdSchedulerFactory arcQFact = new StdSchedulerFactory(
					ApplicareProperties.TELMEZO_QUARTZ_NAME);
			Scheduler scheduler = arcQFact.getScheduler();
			// Started before any job is added; both triggers start now, so each job can fire as
			// soon as it is registered.
			scheduler.start();

			// Loaded before either job is scheduled, so the settings are in place by the first
			// fire.
			SocketDataCollectorManager.initializeAspectSettings();

			// Poll business transactions after 0.5 minute interval
			JobDetail collectorJob = new JobDetail("BusinessTxnCollectorJob",
					"JOB_GROUP", BusinessTxnCollectorJob.class);

			// Schedule to run Every 30 sec
			Trigger trigger = TriggerUtils.makeSecondlyTrigger(30);
			trigger.setName("BusinessTxnCollectorJob");
			trigger.setStartTime(new java.util.Date());

			scheduler.scheduleJob(collectorJob, trigger);

			// Poll servers for application traces every 0.5 minute
			JobDetail socketDataCollJob = new JobDetail(
					"SocketDataCollectorJob", "JOB_GROUP",
					SocketDataCollectorJob.class);

			Trigger socketDataCollTrigger = TriggerUtils
					.makeSecondlyTrigger(30);
			socketDataCollTrigger.setName("SocketDataCollectorJob");
			socketDataCollTrigger.setStartTime(new java.util.Date());

			scheduler.scheduleJob(socketDataCollJob, socketDataCollTrigger);

		} catch (SchedulerException e) {
			e.printStackTrace();
			Log.fatal("Failed to start Applicare Quartz Scheduler");
		}
	}
}
