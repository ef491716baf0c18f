/*
 * Serves a plain-text list of every server known to ServerRuntimeService, one "name - url" line
 * per server, sorted by name. Servers are first collected into a map keyed by name and then
 * written in sorted key order, so the output order does not depend on the order the service
 * returns them in.
 */
package com.telmezo.charts.servlet_data;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServersAndUrls extends HttpServlet {

	private static final long serialVersionUID = 5979361773627974470L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	
	public void doGet
	        (HttpServletRequest request,
	         HttpServletResponse response)
	         throws ServletException, IOException {
    	response.setContentType("text/plain");
    	response.setHeader("Cache-Control", "no-cache");
    	// An Expires date of zero (the epoch) makes proxies treat the response as already stale.
    	response.setDateHeader("Expires", 0); // Proxy.
	    
    	HashMap<String, String> appServers = new HashMap<String, String>();
		
    	Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
    	for (ServerInfo server : servers) {
    		// Servers that share a name collapse to one line, and the URL of the last one iterated
    		// wins.
    		appServers.put(server.getName(), server.getUrl());
    	}

    	PrintWriter out = response.getWriter();
    	ArrayList<String> keys = new ArrayList<String>(appServers.keySet());
		Collections.sort(keys);
    	for (String apsName : keys) {
    		out.println(apsName + " - " + appServers.get(apsName));
    	}
    }
}
