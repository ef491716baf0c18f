/*
 * Runs the diagnostic actions configured for an alert's definition by calling HTTP endpoints on
 * the agent of the server that raised the alert. processAlert reads a flag value from the
 * alert-definition DAO and resolves the server's base URL through ServerRuntimeService. It then
 * tests each bit on its own, so one alert can trigger several requests, in a fixed order. Each
 * request has its own try/catch, so a failure is only logged and the remaining actions still run.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.HashMap;
import java.util.Map;

public class ExecuteAlertAction implements AlertAction
{

	public void processAlert(AlertQueue alert)
	{
		AlertDefinitionDaoImpl dao = new AlertDefinitionDaoImpl();
		// Bit flags: 1 = blackbox, 2 = process snapshot, 4 = thread dump
		int configAction = dao.getAlertActionById(alert.getDefinitionId());
		
		String serverName = alert.getServer();
		String reqUrl = ServerRuntimeService.getInstance().getUrl(serverName);
		
		// Bits are independent: a value of 5 (binary 101) runs the blackbox and thread dump
		// requests and skips the process snapshot.
		if((configAction & 1) == 1)
		{
			String actionUrl = reqUrl + "/applicare_agent/RunBlackBoxService";

			// The agent is told where the admin server is, built from two properties, along with
			// the name of the alerting server.
			String reqUrlAdminServer = "http://" + ApplicareProperties.get("applicare.serverIP")+ ":" +ApplicareProperties.get("applicare.serverPort");
			Map<String, String> params = new HashMap<String, String>();
			params.put("adminServerURL", reqUrlAdminServer);
			params.put("server", serverName);

			try
			{
				URLUtil.getInstance().getPage(actionUrl, 300000, params);
			}
			catch (Exception e)
			{
				Log.error("Error while executing alert action - creating blackbox\n" + e.getMessage());
			}
		}
		
		if((configAction & 2) == 2)
		{
			String actionUrl = reqUrl + "/applicare_agent/dashboard";

			Map<String, String> params = new HashMap<String, String>();
			params.put("q", "dataProcessCreateExclusiveSnaps");
			
			try
			{
				URLUtil.getInstance().getPage(actionUrl, 60000, params);
			}
			catch (Exception e)
			{
				Log.error("Error while executing alert action - creating process snapshot\n" + e.getMessage());
			}
		}
		
		if((configAction & 4) == 4)
		{
			String actionUrl = reqUrl + "/applicare_agent/dashboard";
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("q", "mbeanThreadDump");
			
			try
			{
				URLUtil.getInstance().getPage(actionUrl, 120000, params);
			}
			catch (Exception e)
			{
				Log.error("Error while executing alert action - creating thread dump\n" + e.getMessage());
			}
		}
		
	}
	
}
