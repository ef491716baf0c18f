/*
 * Runs the advisor once per request and answers with its summary as XML. It decides authorization
 * from the auth parameter and passes that flag to advisorStart. It then copies the run's counts,
 * map, run id and message into an AdvisorSummeryBean and serializes that bean with XStream. The
 * finally block writes the body only when serialization finished; a failure sets status 500 with
 * an empty body.
 */
package com.telmezo.advisor.service;

import com.telmezo.advisor.dynamic.StartWLCleanServerBased;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RunAdvisorService extends HttpServlet {
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // These headers keep browsers and proxies from reusing an earlier run's result; Expires 0
        // is the epoch, so the response counts as already stale.
        response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		PrintWriter out = response.getWriter();
        String outPutMessage = null;
        String message = null;
        int recommCount = 0;
        boolean knolowedgeFlag = true;
        String selectedOption = request.getParameter("selectedOption"); 
        String adminServerUrl = request.getParameter("adminServerURL");
        boolean autoPilotFlag = true;
        StartWLCleanServerBased swc = new StartWLCleanServerBased(ServerRuntimeService.getDefaultServerName());
        String graphURL = null;
        String url = null;
        String barURL = null;
        String burl = null;
        AdvisorSummeryBean advisorSummeryBean=null;
        String string=null;

        boolean isAuthorized = false;
        try {
            String flag = request.getParameter("auth");
            // The flag is true only when the auth parameter exactly equals the fixed constant; a
            // missing parameter gives null, which equals does not match, so the flag stays false.
            isAuthorized = "AUTH_KEY_PLACEHOLDER".equals(flag);
            Log.info("Is authorized for advisor: " + isAuthorized);
        } catch (Exception e) {
            Log.logMessage("Exception while checking Authorization for Advisor ", Log.ERROR);
            Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
        }

        try {
            try {
                recommCount = swc.advisorStart(isAuthorized);
            } catch (Exception e) {
                Log.logMessage("Exception While running the Advisor "+e.getMessage(), Log.ERROR);
                // Rethrowing lets the outer catch turn the failure into a 500 response.
                throw e;
            }
            advisorSummeryBean= new AdvisorSummeryBean();
            advisorSummeryBean.setAuthorized(isAuthorized);
            advisorSummeryBean.setExaminedAspectsCount(swc.getExaminedAspectsCount());
            advisorSummeryBean.setRecommCount(recommCount);
            advisorSummeryBean.setSummeryCountMap(swc.getSummeryCountMap());
            // Keeps the first 19 characters of the date-time text as the run id; shorter text
            // makes substring throw, which also ends in a 500.
            advisorSummeryBean.setRunid(swc.getDateTime().toString().substring(0,19));
            advisorSummeryBean.setMessage(swc.getMessage());
            advisorSummeryBean.setKnowledgePresent(StartWLCleanServerBased.isKnowledgePresent);
            
            XStream xstream = new XStream();
			// The alias names the root element advisorSummeryBean instead of the fully qualified
			// class name.
			xstream.alias("advisorSummeryBean", AdvisorSummeryBean.class);
			
			string = xstream.toXML(advisorSummeryBean);

        } catch (Exception e) {
            Log.logMessage("Exception is RunAdvisorAjaxAction" + e.getLocalizedMessage());
            Log.logMessage("Exception is RunAdvisorAjaxAction " + e.getLocalizedMessage());
            outPutMessage = message;
            // string is assigned only by the last statement of the try, so it is still null here
            // and the client gets the status with no body.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        } finally {
            swc = null;
            // the summary XML is written when it was built
            if (string != null) {
                out.print(string);
            }
        }
    }
}
