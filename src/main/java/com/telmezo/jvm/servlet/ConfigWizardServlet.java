/*
 * Routes requests by the cmd parameter to one of two controllers, which are built once in init and
 * shared by all requests.
 */
package com.telmezo.jvm.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigWizardServlet extends HttpServlet {
	private SmtpDataController smtpDataController;
	private ConfigWizardController configWizardController;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		smtpDataController = new SmtpDataController();
		configWizardController = new ConfigWizardController();
	}
	
	/**
	 * Overriding service handles every HTTP method the same way.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		
		response.setHeader("Cache-Control", "no-cache");
		// A date of 0 marks the response as already expired.
		response.setDateHeader("Expires",0); // prevents caching at the proxy server 
		
		String cmd = req.getParameter("cmd");
		
        // A missing or unknown cmd gets an empty response with only the cache headers set.
        if("fetchSmtpConfigured".equals(cmd)) {
        	smtpDataController.fetchSmtpConfigured(req, response);
        	
        } else if("fetchAlertsConfigPing".equals(cmd)){
			configWizardController.fetchAlertsConfigPing(req,response);
		}
	}
}
