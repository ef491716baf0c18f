/*
 * Runs detection for the server named in the selectedOption parameter by calling that server's
 * agent servlet, then reads back the XML summary and turns it into an Ajax response. The count map
 * becomes both an HTML table and a pie dataset. The two counts pick a headline and feed a bar
 * chart. All pieces are joined with || in a fixed order. A detector message other than a single
 * space replaces the whole response.
 */
package com.telmezo.detection.servlets;

import com.telmezo.advisor.checks.AdvisorUtils;
import com.telmezo.advisor.checks.GeneratePieChartUtil;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.detection.service.DetectorSummeryBean;
import com.telmezo.detection.utils.DetectionUtils;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jfree.data.general.DefaultPieDataset;

public class RunDetectorRunAjaxAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)

	throws IOException, ServletException {

		// The response is marked uncacheable with an already-past expiry, so each request shows a
		// fresh detection result.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		int recommCount = 0;
		String graphURL = null;
		String url = null;
		String barURL = null;
		boolean knolowedgeFlag = true;

		String serverName =	request.getParameter("selectedOption");

		AdvisorUtils advisorUtils = new AdvisorUtils();
		DetectionUtils detectionUtils = new DetectionUtils(); 
		DefaultPieDataset dataset = new DefaultPieDataset();

		String message = null;

		// This is the selected server's URL plus the path of RunDetectorService, which performs
		// the detection and answers with the XML parsed below.
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl = reqUrl + "/applicare_agent/RunDetectorService";

		// The URL is built from the applicare.serverIP and applicare.serverPort properties and
		// sent as the adminServerURL parameter that RunDetectorService reads.
		String reqUrlAdminServer = "http://"+ApplicareProperties.get("applicare.serverIP")
		+":"+ApplicareProperties.get("applicare.serverPort");

		Map<String,String> params = new HashMap<String,String>();
		params.put("adminServerURL",reqUrlAdminServer);

		DetectorSummeryBean detectorSummeryBean = null;

		try {

			String remoteXML = URLUtil.getInstance().getPage( reqUrl,
					300000, params);

			// All type permissions are cleared first, then only null, primitives and the three
			// classes a summary contains are allowed, so the int fields, the HashMap and its
			// String entries can be rebuilt while any other type in the XML makes fromXML throw.
			XStream xstream = new XStream(new DomDriver());
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] {
					DetectorSummeryBean.class, HashMap.class, String.class });
			// The root element is detectorSummeryBean, the alias RunDetectorService writes, not
			// the class name.
			xstream.alias("detectorSummeryBean", DetectorSummeryBean.class);

			// Any failure while fetching or parsing is only logged, leaving detectorSummeryBean
			// and message null.
			detectorSummeryBean =(DetectorSummeryBean) xstream
			.fromXML(remoteXML);


			message = detectorSummeryBean.getMessage();

		} catch(Exception e){
			Log.error("Unable to get data from remote URL " + reqUrl, e);
		}
		// no summary came back (the server could not be reached): answer a message as the advisor does
		if (detectorSummeryBean == null) {
			response.getWriter().print("There was a problem retrieving the Detector results. \n"
					+ "Please try Refreshing this page.  If the problem persists, \n"
					+ "contact the Examplesoft Support Team for assistance.");
			return null;
		}



		String outPutMessage = null;
		String outStirng = "";

		try {

			// With a null map this throws, and the catch below leaves outStirng empty.
			HashMap mBeanCountMap = detectorSummeryBean.getSummeryCountMap();

			// An empty map produces no table, so the second field of the response is an empty
			// string.
			if (!mBeanCountMap.isEmpty()) {
				Set set = mBeanCountMap.keySet();
				Iterator iterator = set.iterator();
				String mbeanType = null;
				int count = 0;
				outStirng = "<br><table cellspacing='5' cellpadding='2' width='100%' " +
				"border='1' style='border-collapse: collapse' " +
				"bordercolor='#CDCDCD' align='center'><tr class='wizardtitle-background'>" +
				"<td width='50%'><div align='left'><span class='wizardtitle'>Recommendation Area" +
				"</span></div></td><td width='50%'><div align='left'><span class='wizardtitle'>" +
				"Recommendation Count" + "</span></div></td></tr>";

				while (iterator.hasNext()) {
					mbeanType = (String) iterator.next();
					// Counts arrive as strings, and a value that isn't an integer throws here; the
					// catch then keeps only the rows built so far, without the closing table tag.
					count = Integer.parseInt(mBeanCountMap.get(mbeanType).toString());
					// The name from getProperSubSystemName, not the raw MBean type, becomes both
					// the pie key and the table label.
					mbeanType = detectionUtils.getProperSubSystemName(mbeanType);
					dataset.setValue(mbeanType, count);

					outStirng = outStirng + "<tr>" + "<td  valign='top'><div align='left' ><span class='dialog-labeldtable' >" + mbeanType + "</span></div>" + "</td>"
							+ "<td  valign='top'><div align='left' ><span class='dialog-labeldtable' >" + count + "</span></div>"
							+ "</td>" + "</tr>";
				}

				outStirng = outStirng + "</table><br>";
			}

		} catch (Exception e) {
			Log.logMessage("Exception " + e.getMessage(), Log.FATAL);
		}

		int aspec = detectorSummeryBean.getExaminedAspectsCount();
		int recom = detectorSummeryBean.getProblemCount();
		// Only the headline depends on the problem count; the form that follows is the same in
		// both cases.
		if (recom > 0) {
			outPutMessage = " <table align='center' border='0' cellspacing='1' cellpadding='1' width='98%'><tr><td colspan='2' valign='top' align='left' >" 
				+ "<br><center><span class='dialog-label1' ><b>Detection is completed Successfully.<b></span></center>"; 
		} else {
			outPutMessage = " <table align='center' border='0' cellspacing='1' cellpadding='1' width='98%'><tr><td colspan='2' valign='top' align='left' >" 
				+ "<br><center><span class='dialog-label1' ><b>Detection has completed successfully and has found no problems at this time.<b></span></center>"; 
		}

		// the request parameter is written into an HTML attribute, so escape it
		String safeServerName = serverName == null ? null : serverName.replace("&", "&amp;")
				.replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");

		// The value sits in single quotes, which is why the escaping above also covers the
		// apostrophe; mbean_type and mbean_name are always submitted as the literals All Types and
		// All MBeans.
		outPutMessage = outPutMessage + "<form name='f1' ACTION='DetectionDisplay.do'  >"
			+ "<INPUT TYPE='hidden'\tname='server_name' value=" + "'" + safeServerName + "'>"
			+ "<INPUT TYPE='hidden' name='mbean_type' value='All Types'>"
			+ "<INPUT TYPE='hidden' name='mbean_name' value='All MBeans'>"
			+ "<br><br><br>" + "<div align=right>" + "<INPUT TYPE='submit' name='b1' class='buttons' value='Show Results'  >" + "</div>" + "</form>"
			+ "</td>" + "</tr>" + "</table>";
		boolean isChartToDisplay = false;
		try {

			String pchartName = "Recommendations Type";
			if (recom > 0) {
				// The pie is generated only when problems were found; otherwise graphURL and url
				// stay null and appear as the text null in the response.
				url = advisorUtils.generatePieChart(dataset, request.getSession(),pchartName);
				// The two public_ names are served as static files from ../images, and any other
				// returned name is fetched through the DisplayChart servlet by filename.
				if (url.equalsIgnoreCase("public_nodata_500x300.png")
						|| url.equalsIgnoreCase("public_error_500x300.png")) {
					graphURL = "../images/" + url;
				} else {
					graphURL = request.getContextPath() + "/servlet/DisplayChart?filename=" + url;
				}
			}

			GeneratePieChartUtil generatePieChartUtil = new GeneratePieChartUtil();
			String prob = "Potential Problems";
			// The bar chart compares aspects examined with problems found and is built whatever
			// the problem count is.
			barURL = generatePieChartUtil.getBarChart(aspec, recom, prob,request);

			Log.logMessage("dataset Size" + dataset.getItemCount());

			// The flag reflects whether the table loop added pie entries, not whether a pie was
			// generated, so a non-empty map with zero problems still gives true.
			if (dataset.getItemCount() == 0) {
				isChartToDisplay = false;
			} else {
				isChartToDisplay = true;
			}
		} catch (Exception e) {
			Log.logMessage("Exception while generating the chart " + e.getMessage(), Log.FATAL);
		}
		// Fields split on || are: headline and form, count table, pie URL, raw pie file name, bar
		// URL and chart flag. For example, with no problems and an empty map the tail reads
		// ||||null||null|| followed by the bar URL and ||false.
		outPutMessage = outPutMessage + "||" + outStirng;
		outPutMessage = outPutMessage + "||" + graphURL + "||" + url + "||" + barURL + "||" + isChartToDisplay;

		// A message of exactly one space counts as nothing to report, and the built HTML is sent;
		// any other message is written in place of all of it.
		if(message !=null && message.equals(" "))
			message = null;
		else
			outPutMessage = message;

		PrintWriter out = response.getWriter();

		String outLine = "Sample;a||B;BB||c:CC";
		advisorUtils = null;
		dataset = null;

		out.print(outPutMessage);
		// Returning null tells Struts that the response is already written, so no forward happens.
		return null;
	}
}
