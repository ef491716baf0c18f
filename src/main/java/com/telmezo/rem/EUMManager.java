/*
 * Singleton that takes end-user monitoring entries and keeps rolling samples of backend time per
 * server key and of total time per country key. It flags an entry as slow when that time exceeds
 * a per-client percentile, then stores every entry plus a second, slow-flagged copy when marked.
 * Slow entries are counted per server, and when the count reaches the active alert definition's
 * threshold, a report is built and queued as an alert. start schedules EUMSummaryJob, and
 * cleanUpStats drops sample series idle for a day.
 */
package com.telmezo.rem;

import com.telmezo.alerts.AlertQueueManager;
import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.dao.EUMSlowTransactionReport;
import com.telmezo.rem.dao.EUMSlowTransactionReportImpl;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.rem.job.EUMSummaryJob;
import com.telmezo.reports.ReportGenerator;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.startup.StartApplicare;
import com.telmezo.user.UserService;
import com.telmezo.utils.Log;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.math.stat.descriptive.rank.Percentile;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;

public class EUMManager {

	private static EUMManager instance = new EUMManager();
	private static final String JOB_GROUP = "EUMManager";
	private static final String JOB_NAME = "EUMManager";
	private static AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
	/**
	 * Slow entries counted per server since the last alert; reset to 0 once an alert is queued.
	 */
	private static Map<String, Long> slowTransactionCount = new ConcurrentHashMap<String, Long>();
	/**
	 * Trace ids of slow entries per server, emptied after each alert.
	 */
	private static Map<String, Set> slowTransactions = new ConcurrentHashMap<String, Set>();

	private EUMDao eumDao = new EUMDaoImpl();

	/**
	 * Both key shapes, "clientId:server:url" and "clientId:countryCode:url", share this one map.
	 */
	private Map<String, DataHolder> serverMap = new ConcurrentHashMap<String, DataHolder>();

	private EUMManager() {
	}

