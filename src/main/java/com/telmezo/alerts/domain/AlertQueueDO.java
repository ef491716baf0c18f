/*
 * Plain data holder with the same fields as AlertQueue except the digest flag, and with no
 * behaviour beyond getters and setters. Unlike AlertQueue, it stores and returns message exactly
 * as given, so a subject~subbody value passes through without being split. Acknowledged, fixed and
 * cleared start as -, matching AlertQueue's no-argument defaults, and every other field stays null
 * until a setter fills it.
 */
package com.telmezo.alerts.domain;

import java.util.Date;

public class AlertQueueDO {
	
	private String id;
	private String userId;
	private String definitionId;
	private String server;
	private String subsystem;
	/**
	 * The Date setters keep the very object passed in, so later changes to that Date show through
	 * the getters.
	 */
	private Date created;
	private Date generatedTime;
	/**
	 * Holds the whole stored text, the same form AlertQueue exposes through getMessageWithSubject.
	 */
	private String message;
	private String priority;
	private Date processed;
	/**
	 * - marks a status not yet set, whereas AlertQueue's definition constructor uses N for
	 * acknowledged and fixed.
	 */
	private String acknowledged = "-";
	private String fixed = "-";
	private String cleared = "-";
	private String defName;
	private String Command;
	private String host;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDefinitionId() {
		return definitionId;
	}
	public void setDefinitionId(String definitionId) {
		this.definitionId = definitionId;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getSubsystem() {
		return subsystem;
	}
	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getGeneratedTime() {
		return generatedTime;
	}
	public void setGeneratedTime(Date generatedTime) {
		this.generatedTime = generatedTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public Date getProcessed() {
		return processed;
	}
	public void setProcessed(Date processed) {
		this.processed = processed;
	}
	public String getAcknowledged() {
		return acknowledged;
	}
	public void setAcknowledged(String acknowledged) {
		this.acknowledged = acknowledged;
	}
	public String getFixed() {
		return fixed;
	}
	public void setFixed(String fixed) {
		this.fixed = fixed;
	}
	public String getCleared() {
		return cleared;
	}
	public void setCleared(String cleared) {
		this.cleared = cleared;
	}
	public String getDefName() {
		return defName;
	}
	public void setDefName(String defName) {
		this.defName = defName;
	}
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		Command = command;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}

}
