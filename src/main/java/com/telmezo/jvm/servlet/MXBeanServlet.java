/*
 * Builds an XML "data" document of live JVM details for real-time charts. On the admin server it
 * forwards the request, with the server token, to the agent at "url" and adds local writer output
 * to the XML that comes back; that output is only server connection info, for type "serverNames".
 * On the named agent itself it checks the request token and picks XMLWriters from substrings of
 * "type". Errors are only logged.
 */
package com.telmezo.jvm.servlet;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvm.writer.DashboardPerformanceWriter;
import com.telmezo.jvm.writer.MBeanDataWriter;
import com.telmezo.jvm.writer.MemoryDetailWriter;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.jvm.writer.SysPerformanceWriter;
import com.telmezo.jvm.writer.ThreadDetailWriter;
import com.telmezo.jvm.writer.XMLWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class MXBeanServlet extends HttpServlet
{
	private TokenManager tokenManager = new TokenManager();

	public void init() throws ServletException
	{
	}

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException
	{
		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);

		try {
			String url = req.getParameter("url");
			String server = req.getParameter("server");
			String type = req.getParameter("type");
			String graph = req.getParameter("graph");
			
			// Missing parameters become empty strings, so the equals and indexOf tests below need
			// no null checks.
			if(url == null) {
				url = "";
			}
			
			if(server == null) {
				server = "";
			}
			
			if(type == null)  {
				type = "";
			}
			
			
			boolean isAdminServer = ServerRuntimeService.getInstance().isAdmin();

			String remoteXML = null;
			
			// the admin server forwards the request to the agent and merges its XML
			if(!"serverNames".equals(type) && isAdminServer) {
				StringBuilder queryString = new StringBuilder();
				Iterator iterator = req.getParameterMap().keySet().iterator();

				while (iterator.hasNext()) {
					String param = (String) iterator.next();
					// Every request parameter, including url, server and type, is URL-encoded and
					// appended as "&name=value" after the token. For a parameter with several
					// values, only the first is forwarded.
					queryString.append("&");
					queryString.append(URLEncoder.encode(param, "UTF-8")).append("=").append(URLEncoder.encode(req.getParameter(param), "UTF-8"));
				}

				String reqUrl = url+"/applicare_agent/mx?token="+TokenManager.SERVER_SECRET_TOKEN+queryString;

				// the request carries the server secret token, so it goes only to the registered
				// address of the named server
				ServerInfo sinfo = ServerRuntimeService.getInstance().getServerInfo(server);
				// If the URL does not match the registered one, remoteXML stays null and an empty
				// root is used further down.
				if (sinfo != null && url.equals(sinfo.getUrl())) {
					remoteXML = URLUtil.getInstance().getPage(reqUrl);
				}
			}

			List<XMLWriter> writers = new ArrayList<XMLWriter>();

			// Local writers are added only when this instance is the named server and is not the
			// admin.
			if(ServerRuntimeService.getApplicareServerName().equals(server) && !isAdminServer) {

				// A failed token check returns without writing any XML.
				if (!tokenManager.testToken(req, res)) {
					return;
				}

				// An empty type defaults to memory details. Type may name several parts, e.g.
				// "memory,thread" adds both writers.
				if ("".equals(type) || type.indexOf("memory") > -1) {
					writers.add(new MemoryDetailWriter());
				}
				
				if (type.indexOf("thread") > -1) {
					writers.add(new ThreadDetailWriter());
				}
				
				if (type.indexOf("sysperf") > -1) {
					writers.add(new SysPerformanceWriter());
				}
				if (type.indexOf("dashboardperf") > -1) {
					
					if(graph!=null) {
						writers.add(new DashboardPerformanceWriter(graph));
					} else {
						writers.add(new DashboardPerformanceWriter());
					}
				}

				if (type.indexOf("mbean") > -1) {
					writers.add(new MBeanDataWriter());
				}
			}
			
			if (isAdminServer && (type.indexOf("serverNames") > -1)) {
				writers.add(new ServerConnectionInfoWriter());
			}

			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

			if(isAdminServer) {

				// Blank or non-XML replies from the agent are replaced by an empty root, so
				// parsing still succeeds.
				if (remoteXML == null || remoteXML.trim().length() == 0 || !remoteXML.trim().startsWith("<")) {
					remoteXML = "<data></data>";
				}

				SAXBuilder builder = new SAXBuilder();
				// External entities are switched off while parsing text received from another
				// host.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				// The reply is turned back into bytes with the platform default charset.
				Document xmlDoc = builder.build(new ByteArrayInputStream(remoteXML.getBytes()));

				// Each writer's element is appended under the root of the agent's document, after
				// the agent's own content.
				for (XMLWriter writer : writers) {
					Element content = writer.write(req, res);
					xmlDoc.getRootElement().addContent(content);
				}

				outputter.output(xmlDoc, res.getOutputStream());
			} else {

				Element root = new Element("data");

				for(XMLWriter writer : writers) {
					Element content = writer.write(req, res);
					root.addContent(content);
				}

				outputter.output(root, res.getOutputStream());
			}

		} catch(Throwable e) {
			// No error status is sent; the client may receive an empty or partial body.
			Log.logMessage("Failed to get data for real time charts: "+e.getMessage(), Log.INFO);
			Log.printStacktrace(e);
		}
	}
}
