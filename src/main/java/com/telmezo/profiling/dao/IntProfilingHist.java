/*
 * Plain holder for one profiling-history row, keyed by server, client and name, with invocation
 * counts and timing totals. It does no validation or conversion, and every setter stores exactly
 * what it is given.
 */
package com.telmezo.profiling.dao;

import java.sql.Timestamp;
import java.util.Date;

public class IntProfilingHist {
	
	private int rl;
	private String id;
	private int clientID;
	private String server;
	/**
	 * The time range is held in several fields: from_time and to_time as longs, plus Date and
	 * Timestamp fields. No setter updates the other forms, so callers must fill the ones they
	 * later read.
	 */
	private long from_time;
	private Date from_date;
	private long to_time;
	private Date to_date;
	private Timestamp from_timestamp;
	private Timestamp to_timestamp;
	private String name;
	private String key_type;
	private int invocations;
	/**
	 * total_time (int) and total_time_long are independent fields. Setting one leaves the other
	 * unchanged.
	 */
	private int total_time;
	private long total_time_long;
	private String databaseName;

	public int getRl() {
		return rl;
	}
	public void setRl(int rl) {
		this.rl = rl;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getClientID() {
		return clientID;
	}
	public void setClientID(int clientID) {
		this.clientID = clientID;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public long getFrom_time() {
		return from_time;
	}
	public void setFrom_time(long from_time) {
		this.from_time = from_time;
	}
	public Date getFrom_date() {
		return from_date;
	}
	public void setFrom_date(Date from_date) {
		this.from_date = from_date;
	}
	public long getTo_time() {
		return to_time;
	}
	public void setTo_time(long to_time) {
		this.to_time = to_time;
	}
	public Date getTo_date() {
		return to_date;
	}
	public void setTo_date(Date to_date) {
		this.to_date = to_date;
	}
	public Timestamp getFrom_timestamp() {
		return from_timestamp;
	}
	public void setFrom_timestamp(Timestamp from_timestamp) {
		this.from_timestamp = from_timestamp;
	}
	public Timestamp getTo_timestamp() {
		return to_timestamp;
	}
	public void setTo_timestamp(Timestamp to_timestamp) {
		this.to_timestamp = to_timestamp;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKey_type() {
		return key_type;
	}
	public void setKey_type(String key_type) {
		this.key_type = key_type;
	}
	public int getInvocations() {
		return invocations;
	}
	public void setInvocations(int invocations) {
		this.invocations = invocations;
	}
	public int getTotal_time() {
		return total_time;
	}
	public void setTotal_time(int total_time) {
		this.total_time = total_time;
	}
	
	/**
	 * The lowercase "total" in these accessors means bean-style reflection sees the property as
	 * "total_time_long". The setter's parameter is named total_time but writes only
	 * total_time_long.
	 */
	public long gettotal_time_long() {
		return total_time_long;
	}
	public void settotal_time_long(long total_time) {
		this.total_time_long = total_time;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}	
}
