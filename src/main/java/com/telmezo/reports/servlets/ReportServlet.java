/*
 * Renders the older bean-provider reports that MakeChart forwards to: /servlets/pdf, /servlets/xls
 * and /servlets/html (the custom analyzer report) and /servlets/<Target>/<pdf|xls|html>. Each
 * target names a compiled template (com/telmezo/reports/report/<name>.jasper) and the data source
 * provider that fills it. The request parameters are handed to the provider's setters of the same
 * name (server_name to setServer_name, listForRuns to setListForRuns as a list...) and to the
 * template's parameters; the logo is passed as "logo". HTML images are served from the session's
 * IMAGES_MAP by ImageServlet, as for the report print.
 */
package com.telmezo.reports.servlets;

import com.telmezo.reports.CustomDataSource.AdviserDisplayDataSourceProvider;
import com.telmezo.reports.CustomDataSource.BlackBoxComparisonDataSourceProvider;
import com.telmezo.reports.CustomDataSource.CustomAnalyzerDataSourceProvider;
import com.telmezo.reports.CustomDataSource.DetectionDataSourceProvider;
import com.telmezo.reports.CustomDataSource.DetectionDisplayResultDataSourceProvider;
import com.telmezo.reports.CustomDataSource.EachSessionDataSourceProvider;
import com.telmezo.reports.CustomDataSource.IntelliCheckIncidentsDetectionDisplayResultDataSourceProvider;
import com.telmezo.reports.CustomDataSource.IntelliTraceDetailDSP;
import com.telmezo.reports.CustomDataSource.IntelliTraceSelectedMethodDSP;
import com.telmezo.reports.CustomDataSource.IntelliTraceSummaryDSP;
import com.telmezo.reports.CustomDataSource.MBeanDataSourceProvider;
import com.telmezo.reports.CustomDataSource.ThreadPoolInfoDataSourceProvider;
import com.telmezo.reports.CustomDataSource.TuneBeforeDataSourceProvider;
import com.telmezo.reports.CustomDataSource.TuneIndividualEffectDataSourceProvider;
import com.telmezo.reports.CustomDataSource.TuneIndividualEffectSessionComparisonDataSourceProvider;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSourceProvider;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Maps a path to a target and an output format, fills that target's template through fill and
 * streams the result with the PDF, XLS or HTML exporter. fill and getTemplate both look targets up
 * in TARGETS, whose keys are unique, so both find the same row. In fill, the provider's setters
 * and the template's String parameters take the request values, and the logo is added before the
 * fill. An unknown target or a missing template gives a 404; any other failure is logged and
 * rethrown as a ServletException.
 */
