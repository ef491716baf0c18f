/*
 * A Quartz job that, for each running server, fetches a garbage-collection summary from that
 * server's agent over HTTP, parses it and stores totals and timeline points through the GC DAOs.
 * execute holds a class-wide lock so that overlapping runs go one at a time. Before that, it
 * updates the shared Utils.printLog flag, which limits repeated warnings to about one a day. Each
 * reply is split on "@@@" into a colon-separated header and a body, and insertGCTimelineValues
 * turns the body into young and full collection points plus overhead and average figures.
 */
package com.telmezo.jvm.job;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.dashboard.servlet.GCLogWriter;
import com.telmezo.jvm.GCData;
import com.telmezo.jvm.dao.GCOverheadDao;
import com.telmezo.jvm.dao.GCOverheadDaoImpl;
import com.telmezo.jvm.dao.GCTimelineDao;
import com.telmezo.jvm.dao.GCTimelineDaoImpl;
import com.telmezo.jvm.dao.GarbageCollectionDao;
import com.telmezo.jvm.dao.GarbageCollectionDaoImpl;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class GCLogcollectorJob implements Job {
	/**
	 * Static, so it serialises runs across the separate job instances that Quartz creates for each
	 * execution.
	 */
	private static Object lock = new Object();

	public void execute(final JobExecutionContext context) throws JobExecutionException {
		Log.debug("Running GCLogcollectorJob job");
		synchronized (GCLogcollectorJob.lock) {
			/*
			 * If boolean printLog is true, the log is printed in log files
			 * (at most once a day); if not, no log will be printed.
			 */
			if (Utils.lastCheck == 0) {
				Utils.lastCheck = System.currentTimeMillis();
				Utils.printLog = true;
			} else {
				final long currentTimeInMillis = System.currentTimeMillis();
				// The window is 24*3600*1000 = 86,400,000 ms, which fits in an int. When the check
				// passes, printLog stays off until a full window has elapsed since lastCheck.
				// After that, printing is enabled for one run and the window restarts from now.
				if (Utils.lastCheck +  24*3600*1000 > currentTimeInMillis) {
					Utils.printLog = false;
				} else {
					Utils.printLog = true;
					Utils.lastCheck = System.currentTimeMillis();
				}

			}

			Collection<ServerInfo> runningServer = null;
			try {
				runningServer = ServerRuntimeService.getInstance()
						.getRunningServersWithoutFilterByUser();
			} catch (final Exception e) {
				final String message = "Error while getting running server in GCLogcollectorJob";
				Log.debug(message, e);
				printMessage(message, e);
			}
			// A null list means the lookup threw (the failure is already logged) or returned
			// nothing, so the run ends without touching any server.
			if (runningServer == null) {
				return;
			}

			for (final ServerInfo liveServer : runningServer) {
				// Each server has its own try block, so one failing agent only logs a message and
				// the loop moves on to the next server.
				try {

					// Skips servers for which ServerVersionUtils.compare against 7.1.4 returns a
					// positive value; only the rest are queried.
					if (ServerVersionUtils.compare(liveServer.getName(), 7, 1, 4) > 0) {
						continue;
					}
					final String url = liveServer.getUrl();
					Log.debug("server name:" + liveServer.getName() + ",url:" + url);
					String output = null;
					// When url is null, or getPage throws a RuntimeException, output stays null.
					// The null branch below then logs an unthrottled message, in addition to the
					// throttled one from the catch.
					if (url != null) {
						try {
							output = URLUtil.getInstance().getPage(
									url + "/applicare_agent/dashboard?q=getGCLogInfo" + "&token=" + TokenManager.SERVER_SECRET_TOKEN);
						} catch (final RuntimeException e) {
							String message = "Error while collecting the log details from agent. Please make sure you have upgraded the applicare agent on server '"
									+ liveServer.getName() + "'" + ". Contact helpdesk@support.example if problem persists.";
							Log.debug(message, e);
							printMessageInSpecificTime(message, e);
						}
					}

					if (output == null) {
						String message = "response is null for request '/applicare_agent/dashboard?q=getGCLogInfo' from agent "
								+ liveServer.getName();
						printMessage(message, null);
						continue;
					}

					// header: server name, agent start time (ms), vm start time (ms),
					// gc type, java version, gc file exists flag
					final String[] split = output.trim().split("@@@");

					if (split == null || split.length <= 0 || split[0] == null) {
						continue;
					}

					final String[] info = split[0].trim().split(":");
					if (info != null && info.length > 0) {
						if (info.length >= 4) {
							final String serverName = info[0];
							long agentStartTime = 0;
							long vmStart = 0;
							String gcType = "";
							String javaVersion = "";
							String isFileExist = "";
							try {
								// updateTime runs before the later fields are parsed, so a
								// malformed VM start time still leaves the agent start time
								// stored.
								agentStartTime = Long.parseLong(info[1]);
								Log.debug(liveServer.getName() + ",raw string:" + info[1] + " agent long start time:" + agentStartTime
										+ ", timestamp:" + new Timestamp(agentStartTime));
								final GarbageCollectionDao garbageCollectionDao = new GarbageCollectionDaoImpl();
								garbageCollectionDao.updateTime(agentStartTime, serverName);
								vmStart = Long.parseLong(info[2]);
								gcType = info[3];
								javaVersion = info.length > 4 ? info[4] : "";
								isFileExist = info.length > 5 ? info[5] : "";
							} catch (final NumberFormatException e) {
								final String message = "Garbage collection log results from agent is not in the expected format. Contact helpdesk@support.example if problem persists.";
								printMessage(message, e);
								Log.debug(message, e);
								// A non-numeric start time skips only this server; the loop
								// moves on to the remaining servers.
								continue;
							}

							// parseBoolean gives true only for "true" in any case, so an empty or
							// odd flag counts as a missing file. These warnings fire only once the
							// VM start is positive, and both go through the daily limit.
							final boolean isExist = Boolean.parseBoolean(isFileExist);
							if (vmStart > 0 && !(isExist) && gcType != null && gcType.equalsIgnoreCase("oracle")) {
								final String message = liveServer.getName()
										+ ".gc file does not exist at agent on server." + liveServer.getName()
										+ ". Please make sure you are using the Jdk version 1.6.34 or above.";
								printMessageInSpecificTime(message, null);

							} else if (vmStart > 0 && !(isExist) && gcType != null && gcType.equalsIgnoreCase("jrockit")) {
								final String message = liveServer.getName()
										+ ".gc file does not exist at agent on server." + liveServer.getName()
										+ ". Please contact helpdesk@support.example if problem persists." ;
								printMessageInSpecificTime(message, null);
							}

							final GarbageCollectionDao gcDao = new GarbageCollectionDaoImpl();
							// Samples are stored only when the VM start is positive and a body
							// follows the first "@@@". If the timeline insert fails, it is logged
							// and does not undo the garbage-value insert made just before it.
							if (vmStart > 0 && split.length >= 2) {
								Log.debug(liveServer.getName() + ",agent long start time:" + agentStartTime + ", timestamp:"
										+ new Timestamp(agentStartTime));
								gcDao.insertGarbageValues(split[1].trim(), serverName, agentStartTime, gcType);
								try {
									insertGCTimelineValues(split[1].trim(), serverName, agentStartTime, gcType);
								} catch (Exception e) {
									final String message = "Failed to insert garbage collection timeline values";
									Log.debug(message, e);
									printMessage(message, e);
								}
							}
						}
					}

				} catch (final Exception e1) {
					final String message = "Failed to execute GCLogCollectorJob. Contact helpdesk@support.example if problem persists.";
					Log.debug(message, e1);
					printMessage(message, e1);
				}
			}
		}

	}

	/**
	 * Logs at level 3 only while the daily flag set in execute is true, so a repeated per-server
	 * warning appears at most once per 24-hour window.
	 */
	private void printMessageInSpecificTime(final String message, final Exception e) {
		if (Utils.printLog) {
			Log.logMessage(message, Log.ERROR);
		}
	}

	/**
	 * Always logs, printing the stack trace first when an exception is given. It is used for
	 * failures that should not be held back by the daily limit.
	 */
	private void printMessage(final String message, final Exception e) {
		if (e != null) {
			Log.printStacktrace(e);
		}
		Log.logMessage(message, Log.ERROR);
	}

	/**
	 * Rebuilds the log text through GCLogWriter. Its second line holds young-collection points and
	 * its third holds full or old collection points, each a comma list of "pause:time" pairs in
	 * seconds. The pause becomes milliseconds for gcTotalTime and the trace, and the time becomes
	 * milliseconds added to agentStartTime. For example, "0.25:12.5" with a start of 1000 gives a
	 * total of 250 and a created value of 13500. maxTime keeps the largest time in seconds.
	 */
	private void insertGCTimelineValues(final String logContent, final String serverName, final long agentStartTime, final String gcType) {
		final GCLogWriter gcLogWriter = new GCLogWriter(serverName, logContent, agentStartTime);
		GCTrace yGC = new GCTrace();
		GCTrace fGC = new GCTrace();
		final String output = gcLogWriter.getString();
		final String[] lines = output.split("\n");
		List<GCData> yGcDataList = new ArrayList<GCData>();
		List<GCData> fGcDataList = new ArrayList<GCData>();
		double maxTime = 0;
		try {
			if ((lines != null) && (lines.length > 1)) {
				String[] split = lines[1].split(",");
				String eachStr = null;
				for (final String element : split) {
					eachStr = element;
					String[] pair = eachStr.split(":");
					// An element without a colon has no pair[1], so indexing it throws
					// ArrayIndexOutOfBoundsException. That exception escapes this method and is
					// logged by the caller.
					if ((pair[0] != null) && !(pair[0].trim().equals("")) && (pair[1] != null)
							&& !(pair[1].trim().equals(""))) {
						GCData gcData = new GCData();
						long val = (long) (Double.parseDouble(pair[0]) * 1000);
						gcData.setGcTotalTime(val);
						gcData.setGcCreated(agentStartTime + (long)(Double.parseDouble(pair[1]) * 1000));
						yGcDataList.add(gcData);
						double time = Double.parseDouble(pair[1]);
						double pt = Double.parseDouble(pair[0]) * 1000;
						yGC.add(pt);
						maxTime = Math.max(maxTime, time);
					}
				}
				if (lines.length > 2) {
					split = lines[2].split(",");
					eachStr = null;
					for (final String element : split) {
						eachStr = element;
						final String[] pair = eachStr.split(":");
						// Here emptiness is tested without trimming, so a field of spaces reaches
						// parseDouble and throws NumberFormatException, which ends the whole
						// method.
						if ((pair[0] != null) && !(pair[0].equals("")) && (pair[1] != null) && !(pair[1].equals(""))) {
							GCData gcData = new GCData();
							long val = (long) (Double.parseDouble(pair[0]) * 1000);
							gcData.setGcTotalTime(val);
							gcData.setGcCreated(agentStartTime + (long)(Double.parseDouble(pair[1]) * 1000));
							fGcDataList.add(gcData);

							double pt = Double.parseDouble(pair[0]) * 1000;
							fGC.add(pt);
							double time = Double.parseDouble(pair[1]);
							maxTime = Math.max(maxTime, time);
						}
					}
				}

			}

			final GCOverheadDao overhadDao = new GCOverheadDaoImpl();
			GCTimelineDao gcTimelineDao = new GCTimelineDaoImpl();
			for (GCData gcData : yGcDataList) {
				gcTimelineDao.insertYGCData(gcData, agentStartTime, serverName);
			}

			// For "jrockit", full-trace points are stored as old-collection data and overhead goes
			// through insertOCOverheadGCData. Any other type stores them as full collections
			// through insertOverheadGCData. Both calls pass the full figures before the young
			// ones.
			if (gcType != null && gcType.equalsIgnoreCase("jrockit")) {
				for (GCData gcData : fGcDataList) {
					gcTimelineDao.insertOCData(gcData, agentStartTime, serverName);
				}
				overhadDao.insertOCOverheadGCData(serverName, fGC.getOverhead(maxTime), yGC.getOverhead(maxTime), fGC.getAvg(), yGC.getAvg());
			} else {
				overhadDao.insertOverheadGCData(serverName, fGC.getOverhead(maxTime), yGC.getOverhead(maxTime), fGC.getAvg(), yGC.getAvg());
				for (GCData gcData : fGcDataList) {
					gcTimelineDao.insertFGCData(gcData, agentStartTime, serverName);
				}
			}

		} catch (final NumberFormatException e) {
			String message = "Garbage collection log results from agent is not in the expected format. Contact helpdesk@support.example if problem persists.";
			Log.debug(message, e);
			Log.logMessage(message, Log.ERROR);
		}
	}

	/**
	 * Returns the third space-separated word of the "version" attribute; for example, "A B 7"
	 * gives "7". Returns null when there is no such attribute, and a value with fewer than three
	 * words throws ArrayIndexOutOfBoundsException. Progress is printed to standard output.
	 */
	public static String getVersion(final Element element) {
		System.out.println("List attributes for node: " + element.getNodeName());
		final NamedNodeMap attributes = element.getAttributes();
		final int numAttrs = attributes.getLength();
		for (int i = 0; i < numAttrs; i++) {
			final Attr attr = (Attr) attributes.item(i);
			final String attrName = attr.getNodeName();
			final String attrValue = attr.getNodeValue();
			if (attrName.equals("version")) {
				System.out.println("version:" + attrValue);

				final String[] split = attrValue.split(" ");
				System.out.println(split[2]);
				return split[2];

			}
		}
		return null;
	}

}
