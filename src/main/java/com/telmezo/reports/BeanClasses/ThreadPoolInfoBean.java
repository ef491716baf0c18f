/*
 * Holds three Integer values, customField1 to customField3, together with two Timestamps, dt and
 * sessionId, all set once through the constructor. The Integers are boxed, so each may be null,
 * and a caller that unboxes one to int must handle that case.
 */
package com.telmezo.reports.BeanClasses;

import java.sql.Timestamp;

public class ThreadPoolInfoBean {
	public Timestamp dt = null;
	public Timestamp sessionId = null;
	public Integer customField1 = null;
	public Integer customField2 = null;
	public Integer customField3 = null;
	
	public ThreadPoolInfoBean(Timestamp dt, Timestamp sessionId,
			Integer customField1, Integer customField2, Integer customField3) {
		this.dt = dt;
		this.sessionId = sessionId;
		this.customField1 = customField1;
		this.customField2 = customField2;
		this.customField3 = customField3;
	}
	public Timestamp getDt() {
		return dt;
	}
	public Timestamp getSessionId() {
		return sessionId;
	}
	public Integer getCustomField1() {
		return customField1;
	}
	public Integer getCustomField2() {
		return customField2;
	}
	public Integer getCustomField3() {
		return customField3;
	}
}