public class ReportServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** Target of the forward (the path part before the format) to template name and provider. */
	private static final Object[][] TARGETS = {
		{ "", "monitorreport", CustomAnalyzerDataSourceProvider.class },
		{ "WebLogicAnalyzerReport", "WebLogicAnalyzerReport", ThreadPoolInfoDataSourceProvider.class },
		{ "HtmlServletAdviserDisplayReport", "AdviserDisplayReport", AdviserDisplayDataSourceProvider.class },
		{ "PdfServletAdviserDisplayReport", "AdviserDisplayReport", AdviserDisplayDataSourceProvider.class },
		{ "ExcelServletAdviserDisplayReport", "AdviserDisplayReport", AdviserDisplayDataSourceProvider.class },
		{ "DetectionDetectorDisplayReport", "DetectionDetectorDisplayReport", DetectionDisplayResultDataSourceProvider.class },
		{ "detectionReportReport", "detectionReport", DetectionDataSourceProvider.class },
		{ "detectionReport", "detectionReport", DetectionDataSourceProvider.class },
		{ "BlackBoxComparisonReport", "BlackBoxComparisonReport", BlackBoxComparisonDataSourceProvider.class },
		{ "IntelliCheckIncidentsDetectorDisplayReport", "IntelliCheckIncidentsDetectorDisplayReport", IntelliCheckIncidentsDetectionDisplayResultDataSourceProvider.class },
		{ "mbeanreport", "mbeanreport", MBeanDataSourceProvider.class },
		{ "IndividualEffectTuneingReport", "IndividualEffectTuneingReport", TuneIndividualEffectDataSourceProvider.class },
		{ "IndividualEffectSessionComparisonTuning", "IndividualEffectSessionComparisonTuning", TuneIndividualEffectSessionComparisonDataSourceProvider.class },
		{ "EachSessionTuningReport", "EachSessionTuningReport", EachSessionDataSourceProvider.class },
		{ "gcTuningReport", "gcTuningReport", EachSessionDataSourceProvider.class },
		{ "tuneingReport", "tuneingReport", TuneBeforeDataSourceProvider.class },
		{ "DetailIntelliTraceReport", "DetailIntelliTraceReport", IntelliTraceDetailDSP.class },
		{ "CustomIntelliTraceReport", "CustomIntelliTraceReport", IntelliTraceSelectedMethodDSP.class },
		{ "IntelliTraceSummaryReport", "IntelliTraceSummaryReport", IntelliTraceSummaryDSP.class } };

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// The three headers stop the browser and proxies from caching the report, so each request
		// runs a new fill.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		// /servlets/pdf gives target "" and format pdf; /servlets/mbeanreport/xls gives mbeanreport and xls.
		String path = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		// Everything before the last slash is the target, so "a/b/pdf" gives target "a/b", which
		// matches no TARGETS key and ends in a 404.
		String target = path.indexOf('/') < 0 ? "" : path.substring(0, path.lastIndexOf('/'));
		// With no path info, both path and format are "", so the request renders the custom
		// analyzer report as PDF.
		String format = path.substring(path.lastIndexOf('/') + 1);
		try {
			// getParameterMap gives String[] values, which is the form fill casts them to.
			JasperPrint print = fill(target, request.getParameterMap(), new HashMap<String, Object>());
			// fill returns null both for an unknown target and for a target whose .jasper is not
			// on the class path.
			if (print == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "No report " + path);
				return;
			}
			JRExporter exporter;
			if ("html".equals(format)) {
				response.setContentType("text/html");
				// A new map per HTML request replaces the session's IMAGES_MAP, so ImageServlet
				// only serves images of the latest HTML report; getSession creates the session if
				// there is none.
				Map<Object, Object> imagesMap = new HashMap<Object, Object>();
				request.getSession().setAttribute("IMAGES_MAP", imagesMap);
				exporter = new JRHtmlExporter();
				// The exporter appends each image name to this prefix, giving the URLs
				// ImageServlet answers.
				exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, request.getContextPath() + "/servlets/image?image=");
				exporter.setParameter(JRHtmlExporterParameter.IMAGES_MAP, imagesMap);
			} else if ("xls".equals(format)) {
				response.setContentType("application/vnd.ms-excel");
				// The file name comes from the template, so target "" downloads as
				// monitorreport.xls.
				response.setHeader("Content-Disposition", "attachment; filename=" + getTemplate(target) + ".xls");
				exporter = new JRXlsExporter();
			} else {
				response.setContentType("application/pdf");
				exporter = new JRPdfExporter();
			}
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, response.getOutputStream());
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			exporter.exportReport();
		} catch (Exception e) {
			Log.error("Failed to make report " + path, e);
			throw new ServletException(e);
		}
	}

	/**
	 * Returns the template name of the target's row, or null for an unknown target.
	 */
	public static String getTemplate(String target) {
		for (Object[] t : TARGETS) {
			if (t[0].equals(target))
				return (String) t[1];
		}
		return null;
	}

	/*
	 * Fills the template of target with its provider set from values (name to values, as a request
	 * gives them); values also become template parameters (the first value, as a String, where the
	 * template declares a String parameter of that name). params may hold further parameters.
	 * Returns null for an unknown target.
	 */
	public static JasperPrint fill(String target, Map values, Map<String, Object> params) throws Exception {
		// The loop does not stop at a match, so with a repeated key the last row would win, while
		// getTemplate takes the first.
		Object[] found = null;
		for (Object[] t : TARGETS) {
			if (t[0].equals(target))
				found = t;
		}
		if (found == null)
			return null;
		ClassLoader loader = ReportServlet.class.getClassLoader();
		InputStream rep = loader.getResourceAsStream("com/telmezo/reports/report/" + found[1] + ".jasper");
		if (rep == null)
			return null;
		JasperReport report;
		try {
			// The template is fully loaded before the stream is closed, so closing it here cannot
			// affect the fill.
			report = (JasperReport) JRLoader.loadObject(rep);
		} finally {
			rep.close();
		}
		// The provider class needs a public no-argument constructor; a new instance per call keeps
		// values from one request out of another.
		JRDataSourceProvider provider = (JRDataSourceProvider) ((Class<?>) found[2]).newInstance();
		for (Method m : provider.getClass().getMethods()) {
			// getMethods lists public setters, inherited ones included. The length check keeps a
			// method named just "set" from reaching charAt(3).
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1 || m.getName().length() < 4)
				continue;
			// Setter name to request name: setServer_name becomes server_name and setListForRuns
			// becomes listForRuns.
			String name = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
			String[] v = (String[]) values.get(name);
			if (v == null || v.length == 0)
				continue;
			Class<?> type = m.getParameterTypes()[0];
			// A String setter takes the first value. A boolean setter gets true only for "true" in
			// any case. A setter whose type ArrayList fits (List, Collection or Object) gets all
			// the values. Setters of other types are left unset.
			if (type == String.class)
				m.invoke(provider, v[0]);
			else if (type == boolean.class)
				m.invoke(provider, Boolean.valueOf(v[0]));
			else if (type.isAssignableFrom(ArrayList.class))
				m.invoke(provider, new ArrayList<String>(Arrays.asList(v)));
		}
		for (JRParameter p : report.getParameters()) {
			String[] v = (String[]) values.get(p.getName());
			// Values the caller already put in params win. System-defined and non-String
			// parameters are never taken from the request.
			if (!p.isSystemDefined() && v != null && v.length > 0 && p.getValueClass() == String.class && !params.containsKey(p.getName()))
				params.put(p.getName(), v[0]);
		}
		InputStream logo = null;
		// The logo stream is opened only when the caller gave none, and only that stream is closed
		// after the fill. A caller's logo stays the caller's to close.
		if (!params.containsKey("logo"))
			params.put("logo", logo = loader.getResourceAsStream("images/telmezo_logo_250_250.png"));
		try {
			// The provider builds the data source for this template after its setters have run, so
			// it sees the request values.
			return JasperFillManager.fillReport(report, params, provider.create(report));
		} finally {
			if (logo != null)
				logo.close();
		}
	}
}