	/**
	 * The cron "10 * * * * ?" fires at second 10 of every minute, and a scheduling failure is
	 * rethrown unchecked.
	 */
	public void start() {
		final Scheduler scheduler = StartApplicare.scheduler;
		final JobDetail detail = new JobDetail(JOB_GROUP, JOB_NAME,
				EUMSummaryJob.class);
		Trigger trigger = null;

		try {
			trigger = new CronTrigger(JOB_GROUP, JOB_NAME, "10 * * * * ?");
			trigger.setStartTime(new Date(System.currentTimeMillis()));
			scheduler.scheduleJob(detail, trigger);
			Log.debug("EUM Summary Job scheduled...");
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static EUMManager getInstance() {
		return instance;
	}

	public void addEntry(EUMEntry e) {
		boolean persist = false;

		// With the default setting of 5 this is 95, so only the slowest 5% of calls are marked.
		double percentile = getPercentile(e.getClientId());

		// The value is added to the series before the check, so the new call is part of the sample
		// it is compared against.
		if (e.getBackendTime() > 0 && e.getServer() != null) {
			String key = new StringBuilder(String.valueOf(e.getClientId()))
					.append(":").append(e.getServer()).append(":")
					.append(e.getUrl()).toString();
			DataHolder d = serverMap.get(key);
			if (d == null) {
				d = new DataHolder();
				DataHolder had = serverMap.putIfAbsent(key, d);
				if (had != null)
					d = had;
			}

			d.addData(e.getBackendTime());

			if (d.abovePercentile(e.getBackendTime(), percentile)) {
				e.setSlowDesc(d.slowDesc);
				persist = true;
			}

		}

		// Country-keyed series; it can only mark the entry when the server series has not, so the
		// server's slowDesc wins.
		if (e.getTotalTime() > 0) {

			String key = new StringBuilder(String.valueOf(e.getClientId()))
					.append(":").append(e.getCountryCode()).append(":")
					.append(e.getUrl()).toString();
			DataHolder d = serverMap.get(key);
			if (d == null) {
				d = new DataHolder();
				DataHolder had = serverMap.putIfAbsent(key, d);
				if (had != null)
					d = had;
			}
			d.addData(e.getTotalTime());

			if (!persist && d.abovePercentile(e.getTotalTime(), percentile)) {
				e.setSlowDesc(d.slowDesc);
				persist = true;
			}
		}

		// persist summary
		eumDao.insert(e);

		// persist slow transactions, if any
		if (persist) {
			eumDao.insert(e, true);
			String server = e.getServer();

			AlertDefinition uemAlertdef = getEMSlowTransactionsAlertDef(
					e.getClientId(), server);
			// Counting and alerting only happen when a definition exists and its status equals
			// "ACTIVE", ignoring case.
			if (uemAlertdef != null && uemAlertdef.getStatus().equalsIgnoreCase("ACTIVE")) {
				synchronized (slowTransactionCount) {
				Long count = slowTransactionCount.get(server);

				if (count == null)
					count = 0l;

				// Pre-increment makes the stored value and the local count the same new total, for
				// example absent → 0 → 1.
				slowTransactionCount.put(server, ++count);
				// The cast holds because every set in slowTransactions is a HashSet created just
				// below.
				HashSet<String> slowEntries = (HashSet<String>) slowTransactions
						.get(server);
				if (slowEntries == null) {
					slowEntries = new HashSet<String>();
					slowTransactions.put(server, slowEntries);
				}

				// A repeated trace id collapses in the set, while the counter still grows.
				slowEntries.add(e.getTraceId());

				// "checkval" is the threshold. For example, with checkval 5 the fifth slow entry
				// for a server triggers the alert.
				int sampleSize = Integer.parseInt(uemAlertdef
						.getAttribute("checkval"));
				if (count >= sampleSize) {
					AlertQueue alert = new AlertQueue(uemAlertdef);
					ReportGenerator reportGenerator = new ReportGenerator();
					EUMSlowTransactionReport report = new EUMSlowTransactionReportImpl();

					// The slow entries must be inserted before the HTML report is generated and
					// deleted only after, so the report sees exactly this batch.
					synchronized (report) {
						report.insertSlowEntries(slowEntries);
						alert.setMessage(reportGenerator
								.getHTMLReportForEmail("UEMSlowTransactions"));
						report.deleteSlowEntries(slowEntries);
						slowEntries.clear();
					}
					slowTransactionCount.put(server, 0l);
					AlertQueueManager.getInstance().create(alert);
				}
				}

			}

		}
	}

	/**
	 * Maps the client id to a user id, then fetches that user's "UEM_SLOW_TXN_ALERT" definition
	 * for the given server.
	 */
	public AlertDefinition getEMSlowTransactionsAlertDef(int clientId,
			String server) {
		String uid = UserService.getInstance().getUserId(
				new StringBuilder(String.valueOf(clientId)).toString());
		return alertDefinitionDao.getServerDef(uid,
				"UEM_SLOW_TXN_ALERT", server);
	}

	private double getPercentile(int clientId) {
		String uid = UserService.getInstance().getUserId(
				new StringBuilder(String.valueOf(clientId)).toString());
		String val = ApplicareSettings.getInstance().getUserSettingsCached(uid,
				"EUM_SLOW_TXN_PERC");

		// The first lookup without a setting stores the default "5" for the user.
		if (val == null) {
			val = "5";
			ApplicareSettings.getInstance().saveUserSettings(uid,
					"EUM_SLOW_TXN_PERC", "5");
		}
		// The setting is the slow share in percent: "5" gives 95.0 and "10" gives 90.0.
		return 100D - Double.parseDouble(val);
	}

	public void cleanUpStats() {
		Log.info("Cleaning up EUMMananger stale stats");

		// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
		long cutoff = System.currentTimeMillis() - (24 * 60 * 60 * 1000);

		// Stale keys are gathered first and removed in a second pass.
		HashSet<String> keys = new HashSet<String>();
		for (Map.Entry<String, EUMManager.DataHolder> e : serverMap.entrySet()) {
			DataHolder d = e.getValue();
			if (d.lastUpdated < cutoff) {
				keys.add(e.getKey());
			}
		}

		for (String key : keys) {
			serverMap.remove(key);
		}
		Log.info("Cleaning up EUMMananger stale stats. End");
	}

	/**
	 * Holds at most 300 samples. When full, the newest 200 are shifted to the front and writing
	 * resumes at 200, which drops the oldest 100.
	 */
	private static class DataHolder {
		private static final int LENGTH = 300;
		private static final int PRUNE_SIZE = 200;
		private double[] values = new double[LENGTH];
		private int index = 0;
		private long lastUpdated = 0;
		public String slowDesc;
		private Percentile percentile = new Percentile();

		/**
		 * Needs at least 10 samples. As a side effect it always resets slowDesc: to "-" when not
		 * slow, otherwise to a message such as "Marked slow since call time of 120.00 ms > 95
		 * percentile value of 80.00 ms for this call type."
		 */
		public boolean abovePercentile(double value, double p) {

			if (index < 10)
				return false;

			// Only the filled part of the array is copied and sorted, so unused slots never enter
			// the percentile.
			double[] vals = new double[index];
			System.arraycopy(this.values, 0, vals, 0, index);
			Arrays.sort(vals);
			double _percentile = this.percentile.evaluate(vals, p);
			this.slowDesc = _percentile < value ? new StringBuilder(
					"Marked slow since call time of ").append(
					setPrecision(value, 2, " ms > ")).append(
					setPrecision(p, 0, " percentile value of ")).append(
					setPrecision(_percentile, 2, " ms for this call type."))
					.toString() : "-";
			if (_percentile < value)
				return true;
			return false;
		}

		/**
		 * Example: at index 300, values[100..299] move to [0..199], index becomes 200, and the new
		 * value lands in slot 200.
		 */
		public synchronized void addData(double d) {
			if (index >= LENGTH) {
				System.arraycopy(values, 100, values, 0, PRUNE_SIZE);
				index = PRUNE_SIZE;
			}

			values[index] = d;
			index++;
			this.lastUpdated = System.currentTimeMillis();
		}

		/**
		 * pre picks 0 to 4 decimals, any other value falls back to one, and tag is appended after
		 * the formatted number.
		 */
		private String setPrecision(double d, int pre, String tag) {
			switch (pre) {
			case 0:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0").format(d))).append(tag).toString();
			case 1:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0.0").format(d))).append(tag).toString();
			case 2:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0.00").format(d))).append(tag).toString();
			case 3:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0.000").format(d))).append(tag).toString();
			case 4:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0.0000").format(d))).append(tag).toString();
			default:
				return new StringBuilder(String.valueOf(new DecimalFormat(
						"#0.0").format(d))).append(tag).toString();
			}
		}
	}
}
