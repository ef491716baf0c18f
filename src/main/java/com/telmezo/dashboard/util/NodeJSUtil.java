/*
 * Helpers for servers typed "Node.js": looking a server up by name, rewriting a URL so it points
 * at the standalone agent port, testing whether a standalone agent is present, and fetching the
 * agent's ART value over HTTP. The String overloads resolve the ServerInfo through
 * ServerRuntimeService and delegate to the ServerInfo overloads. One eagerly created instance is
 * shared through getInstance.
 */
package com.telmezo.dashboard.util;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

public class NodeJSUtil {

	private static NodeJSUtil instance = new NodeJSUtil();

	// singleton pattern util class

	private NodeJSUtil() {
	}

	public static NodeJSUtil getInstance() {
		return instance;
	}

	// check for standalone node.js agent and get new url.
	public String getRedirectUrlIfExist(String serverName, String defaultUrl) {
		
		ServerInfo sInfo = ServerRuntimeService.getInstance().getServerInfo(serverName);
		
		if ("Node.js".equals(sInfo.getType())) {
			if (sInfo.isHasStandAloneAgent()){
				// String.replace swaps every literal occurrence, so "host:8080/x" with an agent
				// port of 9090 becomes "host:9090/x". A URL that does not contain exactly
				// address:port is returned unchanged.
				defaultUrl = defaultUrl.replace(sInfo.getAddress()+":"+sInfo.getPort(), sInfo.getAddress()+":"+sInfo.getStandAloneAgentPort());
			}
		}
		return defaultUrl;
	}

	// is standalone agent for node.js server
	public boolean isStandaloneAgentForNodeJsAgent(String serverName) {
		ServerInfo serverInfo = ServerRuntimeService.getInstance().getServer(serverName);
		return isStandaloneAgentForNodeJsAgent(serverInfo);

	}

	// is standalone agent for node.js server
	public boolean isStandaloneAgentForNodeJsAgent(ServerInfo serverInfo) {
		if (serverInfo == null) {
			return false;
		}
		// The type match ignores case here, whereas the ART lookup below compares
		// case-sensitively.
		if (serverInfo.getType().equalsIgnoreCase("Node.js")) {
			if (serverInfo.isHasStandAloneAgent()) {
				return true;
			}
		}
		return false;
	}

	// ART value reported by the node.js agent
	public double getNodeJsAgentART(String serverName) {
		ServerInfo serverInfo = ServerRuntimeService.getInstance().getServer(serverName);
		return getNodeJsAgentART(serverInfo);
	}

	// ART value reported by the node.js agent, 0 if unavailable
	public double getNodeJsAgentART(ServerInfo serverInfo) {
		double art = 0.0D;
		if (serverInfo == null) {
			return art;
		}
		if (serverInfo.getType().equals("Node.js")) {
			String artText = "";
			try {
				// The agent reply is expected to be a bare number, authenticated by a token
				// derived from the server version.
				artText = URLUtil.getInstance().getPage(serverInfo.getUrl()+"/applicare_agent/dashboard?q=dataGetARTvalue&token="+TokenManager.getServerSecretToken(serverInfo.getVersion()), 15000, null);
				// If the request or parsing fails, the exception is logged and art keeps its 0.0
				// default, so callers cannot tell a failure from a real zero.
				art = Double.parseDouble(artText);
			} catch (Exception e) {
				Log.error("Failed to get Node.js agent ART value", e);
			}

			return art;
		}
		return art;
	}
}
