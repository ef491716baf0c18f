/*
 * Tells agent servers to update by requesting each one's agentUpdate dashboard URL with the server
 * token. updateAgents is static and does not need the instance from getInstance. Each server is
 * handled on its own, so one failure never stops the rest.
 */
package com.telmezo.server.service;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.List;

public class AgentUpdateManager{
	private static AgentUpdateManager agentUpdateManager;
	private AgentUpdateManager(){
		
	}
	
	public static AgentUpdateManager getInstance(){
		if(agentUpdateManager==null){
			agentUpdateManager=new AgentUpdateManager();
		}
		return agentUpdateManager;
	}
	
	public static void updateAgents(List<String> servers) {
		
		for(String server:servers){
		try {
			Log.debug("started to notify agent server "+server+" for update");
			// The server name is everything before the last " -"; for example, "node1 - Tomcat"
			// gives "node1". Entries without " -" are logged and skipped.
			int i=server.lastIndexOf(" -");
			if(i==-1){
				Log.error("Error reading server name");
				continue;
			}
			String name = server.substring(0, i);
			ServerInfo serverInfo = ServerRuntimeService.getInstance().getServer(name);
			// Names unknown to ServerRuntimeService are logged and skipped before any request is
			// made.
			if(serverInfo==null){
				Log.error("Server "+name+" does not exist");
				continue;
			}
			String serverUrl = serverInfo.getUrl()+"/applicare_agent/dashboard?q=agentUpdate&token="+TokenManager.SERVER_SECRET_TOKEN;
			URLUtil.getInstance().getPage(serverUrl);
		}catch(Exception e) {
			Log.error("Error while notifying agent servers for update");
			e.printStackTrace();
		}
		}
	}
}
