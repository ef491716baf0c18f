/*
 * Holds the aspect configuration in a static AspectConfiguration and schedules
 * SocketDataCollectorJob to run every minute on the shared Quartz scheduler. start first fills
 * that configuration from ApplicareAopConfigManager, then registers the job, creating
 * StartApplicare.scheduler if it is null. The configuration check job and the transaction agent
 * also call initializeAspectSettings to refresh it. containsConfig reads the same object to find
 * an aspect by name.
 */
package com.telmezo.profiling;

import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.domain.AopConfig;
import com.telmezo.aop.shared.domain.AspectConfig;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.profiling.job.SocketDataCollectorJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class SocketDataCollectorManager {
	public static long lastCheck = 0;

	/**
	 * One object shared by all callers; initializeAspectSettings changes it in place rather than
	 * replacing it.
	 */
	public static AspectConfiguration aspectConfiguration = new AspectConfiguration();

	private static SocketDataCollectorManager instance = new SocketDataCollectorManager();

	public static SocketDataCollectorManager getInstance() {
		return instance;
	}

	public SocketDataCollectorManager() {

	}

	public void start() {
		// Polling for application traces

		initializeAspectSettings();

		// The configuration is filled before the job is registered, so it is in place when the
		// trigger first fires.
		JobDetail socketDataCollJob = new JobDetail("SocketDataCollectorJob", "JG", SocketDataCollectorJob.class);

		Trigger socketDataCollTrigger = TriggerUtils.makeMinutelyTrigger(1);
		socketDataCollTrigger.setName("SocketDataCollectorJob");
		socketDataCollTrigger.setStartTime(new java.util.Date());

		try {
			if (StartApplicare.scheduler != null) {
				StartApplicare.scheduler.scheduleJob(socketDataCollJob, socketDataCollTrigger);
			} else {
				StdSchedulerFactory arcQFact = new StdSchedulerFactory(ApplicareProperties.TELMEZO_QUARTZ_NAME);

				try {
					StartApplicare.scheduler = arcQFact.getScheduler();
					StartApplicare.scheduler.start();
					StartApplicare.scheduler.scheduleJob(socketDataCollJob, socketDataCollTrigger);
				} catch (SchedulerException e) {
					e.printStackTrace();
					Log.fatal("Failed to start SocketDataCollectorJob Scheduler");
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Failed to schedule SocketDataCollectorJob", e);
		}

	}

	// Fill aspect configuration
	public static synchronized void initializeAspectSettings() {
		// When per-server is set, only the server map is replaced and the old flat list is kept,
		// and the reverse in the other case; containsConfig reads only the part that the flag
		// selects.
		AopConfig config = ApplicareAopConfigManager.getInstance().getConfiguration();

		if (config.isPerserver()) {
			aspectConfiguration.setPerServer(true);
			aspectConfiguration.setServerSpecific(config.getServerSpecific());
		} else {
			aspectConfiguration.setPerServer(false);
			aspectConfiguration.setConfigList(config.getAspects());
		}
	}

	public static synchronized AspectConfig containsConfig(String id, String server) {

		// With per-server off and a list holding aspects named A and B, containsConfig("B",
		// anything) returns B's config and ignores the server. With per-server on, a null map or a
		// server missing from it yields null.
		if (!aspectConfiguration.isPerServer()) {
			List<AspectConfig> aspectsList = aspectConfiguration.getConfigList();
			if (aspectsList == null)
				return null;

			Iterator<AspectConfig> iter = aspectsList.iterator();
			while (iter.hasNext()) {
				AspectConfig aspectConfig = iter.next();
				// The first exact name match wins; an entry whose getName is null makes this
				// throw.
				if (aspectConfig.getName().equals(id)) {
					return aspectConfig;
				}
			}
		} else {
			Map<String, List<AspectConfig>> serverSpecific = aspectConfiguration.getServerSpecific();
			if (serverSpecific != null) {
				List<AspectConfig> aspectsList = serverSpecific.get(server);
				if (aspectsList == null)
					return null;

				Iterator<AspectConfig> iter = aspectsList.iterator();
				while (iter.hasNext()) {
					AspectConfig aspectConfig = iter.next();
					if (aspectConfig.getName().equals(id)) {
						return aspectConfig;
					}
				}
			}
		}
		return null;
	}
}
