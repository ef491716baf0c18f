/*
 * Stores TxnTraceConfig settings in btm_txn_settings, one row per config_name and txn_mode pair,
 * with each flag saved as "Y" or "N" and the slow time saved as a number. insertOrUpdate counts
 * the matching rows first, then updates them or inserts a new row. getConfigs reads the rows for
 * one mode, optionally limited to a list of names, and rebuilds them into a map keyed by name.
 * insertOrUpdate logs each exception and rethrows it, so a failed save reaches the caller.
 * getConfigs logs and swallows every exception, so its callers never see a failure.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.domain.TxnTraceConfig;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class BTxnSettingsDaoImpl extends BaseHSQLDBDao implements BTxnSettingsDao{
	public void insertOrUpdate(TxnTraceConfig traceConfig, String name, int txnMode){
		try{
			String query = "select count(rl) from btm_txn_settings where config_name = ? and txn_mode = ?";
			// Any count above zero chooses the update; zero chooses the insert.
			int len = this.jdbcTemplate.queryForObject(query, new Object[]{name, txnMode}, Integer.class);
		
			if(len > 0){
				query = "update btm_txn_settings set monitoring = ?, tracing = ?, ignore_successful = ?, " +
				 "only_failed = ?, only_slow = ?, only_sla_max = ?," +
				 " only_sla_avg = ?, slow_time = ? where config_name = ? and txn_mode = ?";
				
				// The array order must follow the placeholders: the eight settings first, then
				// name and txnMode for the WHERE clause.
				this.jdbcTemplate.update(query, new Object[] {traceConfig.isMonitoringEnabled()?"Y":"N", 
						traceConfig.isTracingEnabled()?"Y":"N", 
						traceConfig.isIgnoreSuccessful()?"Y":"N",
						traceConfig.isOnlyFailed()?"Y":"N",
						traceConfig.isOnlySlow()?"Y":"N",
						traceConfig.isOnlySLAMax()?"Y":"N",
						traceConfig.isOnlySLAAvg()?"Y":"N",
						traceConfig.getSlowTime(),
						name,
						txnMode});
			}
			else{
				query = "insert into btm_txn_settings(monitoring, tracing, ignore_successful, " +
				 "only_failed, only_slow, only_sla_max, only_sla_avg, slow_time, config_name, txn_mode) values(?,?,?,?,?,?,?,?,?,?)";
				
				// The same array order suits the insert because its column list names the columns
				// in that order.
				this.jdbcTemplate.update(query, new Object[] {traceConfig.isMonitoringEnabled()?"Y":"N", 
						traceConfig.isTracingEnabled()?"Y":"N", 
						traceConfig.isIgnoreSuccessful()?"Y":"N",
						traceConfig.isOnlyFailed()?"Y":"N",
						traceConfig.isOnlySlow()?"Y":"N",
						traceConfig.isOnlySLAMax()?"Y":"N",
						traceConfig.isOnlySLAAvg()?"Y":"N",
						traceConfig.getSlowTime(),
						name,
						txnMode});
			}			
		}catch(Exception exc){
			Log.error("Error at inserting btm trace config - " + exc.getMessage(), exc);
			throw new RuntimeException("Error at inserting btm trace config", exc);
		}
	}
	
	public Map<String, TxnTraceConfig> getConfigs(List<String> packageList, int txnMode){
		final Map<String, TxnTraceConfig> map = new HashMap<String, TxnTraceConfig>();
		try{
			String query = "select * from btm_txn_settings where txn_mode = ?";
			List<Object> params = new ArrayList<Object>();
			params.add(txnMode);
			// A null or empty list adds no name filter, so every row for the mode is returned.
			if(packageList != null && packageList.size() > 0){
				StringBuilder inClause = new StringBuilder(" and config_name in (");
				// Example: names [a, b, c] append " and config_name in (?,?,?)", and params
				// becomes [txnMode, a, b, c]. txnMode stays first because it matches the earlier
				// txn_mode placeholder.
				for(int i = 0; i < packageList.size(); i++){
					if(i > 0)
						inClause.append(",");
					inClause.append("?");
					params.add(packageList.get(i));
				}
				inClause.append(")");
				query += inClause.toString();
			}
			
			// The mapper fills the outer map as a side effect and returns null, so the list that
			// query returns is ignored. If several rows share a config_name, the last one read
			// wins.
			jdbcTemplate.query(query, params.toArray(), new RowMapper<Object>() {
				public Object mapRow(ResultSet rs,int rno) throws SQLException{
					TxnTraceConfig traceConfig = new TxnTraceConfig();
					// Any stored value other than exactly "Y", including null, reads as false.
					traceConfig.setMonitoringEnabled("Y".equals(rs.getString("monitoring")));
					traceConfig.setTracingEnabled("Y".equals(rs.getString("tracing")));
					traceConfig.setIgnoreSuccessful("Y".equals(rs.getString("ignore_successful")));
					traceConfig.setOnlyFailed("Y".equals(rs.getString("only_failed")));
					traceConfig.setOnlySlow("Y".equals(rs.getString("only_slow")));
					traceConfig.setOnlySLAMax("Y".equals(rs.getString("only_sla_max")));
					traceConfig.setOnlySLAAvg("Y".equals(rs.getString("only_sla_avg")));
					// getDouble yields 0 when slow_time is SQL NULL.
					traceConfig.setSlowTime(rs.getDouble("slow_time"));
					String name = rs.getString("config_name");
					map.put(name, traceConfig);
					return null;
				}
			});	
		}catch(Exception exc){
			// After a failure, the map may be empty or hold only the rows read before the error.
			Log.error("Error at get btm trace configs - " + exc.getMessage(), exc);
		}
		return map;
	}
}
