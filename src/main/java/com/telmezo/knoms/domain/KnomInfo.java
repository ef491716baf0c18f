/*
 * Summary of one row of the knom table for the knom manager: its id, its flags ("true"/"false")
 * and the title, agent type and description taken from its definition. XStream writes each field
 * as an attribute of an item element.
 */
package com.telmezo.knoms.domain;

public class KnomInfo {

	private int rl;

	private String deploy;

	private String advisor;

	private String detector;

	private String title;

	private String agentType;

	private String description;

	public int getRl() {
		return rl;
	}

	public void setRl(int rl) {
		this.rl = rl;
	}

	public String getDeploy() {
		return deploy;
	}

	public void setDeploy(String deploy) {
		this.deploy = deploy;
	}

	public String getAdvisor() {
		return advisor;
	}

	public void setAdvisor(String advisor) {
		this.advisor = advisor;
	}

	public String getDetector() {
		return detector;
	}

	public void setDetector(String detector) {
		this.detector = detector;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAgent_type() {
		return agentType;
	}

	public void setAgent_type(String agent_type) {
		this.agentType = agent_type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
