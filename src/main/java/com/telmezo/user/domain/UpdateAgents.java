/*
 * Backs a page listing the running servers, labelled "name - version", and starts agent updates on
 * the servers the user picks. Both execute and updateAgents rebuild the label list from
 * ServerRuntimeService, so the page always shows current servers. updateAgents requires agent.jar
 * under the telmezo_home directory before it hands selectedServers to AgentUpdateManager.
 */
package com.telmezo.user.domain;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.service.AgentUpdateManager;
import com.telmezo.utils.Log;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UpdateAgents extends ActionSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Display labels built by getRunningServers, not raw server names.
     */
    private List<String> listServers = new ArrayList<String>();
    /**
     * Entries of the user's choice that updateAgents passes unchanged to AgentUpdateManager.
     */
    private List<String> selectedServers = new ArrayList<String>();


    @Override
    public String execute() throws Exception {
	// The ERROR result of createServersList is ignored, so execute returns SUCCESS even when
	// listing fails.
	createServersList();
	return SUCCESS;
    }
    
    public String createServersList() throws Exception {
	try {
	    setListServers(getRunningServers());
	    return SUCCESS;
	} catch (Exception e) {
	    Log.printStacktrace(e);
	    return ERROR;
	}
    }

    /**
     * Order follows the collection returned by ServerRuntimeService.
     */
    private List<String> getRunningServers() {
	Collection<ServerInfo> runningServers = ServerRuntimeService.getInstance().getRunningServers();
	List<String> serverNames = new ArrayList<String>();
	for (ServerInfo serverInfo : runningServers) {
	    serverNames.add(serverInfo.getName() + " - " + getServerVersion(serverInfo));
	}
	return serverNames;
    }

    /**
     * For "X Applicare 5.2 build", it skips to the first space after "Applicare" and cuts at the
     * next space, giving "5.2". A null version gives "". A version without "Applicare" is returned
     * whole. If no space follows the number, the text after the space is returned whole.
     */
    public String getServerVersion(ServerInfo serverInfo) {
	String version = serverInfo.getVersion() == null ? "" : serverInfo.getVersion();
	if (version.length() == 0) {
	    return "";
	}
	String shortVersion = version;
	if (version.indexOf("Applicare") > -1) {
	    shortVersion = version.substring(version.indexOf(" ", version.indexOf("Applicare")) + 1);
	    shortVersion = shortVersion.indexOf(" ") > -1 ? shortVersion.substring(0, shortVersion.indexOf(" ")) : shortVersion;
	}
	return shortVersion;
    }
    
    public String updateAgents() throws Exception {
	setSelectedServers(selectedServers);
	setListServers(getRunningServers());
	// If the telmezo_home property is unset, concatenation makes the path "null/agent.jar".
	File file = new File(System.getProperty("telmezo_home") + "/agent.jar");
	if (!file.exists()) {
	    addActionError("agent.jar is not found in applciare home.");
	    return ERROR;
	}
	AgentUpdateManager.updateAgents(selectedServers);
	addActionMessage("Agents started to be updated. it can take few minutes");
	return SUCCESS;
    }

    public String addUser() throws Exception {
	return SUCCESS;
    }
    
    public List<String> getListServers() {
	return listServers;
    }
    
    public void setListServers(List<String> listServers) {
	this.listServers = listServers;
    }

    public List<String> getSelectedServers() {
	return selectedServers;
    }

    public void setSelectedServers(List<String> selectedServers) {
	this.selectedServers = selectedServers;
    }

}
