/*
 * Fills a compiled report template by name (com/telmezo/reports/report/<name>.jasper on the class
 * path) on a pooled JDBC connection and returns it as HTML for the body of a mail. The callers
 * stage the rows the template reads before the call and delete them afterwards. An empty string
 * means the report could not be made or has no pages.
 */
package com.telmezo.reports;

import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

public class ReportGenerator {

	public String getHTMLReportForEmail(String reportName) {
		return getHTMLReportForProcessesEmail(reportName, new HashMap<String, Object>());
	}

	/*
	 * params are passed to the template as they are (serverName for the processes reports), with
	 * the creation time "at" and the time zone "zone" that every report prints.
	 */
	public String getHTMLReportForProcessesEmail(String reportName, Map<String, Object> params) {
		Connection connection = null;
		InputStream rep = null;
		try {
			rep = getClass().getClassLoader().getResourceAsStream("com/telmezo/reports/report/" + reportName + ".jasper");
			if (rep == null) {
				Log.error("Report template not found: " + reportName);
				return "";
			}
			Map<String, Object> fillParams = new HashMap<String, Object>(params);
			Calendar sCal = Calendar.getInstance();
			fillParams.put("at", new Timestamp(sCal.getTime().getTime()).toString());
			fillParams.put("zone", sCal.getTimeZone().getDisplayName() + " " + sCal.getTimeZone().getID());

			connection = ServiceLocator.getInstance().getDataSource().getConnection();
			JasperPrint print = JasperFillManager.fillReport(rep, fillParams, connection);
			if (print.getPages().size() == 0)
				return "";

			// A mail carries no image files, so the layout is made without spacer images.
			StringBuffer sb = new StringBuffer();
			JRExporter exporter = new JRHtmlExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sb);
			exporter.setParameter(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.FALSE);
			exporter.exportReport();
			return sb.toString();
		} catch (Exception e) {
			Log.error("Failed to generate HTML report " + reportName, e);
			return "";
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (rep != null) {
				try {
					rep.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
