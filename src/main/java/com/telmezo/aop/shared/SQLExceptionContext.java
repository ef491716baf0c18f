/*
 * Holds the latest details of SQL exceptions recorded under one key, with a volatile count of how
 * often they occurred. setValues copies message, SQL state, vendor code, time and a trimmed stack
 * trace from the exception and bumps both the inherited count and excepCount.
 */
package com.telmezo.aop.shared;

import java.util.Date;

public class SQLExceptionContext extends BaseContext {

	private static final long serialVersionUID = 8687076213178799624L;

	private String exception;
	private String reason;
	private String sqlState;
	private int vendorCode;
	private Date lastErrorAt;
	
	private volatile int excepCount;
	
	public SQLExceptionContext(String key) {
		super(key);
	}
	
	public synchronized void setValues(Throwable e) throws Exception {
		this.reason = e.getMessage();
        this.sqlState = (String) SqlContextManager.call(e, "SQLException", "getSQLState");
        this.vendorCode = (Integer) SqlContextManager.call(e, "SQLException", "getErrorCode");
        this.lastErrorAt = new Date();
        
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] l = e.getStackTrace();
        // The first two stack frames are skipped: for five frames, only frames 2, 3 and 4 are
        // appended, each followed by a newline.
        for (int i=0; i<l.length; i++) {
            if (i > 1) {
                sb.append(l[i]).append("\n");
            }
        }
        
        this.exception = sb.toString();
        
        // Both counters rise together, but excepCount can be reset separately through
        // setExcepCount.
        this.count++;
        this.excepCount++;
	}
	
	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSqlState() {
		return sqlState;
	}

	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}

	public int getVendorCode() {
		return vendorCode;
	}

	public void setVendorCode(int vendorCode) {
		this.vendorCode = vendorCode;
	}

	public Date getLastErrorAt() {
		return lastErrorAt;
	}

	public void setLastErrorAt(Date lastErrorAt) {
		this.lastErrorAt = lastErrorAt;
	}

	public int getExcepCount() {
		return excepCount;
	}

	public void setExcepCount(int excepCount) {
		this.excepCount = excepCount;
	}
	
	
}
