/*
 * Holds aspect settings either as one list for all servers or as lists keyed by server, with
 * isPerServer telling which form applies; toString prints all three fields.
 */
package com.telmezo.profiling;

import com.telmezo.aop.shared.domain.AspectConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AspectConfiguration {
	
	private boolean isPerServer = false;
	/**
	 * Insertion-ordered map of per-server lists. Both collections start empty rather than null,
	 * until a setter replaces them with whatever reference it is given.
	 */
	private Map<String, List<AspectConfig>> serverSpecific;
	private List<AspectConfig> configList;
	
	public AspectConfiguration(){
		serverSpecific = new LinkedHashMap<String, List<AspectConfig>>();
		configList = new ArrayList<AspectConfig>();
	}
	public boolean isPerServer() {
		return isPerServer;
	}
	public void setPerServer(boolean isPerServer) {
		this.isPerServer = isPerServer;
	}
	public Map<String, List<AspectConfig>> getServerSpecific() {
		return serverSpecific;
	}
	public void setServerSpecific(Map<String, List<AspectConfig>> serverSpecific) {
		this.serverSpecific = serverSpecific;
	}
	public List<AspectConfig> getConfigList() {
		return configList;
	}
	public void setConfigList(List<AspectConfig> configList) {
		this.configList = configList;
	}
	@Override
	public String toString() {
		return "AspectConfiguration [isPerServer=" + isPerServer
				+ ", serverSpecific=" + serverSpecific + ", configList="
				+ configList + "]";
	}
}
