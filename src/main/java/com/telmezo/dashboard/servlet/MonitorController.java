/*
 * Handles the q=monitor... commands of the dashboard: the synthetic transaction monitors of the
 * logged-in user (HTTP polling and JMeter scripts, table monitor_config). It lists, saves,
 * deletes, pauses and starts monitors, assigns them to an application and links their alert
 * definitions, and reads their latest results (MonitorManager), their stored runs, the output of
 * one run and a timeline of runs (SyntheticTxnDao). Lists are written as <data><i .../></data>.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.synthtxn.MonitorManager;
import com.telmezo.synthtxn.dao.MonitorConfigDao;
import com.telmezo.synthtxn.dao.MonitorConfigDaoImpl;
import com.telmezo.synthtxn.dao.SyntheticTxnDao;
import com.telmezo.synthtxn.dao.SyntheticTxnDaoImpl;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.synthtxn.domain.MonitorResult;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Dispatches each request on its q parameter to the DAOs for the user returned by getUser, then
 * writes a reply: a <data> list, a saved id, or the literal text success. Commands that take ids
 * from the request go through ownsMonitor, which rereads the user's configs; monitorGetConfigs and
 * monitorGetGroups instead pass userId to the DAO. List replies are built fully in a StringBuilder
 * before one write, so a failure part way writes nothing. monitorGetTimeline is the only command
 * that streams straight to the response. Every exception, and an unknown command, is only logged,
 * and the client gets no error body.
 */
