/*
 * Keeps one shared instance that holds a component and a short result history per config id, both
 * in concurrent maps. start() registers this package's job to fire at second 0 of every minute,
 * plus an SNMP job on a one-minute repeat. For each due config, getNextExecutions fills in the
 * per-user failure threshold. getComponent reuses or creates the component that runs it. When a
 * run finishes, addResult stores the next execution time and persists the result. getResults
 * reports the newest result of each active config.
 */
package com.telmezo.synthtxn;

import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.snmp.job.SnmpMonitorJob;
import com.telmezo.startup.StartApplicare;
import com.telmezo.synthtxn.components.HttpPollingMonitor;
import com.telmezo.synthtxn.components.JMeterMonitor;
import com.telmezo.synthtxn.components.MonitorComponent;
import com.telmezo.synthtxn.dao.MonitorConfigDao;
import com.telmezo.synthtxn.dao.MonitorConfigDaoImpl;
import com.telmezo.synthtxn.dao.SyntheticTxnDao;
import com.telmezo.synthtxn.dao.SyntheticTxnDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.synthtxn.domain.MonitorResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class MonitorManager {

	/**
	 * HttpPollingMonitor sets this to 1 after it logs its first curl parse error, so later parse
	 * errors are not logged.
	 */
	public static int count = 0;
	private Scheduler scheduler;
	private static final String JOB_GROUP = "Monitors";

	private static MonitorManager instance;

	/**
	 * Created lazily on first call, and the constructor captures StartApplicare.scheduler at that
	 * moment, so start() uses whatever scheduler was set then.
	 */
	public static MonitorManager getInstance() {
		if (instance == null) {
			instance = new MonitorManager();
		}
		return instance;
	}

	private MonitorConfigDao monitorConfigDao = new MonitorConfigDaoImpl();
	private SyntheticTxnDao syntheticTxnDao = new SyntheticTxnDaoImpl();

	private MonitorManager() {
		scheduler = StartApplicare.scheduler;
	}

	public void start() {
		// Quartz rejects a job name already in the scheduler, so a second call to start() on the
		// same scheduler ends in a RuntimeException.
		JobDetail detail = new JobDetail("Synth_Txn_Executor", JOB_GROUP, MonitorJob.class);
		try {
			// execute every minute
			Trigger trigger = new CronTrigger("Synth_Txn_Executor", JOB_GROUP, "0 * * * * ?");
			scheduler.scheduleJob(detail, trigger);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {
			JobDetail snmpDetail = new JobDetail("SnmpMonitorJob", JOB_GROUP,
					SnmpMonitorJob.class);
			// The trigger repeats every minute with no end. It is named and given a start time of
			// now, so its first firing is immediate.
			Trigger snmpTrigger = TriggerUtils.makeMinutelyTrigger(1);
			snmpTrigger.setName("SnmpMonitorJob");
			snmpTrigger.setStartTime(new Date());
			scheduler.scheduleJob(snmpDetail, snmpTrigger);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Both maps are keyed by config id. Each list in results keeps at most the 15 newest results,
	 * oldest first.
	 */
	private Map<String, MonitorComponent> components = new ConcurrentHashMap<String, MonitorComponent>();
	private Map<String, LinkedList<MonitorResult>> results = new ConcurrentHashMap<String, LinkedList<MonitorResult>>();
	private static AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
	private static HashMap<String, Long> lastAlertTimes = new HashMap<String, Long>();

	public List<MonitorConfig> getNextExecutions() {
		List<MonitorConfig> list = monitorConfigDao.getMonitorConfigsToExecute();
		HashSet<String> delete = new HashSet<String>();
		for (String name : results.keySet()) {
			delete.add(name);
		}

		for (MonitorConfig c : list) {
			// Reads a per-user setting and uses 1 when it is unset.
			c.setMinConsecFailures(ApplicareSettings.getInstance().getInt(c.getUserId(), "UEM_NOTIFICATION_CONSEQ_COUNT", 1));

			delete.remove(c.getName());
		}

		return list;
	}

	public MonitorComponent getComponent(MonitorConfig config) {
		MonitorComponent monitor = null;
		if (components.containsKey(config.getId())) {
			monitor = components.get(config.getId());
		}

		if (monitor == null) {
			// Only the exact type "JMeter Script" gets a JMeter component; every other type is
			// polled over HTTP.
			if (config.getType().equals("JMeter Script")) {
				monitor = new JMeterMonitor(config);
			} else {
				monitor = new HttpPollingMonitor(config);
			}
			components.put(config.getId(), monitor);
		}

		// Replaces the config on a reused component, so edits made since the last run apply to
		// this run.
		monitor.setConfig(config);

		return monitor;
	}

	public void deleteJob(String id) {
		deleteJob(id, true);
	}

	/**
	 * With removeResults true, both the history and the component go, and the next getComponent
	 * builds a fresh one. With false, nothing is removed.
	 */
	public void deleteJob(String id, boolean removeResults) {
		if (removeResults) {
			if (results.containsKey(id)) {
				results.remove(id);
			}

			if (components.containsKey(id)) {
				components.remove(id);
			}
		}
	}

	public void addResult(MonitorResult result, MonitorConfig config) {

		// Schedule is "<count> <unit>": a unit starting with M means minutes, H means hours,
		// anything else seconds. For "5 Minutes": 5*1000*60 = 300000, minus 5000 gives 295000 ms.
		String[] tokens = config.getSchedule().split(" ");
		long time = Long.parseLong(tokens[0]) * 1000;
		if (tokens[1].startsWith("M")) {
			time *= 60;
		} else if (tokens[1].startsWith("H")) {
			time = time * 60 * 60;
		}
		time -= (5000);

		// Counts from the run's start stamp rather than its finish time, so a slow run does not
		// push the next execution later.
		Date next = new Date(result.getLastExecuted() + time);
		monitorConfigDao.updateNextExecution(config, next);

		LinkedList<MonitorResult> list = results.get(config.getId());
		if (list == null) {
			list = new LinkedList<MonitorResult>();
			results.put(config.getId(), list);
		}

		list.add(result);
		// Trims the history to the 15 newest by dropping the oldest entry.
		if (list.size() > 15) {
			list.removeFirst();
		}

		syntheticTxnDao.insert(result);
	}

	/**
	 * Counts consecutive FAILED results from the newest backwards. [SUCCESS, FAILED, FAILED] gives
	 * 2, and an empty list gives 0.
	 */
	private int lastFailedCount(LinkedList<MonitorResult> list) {
		int count = 0;
		for (int i = list.size() - 1; i >= 0; i--) {
			MonitorResult r = list.get(i);
			if (r.getResult() == MonitorResult.FAILED) {
				count++;
			} else {
				break;
			}
		}

		return count;
	}

	/**
	 * Counts the newest results that neither failed nor met the SLA, stopping at the first failure
	 * or SLA pass. [slow, ok, slow, slow] gives 2.
	 */
	private int lastSlaFailedCount(LinkedList<MonitorResult> list) {
		int count = 0;
		for (int i = list.size() - 1; i >= 0; i--) {
			MonitorResult r = list.get(i);
			if (r.getResult() == MonitorResult.FAILED || r.isMeetsSla()) {
				break;
			} else {
				count++;
			}
		}

		return count;
	}

	public List<MonitorResult> getResults(String userId) {
		ArrayList<MonitorResult> list = new ArrayList<MonitorResult>();

		List<MonitorConfig> configs = monitorConfigDao.getMonitorConfigs(userId);

		for (MonitorConfig config : configs) {

			LinkedList<MonitorResult> lastResults = results.get(config.getId());
			// Paused configs are left out even when they have history.
			if ( config.getState().equals("PAUSED") ) {
				continue;
			}
			
			MonitorResult result = null;
			// A config with no run yet gets a placeholder carrying only name, group and result
			// code 2.
			if ( lastResults == null || lastResults.size() == 0 ) {
				result = new MonitorResult();
				result.setName(config.getName());
				result.setGroup(config.getGroup());
				result.setResult(2);
			} else {
				// Returns the stored newest result object itself, not a copy.
				result = lastResults.getLast();
			}

			list.add(result);
		}

		return list;
	}

	public static void main(String[] args) {
		MonitorManager manager = new MonitorManager();
		manager.start();
	}
}
