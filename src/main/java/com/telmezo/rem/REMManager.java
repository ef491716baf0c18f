/*
 * Singleton that schedules REMMonitorJob and loads rotated Apache log files into storage. parse
 * takes every file in a directory whose name ends in a numeric suffix, leaves the one with the
 * highest suffix alone, renames each other file to ".processing", parses it and deletes it. insert
 * classifies each parsed entry by HTTP status and attaches the id of its URL through a cached
 * lookup.
 */
package com.telmezo.rem;

import com.telmezo.rem.dao.REMDao;
import com.telmezo.rem.dao.REMDaoImpl;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.rem.domain.REMEntry;
import com.telmezo.rem.domain.REMUrl;
import com.telmezo.rem.job.REMMonitorJob;
import com.telmezo.rem.parser.ApacheLogParser;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class REMManager {

	private static REMManager instance = new REMManager();
	/**
	 * Filled on demand by getUrlObj and never evicted, so every distinct URL stays for the process
	 * lifetime.
	 */
	private Map<String, REMUrl> urlCache = new HashMap<String, REMUrl>();
	private REMDao remDao = new REMDaoImpl();
	private static final String JOB_GROUP = "REMManager";
	private static final String JOB_NAME = "REMManager";

	private REMManager() {
	}

	public void start() {
		final Scheduler scheduler = StartApplicare.scheduler;
		final JobDetail detail = new JobDetail(JOB_GROUP, JOB_NAME,
				REMMonitorJob.class);
		Trigger trigger = null;

		try {
			// Fires at second 25 of each minute, and the first run waits at least 60 s after
			// start.
			trigger = new CronTrigger(JOB_GROUP, JOB_NAME, "25 * * * * ?");
			trigger.setStartTime(new Date(
					System.currentTimeMillis() + 60000L));
			scheduler.scheduleJob(detail, trigger);
			Log.debug("REM Monitor Job scheduled...");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static REMManager getInstance() {
		return instance;
	}

	public REMUrl getUrlObj(String url) {
		REMUrl remUrl = urlCache.get(url);
		if (remUrl == null) {
			remUrl = remDao.getUrl(url);
			urlCache.put(url, remUrl);
		}
		return remUrl;
	}

	public void insert(REMEntry entry, String url) {

		// 3xx responses are skipped
		if (entry.getCode().startsWith("3")) {
			return;
		}

		// Only the first character is checked: "404" gives "C", "503" gives "S", and any other
		// code such as "200" gives "Y".
		if (entry.getCode().startsWith("4")) {
			entry.setStatus("C"); //client error
		} else if (entry.getCode().startsWith("5")) {
			entry.setStatus("S"); //server error
		} else {
			entry.setStatus("Y");
		}

		REMUrl remUrl = getUrlObj(url);
		entry.setUid(remUrl.getId());
		remDao.insert(entry);
	}

	/**
	 * synchronized so that overlapping calls on this instance do not race on renaming the same
	 * files.
	 */
	public synchronized void parse(LogLocation loc) {
		File dir = new File(loc.getPath());
		if (!dir.exists() || !dir.isDirectory()) {
			Log.warn(new StringBuilder("Apache log dir does not exist. ").append(loc.getPath()).toString());
			return;
		}

		File[] files = dir.listFiles();

		// nothing to do unless there are at least two log files
		if (files.length < 2) {
			return;
		}

		long max = 0l;
		ArrayList<File> validFiles = new ArrayList<File>();
		for (File file : files) {
			String name = file.getName();
			// The part after the last dot must parse as a long: "access_log.12" yields 12, while
			// "access.log" fails and is skipped.
			if (name.indexOf(".") > -1) {
				try {
					long time = Long.parseLong(name.substring(name
							.lastIndexOf(".") + 1));
					max = Math.max(max, time);
					validFiles.add(file);
				} catch (Exception e) {
					// no op
				}
			}
		}

		// No file carried a numeric suffix.
		if (max == 0l)
			return;

		// the file with the newest suffix is left alone
		for (File file : validFiles) {
			if (file.getName().contains(new StringBuilder(".").append(max).toString()))
				continue;
			
			Log.info(new StringBuilder("[REM] Parsing ").append(file.getName()).toString());
			// Renaming first takes the file out of the next scan's reach; if the rename fails the
			// file is skipped and will be retried on a later run.
			File processingFile = new File(new StringBuilder(String.valueOf(file
					.getAbsolutePath())).append(".processing").toString());

			
			if (!file.renameTo(processingFile)) {
				Log.warn(new StringBuilder("Failed to rename log file ").append(file.getAbsolutePath()).toString());
				continue;
			}

			ApacheLogParser parser = new ApacheLogParser();
			try {
				parser.parse(processingFile, loc.getId());
			} catch (Exception e) {
				Log.error(new StringBuilder("Failed to parse log file ").append(processingFile.getAbsolutePath()).toString(), e);
			} finally {
				// The renamed file is deleted whether parsing succeeded or not, so a failed file
				// is not retried.
				processingFile.delete();
			}
		}
	}

	/**
	 * Manual run against a fixed directory with location id 1, using a new instance instead of the
	 * singleton.
	 */
	public static void main(String args[]) {
		REMManager manager = new REMManager();
		LogLocation location = new LogLocation();
		location.setId(1);
		location.setPath("E:\\third-party\\logs");
		manager.parse(location);
	}

}
