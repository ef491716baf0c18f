/*
 * Declares persistence for monitor configurations: lookups per user and per id, the list of
 * configs now due to run, next-run bookkeeping per location, state and app-assignment changes, and
 * the links to failure and SLA alert definitions.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.synthtxn.domain.MonitorConfig;

import java.util.Date;
import java.util.List;

public interface MonitorConfigDao {

	public List<MonitorConfig> getMonitorConfigs(String userId);

	public List<String> getMonitorConfigGroups(String userId);

	public List<MonitorConfig> getMonitorConfigsToExecute();

	public MonitorConfig getMonitorConfig(String id);

	public void insert(MonitorConfig monitorConfig);
	
	/**
	 * If either flag is true, the row is always inserted under the config's own id. With both
	 * flags false, a null id means insert under a new id and a set id means update.
	 */
	public void insert(MonitorConfig monitorConfig, boolean skipId, boolean setId);

	public void updateNextExecution(MonitorConfig config, Date nextExecution);

	public void updateState(String id, String state);

	public void delete(String id);
	
	public void assignapp(String id, String assigned_app);
	
	public MonitorConfig getMonitorConfigByFailureAlertId(String failureAlertId);
	
	public MonitorConfig getMonitorConfigBySLAFailureAlertId(String slaFailureAlertId);
	
	public void updateAlertDefinitionIds(String uem_alert_id, String sla_alert_id, String id);
	
	public List<MonitorConfig> getAll();
	
	public void updateAlertDefinitionSLAAlertId(String sla_alert_id, String id);
	
	public void updateAlertDefinitionUEMFailureAlertId(String uem_alert_id, String id);
	
}
