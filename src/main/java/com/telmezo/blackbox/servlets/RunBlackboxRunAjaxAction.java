package com.telmezo.blackbox.servlets;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class acts as the action for executing blackbox.
 *
 */
public class RunBlackboxRunAjaxAction extends Action{

	/**
	 * This method runs the blackbox on the selected server and writes the agent's reply to the response
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The ActionForm bean for this request.
	 * @param request The HTTP request for this servlet. 
	 * @param response The response to which the agent's reply is written.
	 * @return always null
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		response.setHeader("Cache-Control","no-cache");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader("Expires",0);

		String serverName = request.getParameter("selectedOption");

		request.getSession();
		String message=null;

		try{
			String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
			reqUrl += "/applicare_agent/RunBlackBoxService";

			String adminServerIP = ApplicareProperties.get("applicare.serverIP");
			String adminServerPort = ApplicareProperties.get("applicare.serverPort");
			String reqUrlAdminServer = "http://"+adminServerIP+":"+adminServerPort;


			Map<String, String> params = new HashMap<String, String>();
			params.put("adminServerURL", reqUrlAdminServer);
			params.put("server", serverName);

			String finalMessageTOSendGUI = "";

			PrintWriter out = response.getWriter();
			String reply = URLUtil.getInstance().getPage(reqUrl, 300000, params);
			out.print(reply);
		}catch (Exception e){
			Log.error("Running blackbox failed for server " + serverName, e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}


		return null;
	}

}
