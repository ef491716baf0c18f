/*
 * Servlet that receives every knoms request, with the command in the q parameter. When a server
 * parameter is present, the request is forwarded to that server's agent URL with all its
 * parameters except url and server, and the remote reply is copied to the response as it is.
 * Otherwise the command prefix picks the local data, runtime or manage handler. Errors are logged
 * rather than returned, except a failed remote fetch, which gives a 502.
 */
package com.telmezo.knoms.servlet;

import com.telmezo.config.service.ServerRuntimeService;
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

/**
 * Entry point for all knoms requests.
 */
public class KnomController extends HttpServlet 
{
	/**
	 * The three handlers are created once per servlet instance and are shared by every request it
	 * handles.
	 */
	private DataService dataService = new DataService();
	
	private RuntimeService runtimeService = new RuntimeService();
	
	private ManageService manageService = new ManageService();
	
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException 
	{
		// Don't cache anything
		res.setHeader("Cache-Control","no-cache");
		// An Expires date of 0 is the epoch, so clients treat the response as already stale.
		res.setDateHeader("Expires", 0);
		
		String command = req.getParameter("q");
		
		String server = req.getParameter("server");
		try 
		{
			if (server != null) 
			{
				String url = ServerRuntimeService.getInstance().getUrl(server);

				Map<String, String> params = new HashMap<String, String>();
				Enumeration<String> e = req.getParameterNames();
				while (e.hasMoreElements()) 
				{
					String param = e.nextElement();
					// url and server are left out, so the remote agent runs the command itself
					// instead of forwarding it again.
					if (!"url".equals(param) && !"server".equals(param)) 
					{
						params.put(param, req.getParameter(param));
					}
				}

				String reqUrl = url + "/applicare_agent/knoms.ser";
				
				try 
				{
					String remoteXML = URLUtil.getInstance().getPage(reqUrl, params);
					
					
					PrintWriter writer = new PrintWriter(res.getOutputStream());
					writer.write(remoteXML);
					writer.close();
				}
				catch (RuntimeException ex) 
				{
					Log.logMessage("Unable to get data from remote URL " + reqUrl);
					res.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Unable to get data from remote agent");
				}
				return;
				
				
			}
			
			// The match is on the prefix only, so "dataMBeanTypes" goes to the data handler, which
			// then checks the full command.
			if (command.startsWith("data")) dataService.service(req, res);
			else if (command.startsWith("run")) runtimeService.service(req, res);
			else if (command.startsWith("manage")) manageService.service(req, res);
			
			else Log.logMessage("Unknown command in Knoms Controller : " + command, Log.ERROR);

		} 
		catch (Exception e) 
		{
			Log.logMessage("Error executing KnomController. Command : " + command, Log.ERROR);
			e.printStackTrace();
		}
		
	}
	
	
	
}
