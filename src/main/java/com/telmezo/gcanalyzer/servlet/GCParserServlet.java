/*
 * Served at /GCParser.ser on the admin. An agent on a JRockit or IBM JVM asks it (GCServlet) for its
 * own GC log in the plain Sun form: the admin fetches the file from the registered agent at <la>:<lp>
 * (http://<address>:<port>/applicare_agent/gc.ser?rgf=<filename>; it refuses any other address with
 * 403) and returns each collection as "<secs>: [GC|Full GC <start>K-><end>K(<total>K), <pause> secs]".
 * A "...jr.gc" file holds JRockit lines ("[INFO ][memory ] [YC#1] 0.500-0.510: YC 1024KB->512KB
 * (2048KB), 0.010 s", OC for old collections); any other holds IBM verbose GC XML
 * (exclusive-start/gc-start/gc-end/exclusive-end).
 */
package com.telmezo.gcanalyzer.servlet;

import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.dashboard.servlet.GCLogController;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GCParserServlet extends HttpServlet {

	private static final Pattern JROCKIT = Pattern.compile(
			"\\[(YC|OC)#[0-9]+\\] *([0-9.]+)-[0-9.]+: *(?:YC|OC) *([0-9]+)KB->([0-9]+)KB *\\(([0-9]+)KB\\), *([0-9.]+) s");

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);
		String fileName = req.getParameter("filename");
		String reqUrl = null;
		try {
			// ask only the registered agent at the address and port the request names (a loopback address stands for any)
			InetAddress caller = InetAddress.getByName(req.getParameter("la"));
			for (ServerInfo server : new ServerDaoImpl().getServers()) {
				if (String.valueOf(server.getPort()).equals(req.getParameter("lp"))) {
					InetAddress address = InetAddress.getByName(server.getAddress());
					if (address.equals(caller) || address.isLoopbackAddress() && caller.isLoopbackAddress()) {
						reqUrl = "http://" + server.getAddress() + ":" + server.getPort() + "/applicare_agent/gc.ser?rgf=";
					}
				}
			}
			if (reqUrl == null) {
				res.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			reqUrl += URLEncoder.encode(fileName, "UTF-8");
			String log = URLUtil.getInstance().getPage(reqUrl);
			PrintWriter writer = res.getWriter();
			if (log == null) {
				return;
			}
			if (fileName.endsWith("jr.gc")) {
				Matcher m = JROCKIT.matcher(log);
				while (m.find()) {
					writer.write(m.group(2) + ": [" + (m.group(1).equals("YC") ? "GC " : "Full GC ") + m.group(3) + "K->"
							+ m.group(4) + "K(" + m.group(5) + "K), " + m.group(6) + " secs]\n");
				}
			} else {
				writeIBM(log.trim(), writer);
			}
		} catch (Exception e) {
			Log.logMessage("Unable to convert GC log from " + reqUrl + ": " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
			if (!res.isCommitted()) {
				res.resetBuffer();
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * Times are seconds from the "initialized" timestamp, or from the first collection when the
	 * log has none; heap sizes come from the mem-info elements before and after each collection.
	 */
	private void writeIBM(String log, PrintWriter writer) throws Exception {
		if (log.length() == 0) {
			return;
		}
		if (!log.startsWith("<?xml")) {
			log = "<doc>" + log + "</doc>";
		} else if (log.contains("<verbosegc") && !log.contains("</verbosegc>")) {
			log = log + "</verbosegc>";
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(log.getBytes("UTF-8")));
		NodeList exclusiveStart = doc.getElementsByTagName("exclusive-start");
		NodeList exclusiveEnd = doc.getElementsByTagName("exclusive-end");
		NodeList gcStart = doc.getElementsByTagName("gc-start");
		NodeList gcEnd = doc.getElementsByTagName("gc-end");
		NodeList initialized = doc.getElementsByTagName("initialized");
		long origin = -1;
		if (initialized.getLength() > 0) {
			origin = GCLogController.getTimeInMillis(((Element) initialized.item(0)).getAttribute("timestamp"));
		}
		int n = Math.min(Math.min(exclusiveStart.getLength(), exclusiveEnd.getLength()), Math.min(gcStart.getLength(), gcEnd.getLength()));
		for (int i = 0; i < n; i++) {
			long time = GCLogController.getTimeInMillis(((Element) exclusiveStart.item(i)).getAttribute("timestamp"));
			if (origin < 0) {
				origin = time;
			}
			double secs = Double.parseDouble(((Element) exclusiveEnd.item(i)).getAttribute("durationms")) / 1000;
			long[] before = memInfo((Element) gcStart.item(i));
			long[] after = memInfo((Element) gcEnd.item(i));
			String type = ((Element) gcStart.item(i)).getAttribute("type");
			writer.write(BigDecimal.valueOf((time - origin) / 1000.0).toPlainString() + ": ["
					+ ("global".equals(type) ? "Full GC " : "GC ") + before[0] + "K->" + after[0] + "K(" + after[1] + "K), " + secs + " secs]\n");
		}
	}

	/**
	 * Used and total KB from the last mem-info child of a gc-start or gc-end element.
	 */
	private long[] memInfo(Element gc) {
		long[] usedTotal = new long[2];
		NodeList infos = gc.getElementsByTagName("mem-info");
		if (infos.getLength() > 0) {
			Element info = (Element) infos.item(infos.getLength() - 1);
			usedTotal[1] = Long.parseLong(info.getAttribute("total")) / 1024;
			usedTotal[0] = usedTotal[1] - Long.parseLong(info.getAttribute("free")) / 1024;
		}
		return usedTotal;
	}
}
