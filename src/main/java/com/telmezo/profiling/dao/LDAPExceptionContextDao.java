/*
 * Contract for storing one LDAP failure for a server and for counting stored failures per server
 * within a time window.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.LDAPContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface LDAPExceptionContextDao {

	public void insertExceptionDetails(LDAPContext exceptionContext,String serverName);

	public Map<String, Integer> getErrorDetails(Date start, Date endTime,List<String> servers);

}
