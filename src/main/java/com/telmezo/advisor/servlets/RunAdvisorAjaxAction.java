/*
 * Runs the advisor on a selected server through its remote agent and returns an HTML fragment to
 * an AJAX caller. The agent replies with XML, which XStream turns into an AdvisorSummeryBean. The
 * bean's summary map feeds both an HTML table and a pie dataset, and its counts drive the pie and
 * bar charts. Licence authorization decides whether the reply offers a Show Results form or only a
 * summary. The reply is one string of parts joined by "||", printed in a finally block so text
 * goes back even when a step throws.
 */
package com.telmezo.advisor.servlets;

import com.telmezo.advisor.checks.AdvisorUtils;
import com.telmezo.advisor.checks.GeneratePieChartUtil;
import com.telmezo.advisor.service.AdvisorSummeryBean;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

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

public class RunAdvisorAjaxAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// Turns off caching so each AJAX call reaches the server and runs the advisor again
		// instead of reusing an earlier reply.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		PrintWriter out = response.getWriter();
		String outPutMessage = null;
		String message = null;
		int recommCount=0;
		boolean knolowedgeFlag=true;
		// The selected option holds the server name. It is used to look up the agent URL and is
		// also echoed, escaped, into the Show Results form.
		String serverName = request.getParameter("selectedOption");
		String dowanloadURL=null;
		dowanloadURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath();
		boolean autoPilotFlag=true;

		
		String graphURL = null;
		String url = null;
		String barURL = null;
		String burl = null;
		try {
			boolean isAuthorized = false;
			// A failed check is only logged, which leaves isAuthorized false and sends the reply
			// down the unlicensed branch below.
			try {
				isAuthorized = Authorization.getInstance()
						.isAuthorized("Advisor");
			} catch (Exception e) {
				Log.logMessage(
						"Exception while checking Authorization for Advisor ",
						Log.ERROR);
				Log.logMessage("Exception " + e.getMessage(),
						Log.ERROR);
			}

			String reqUrl = ServerRuntimeService.getInstance().getUrl(
					serverName);
			reqUrl += "/applicare_agent/RunAdvisorService";

			// This is the URL of the Server to be supplied to remote agent.
			String reqUrlAdminServer = "http://"
					+ ApplicareProperties.get("applicare.serverIP") + ":"
					+ ApplicareProperties.get("applicare.serverPort");

			Map<String, String> params = new HashMap<String, String>();
			params.put("adminServerURL", reqUrlAdminServer);
			// The auth parameter goes to the agent only when this install is authorized.
			if (isAuthorized) {
				params.put("auth", "AUTH_KEY_PLACEHOLDER");
			}

			String finalMessageTOSendGUI = "";
			AdvisorSummeryBean advisorSummeryBean = null;
			try {
				// Any failure in fetching or parsing is only logged, which leaves
				// advisorSummeryBean null and recommCount at 0.
				String remoteXML = URLUtil.getInstance()
						.getPage(reqUrl, 3000000, params);
				XStream xstream2 = new XStream(new DomDriver());
				// Default security blocks unknown types, so only AdvisorSummeryBean and types
				// under com.telmezo.advisor can be built. The alias lets the root element be named
				// advisorSummeryBean instead of by the full class name.
				XStream.setupDefaultSecurity(xstream2);
				xstream2.allowTypes(new Class[] { AdvisorSummeryBean.class });
				xstream2.allowTypesByWildcard(new String[] { "com.telmezo.advisor.**" });
				xstream2.alias("advisorSummeryBean",
						AdvisorSummeryBean.class);
				advisorSummeryBean = (AdvisorSummeryBean) xstream2
						.fromXML(remoteXML);
				recommCount=advisorSummeryBean.getRecommCount();
			} catch (Exception e) {
				Log.error("Unable to get data from remote URL " + reqUrl, e);
			}

			
			
			String mess=" ";
			try{
				
				knolowedgeFlag=true;
				mess=" ";
				
				
			}catch(Exception e){
				Log.logMessage("Exception While getting status flags from advisor ", Log.ERROR);
				Log.logMessage("Exception "+ e.getMessage(), Log.ERROR);
			}

			
			String fd=null;
			String td=null;
			try{
				
				// The run id becomes the value of both the hidden cs field and the hidden
				// detector_runs field in the Show Results form.
				fd=advisorSummeryBean.getRunid();
				td=fd;
				
			}catch(Exception e){
				Log.logMessage("Exception While getting date and time from advisor ", Log.ERROR);
				Log.logMessage("Exception "+ e.getMessage(), Log.ERROR);
			}
			
			// If the fetch failed, the bean is null here and this call throws into the outer
			// catch. Since message is still null at that point, the finally block sends the
			// default text.
			message = advisorSummeryBean.getMessage();

			DefaultPieDataset dataset = new DefaultPieDataset();
			String outStirng = "";
			try {

				// Each summary key becomes a table row and a pie slice with the same count. For
				// example, an entry "Pools" mapped to "3" adds a row Pools | 3 and a slice of 3.
				// Rows follow the map's iteration order.
				HashMap summeryCountMap = advisorSummeryBean
						.getSummeryCountMap();
				Log.logMessage("Resule Summery Map "
						+ summeryCountMap.size());
				if (!summeryCountMap.isEmpty()) {
					Set set = summeryCountMap.keySet();
					Iterator iterator = set.iterator();
					String mbeanType = null;
					int count = 0;
					outStirng = "<br><table cellspacing=\'5\' cellpadding=\'2\' width=\'100%\' border=\'1\' style=\'border-collapse: collapse\' bordercolor=\'#CDCDCD\' align=\'center\'>";
					outStirng += "<tr class=\'wizardtitle-background\'>";

					outStirng += "<td width=\'50%\'><div align=\'left\'><span class=\'wizardtitle\'>Recommendation Area</span></div></td>";
					outStirng += "<td width=\'50%\'><div align=\'left\'><span class=\'wizardtitle\'>Recommendation Count</span></div></td>";
					outStirng += "</tr>";
					while (iterator.hasNext()) {
						mbeanType = (String) iterator.next();
						Log.logMessage("Mbean Type " + mbeanType);
						// Counts are parsed from their string form, so a non-numeric count throws
						// into the catch below, which logs it and stops adding rows.
						count = Integer.parseInt(summeryCountMap.get(
								mbeanType).toString());
						dataset.setValue(mbeanType, count);
						outStirng += "<tr>"
								+ "<td  valign=\'top\'><div align=\'left\' ><span class=\'dialog-labeldtable\' >"
								+ mbeanType
								+ "</span></div>"
								+ "</td>"
								+ "<td  valign=\'top\'><div align=\'left\' ><span class=\'dialog-labeldtable\' >"
								+ count + "</span></div>" + "</td>"
								+ "</tr>";

					}
					outStirng += "</table><br>";

				}

			} catch (Exception e) {
				Log.logMessage("Exception while generating the chart ",
						Log.ERROR);
				Log.logMessage("Exception " + e.getMessage(),
						Log.ERROR);

			}

			outPutMessage = "<table cellspacing=\'5\' cellpadding=\'0\' width=\'98%\' >";
			try {

				if (isAuthorized) {

					outPutMessage += "<tr >" + "<td colspan=\'2\'>";
					outPutMessage += "<br> <span class=\'dialog-label1\'  >Examplesoft Advisor has examined "
							+ advisorSummeryBean.getExaminedAspectsCount()
							+ " aspects of your configuration "
							+ "and has "
							+ advisorSummeryBean.getRecommCount()
							+ " recommendations."
							+ "</span> "
							+ "</td>"
							+ "</tr>";

					if (!knolowedgeFlag) {
						outPutMessage += "<tr >" + "<td colspan=\'2\'>";
						outPutMessage += " <span class=\'dialog-label1\'  ><b>"
								+ mess + "<b></span> <br>";
						// Display any warning if required
						outPutMessage += "</td>" + "</tr>";

					}

					outPutMessage += "<tr >" + "<td  >";
					outPutMessage += "<span class=\'dialog-label1\' >Click on Show Results To get Recommendations</span>";
					outPutMessage += "</td >";

					outPutMessage += "<tr >" + "<td  align=\'right\'>";
					// The form posts to AdvisorDisplay.do with fixed filters for all types, all
					// beans and the current session, plus the escaped server name and the run id.
					outPutMessage += "<form name=\'f1\' ACTION=\'AdvisorDisplay.do\' >"
							+ "<INPUT TYPE=\'submit\' name=\'b1\' class=\'buttons\' value=\'Show Results\'  >"
							+ "<INPUT TYPE=\'hidden\' name=\'action2\' value=\'display\'>"
							+ "<INPUT TYPE=\'hidden\'	name=\'server_name\' value=\'" + escapeHtml(serverName)
							+ "\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'mbean_type\' value=\'All Types\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'mbean_name\' value=\'Show All\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'to\' value=\'Current Session\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'from\' value=\'Current Session\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'cs\' value=\'"+fd+"\'>"
							+ "<INPUT TYPE=\'hidden\' name=\'detector_runs\' value=\'"+fd+"\'>" 
							+ "</form>";
					outPutMessage += "</td>" + "</tr>";

				} else {
					outPutMessage += "<tr >" + "<td colspan=\'2\'>";
					outPutMessage = "<br><center><span class=\'dialog-label1\' >"
							+ "<b>Examplesoft Advisor has completed its analysis "
							+ "and has "
							+ advisorSummeryBean.getRecommCount()
							+ " Recommendations."
							+ "<b></span></center>"
							+ "<br><center><span class=\'dialog-label1\' ><b>Advisor Report is only available with "
							+ "Commercial License. "
							+ "Contact Examplesoft <A target=_new HREF='http://www.examplesoft.example/contact.html'>Sales</A> to acquire a "
							+ "Commercial License.<b></span></center>";

					outPutMessage += "</td>" + "</tr>";
				}

			} catch (Exception e) {
				Log.logMessage("Exception ", Log.ERROR);
				Log.logMessage("Exception " + e.getMessage(),
						Log.ERROR);
			}

			outPutMessage += "</table>";

			// The second part is the summary table, or an empty string when the map was empty.
			outPutMessage += "||" + outStirng;

			int aspec = advisorSummeryBean.getExaminedAspectsCount();
			int recom = recommCount;
			AdvisorUtils advisorUtils = new AdvisorUtils();
			String pchartName = "Recommendations Type";
			// The pie chart is drawn only when there are recommendations. Otherwise graphURL and
			// url stay null and appear as the text "null" in the reply.
			if (recom > 0) {

				url = advisorUtils.generatePieChart(dataset,
						request.getSession(), pchartName);
				// The two fallback image names are served from the images folder, and any other
				// name through the DisplayChart servlet. For example, "p1.png" gives
				// <context>/servlet/DisplayChart?filename=p1.png.
				if (url.equalsIgnoreCase("public_nodata_500x300.png")
						|| url.equalsIgnoreCase("public_error_500x300.png")) { graphURL = "../images/" + url; } else {
								graphURL = request.getContextPath() + "/servlet/DisplayChart?filename=" + url;
				}

			}
			GeneratePieChartUtil generatePieChartUtil = new GeneratePieChartUtil();
			String prob = "Recommendations";
			// The bar chart compares examined aspects with recommendations and is built whether or
			// not there are any recommendations.
			barURL = generatePieChartUtil.getBarChart(aspec, recom, prob,
					request);
			boolean isChartToDisplay = false;
			if (dataset.getItemCount() == 0)
				isChartToDisplay = false;
			else
				isChartToDisplay = true;
			// Completes the reply as table||summary||graphURL||url||barURL||isChartToDisplay, six
			// parts in this fixed order.
			outPutMessage += "||" + graphURL + "||" + url + "||" + barURL
					+ "||" + isChartToDisplay;

			
			
			
			Log
					.logInternalMessage("graphURL" + graphURL);
			
		
			

			// Any advisor message other than a single space replaces the whole assembled reply, so
			// only that message is sent.
			if(!message.equals(" ")){
				outPutMessage=message;
			}
			
			
		

			String s ="Dana;a";
			s+= "||B;BB";
			s+= "||c:CC";
			
		} catch (Exception e) {
			Log.logMessage("Exception is RunAdvisorAjaxAction" + e.getLocalizedMessage());
			
			Log.logMessage("Exception is RunAdvisorAjaxAction "
					+ e.getLocalizedMessage());
			// Falls back to the advisor message, which is still null when the failure came before
			// it was read.
			outPutMessage = message;
		} finally {
			// shouldn't happen, but in case it does, send a default
			// message back to the user.
			if (outPutMessage == null) {
				outPutMessage = "There was a problem retrieving the Advisor results. \n"
						+ "Please try Refreshing this page.  If the problem persists, \n"
						+ "contact the Examplesoft Support Team for assistance.";
			}
			// Printing in finally means every path through the try writes exactly one reply.
			out.print(outPutMessage);
		}

		return null;
	}

	// Escapes a value for use inside HTML markup and attributes.
	private static String escapeHtml(String value) {
		// Ampersands are replaced first so that the entities added by later replacements are not
		// escaped again; for example, "<" becomes "&lt;" and not "&amp;lt;". A null input returns
		// null, which concatenates as the text "null".
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}

}
