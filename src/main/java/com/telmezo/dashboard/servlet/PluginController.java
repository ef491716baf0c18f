/*
 * Dispatches plugin and resource requests from the dashboard on the "q" parameter. The branches
 * list a plugin type's metric names from HQManager, and save, list or delete stored resources
 * through ResourceDao. They also stream chart data for one resource metric over a date range, and
 * test a JDBC connection described in posted resource XML. Output is hand-built XML or plain text
 * written to the response output stream. Exceptions are logged and not rethrown.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.hq.HQManager;
import com.telmezo.hq.dao.ResourceDao;
import com.telmezo.hq.dao.ResourceDaoImpl;
import com.telmezo.hq.domain.Resource;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.hyperic.hq.product.MeasurementInfo;
import org.hyperic.util.config.ConfigResponse;

/**
 * Package-private, so only classes in this servlet package can use it.
 */
class PluginController {
	private ResourceDao resourceDao = new ResourceDaoImpl();

	public void execute(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		String command = req.getParameter("q");

		try {

			if (command.equals("pluginGetValue")) {
				StringBuilder sb = new StringBuilder();
				sb.append("<data>");

				ConfigResponse config = new ConfigResponse();
				config.setValue("jdbcDriver", "oracle.jdbc.driver.OracleDriver");
				config.setValue("jdbcUrl", "jdbc:oracle:thin:@localhost:1521:XE");
				config.setValue("jdbcUser", "system");
				config.setValue("jdbcPassword", "<password>");

			} else if (command.equals("pluginMonitorMetrics")) {
				StringBuilder sb = new StringBuilder();
				sb.append("<data>");

				MeasurementInfo[] metrics = HQManager.getInstance().getMetrics(req.getParameter("plugin"),
						req.getParameter("type"));
				for (MeasurementInfo info : metrics) {
					// Indicator metrics are skipped, and of the rest only those with collection
					// type 0 are listed.
					if (info.isIndicator()) {
						continue;
					}

					if (info.getCollectionType() == 0) {
						sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(info.getName())).append("\"");
						sb.append(" />");
					}
				}

				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("pluginSaveRes")) {

				resourceDao.insert(req.getParameter("id"), req.getParameter("xml"));
				// "success" is written only if insert returns normally; if it throws, the outer
				// catch logs and the body stays empty.
				res.getOutputStream().write("success".getBytes());

			} else if (command.equals("pluginGetRes")) {

				StringBuilder sb = new StringBuilder("<list>");
				List<Resource> list = resourceDao.getResources();
				for (Resource r : list) {
					// Each resource's stored XML is appended as it is, as a child of the list
					// element.
					sb.append(r.getXml());
				}
				sb.append("</list>");
				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("pluginGetResourceNames")) {

				StringBuilder sb = new StringBuilder("<list>");
				List<Resource> list = resourceDao.getResourceNames();
				for (Resource r : list) {
					sb.append("<i id=\"").append(r.getId()).append("\" ");
					sb.append("name=\"").append(StringEscapeUtils.escapeXml(r.getName())).append("\" ");
					sb.append("/>");
				}
				sb.append("</list>");
				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("pluginDeleteRes")) {

				// No response body is written for a delete.
				resourceDao.delete(req.getParameter("id"));

			} else if (command.equals("pluginChartData")) {

				String code = req.getParameter("d");
				Date[] arr = DateRangeUtil.getDateFromCode(code);
				// The end date is passed only when the code ends in "c", otherwise null, the same
				// rule the saved-transaction branches use.
				resourceDao.getChartData(req.getParameter("id"), req.getParameter("metric"), arr[0], code.endsWith("c") ? arr[1] : null,
						res.getOutputStream());

			} else if (command.equals("pluginTestResource")) {
				// Tries a JDBC connection with the settings from the posted resource XML.
				String xml = req.getParameter("xml");
				Resource resource = new Resource();
				resource.setXml(xml);

				// The connection settings come from the config that Resource builds out of the
				// XML.
				ConfigResponse conf = resource.getConfig();

				Properties connectionProps = new Properties();
				connectionProps.put("user", conf.getValue("jdbcUser"));
				connectionProps.put("password", conf.getValue("jdbcPassword"));

				Connection conn = null;
				String message = null;
				try {
					// DriverManager picks whichever registered driver accepts this URL.
					conn = DriverManager.getConnection(conf.getValue("jdbcUrl"), connectionProps);
					message = "Connection successful";
				} catch (Exception e) {
					// A connection failure is reported to the client as text, not thrown.
					message = "Failed to connect: " + e.getMessage();
				} finally {
					if (conn != null) {
						// If close throws, the exception reaches the outer catch and no message is
						// written.
						conn.close();
					}
				}

				res.getOutputStream().write(message.getBytes());
			} else {
				// The unknown command is logged, and the response stays empty.
				Log.logMessage("Error executing PluginController: Unknown command " + command, Log.ERROR);
			}
		} catch (Exception e) {
			Log.logMessage("Error executing PluginController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
	}
}
