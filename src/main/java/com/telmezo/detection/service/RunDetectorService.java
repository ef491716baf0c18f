/*
 * Runs the agent side of a detection. It builds a Detector, using the no-argument constructor when
 * the server name this process reports is all and the name otherwise, then copies the detector's
 * counts, count map and message into a DetectorSummeryBean and writes that bean as XStream XML.
 * The body is written in the finally block, so the caller always gets a response, which is empty
 * with status 500 when anything before serialization failed.
 */
package com.telmezo.detection.service;

import com.telmezo.advisor.checks.AdvisorUtils;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.detection.Detector;
import com.telmezo.detection.utils.DetectionUtils;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.data.general.DefaultPieDataset;

public class RunDetectorService extends HttpServlet{
	/**
	 * Runs the detector on this server and writes its summary
	 * as XStream XML to the response.
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response)
	throws IOException, ServletException {

		// The no-cache headers keep the caller from reading an earlier run's summary.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		int recommCount = 0;
		String graphURL = null;
		String url = null;
		String barURL = null;
		boolean knolowedgeFlag = true;

		String serverName =	ServerRuntimeService.getApplicareServerName();
		String adminURL = request.getParameter("adminServerURL");

		AdvisorUtils advisorUtils = new AdvisorUtils();
		DetectionUtils detectionUtils = new DetectionUtils();
		DefaultPieDataset dataset = new DefaultPieDataset();

		String message = null;
		Detector d = null; 
		DetectorSummeryBean detectorSummeryBean = new DetectorSummeryBean();
		String string = "";

		try {
			try{
				if(serverName.equalsIgnoreCase("all")){
					d = new Detector();
					message = d.getMessage();
				}else{
					d = new Detector(serverName);
					message = d.getMessage();
				}
			} catch (Exception e) {
				// Failures here are only logged and d stays null, so the calls in the next block
				// throw and string remains empty.
				Log.logMessage("Exception while running the Detector "+
						e.getMessage(), Log.FATAL);
				Log.logMessage("Exception while running the Detector "+ e.getCause(), Log.FATAL);
			}

			try{
				detectorSummeryBean.setExaminedAspectsCount(d.getExaminedAspectsCount());
				detectorSummeryBean.setProblemCount(d.getProblemCount());
				// Each map value must be integer text, since RunDetectorRunAjaxAction parses it
				// with Integer.parseInt.
				detectorSummeryBean.setSummeryCountMap(d.getMBeanCountMap());
				detectorSummeryBean.setMessage(d.getMessage());
	
				XStream xstream = new XStream();
				// This alias has to match the one RunDetectorRunAjaxAction registers before
				// fromXML, or the root element would not map back to DetectorSummeryBean.
				xstream.alias("detectorSummeryBean", DetectorSummeryBean.class);
				string=xstream.toXML(detectorSummeryBean);
			} catch (Exception e) {
				Log.logMessage("Exception "+e.getMessage(), Log.FATAL);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			
			

		} catch (Exception e) {
			Log.logMessage("Exception " + e.getMessage(), Log.FATAL);
		}finally{
			//memory managemnet
			if (d != null) {
				// This is called on every path once a detector exists, including when
				// serialization threw.
				d.setNullTOObjects();
			}
			d= null;
			PrintWriter out = response.getWriter();
			out.print(string);
		}
	}
}
