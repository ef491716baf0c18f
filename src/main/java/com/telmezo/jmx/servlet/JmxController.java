package com.telmezo.jmx.servlet;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JmxController extends HttpServlet {	
	
	/**
	 * Controller to get MBean configuration data like values, etc. 
	 * 
	 * 
	 * @param URL parameters like server=<server name>&q=getPropertyValue&name=theName&property=someProperty
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
			//Command name
			String command = req.getParameter("q");
			//Server name, to identify if the command should be forwarded to it
			String server = req.getParameter("server");
			//Property name
			req.getParameter("property");
			
			//If a server name was specified, then finds the server URL and forwards the request to it
			if (server != null) {
				String url = ServerRuntimeService.getInstance().getRunningServerUrl(server);
				
				if (url != null) {
					//Copies all parameters except url and server
					Map<String, String> params = new HashMap<String, String>();
					Enumeration<String> e = req.getParameterNames();
					while(e.hasMoreElements()) {
						String param = e.nextElement();
						if (!"url".equals(param) && !"server".equals(param)) {
							params.put(param, req.getParameter(param));
						}
					}	
					url += "/applicare_agent/jmx";
					Log.debug("LMS - Forwarding URL: "+url+", params: "+params);
					//Opens a connection to the server's agent and relays its answer
					try {
						String remoteXML = URLUtil.getInstance().getPage(url, params);
						Log.debug("Remote XML: "+remoteXML);
						
						PrintWriter writer = new PrintWriter(res.getOutputStream());
						writer.write(remoteXML);
						writer.close();
					} catch(Exception ex) {
						Log.error("Unable to get data from remote URL "+url, ex);
						res.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
					}		
				}
				return;
			}

			Log.debug("Command: "+command);
			try {	
				if ("getPropertyValue".equals(command)) {
					String name = req.getParameter("name");
					String property = req.getParameter("property");
					try {
						Log.debug("Name: "+name+", Property: "+property);
						String value = ServiceFactory.getMBeanService().getAttribute(name, property).toString();
						Log.debug("Value: "+value);
						res.getOutputStream().write(value.getBytes());
					} catch (Exception e) {
						Log.printStacktrace(e);
						res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}
				}
			} catch (Exception e) {
				Log.logMessage("Error executing JMXController: ", Log.ERROR);
				e.printStackTrace();
			}
	}
}
