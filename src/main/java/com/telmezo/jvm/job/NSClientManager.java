/*
 * Keeps the latest values of ten Windows performance counters in a map and converts them into an
 * rstat-style Statscommon record. The private constructor reads host, port and password from
 * nsclient.properties, builds a client, seeds the map with a null entry for each counter and
 * schedules, on the program's scheduler, one NSClientInvoker job per counter, named after it, that
 * reads the counter through the client into the map every minute. getStats converts whatever the
 * map holds at the time of the call. stop marks every counter ERROR and deletes the scheduler job
 * named after it.
 */
package com.telmezo.jvm.job;

import com.telmezo.startup.StartApplicare;
import com.infineco.perfmeter.rstat.Statscommon;
import com.infineco.perfmeter.rstat.statsvar;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.nsclient4j.NSClient4JException;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

public class NSClientManager {
	public static String ERROR = "Error";
	private static String JOB_GROUP = "OS Performance";
	private Scheduler scheduler;
	private final Map<String, String> map = new HashMap<String, String>();
	private static NSClientManager instance;
	private static statsvar STATSVAR = new statsvar();
	private static final String PROC_USER = "\\Processor(_Total)\\% User Time";
	private static final String PROC_PRIV = "\\Processor(_Total)\\% Privileged Time";
	private static final String DISK_TRNS = "\\PhysicalDisk(_Total)\\Disk Transfers/sec";
	private static final String PROC_QUEUE_LEN = "\\System\\Processor Queue Length";
	private static final String CNTX_SWITCHES = "\\System\\Context Switches/sec";
	private static final String PROCESSES = "\\System\\Processes";
	private static final String PROC_INTR = "\\Processor(_Total)\\Interrupts/sec";
	private static final String TCP_CONNECTIONS = "\\TCP\\Connections Established";
	private static final String PHY_MEM_AVAILABLE = "\\Memory\\Available MBytes";
	private static final String PAGE_FILE_USAGE = "\\Paging File(_Total)\\% Usage";
	private static String arcHome = System.getProperty("telmezo_home");
	private static String host = "localhost";
	private static int port = 12489;
	private static String password = null;

	private NSClientManager() {
		try {
			// If telmezo_home is unset, the path starts with "null/". When the file is absent,
			// the defaults apply: localhost, 12489 and no password.
			File propsFile = new File(arcHome + "/nsclient.properties");
			if (propsFile.exists()) {
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(propsFile);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				// host, port and password are static, so values loaded here replace the defaults
				// for any later construction as well.
				host = properties.getProperty("host", host);
				port = Integer.parseInt(properties.getProperty("port",
						"12489"));
				password = properties.getProperty("password");
			}
			// Any failure, including a non-numeric port, a client that cannot be built or a job
			// that cannot be scheduled, is rethrown as RuntimeException.
			CustomNSClient client = getClient(host, port, password);
			// These null entries fix the key set that stop walks and getStats reads; getIntValue
			// reports each one as 0 until a value arrives.
			map.put(PROC_USER, null);
			map.put(PROC_PRIV, null);
			map.put(DISK_TRNS, null);
			map.put(PROC_QUEUE_LEN, null);
			map.put(CNTX_SWITCHES, null);
			map.put(PROCESSES, null);
			map.put(PROC_INTR, null);
			map.put(TCP_CONNECTIONS, null);
			map.put(PHY_MEM_AVAILABLE, null);
			map.put(PAGE_FILE_USAGE, null);
			scheduler = StartApplicare.scheduler;
			for (String counter : map.keySet()) {
				JobDetail job = new JobDetail(counter, JOB_GROUP, NSClientInvoker.class);
				job.getJobDataMap().put("counter", counter);
				job.getJobDataMap().put("map", map);
				job.getJobDataMap().put("client", client);
				scheduler.scheduleJob(job, new SimpleTrigger(counter, JOB_GROUP, SimpleTrigger.REPEAT_INDEFINITELY, 60000L));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private CustomNSClient getClient(String host, int port, String password)
			throws NSClient4JException {
		if (password == null) {
			return new CustomNSClient(host, port);
		} else {
			return new CustomNSClient(host, port, password);
		}
	}

	/**
	 * Replacing values during the keySet loop is allowed, because put on an existing key does not
	 * change the map's structure. A SchedulerException stops the loop and leaves later counters
	 * untouched.
	 */
	public void stop() {
		for (String counter : map.keySet()) {
			try {
				map.put(counter, ERROR);
				if (scheduler != null) {
					scheduler.deleteJob(counter, JOB_GROUP);
				}
			} catch (SchedulerException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Counters are placed into rstat fields by position, not by meaning; for example, the process
	 * count goes into v_pgpgin and available megabytes go into v_pswpin.
	 */
	public Statscommon getStats() throws Exception {
		Statscommon stats = new Statscommon(STATSVAR);
		stats.cp_time = new int[] {
				getIntValue(map.get(PROC_USER)),getIntValue(map.get(PROC_PRIV)) };
		stats.dk_xfer = new int[] { getIntValue(map.get(DISK_TRNS)) };
		stats.avenrun = new int[] { getIntValue(map.get(PROC_QUEUE_LEN)) };
		stats.v_swtch = getIntValue(map.get(CNTX_SWITCHES));
		stats.v_pgpgin = getIntValue(map.get(PROCESSES));
		stats.v_intr = getIntValue(map.get(PROC_INTR));
		stats.if_ipackets = getIntValue(map.get(TCP_CONNECTIONS));
		stats.v_pswpin = getIntValue(map.get(PHY_MEM_AVAILABLE));
		stats.v_pswpout = getIntValue(map.get(PAGE_FILE_USAGE));
		return stats;
	}

	/**
	 * Rounds through Math.round on a float, so "12.5" gives 13 and "-0.5" gives 0. A non-numeric
	 * value throws NumberFormatException out of getStats.
	 */
	private int getIntValue(String value){
		if ((value == null) || (value.length() == 0) || (ERROR.equals(value))){
			return 0;
		}else{
			return Math.round(Float.parseFloat(value));
		}
	}
}