public class MonitorController extends AbstractController {
	private MonitorConfigDao monitorConfigDao = new MonitorConfigDaoImpl();
	private SyntheticTxnDao syntheticTxnDao = new SyntheticTxnDaoImpl();

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String command = req.getParameter("q");
		String userId = getUser(req);
		try {
			if (command.equals("monitorGetConfigs")) {
				StringBuilder sb = new StringBuilder("<data>");
				for (MonitorConfig c : monitorConfigDao.getMonitorConfigs(userId)) {
					appendConfig(sb, c);
				}
				sb.append("</data>");
				// getBytes() encodes with the platform default charset, and every reply of this
				// class is written the same way.
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("monitorGetConfig")) {
				StringBuilder sb = new StringBuilder("<data>");
				// An id the user does not own, or one that is missing, yields an empty
				// <data></data> rather than an error.
				if (ownsMonitor(userId, req.getParameter("id"))) {
					appendConfig(sb, monitorConfigDao.getMonitorConfig(req.getParameter("id")));
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("monitorGetGroups")) {
				StringBuilder sb = new StringBuilder("<data>");
				for (String group : monitorConfigDao.getMonitorConfigGroups(userId)) {
					// Null groups are skipped, so a user whose monitors all have no group gets an
					// empty list.
					if (group != null) {
						sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(group)).append("\"/>");
					}
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("monitorSave")) {
				MonitorConfig c = new MonitorConfig();
				String id = req.getParameter("id");
				// An absent or empty id is stored as null, and the reply written below is the id
				// that c holds after insert.
				c.setId(id == null || id.length() == 0 ? null : id);
				c.setUserId(userId);
				c.setName(req.getParameter("name"));
				c.setType(req.getParameter("type"));
				c.setSchedule(req.getParameter("schedule"));
				c.setSettings(req.getParameter("settings"));
				c.setGroup(req.getParameter("group"));
				// A missing or non-numeric slaMax throws here, before insert, so nothing is saved
				// and the catch below only logs it.
				c.setSlaMax(Integer.parseInt(req.getParameter("slaMax")));
				monitorConfigDao.insert(c);
				// a changed monitor starts again with a fresh component and results
				MonitorManager.getInstance().deleteJob(c.getId());
				res.getOutputStream().write(c.getId().getBytes());
			} else if (command.equals("monitorDelete")) {
				// The ids are joined with colons; for example "a::b:" splits to "a", "" and "b",
				// and the empty entry is skipped.
				for (String id : req.getParameter("ids").split(":")) {
					if (id.length() == 0) continue;
					// Ids the user does not own are skipped silently, and the reply is still
					// success; each check rereads all of the user's configs.
					if (!ownsMonitor(userId, id)) continue;
					monitorConfigDao.delete(id);
					// The stored row goes first, then the job in MonitorManager, so a deleted
					// monitor stops producing results.
					MonitorManager.getInstance().deleteJob(id);
				}
				res.getOutputStream().write("success".getBytes());
			} else if (command.equals("monitorPause") || command.equals("monitorStart")) {
				String state = command.equals("monitorPause") ? "PAUSED" : "STARTED";
				for (String id : req.getParameter("ids").split(":")) {
					if (id.length() == 0) continue;
					if (!ownsMonitor(userId, id)) continue;
					// Pausing or starting only changes the stored state and leaves the
					// MonitorManager job alone, unlike save and delete.
					monitorConfigDao.updateState(id, state);
				}
				res.getOutputStream().write("success".getBytes());
			} else if (command.equals("monitorAssignApp")) {
				monitorConfigDao.assignapp(req.getParameter("id"), req.getParameter("app"));
				res.getOutputStream().write("success".getBytes());
			} else if (command.equals("monitorUpdateAlerts")) {
				monitorConfigDao.updateAlertDefinitionIds(req.getParameter("failureAlertId"), req.getParameter("slaAlertId"), req.getParameter("id"));
				res.getOutputStream().write("success".getBytes());
			} else if (command.equals("monitorGetResults")) {
				StringBuilder sb = new StringBuilder("<data>");
				for (MonitorResult r : MonitorManager.getInstance().getResults(userId)) {
					appendResult(sb, r);
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("monitorGetTransactions")) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("txnname", req.getParameter("txnname"));
				params.put("failed", req.getParameter("failed"));
				params.put("slaFailed", req.getParameter("slaFailed"));
				params.put("started", req.getParameter("started"));
				// A missing limit is passed on as the string "100", the same type as the other
				// parameters.
				params.put("limit", req.getParameter("limit") == null ? "100" : req.getParameter("limit"));
				StringBuilder sb = new StringBuilder("<data>");
				for (MonitorResult r : syntheticTxnDao.getTransactions(userId, params)) {
					appendResult(sb, r);
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("monitorGetOutput")) {
				String output = syntheticTxnDao.getOutput(req.getParameter("id"));
				res.getOutputStream().write((output == null ? "" : output).getBytes());
			} else if (command.equals("monitorGetTimeline")) {
				// The d code decodes to a start date (dates[0]) and an end date (dates[1]), and
				// the DAO writes the timeline directly to the response stream.
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				syntheticTxnDao.getTimelineData(userId, dates[0], dates[1], req.getParameter("name"), req.getParameter("type"), res.getOutputStream());
			} else {
				Log.logMessage("Error executing MonitorController: Unknown command " + command, Log.ERROR);
			}
		} catch (Exception e) {
			Log.logMessage("Error executing MonitorController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
	}

	/**
	 * Linear search of the user's own configs, so ownership means the id appears in that list; a
	 * null id never matches.
	 */
	private boolean ownsMonitor(String userId, String id) throws Exception {
		for (MonitorConfig c : monitorConfigDao.getMonitorConfigs(userId)) {
			if (c.getId() != null && c.getId().equals(id)) return true;
		}
		return false;
	}

	/**
	 * Writes one <i/> element whose attributes are all XML-escaped except slaMax, which is an int.
	 */
	private void appendConfig(StringBuilder sb, MonitorConfig c) {
		sb.append("<i id=\"").append(StringEscapeUtils.escapeXml(c.getId())).append("\" ");
		sb.append("name=\"").append(StringEscapeUtils.escapeXml(c.getName())).append("\" ");
		sb.append("type=\"").append(StringEscapeUtils.escapeXml(c.getType())).append("\" ");
		sb.append("schedule=\"").append(StringEscapeUtils.escapeXml(c.getSchedule())).append("\" ");
		sb.append("settings=\"").append(StringEscapeUtils.escapeXml(c.getSettings())).append("\" ");
		sb.append("group=\"").append(StringEscapeUtils.escapeXml(c.getGroup())).append("\" ");
		sb.append("slaMax=\"").append(c.getSlaMax()).append("\" ");
		sb.append("state=\"").append(StringEscapeUtils.escapeXml(c.getState())).append("\" ");
		sb.append("app=\"").append(StringEscapeUtils.escapeXml(c.getAssignedApp())).append("\" ");
		sb.append("failureAlertId=\"").append(StringEscapeUtils.escapeXml(c.getFailureAlertId())).append("\" ");
		sb.append("slaAlertId=\"").append(StringEscapeUtils.escapeXml(c.getSlaFailureAlertId())).append("\"/>");
	}

	/**
	 * Escapes only the string fields; result, time, duration, the two booleans and httpCode are
	 * appended as their plain values.
	 */
	private void appendResult(StringBuilder sb, MonitorResult r) {
		sb.append("<i id=\"").append(StringEscapeUtils.escapeXml(r.getId())).append("\" ");
		sb.append("name=\"").append(StringEscapeUtils.escapeXml(r.getName())).append("\" ");
		sb.append("group=\"").append(StringEscapeUtils.escapeXml(r.getGroup())).append("\" ");
		sb.append("result=\"").append(r.getResult()).append("\" ");
		sb.append("message=\"").append(StringEscapeUtils.escapeXml(r.getMessage())).append("\" ");
		sb.append("time=\"").append(r.getLastExecuted()).append("\" ");
		sb.append("duration=\"").append(r.getExecutionTime()).append("\" ");
		sb.append("meetsSla=\"").append(r.isMeetsSla()).append("\" ");
		sb.append("trace=\"").append(r.isTraceAvailable()).append("\" ");
		sb.append("traceId=\"").append(StringEscapeUtils.escapeXml(r.getTraceId())).append("\" ");
		sb.append("httpCode=\"").append(r.getHttp_code()).append("\"/>");
	}
}
