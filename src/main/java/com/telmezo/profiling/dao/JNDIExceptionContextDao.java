/*
 * Stores JNDI exception contexts per server, and reads back integer values keyed by string for a
 * date range and server list.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.JNDIContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface JNDIExceptionContextDao {

	public void insertExceptionDetails(JNDIContext jndiContext, String serverName);
	
	public Map<String,Integer> getErrorDetails(java.util.Date startDate, java.util.Date endtDate, List<String> serverList);
}
