/*
 * Quartz job that takes the server name from its job data and posts a request to that server's
 * BlackboxSchedulerService endpoint, passing the admin server URL along. The request is only sent
 * when the server is one of those currently running. A reply of "true" (case ignored) sets the
 * success flag; any other reply or any exception clears it.
 */
package com.telmezo.blackbox;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.URLUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BlackBoxJob implements Job {
	public void execute(JobExecutionContext context)
            throws JobExecutionException {
		String serverName = null;
		serverName = context.getJobDetail().getJobDataMap().getString("server");
		Set servers = new HashSet();
		ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
		servers.addAll(serverRuntimeService.getRunningServersNames());
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		reqUrl = reqUrl +"/applicare_agent"+ "/BlackboxSchedulerService";
		String reqUrlAdminServer = "http://" + ApplicareProperties.get("applicare.serverIP") + ":" +ApplicareProperties.get("applicare.serverPort");
		Map<String,String> params= new HashMap<String,String>();
		params.put("adminServerURL", reqUrlAdminServer);
		params.put("server", serverName);
		String finalMessageTOSendGUI = "";
		String reply= ""; 
		boolean successFlag = false;
		if(serverName != null){
		// A server missing from the running set gets no request at all.
		if(servers.contains(serverName)){
		try{
			reply = URLUtil.getInstance().getPage(reqUrl, 300000,params);
			if(reply.equalsIgnoreCase("true")){
				successFlag = true;
			}else{
				successFlag = false;
			}
		}catch(Exception ne){
			successFlag = false;
		}
		}
		}
	}
}
