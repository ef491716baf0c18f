/*
 * Stores monitor configurations in monitor_config and their next run times in monitor_executions,
 * with one execution row per config and location. The location is the current Applicare server
 * name, so each server keeps its own schedule for the same config. getMonitorConfigsToExecute and
 * updateNextExecution work as a pair: the first returns started configs whose next run at this
 * location is past or unset, and the second sets that time. Saving or deleting a config also
 * clears its execution rows, so a saved config is due again. Every read goes through the Reader
 * row mapper.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.synthtxn.domain.MonitorConfig;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class MonitorConfigDaoImpl extends BaseSpringJDBCDao implements MonitorConfigDao {

	public List<MonitorConfig> getMonitorConfigs(String userId){
		return jdbcTemplate.query("select * from monitor_config where user_id = ? ", new Object[]{userId}, new Reader());
	}
	
	public List<String> getMonitorConfigGroups(String userId){
		// DISTINCT collapses repeated group names, so all configs with a null group_name show up
		// as a single null entry.
		return jdbcTemplate.query("select distinct(group_name) from monitor_config where user_id = ? ", new Object[]{userId}, 
				new RowMapper() {

					@Override
					public Object mapRow(ResultSet resultSet, int count) throws SQLException {
						return resultSet.getString("group_name");
					}
				});	
	}

	public MonitorConfig getMonitorConfig(String id){
		// queryForObject throws when no row or several rows match; unlike the alert-id lookups
		// below, this method does not turn that into null.
		return (MonitorConfig) jdbcTemplate.queryForObject("select * from monitor_config where id = ? ", new Object[]{id}, new Reader());
	}

	public void insert(MonitorConfig config){
		insert(config,false,false);
		
	}
	
	/**
	 * Example: insert(c, false, false) with a null id gives c a fresh getUUID id and inserts it;
	 * with id "m1" it updates row "m1". insert(c, true, false) with id "m1" inserts row "m1" as
	 * given.
	 */
	public void insert(MonitorConfig config, boolean skipId, boolean setId){
		
		if(config.getId() == null || skipId || setId){
			//If we are not coming in from import app we genererate the id
			if(!skipId && !setId)
				config.setId(getUUID());
			// New rows always start in state STARTED, so getMonitorConfigsToExecute picks them up
			// at once. Settings are stored as a BLOB of the String's default-charset bytes, and
			// null settings throw here.
			jdbcTemplate.update("INSERT INTO monitor_config (ID, USER_ID, NAME, TYPE, SCHEDULE, SETTINGS, GROUP_NAME, SLA_MAX, STATE, failure_alert_id, sla_failure_alert_id) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
					 config.getId(),
					 config.getUserId(),
					 config.getName(),
					 config.getType(),
					 config.getSchedule(),
					 new SqlLobValue(config.getSettings().getBytes()),
					 config.getGroup(),
					 config.getSlaMax(),
					 "STARTED", //initial state -- this is a running state
					 config.getFailureAlertId(),
					 config.getSlaFailureAlertId()
			}, new int[]{
					 Types.VARCHAR,
					 Types.VARCHAR,
					 Types.VARCHAR,
					 Types.VARCHAR,
					 Types.VARCHAR,
					 Types.BLOB,
					 Types.VARCHAR,
					 Types.INTEGER,
					 Types.VARCHAR,
					 Types.VARCHAR,
					 Types.VARCHAR
			});
		}
		else{
			
			// An update never changes NAME, TYPE, USER_ID, STATE or the alert ids. Null or blank
			// settings leave the stored BLOB untouched instead of overwriting it.
			if((config.getSettings() != null) && (config.getSettings().trim().length() > 0))
			jdbcTemplate.update("update monitor_config set SCHEDULE= ?, SETTINGS = ?, GROUP_NAME = ?, SLA_MAX = ? where id = ?", new Object[]{
					config.getSchedule(),
					new SqlLobValue(config.getSettings().getBytes()),
					config.getGroup(),
					config.getSlaMax(),
					config.getId()
					},new int[]{ 
					Types.VARCHAR,
					Types.BLOB,
					Types.VARCHAR,
					Types.INTEGER,
					Types.VARCHAR
			});
		else
			jdbcTemplate.update("update monitor_config set SCHEDULE= ?, GROUP_NAME = ?, SLA_MAX = ? where id = ?", new Object[]{
					config.getSchedule(),
					config.getGroup(),
					config.getSlaMax(),
					config.getId()
					},new int[]{ 
					Types.VARCHAR,
					Types.VARCHAR,
					Types.INTEGER,
					Types.VARCHAR
			});
	}
		
		// This removes the execution rows for every location, which makes the saved config due
		// everywhere at once, because the outer join in getMonitorConfigsToExecute treats a
		// missing row as a null next run.
		if(config.getId() != null)
		jdbcTemplate.update("delete from monitor_executions where id = ?", new Object[]{config.getId()});
	}

	public void delete(String id){
		// Execution rows are removed before the config row; an unknown id deletes nothing in
		// either table.
		jdbcTemplate.update("delete from monitor_executions where id = ? ", new Object[]{id});
		jdbcTemplate.update("delete from monitor_config where id = ? ", new Object[]{id});
	}

	public void assignapp(String id, String assigned_app){
		jdbcTemplate.update("update monitor_config set assigned_app = ? where id = ?", new Object[]{assigned_app, id});
	}
	
	public List<MonitorConfig> getMonitorConfigsToExecute(){
		
		// The location test sits in the join condition, not in the WHERE clause. A config with no
		// row for this server therefore still appears, with a null next_execution, and counts as
		// due. Example: a config so far run only on server B is due on server A.
		String sql = "select m.*, e.location, e.next_execution from monitor_config m left outer join monitor_executions e on m.id = e.id and e.location = ? " +
				"where m.state = 'STARTED' and (e.next_execution < ? or e.next_execution is null)";
		// A config is due only when next_execution is strictly before the current time taken here.
		return jdbcTemplate.query(sql, new Object[]{getLocation(), new Timestamp(System.currentTimeMillis())}, new Reader());
	}
	
	public void updateNextExecution(MonitorConfig config, Date next){
		// This keeps at most one row per config and location: the count decides between insert and
		// update, so the first run on a server inserts and later runs update.
		int count = jdbcTemplate.queryForInt("select count(*) from monitor_executions where id = ? and location = ? ", new Object[]{config.getId(), getLocation()});
		if(count == 0){
			jdbcTemplate.update("insert into monitor_executions(id, location, next_execution) values(?,?,?) ", new Object[]{config.getId(), getLocation(), next});
		}else{
			jdbcTemplate.update("update monitor_executions set next_execution = ? where id = ? and location = ? ", new Object[]{next, config.getId(), getLocation()});
		}
	}
	
	public void updateState(String id, String state){
		jdbcTemplate.update("update monitor_config set state = ? where id = ? ", new Object[]{state, id});
	}
	
	private String getLocation(){
		return ServerRuntimeService.getApplicareServerName();
	}

	/**
	 * Every monitor_config query shares this mapper. It reads assigned_app and settings, so any
	 * query that uses it must select those columns, as select * and m.* do.
	 */
	private static class Reader implements RowMapper{
		public Object mapRow(ResultSet rs, int count) throws SQLException {
			MonitorConfig config = new MonitorConfig();
			config.setId(rs.getString("id"));
			config.setUserId(rs.getString("user_id"));
			config.setName(rs.getString("name"));
			config.setType(rs.getString("type"));
			config.setSchedule(rs.getString("schedule"));
			config.setGroup(rs.getString("group_name"));
			// getInt returns 0 when sla_max is SQL NULL.
			config.setSlaMax(rs.getInt("sla_max"));
			config.setState(rs.getString("state"));
			config.setFailureAlertId(rs.getString("failure_alert_id"));
			config.setSlaFailureAlertId(rs.getString("sla_failure_alert_id"));
			config.setAssignedApp(rs.getString("assigned_app"));
			Blob settings = rs.getBlob("settings");
			// The whole BLOB is read from position 1 and decoded with the default charset,
			// matching the getBytes() used on write. A NULL settings column ends in a
			// NullPointerException.
			config.setSettings(new String(settings.getBytes(1, (int) settings.length())));
			return config;
		}
	}
	
	/**
	 * Overwrites both alert links at once; the two methods below each change only one of them.
	 */
	public void updateAlertDefinitionIds(String uem_alert_id, String sla_alert_id, String id){
		jdbcTemplate.update("update monitor_config set failure_alert_id = ? , sla_failure_alert_id = ? where id = ? ", new Object[]{uem_alert_id, sla_alert_id, id});
	}
	
	public void updateAlertDefinitionSLAAlertId(String sla_alert_id, String id){
		jdbcTemplate.update("update monitor_config set sla_failure_alert_id = ? where id = ? ", new Object[]{sla_alert_id, id});
	}
	
	public void updateAlertDefinitionUEMFailureAlertId(String failure_alert_id, String id){
		jdbcTemplate.update("update monitor_config set failure_alert_id = ? where id = ? ", new Object[]{failure_alert_id, id});
	}
	
	public MonitorConfig getMonitorConfigByFailureAlertId(String failureAlertId){
		try{
			// Any failure, including no match or several matches, returns null, so callers cannot
			// tell a missing link from a database error.
			return (MonitorConfig) jdbcTemplate.queryForObject("select * from monitor_config where failure_alert_id = ? ", new Object[]{failureAlertId}, new Reader());
		}catch(Exception e){
			return null;
		}
	}
	
	public MonitorConfig getMonitorConfigBySLAFailureAlertId(String slaFailureAlertId){
		try{
			// Same null-on-any-failure rule as the failure-alert lookup above.
			return (MonitorConfig) jdbcTemplate.queryForObject("select * from monitor_config where sla_failure_alert_id = ? ", new Object[]{slaFailureAlertId}, new Reader());
		}catch(Exception e){
			return null;
		}
	}
	
	public List<MonitorConfig> getAll(){
		// Only configs linked to at least one alert definition are returned.
		return jdbcTemplate.query("SELECT * FROM monitor_config WHERE (failure_alert_id is not null or sla_failure_alert_id is not null)", new Reader());
	}
}
