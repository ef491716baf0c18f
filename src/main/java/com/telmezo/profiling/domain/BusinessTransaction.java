/*
 * One recorded business transaction. Built either from a TransactionProto sent by an agent (name,
 * start, duration, ip, slow flag and description come from the proto; it succeeded when the proto
 * carries no exception text and has a trace when it holds call contexts) or empty, from the summary
 * columns of a txn row. The SLA flags are -1 until a definition sets them to 0 (met) or 1 (exceeded).
 */
package com.telmezo.profiling.domain;

import com.telmezo.aop.proto.TransactionDef.TransactionProto;

public class BusinessTransaction {

	private TransactionProto proto;

	private String id;

	private String name;

	private String server;

	private long duration;

	private long startTime;

	private byte meetingSlaMax = -1;

	private byte meetingSlaAvg = -1;

	private boolean slow;

	private boolean success = true;

	private boolean traceAvailable;

	private int clientId;

	private String ip;

	private String slowDesc;

	public BusinessTransaction() {
	}

	public BusinessTransaction(String server, TransactionProto proto) {
		this.server = server;
		this.proto = proto;
		this.name = proto.getName();
		this.startTime = proto.getStartTime();
		this.duration = proto.getDuration();
		this.ip = proto.getIp();
		this.slow = proto.getSlow();
		this.slowDesc = proto.getSlowDesc();
		this.success = proto.getException() == null || proto.getException().length() == 0;
		this.traceAvailable = proto.getContextsCount() > 0;
	}

	public TransactionProto getProto() {
		return proto;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public byte getMeetingSlaMax() {
		return meetingSlaMax;
	}

	public void setMeetingSlaMax(byte meetingSlaMax) {
		this.meetingSlaMax = meetingSlaMax;
	}

	public byte getMeetingSlaAvg() {
		return meetingSlaAvg;
	}

	public void setMeetingSlaAvg(byte meetingSlaAvg) {
		this.meetingSlaAvg = meetingSlaAvg;
	}

	public boolean isSlow() {
		return slow;
	}

	public void setSlow(boolean slow) {
		this.slow = slow;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isTraceAvailable() {
		return traceAvailable;
	}

	public void setTraceAvailable(boolean traceAvailable) {
		this.traceAvailable = traceAvailable;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSlowDesc() {
		return slowDesc;
	}

	public void setSlowDesc(String slowDesc) {
		this.slowDesc = slowDesc;
	}
}
