/*
 * Handles per-user settings and filter lists by "q", taking the user id from getUser of
 * AbstractController. Two commands get or save one value under the request's key. Three commands
 * return XML lists of apps, servers, or apps with their servers, built from ServerRuntimeService.
 * Unknown commands and errors are only logged.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.utils.Log;

import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class UserSettingsController extends AbstractController {

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String command = req.getParameter("q");
		// Read once for every command, but only the two settings commands use the key.
		String userId = getUser(req);
		String key = req.getParameter("key");
		try{

			// A missing q throws a NullPointerException here, which is caught and logged.
			if (command.equals("userSettingsGet")) {
				String def = req.getParameter("def");

				String val = ApplicareSettings.getInstance().getUserSettings(userId, key, def);

				// PrintWriter.print writes "null" when the value is null.
				res.getWriter().print(val);

			} 

			else if(command.equals("userSettingsSave")){
				String value = req.getParameter("value");			
				ApplicareSettings.getInstance().saveUserSettings(userId, key, value);

			}
			//for filtering: returns apps which are connected for loggedin user 
			else if (command.equals("getLoggedUserApps")){
				List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
				StringBuilder sb = new StringBuilder("<items>\n");
				for(String app : appList){
					sb.append("<i app=\"").append(StringEscapeUtils.escapeXml(app)).append("\" />\n");
				}
				sb.append("</items>");
				// getBytes uses the platform default charset, so names that are not ASCII depend
				// on the server's encoding.
				res.getOutputStream().write(sb.toString().getBytes());
			} 

			//for filtering:returns servers which are connected for loggedin user 
			else if (command.equals("getLoggedUserServers")){

				Collection<ServerInfo> serverList = ServerRuntimeService.getInstance().getAllServers();
				StringBuilder sb = new StringBuilder("<items>\n");
				for(ServerInfo serv : serverList){
					// Only name and app are escaped. The type, status, version and url values go
					// in as they are.
					sb
					.append("<i name=\"").append(StringEscapeUtils.escapeXml(serv.getName()))
					.append("\" app=\"").append(StringEscapeUtils.escapeXml(serv.getApps()))
					.append("\" type=\"").append(serv.getType())
					.append("\" admin=\"").append(ServerRuntimeService.getInstance().isAdmin())
					.append("\" status=\"").append(serv.getStatus())
					.append("\" version=\"").append(serv.getVersion()==null?"":serv.getVersion())
					.append("\" url=\"").append(serv.getUrl())
					.append("\" />\n");
				}
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());
			} 


			//for filtering: returns apps and servers which are connected for loggedin user 
			else if (command.equals("getLoggedUserAppsServers")) {
				List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
				StringBuilder sb = new StringBuilder("<items>\n");
				for (String app : appList) {
					// The output nests each app's servers inside its element, for example <i
					// app="A"><i name="s1" /></i>.
					sb.append("<i app=\"").append(StringEscapeUtils.escapeXml(app))
					.append("\" >\n");
					Collection<String> serverList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					for (String serv : serverList) {				
						sb.append("<i name=\"").append(StringEscapeUtils.escapeXml(serv))
							.append("\" />");
					}
					sb.append("</i>");
				}
				sb.append("</items>");
				res.getOutputStream().write(sb.toString().getBytes());
			} 

			else {
				// Nothing is written back for an unknown command.
				Log.logMessage("Error executing UserSettingsController: Unknown command " + command, Log.ERROR);
			}

		}catch(Exception e){
			Log.logMessage("Error executing UserSettingsController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}

	}
}
