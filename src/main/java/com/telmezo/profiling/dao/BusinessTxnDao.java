/*
 * Contract for storing business transaction definitions with their URI and Java method patterns,
 * for reading them back per client and server, and for summarising one transaction's timing over a
 * date range into a long array.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.domain.BTDefinition;

import java.util.Date;
import java.util.List;

public interface BusinessTxnDao {
	public void insertUpdate(BTDefinition definition);
	public void delete(String bTxName, int clientId);
	
	public long[] getServiceStatusByDate (String url, String serverName, Date df, Date dt);
	
	public List<BTDefinition> getAllDefinitionNames(int clientId, String serverName);
	
	public List<BTDefinition> getAllDefinitions(int clientId, String serverName);
	public List<BTDefinition> getAllDefinitions(int clientId, String serverName, String appName);
	
	public List<BTDefinition> getAllDefinitionNamesByServerList(int clientId, List<String> serverList);
	
	public List<BTDefinition> getAllDefinitionNamesByServer(int clientId, List<String> serverList);
}
