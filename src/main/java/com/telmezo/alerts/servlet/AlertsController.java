/*
 * Handles alert commands named by the "q" parameter, with GET treated exactly like POST. When a
 * "server" parameter maps to a known URL, the remaining parameters are forwarded to that server's
 * alerts endpoint and its reply is copied back. Otherwise the command runs locally. It can list
 * monitorable MBean attributes with their thresholds, save thresholds and rerun alert startup, or
 * list stored configs. It can also delete or pause/resume monitors, or count queued alerts across
 * servers. Exceptions inside command handling are logged and leave the response without a body.
 */
package com.telmezo.alerts.servlet;

import com.telmezo.alerts.AlertUtils;
import com.telmezo.alerts.AlertsStartupManager;
import com.telmezo.alerts.IAlertUtils;
import com.telmezo.alerts.dao.AlertConfigDao;
import com.telmezo.alerts.dao.AlertConfigDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.domain.AlertConfig;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class AlertsController extends HttpServlet {

	private static final long serialVersionUID = -228232613721488342L;

	private AlertConfigDao alertConfigDao = new AlertConfigDaoImpl();
	private AlertsStartupManager alertsStartupManager = new AlertsStartupManager();
	private IAlertUtils alertUtils = AlertUtils.getInstance();
	private static AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// Marks the response as already expired (epoch) and not cacheable, so each poll reaches
		// the servlet.
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);

		String command = req.getParameter("q");

		// A request without q gets an empty response.
		if (command == null)
			return;

		String server = req.getParameter("server");
		Log.debug("Command: " + command + ", Server: " +  server);

		if (server != null) {
			String url = ServerRuntimeService.getInstance().getUrl(server);

			if (url != null) {
				Map<String, String> params = new HashMap<String, String>();
				Enumeration<String> e = req.getParameterNames();
				while (e.hasMoreElements()) {
					String param = e.nextElement();
					// Every other parameter, including q, is passed on to the remote server.
					if (!"url".equals(param) && !"server".equals(param)) {
						params.put(param, req.getParameter(param));
					}
				}

				String reqUrl = url + "/applicare_agent/alerts";
				try {
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, params);

					PrintWriter writer = new PrintWriter(res.getOutputStream());
					writer.write(remoteXML);
					writer.close();
				} catch (RuntimeException ex) {
					Log.error("Unable to get data from remote URL " + reqUrl, ex);
					res.sendError(HttpServletResponse.SC_BAD_GATEWAY);
				}
				return;
			} else
				if (!command.equals("deleteAlert") && !command.equals("changeAlertStatus"))
					return;
		}

		// With a server that has no URL, only deleteAlert and changeAlertStatus reach here, and
		// they skip the local monitor step below and only update stored config.
		try {
			if (command.equals("getAttributes")) {
				List<MBeanAttribute> list = ServiceFactory.getMBeanService().getMBeanAttibutesAndVals(req.getParameter("name"));
				List<AlertConfig> configs = alertConfigDao.getAlertConfigs(ServerRuntimeService.getApplicareServerName(), req.getParameter("name"));

				StringBuilder sb = new StringBuilder("<data>");
				for (MBeanAttribute attr : list) {
					// Attributes whose type canMonitor rejects are left out of the XML.
					if (!this.canMonitor(attr.getType()))
						continue;

					String lower = "";
					String upper = "";

					// If several configs name this attribute, the last one's bounds win; with no
					// match both stay empty.
					for (AlertConfig c : configs) {
						if (c.getAttribute().equals(attr.getName())) {
							lower = c.getLowerValue();
							upper = c.getUpperValue();
						}
					}

					sb.append("\n<n name=\"").append(StringEscapeUtils.escapeXml(attr.getName())).append("\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(attr.getType())).append("\" ");
					sb.append("value=\"").append(StringEscapeUtils.escapeXml(attr.getValue() == null ? "" : attr.getValue().toString())).append("\" ");
					sb.append("lower=\"").append(lower).append("\" ");
					sb.append("upper=\"").append(upper).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");

				// getBytes uses the platform default charset.
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}

			if (command.equals("saveAlerts")) {

				final String mbeanName = req.getParameter("name");
				final String mbeanType = req.getParameter("type");
				int i = 0;

				// Reads rows attr_0, attr_1, ... and stops at the first missing index; with attr_0
				// and attr_2 but no attr_1, only row 0 is seen.
				while (req.getParameter("attr_" + i) != null) {
					final String attribute = req.getParameter("attr_" + i);
					final String low = req.getParameter("lower_" + i);
					final String high = req.getParameter("upper_" + i);
					// Incremented before the parse check so a skipped row still advances to the
					// next index.
					i++;

					try {
						// Both bounds must parse as doubles; a null or empty bound throws and the
						// row is skipped.
						Double.parseDouble(low);
						Double.parseDouble(high);
					} catch (Exception e) {
						// skip - probably an empty String
						continue;
					}

					AlertConfig config = new AlertConfig();
					config.setMbeanName(mbeanName);
					config.setMbeanType(mbeanType);
					config.setServerName(ServerRuntimeService.getApplicareServerName());
					config.setAttribute(attribute);
					config.setLowerValue(low);
					config.setUpperValue(high);

					Log.debug("Inserting alert config " + config);
					alertConfigDao.insertUpdate(config);
				}

				// Runs after the loop even when no row was saved.
				alertsStartupManager.startUp();
				return;
			}

			if (command.equals("getSavedAlertConfigs")) {
				List<AlertConfig> list = alertConfigDao.getAllAlertConfigs();
				StringBuilder sb = new StringBuilder("<data>");

				for (AlertConfig c : list) {
					sb.append("\n<n server=\"").append(StringEscapeUtils.escapeXml(c.getServerName())).append("\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(c.getMbeanType())).append("\" ");
					sb.append("name=\"").append(StringEscapeUtils.escapeXml(c.getMbeanName())).append("\" ");
					sb.append("attribute=\"").append(StringEscapeUtils.escapeXml(c.getAttribute())).append("\" ");
					sb.append("lower=\"").append(c.getLowerValue()).append("\" ");
					sb.append("upper=\"").append(c.getUpperValue()).append("\" ");
					sb.append("flag=\"").append(c.getActionFlag()).append("\" ");
					sb.append("/>");
				}

				sb.append("</data>");

				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}

			if (command.equals("deleteAlert")) {
				// The monitor is removed only for local requests; if its ObjectName cannot be
				// built, the method returns before the stored config is deleted.
				if (server == null) {
					ObjectName objectName = null;
					try {
						objectName = new ObjectName(alertUtils.getMonitorName(
								req.getParameter("type"), req.getParameter("name"),
								req.getParameter("attribute")));
					} catch (Exception e) {
						Log.printStacktrace(e);
						return;
					}

					alertUtils.removeMonitorProcess(objectName);
				}

				alertConfigDao.deleteAlert(ServerRuntimeService
						.getApplicareServerName(), req
						.getParameter("name"), req.getParameter("attribute"));

				return;
			}

			if (command.equals("changeAlertStatus")) {
				if (server == null) {
					ObjectName objectName = null;
					try {
						objectName = new ObjectName(alertUtils.getMonitorName(
								req.getParameter("type"), req.getParameter("name"),
								req.getParameter("attribute")));
					} catch (Exception e) {
						Log.printStacktrace(e);
						return;
					}
	
					// Any action other than "stop" starts the monitor and stores "resume"; a
					// missing action throws NullPointerException, which the outer catch logs.
					if (req.getParameter("action").equals("stop")) {
						alertUtils.stopMonitorProcess(objectName);
					} else {
						alertUtils.startMonitorProcess(objectName);
					}
				}
				
				alertConfigDao.updateFlag(ServerRuntimeService
						.getApplicareServerName(), req
						.getParameter("name"), req.getParameter("attribute"),
						(req.getParameter("action").equals("stop") ? "pause"
								: "resume"));

				return;
			}
			
			if (command.equals("getAlertsCount")) {
				Map<String, String> systems = new HashMap<String, String>();
				Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				// range[0] and range[1] bound the counted alerts for every server.
				Date[] range = DateRangeUtil.getDateFromCode("15n");
				boolean force = false;
				long alertsCount = 0;

				if (req.getParameter("cleared") != null) {
					// force is true only when cleared is exactly "y".
					force = req.getParameter("cleared").equals("y");
				}

				for (ServerInfo s : servers) {
					String srvrName = s.getName();
					// Keyed by server name, so servers sharing a name are counted once.
					systems.put(srvrName, s.getLastPing() > 0 ? "AU" : "AD");
				}

				for (Map.Entry<String, String> e : systems.entrySet()) {
// AD - agent down
// AU - agent up
					String name = e.getKey();

					// Sums the non-forced counts of all servers into one total, written as plain
					// text.
					alertsCount += alertQueueDao.getAlertsCount(name, range[0], range[1], false, force);
				}
				
				StringBuilder sb = new StringBuilder(alertsCount + "");

				res.getOutputStream().write(sb.toString().getBytes());
				
				return;
			}
		} catch (Exception e) {
			Log.error("AlertsController error", e);
		}

	}

	/**
	 * Accepts only int, long, double, float and short, in primitive or boxed names; any other type
	 * name, or null, is rejected.
	 */
	private boolean canMonitor(String type) {
		if (type == null)
			return false;

		if (type.equals("int") || type.equals("java.lang.Integer") || type.equals("long") || type.equals("java.lang.Long") || type.equals("double")
				|| type.equals("java.lang.Double") || type.equals("float") || type.equals("java.lang.Float")
				|| type.equals("short") || type.equals("java.lang.Short")) {
			return true;
		}

		return false;
	}

}
