/*
 * Serves garbage-collection data over HTTP as plain comma-separated text. Each request first scans
 * the reader from GCLogController twice, once for "JRockit" and once for "IBM", and those flags
 * choose the path. With either vendor, a request carrying rgf gets a named local file streamed
 * back. With neither vendor, a request carrying server is relayed to that server's agent, and
 * otherwise the local GCDataStore from GCManager is written out. With either vendor and no rgf, a
 * GC log is fetched from the configured server into a local file before the data store is written
 * in the same line layout.
 */
package com.telmezo.gcanalyzer.servlet;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.servlet.GCLogController;
import com.telmezo.gcanalyzer.gcparser.GCDataStore;
import com.telmezo.gcanalyzer.gcparser.GCMetric;
import com.telmezo.gcanalyzer.service.GCManager;
import com.telmezo.gcanalyzer.service.GCManagerImpl;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every request goes through service, so all HTTP methods are handled alike.
 */
public class GCServlet extends HttpServlet {

	/**
	 * One manager per servlet instance, shared by all requests and read only through
	 * getGCDataStore.
	 */
	private GCManager adminManger = new GCManagerImpl();

	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		// Disables caching so each poll gets fresh data.
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);
		try {
		// The java launcher of the JVM running this code, whose other streams are closed there.
		BufferedReader br = new BufferedReader(GCLogController.getInputStreamReader());
		String line = null;
		boolean jRockit = false;
		boolean ibm = false;
		 
	    // Stops at the first line containing JRockit; with no match the reader is read to its end.
	    while ((line = br.readLine()) != null) {
	    if ((line.contains("JRockit") )) {
	    	jRockit = true;
	    	break;
	    }
	    
	    
	    }
	    br.close();

		// A second reader is taken because the first was closed; the IBM scan is independent, so
		// both flags can end up true.
		br = new BufferedReader(GCLogController.getInputStreamReader());
		line = null;

	    while ((line = br.readLine()) != null) {
	    if ((line.contains("IBM") )) {
	    	
	    	ibm = true;
	    	break;
	    }
	    
	    
	    }
	    br.close();
	    
	    String requestGcFile = req.getParameter("rgf");
	    // The rgf file is served only when a vendor was found; otherwise the parameter is ignored.
	    if (requestGcFile != null && (jRockit || ibm)) {
	    	final String fileName = requestGcFile;
			
			// Only the last name component is kept, so rgf=/tmp/logs/a.gc opens a.gc relative to
			// the working directory.
			final File file = new File(new File(fileName).getName());

			// Create a file input stream on the file
			final InputStream is = new FileInputStream(file);
			try {
			
			final PrintWriter writer = res.getWriter();
			
			// Copy the requested file to the response character by character
			int i;
			// Each byte is cast straight to a char, so bytes map one-to-one to chars 0 to 255
			// rather than being decoded.
			while ((i = is.read()) != -1) {
				writer.write((char) i);
			}

			} finally {
				// Close the current file
				is.close();
			}
			
			return;

	    	
	    }
	    
	    
	    String server = req.getParameter("server");
	    ApplicareProperties prop = new ApplicareProperties();
		String svr_ip = prop.get("applicare.serverIP");
		String svr_port = prop.get("applicare.serverPort");
	    
	    
	    if (!jRockit && !ibm) {
	    if (server != null) { // forward the request to the agent of the given server
				StringBuilder queryString = new StringBuilder();
				// Rebuilds the query from every parameter except url and server, in enumeration
				// order, with names and values URL-encoded, so a=1 and b=x y give ?a=1&b=x+y.
				for (@SuppressWarnings("unchecked")
				Enumeration<String> e = req.getParameterNames(); e.hasMoreElements();) {

					String param = e.nextElement();
					if ("url".equals(param) || "server".equals(param)) {
						continue;
					}

					if (queryString.length() == 0) {
						queryString.append("?");
					} else {
						queryString.append("&");
					}

					queryString.append(URLEncoder.encode(param, "UTF-8"))
							.append("=")
							.append(URLEncoder.encode(req.getParameter(param), "UTF-8"));
				}
				// The agent's gc.ser path and the rebuilt query are appended to the base URL
				// looked up for the named server.
				String url = ServerRuntimeService.getInstance().getUrl(server);
				String reqUrl = url +"/applicare_agent/gc.ser" +queryString;
				try {
					String remoteXML = URLUtil.getInstance()
							.getPage(reqUrl);
					PrintWriter writer = new PrintWriter(res
							.getOutputStream());
					writer.write(remoteXML);
					writer.close();
				} catch (RuntimeException e) {
					Log.logMessage("Unable to get data from remote URL " + reqUrl);
					res.sendError(HttpServletResponse.SC_BAD_GATEWAY);
				}
				return;
	    			    
	    }

	    
		// The local server name replaces any request value; the first output line is name,vmStart,
		// or name,0 when there is no data store.
		server = ServerRuntimeService.getApplicareServerName();
		GCDataStore gcData = getGCDataStore();
		PrintWriter writer = res.getWriter();
		if (gcData == null) {
			writer.write(server + ",0\n");
			return;
		}

		writer.write(server + "," + gcData.vmStart + "\n");

		// Time and value lists of one metric are read in step by index, so each loop below expects
		// the time list to be at least as long as the data list.
		ArrayList<Double> ygTimes = gcData.time(GCMetric.ygc_time);

		ArrayList<Double> ygData = gcData.data(GCMetric.ygc_time);

		ArrayList<Double> fgTimes = gcData.time(GCMetric.fgc_time);

		ArrayList<Double> fgData = gcData.data(GCMetric.fgc_time);

		Log.debug("YGC time: " + GCMetric.ygc_time);
		Log.debug("FGC time: " + GCMetric.fgc_time);

		// The second output line pairs each young GC value with its time as value:time, each entry
		// ending in a comma; the third does the same for full GCs.
		for (int i = 0; i < ygData.size(); i++) {
			writer.write(ygData.get(i) + ":" + ygTimes.get(i) + ",");

		}
		writer.write("\n");

		for (int i = 0; i < fgData.size(); i++) {
			writer.write(fgData.get(i) + ":" + fgTimes.get(i) + ",");

		}

		ArrayList<Double> allocData = gcData.data(GCMetric.th_used_end);
		ArrayList<Double> allocTime = gcData.time(GCMetric.th_used_end);

		Log.debug("th_used_end: " + GCMetric.th_used_end);

		writer.write("\n");
		// The fourth and fifth output lines give the times and the values of th_used_end
		// separately; the sixth gives the th_alloc_ela values.
		for (int i = 0; i < allocTime.size(); i++) {
			writer.write(allocTime.get(i) + ",");
		}
		writer.write("\n");
		for (int i = 0; i < allocData.size(); i++) {
			writer.write(allocData.get(i) + ",");
		}

		allocData = gcData.data(GCMetric.th_alloc_ela);
		writer.write("\n");
		for (int i = 0; i < allocData.size(); i++) {
			writer.write(allocData.get(i) + ",");
		}

		allocData = gcData.data(GCMetric.th_alloc);
		writer.write("\n");
		// The last output line is a running sum of th_alloc, so values 2, 3 and 5 print
		// 2.0,5.0,10.0, with a trailing comma.
		double total = 0;
		for (int i = 0; i < allocData.size(); i++) {

			total = total + allocData.get(i);
			writer.write(total + ",");
		}

		return;
		} else { // JRockit or IBM: fetch the GC log from the Applicare server,
					// store it locally and write out its data.
			
			server = ServerRuntimeService.getApplicareServerName();
			String fileName = null;
			// When both flags are set, the JRockit name is used.
			if(jRockit)
				fileName = server + "jr.gc";
			else if(ibm)
				fileName = server + "ibm.gc";
			
			String url = ServerRuntimeService.getInstance().getUrl(server);
			   InetAddress ip;

				ip = InetAddress.getLocalHost();

				String reqUrl = "";
				// The scheme comes from the serverSSL property and defaults to http; the server is
				// given this host's address and the port the request arrived on.
				reqUrl = prop.get("applicare.serverSSL", "http") +"://" + svr_ip + ":"+svr_port+"/applicare/GCParser.ser?la=" + ip.getHostAddress() + "&lp=" + req.getServerPort()+"&filename="+fileName;
				
			
				try {
					String remoteXML = URLUtil.getInstance()
							.getPage(reqUrl);
					
					// The response is saved as the server name plus .gc in the working directory,
					// replacing any earlier copy, and is encoded with the platform default
					// charset.
					File file = new File(server+".gc");
					FileOutputStream fop = new FileOutputStream(file);
					try {
						fop.write(remoteXML.getBytes());
					} finally {
						fop.close();
					}
					
					GCDataStore gcData = getGCDataStore();
					PrintWriter writer = res.getWriter();
					if (gcData == null) {
						writer.write(server + ",0\n");
						return;
					}

					writer.write(server + "," + gcData.vmStart + "\n");

					ArrayList<Double> ygTimes = gcData.time(GCMetric.ygc_time);

					ArrayList<Double> ygData = gcData.data(GCMetric.ygc_time);

					ArrayList<Double> fgTimes = gcData.time(GCMetric.fgc_time);

					ArrayList<Double> fgData = gcData.data(GCMetric.fgc_time);

					Log.debug("YGC time: " + GCMetric.ygc_time);
					Log.debug("FGC time: " + GCMetric.fgc_time);

					for (int i = 0; i < ygData.size(); i++) {
						writer.write(ygData.get(i) + ":" + ygTimes.get(i) + ",");

					}
					writer.write("\n");

					for (int i = 0; i < fgData.size(); i++) {
						writer.write(fgData.get(i) + ":" + fgTimes.get(i) + ",");

					}

					ArrayList<Double> allocData = gcData.data(GCMetric.th_used_end);
					ArrayList<Double> allocTime = gcData.time(GCMetric.th_used_end);

					Log.debug("th_used_end: " + GCMetric.th_used_end);

					writer.write("\n");
					for (int i = 0; i < allocTime.size(); i++) {
						writer.write(allocTime.get(i) + ",");
					}
					writer.write("\n");
					for (int i = 0; i < allocData.size(); i++) {
						writer.write(allocData.get(i) + ",");
					}

					allocData = gcData.data(GCMetric.th_alloc_ela);
					writer.write("\n");
					for (int i = 0; i < allocData.size(); i++) {
						writer.write(allocData.get(i) + ",");
					}

					allocData = gcData.data(GCMetric.th_alloc);
					writer.write("\n");
					double total = 0;
					for (int i = 0; i < allocData.size(); i++) {

						total = total + allocData.get(i);
						writer.write(total + ",");
					}

					return;
	
				} catch (RuntimeException e) {
					Log.logMessage("Unable to get data from remote URL " + reqUrl);
					res.sendError(HttpServletResponse.SC_BAD_GATEWAY);
				}
			
		}

		} catch (Exception e) {
			// Checked exceptions end here, including I/O failures from the readers and file
			// streams; they are logged and no error status is sent.
			Log.error(
					"Failed to get data from GCServlet: " + e.getMessage(), e);
			Log.printStacktrace(e);
		}

	}

	/**
	 * May return null, which both writing paths handle by sending name,0.
	 */
	private GCDataStore getGCDataStore() {
		return adminManger.getGCDataStore();
	}

}
