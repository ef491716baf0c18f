/*
 * One raised alert, usually built from an AlertDefinition, which copies user, definition id,
 * server, subsystem, priority, command and digest flag and stamps the creation time. Subject and
 * body share the single message field in the form subject~subbody. setMessage and setSubject each
 * rebuild that field while keeping the other half, and getMessage and getSubject split it apart.
 * Acknowledged, fixed and cleared are status strings that start at -, and the definition
 * constructor sets the first two to N. Two helpers turn a pair of dates into an absolute
 * millisecond gap and then into readable text.
 */
package com.telmezo.alerts.domain;

import com.telmezo.alerts.definitions.AlertDefinition;

import java.util.Date;

public class AlertQueue {

	public final static String TYPE_SYNTH_TXN_FAILURE = "SYNTH_TXN_ALERT";
	
	public final static String PR_LOW = "Low";
	public final static String PR_MEDIUM = "Medium";
	public final static String PR_HIGH = "High";
	
	private String id;
	private String userId;
	private String definitionId;
	private String server;
	private String subsystem;
	private Date created;
	private Date generatedTime;
	private String message;
	private String priority;
	private Date processed;
	private String acknowledged = "-";
	private String fixed = "-";
	private String cleared = "-";
	private String defName;
	private String Command;
	private String host;
	private boolean isDigest = false;
	private String syntheticMonitorName;
	public AlertQueue(){}
	/**
	 * message is still null when setMessage reads getSubject, so the field becomes ~sub followed
	 * by the definition's desc, with an empty subject.
	 */
	public AlertQueue(AlertDefinition def) {
		super();
		this.userId = def.getUserId();
		this.definitionId = def.getId();
		this.server = def.getServer();
		this.subsystem = def.getSubSystem();
		this.setMessage(def.getDesc());
		this.priority = def.getPriority();
		this.acknowledged = "N";
		this.fixed = "N";
		this.cleared = "-";
		this.created = new Date();
		this.Command=def.getCommandId();
		this.isDigest = def.isDigest();
	}
	public AlertQueue(AlertDefinition def, String message) {
		// The definition copy runs first, then the given body replaces the desc while the subject
		// stays empty.
		this(def);
		this.setMessage(message);
	}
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

	public String getMessage() {
		// Returns the text between the first and second ~sub: Disk~subFull gives Full, Disk~sub
		// gives an empty string because split drops the trailing empty part, and text without ~sub
		// gives an empty string.
		if(this.message != null && !this.message.equals("~sub")){
			String[] parts = this.message.split("~sub");
			String msg = parts.length > 1 ? parts[1] : null;
			return msg==null? "" : msg;
		}else{
			return "";
		}
	}
	public void setMessage(String msg) {
		// Reads the current subject before overwriting, so the subject survives and only the body
		// is replaced.
		this.message = getSubject()+"~sub" +msg;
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
	public String getDefName() {
		return this.defName;
    }
    public void setDefName(String defName) {
		this.defName = defName;
	}
	public String getSubject() {
		// Returns the text before the first ~sub, or the whole message when it has no separator;
		// ~subFull gives an empty subject.
		if(this.message != null && !this.message.equals("~sub")){
			String sub = this.message.split("~sub")[0];
			return sub==null? "" : sub;
		}else{
			return "";
		}
	}
	public void setSubject(String subject) {
		// getMessage is evaluated before the assignment, so the old body is kept, but any text
		// after a second ~sub in the old message is lost.
		this.message = subject +"~sub"+getMessage();
	}
	public String getMessageWithSubject() {
		return message;
	}
	/**
	 * Stores the combined form unchanged, so callers must include the ~sub separator themselves
	 * for the subject and body getters to split it.
	 */
	public void setMessageWithSubject(String msg) {		
		this.message= msg;
	}
	public String getCleared() {
		return cleared;
	}
	public void setCleared(String cleared) {
		this.cleared = cleared;
	}
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		this.Command = command;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public Date getGeneratedTime() {
		return generatedTime;
	}
	public void setGeneratedTime(Date generatedTime) {
		this.generatedTime = generatedTime;
	}
	/**
	 * Works on its parameters, not the fields (generatedTime shadows the field), and returns the
	 * absolute gap in milliseconds, or 0 if either date is null, whatever the order.
	 */
	public long getDifference(Date clearedDate, Date generatedTime){
		long diff = 0;
		if(clearedDate != null && generatedTime != null)
			if(clearedDate.getTime() > generatedTime.getTime())
				diff = clearedDate.getTime()-generatedTime.getTime();
			else
				diff = generatedTime.getTime()-clearedDate.getTime();
		return diff;
	}
	public String getElapsedTime(long diff){


		// Worked example: a diff of 90061000 gives 1 day 1 hour 1 minute 1 second. Days wrap every
		// 30, so months are counted as 30-day blocks.
		long diffSeconds = diff / 1000 % 60;
		long diffMinutes = diff / (60 * 1000) % 60;
		long diffHours = diff / (60 * 60 * 1000) % 24;
		long diffDays = diff / (24 * 60 * 60 * 1000) %30;
		// 30L forces long arithmetic, because 30 days in milliseconds, 2592000000, exceeds the int
		// range.
		long diffMonths = diff / (30L * 24 * 60 * 60 * 1000) ;
		StringBuffer toReturn = new StringBuffer();
		if(diffMonths > 0){
			toReturn.append((diffMonths==1)?diffMonths+" month ":diffMonths+" months ");
		}
		if(diffDays > 0){
			toReturn.append((diffDays==1)?diffDays+" day ":diffDays+" days ");
		}
		if(diffHours > 0){
			toReturn.append((diffHours==1)?diffHours+" hour ":diffHours+" hours ");
		}
		if(diffMinutes > 0){
			toReturn.append((diffMinutes==1)?diffMinutes+" minute ":diffMinutes+" minutes ");
		}
		if(diffSeconds > 0){
			toReturn.append((diffSeconds==1)?diffSeconds+" second ":diffSeconds+" seconds ");
		}else{
			toReturn.append(diffSeconds+" second ");
		}
		return toReturn.toString();
	}
	public boolean isDigest() {
		return isDigest;
	}
	public void setDigest(boolean isDigest) {
		this.isDigest = isDigest;
	}
	public String getSyntheticMonitorName() {
		return syntheticMonitorName;
	}
	public void setSyntheticMonitorName(String syntheticMonitorName) {
		this.syntheticMonitorName = syntheticMonitorName;
	}
}
