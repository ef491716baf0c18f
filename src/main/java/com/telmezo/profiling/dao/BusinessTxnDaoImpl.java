/*
 * Persists business transaction definitions in business_transaction, with child rows in
 * web_transaction and java_transaction linked through the parent's rl. insertUpdate and delete
 * look up rl by name and client through getRlFromName before they touch child rows, so parent and
 * children stay tied by that key. getServiceStatusByDate and the getBContexts methods aggregate
 * timing rows from txn_count and txn. They build vendor-specific SQL from the applicare.dbVendor
 * property. Server filters treat a server_name of ALL, or a blank one read back as ALL, as
 * matching every server.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.aop.shared.domain.BTDefinition.JavaPattern;
import com.telmezo.aop.shared.domain.BTDefinition.URIPattern;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.profiling.ApplicareProfilingManager.BusinessTxnDomain;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class BusinessTxnDaoImpl extends BaseSpringJDBCDao implements BusinessTxnDao {

	public BusinessTxnDaoImpl() {

	}

	/**
	 * Upserts by name and client. A new definition is inserted and its rl read back. An existing
	 * one is updated in place and its stored URI and method patterns are deleted. In both cases
	 * the definition's current patterns are then written under rl.
	 */
	public void insertUpdate(BTDefinition definition) {

		//	check for existing 
		long rl = getRlFromName(definition.getName(),definition.getClientId());
		if (rl == -1){
			jdbcTemplate
			.update(
					"insert into business_transaction (name, type, sla_avg, sla_max, server_name , client_id, app_name) " +
					"VALUES (?,?,?,?,?,?,?)",
					new Object[] { definition.getName(), definition.getType(), definition.getSlaAvg(), definition.getSlaMax(), definition.getServerName(), definition.getClientId(), definition.getAppName()});
			// rl is assigned by the database, so it is fetched again by name after the insert; the
			// pattern rows need it as their btrl.
			rl = getRlFromName(definition.getName(),definition.getClientId());
		}
		else{
			jdbcTemplate.update("update business_transaction set type = ?, sla_avg = ?, sla_max = ? , server_name=?, app_name=? where rl = ?",
					new Object[] { definition.getType(), definition.getSlaAvg(), definition.getSlaMax(), definition.getServerName(), definition.getAppName(), rl});
			// Clearing the old child rows first makes the pattern lists replace what was stored
			// rather than add to it.
			jdbcTemplate.update("delete from web_transaction where btrl = ?", new Object[] { rl});
			jdbcTemplate.update("delete from java_transaction where btrl = ?", new Object[] { rl});
		}
		// A null list writes no patterns of that kind; on update the old ones are already gone.
		if (definition.getUris() != null){
			insertToWebTxn(definition, rl);
		}
		if (definition.getMethods() != null ){
			insertToJavaTxn(definition, rl);
		}
	}

	/**
	 * Child rows are deleted before the parent row. When no definition matches, rl is -1 and the
	 * deletes target btrl and rl equal to -1.
	 */
	public void delete(String name, int clientId) {
		long rl = getRlFromName(name, clientId);
		jdbcTemplate.update("delete from web_transaction where btrl = ?", new Object[] { rl });
		jdbcTemplate.update("delete from java_transaction where btrl = ?", new Object[] { rl });
		jdbcTemplate.update("delete from business_transaction where  rl = ?", new Object[] { rl });
	}
	
	/**
	 * Returns nine values for one transaction on one server between df and dt, for client 0. They
	 * are the hit count, the total duration, the average, the 95th, 75th, 50th, 25th and 5th
	 * percentiles of per-row durations, and the largest per-row duration. One aggregate query
	 * fills the per-server maps, and a second query reads every row's duration for the
	 * percentiles.
	 */
	public long[] getServiceStatusByDate (String name, String server, java.util.Date df, java.util.Date dt) {
		String sql = "";
		String preSql = "";
		String postSql = "";
		long[] ret = new long[9];

		String vendor = ApplicareProperties.get("applicare.dbVendor");

		PercentileHelper percentileHelper = new PercentileHelper();
		final ArrayList<Double> per = new ArrayList<Double>();
		
		final Map<String, Long> timMax = new HashMap();
		final Map<String, Long> timDur = new HashMap();
		final Map<String, Long> timCnt = new HashMap();
		final Map<String, Long> hitCnt = new HashMap();
		final Map<String, Long> timAvg = new HashMap();
		
		// preSql holds a leading column d that formats started to the minute, in each vendor's
		// dialect.
		if (vendor.equals("Derby")) {
			preSql = "SELECT SUBSTR(VARCHAR(started), 1, 16) d, ";
		} else if (vendor.equals("Oracle")) {
			preSql = "SELECT TO_CHAR(started, 'yyyy-MM-dd HH24:MI') d, ";
		} else if (vendor.equals("MySql")) {
			preSql = "SELECT DATE_FORMAT(started, '%Y-%m-%d %H:%i') d, ";
		}

		// Derby and Oracle run the bare aggregate here, while MySql also prefixes it with the d
		// column from preSql.
		if (vendor.equals("Derby")) {
			postSql = "SELECT SUM(t.total_success) success_sum, " +
						"SUM(t.total_fail) fail_sum, " +
						"COUNT(t.total_duration) count_duration, " +
						"SUM(t.total_duration) total_duration, " +
						"MAX(case when t.total_success=0 then 0 else t.total_duration / (t.total_success ) end) max_duration " +
							"FROM txn_count t " +
							"WHERE t.name = ? AND t.server_name = ? AND t.started >= ? AND t.started <= ? AND t.client_id = 0";
		} else if (vendor.equals("Oracle")) {
			postSql = "SELECT SUM(t.total_success) success_sum, " +
						"SUM(t.total_fail) fail_sum, " +
						"COUNT(t.total_duration) count_duration, " +
						"SUM(t.total_duration) total_duration, " +
						"MAX(case when t.total_success=0 then 0 else t.total_duration / (t.total_success ) end) max_duration " +
							"FROM txn_count t " +
							"WHERE t.name = ? AND t.server_name = ? AND t.started >= ? AND t.started <= ? AND t.client_id = 0";
		} else if (vendor.equals("MySql")) {            
			postSql = preSql + "SUM(t.total_success) success_sum, " +
						"SUM(t.total_fail) fail_sum, " +
						"COUNT(t.total_duration) count_duration, " +
						"SUM(t.total_duration) total_duration, " +
						"MAX(case when t.total_success=0 then 0 else t.total_duration / (t.total_success ) end) max_duration " +
							"FROM txn_count t " +
							"WHERE t.name = ? AND t.server_name = ? AND t.started >= ? AND t.started <= ? AND t.client_id = 0";
		}

		// The maps are keyed by server alone. The row mapper fills them as a side effect and
		// returns null.
		jdbcTemplate.query(postSql, new Object[] { name, server, df, dt }, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				timMax.put(server, rs.getLong("max_duration"));
				timDur.put(server, rs.getLong("total_duration"));
				timCnt.put(server, rs.getLong("count_duration"));
				// Hits count both successes and failures.
				long totalHitcount = rs.getLong("success_sum") + rs.getLong("fail_sum");
				hitCnt.put(server, totalHitcount);
				// The average is the total duration over the number of rows that have a duration,
				// by integer division: 900 over 3 rows gives 300. A zero in either value yields 0
				// instead of a division by zero.
				if (timDur.get(server) == 0 || timCnt.get(server) == 0) {
					timAvg.put(server, 0L);
				} else {
					timAvg.put(server, (timDur.get(server) / timCnt.get(server)));
				}
				return null;
			}
		});
		

		// The per-row duration is total_duration divided by total_success, so 1200 over 4 gives
		// 300. A row with no successes gives 0, matching the max_duration expression of the first
		// query.
		postSql = preSql + "(case when t.total_success=0 then 0 else t.total_duration / (t.total_success ) end ) duration " +
							"FROM txn_count t " +
							"WHERE t.name = ? AND t.server_name = ? AND t.started >= ? AND t.started <= ? AND t.client_id = 0";

		jdbcTemplate.query(postSql, new Object[] { name, server, df, dt }, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				long duration = rs.getLong("duration");
				per.add(Double.valueOf(duration));
				return null;
			}
		});

		// PercentileHelper computes the percentiles over the collected row durations, and each is
		// truncated to long when stored.
		double per95 = percentileHelper.evaluate(per, 95);
		double per75 = percentileHelper.evaluate(per, 75);
		double per50 = percentileHelper.evaluate(per, 50);
		double per25 = percentileHelper.evaluate(per, 25);
		double per5 = percentileHelper.evaluate(per, 5);

		int ndx = 0;
		ret[ndx++] = hitCnt.get(server);
		ret[ndx++] = timDur.get(server);
		ret[ndx++] = timAvg.get(server);
		ret[ndx++] = (long) per95;
		ret[ndx++] = (long) per75;
		ret[ndx++] = (long) per50;
		ret[ndx++] = (long) per25;
		ret[ndx++] = (long) per5;
		ret[ndx++] = timMax.get(server);

		return ret;
	}

	/**
	 * Reads every definition of the client, without patterns, and keeps those that apply to
	 * serverName. For ALL, in any case, it keeps all of them. Otherwise it keeps those whose
	 * server_name is ALL or is a comma-separated list containing serverName exactly.
	 */
	public List<BTDefinition> getAllDefinitionNames(int clientId, String serverName) {
		RowMapper<BTDefinition> rowMapper = new RowMapper<BTDefinition>() {
			public BTDefinition mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				BTDefinition definition = new BTDefinition();
				definition.setName(rs.getString("name"));

				definition.setType(rs.getString("type"));
				definition.setSlaAvg(rs.getInt("sla_avg"));
				definition.setSlaMax(rs.getInt("sla_max"));
				definition.setServerName(rs.getString("server_name"));
				// A null or blank server_name is read as ALL, so such definitions pass every
				// server filter below; a blank or null app_name becomes -.
				if (definition.getServerName() == null || definition.getServerName().trim().length() == 0 ){
					definition.setServerName("ALL");
				}
				definition.setAppName(rs.getString("app_name"));
				if (definition.getAppName() == null || definition.getAppName().trim().length() == 0 ){
					definition.setAppName("-");
				}
				definition.setRl(rs.getLong("rl"));
				return definition;
			}
		};
		if("ALL".equalsIgnoreCase(serverName)) {
			return jdbcTemplate.query("select * from business_transaction where client_id = ?", new Object[] { clientId }, rowMapper);
		}
		else {
			List<BTDefinition> definitions = jdbcTemplate.query("select * from business_transaction where client_id = ?", new Object[] { clientId }, rowMapper);
			List<BTDefinition> ret = new ArrayList();
			for(BTDefinition def: definitions) {
				if("ALL".equalsIgnoreCase(def.getServerName())) {
					ret.add(def);
				}
				else {
					// For a server_name of s1,s2 and a serverName of s2, the tokens s1 and s2 are
					// compared case-sensitively, and s2 adds the definition.
					StringTokenizer tokenizer = new StringTokenizer(def.getServerName(), ",");
    				while(tokenizer.hasMoreElements()) {
    					String token = (String)tokenizer.nextElement();
    					if(token.equals(serverName)) {
    						ret.add(def);
    					}
    				}
				}
			}
			return ret;
		}
	}
	
	/**
	 * Filters in SQL instead of Java: server_name must equal one of serverList, the literal ALL, or
	 * be null or blank, so a stored comma-separated list matches only as a whole string. A null or empty serverList
	 * returns every definition of the client. This mapper leaves app_name unset.
	 */
	public List<BTDefinition> getAllDefinitionNamesByServerList(int clientId, List<String> serverList) {
		RowMapper<BTDefinition> rowMapper = new RowMapper<BTDefinition>() {
			public BTDefinition mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				BTDefinition definition = new BTDefinition();
				definition.setName(rs.getString("name"));

				definition.setType(rs.getString("type"));
				definition.setSlaAvg(rs.getInt("sla_avg"));
				definition.setSlaMax(rs.getInt("sla_max"));
				definition.setServerName(rs.getString("server_name"));
				if (definition.getServerName() == null || definition.getServerName().trim().length() == 0 ){
					definition.setServerName("ALL");
				}
				definition.setRl(rs.getLong("rl"));
				return definition;
			}
		};

		String sql = "select * from business_transaction where client_id = ? ";
		List<Object> params = new ArrayList<Object>();
		params.add(clientId);
		if(serverList!=null && serverList.size()>0){
			// appendInPlaceholders adds the server names to params after clientId, matching the
			// positions of their placeholders.
			String inString = appendInPlaceholders(serverList, params);
			sql += " AND (server_name IN " + inString+" OR server_name = 'ALL' OR TRIM(server_name) IS NULL OR TRIM(server_name) = '')";
		}

		return jdbcTemplate.query(sql, params.toArray(), rowMapper);

	}
	
	/**
	 * Works like getAllDefinitionNames but for several servers. A definition is kept if it is ALL
	 * or if any token of its server list is in serverList, and the break adds it at most once. A
	 * null or empty serverList returns all definitions unfiltered.
	 */
	public List<BTDefinition> getAllDefinitionNamesByServer(int clientId, List<String> serverList) {
		RowMapper<BTDefinition> rowMapper = new RowMapper<BTDefinition>() {
			public BTDefinition mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				BTDefinition definition = new BTDefinition();
				definition.setName(rs.getString("name"));

				definition.setType(rs.getString("type"));
				definition.setSlaAvg(rs.getInt("sla_avg"));
				definition.setSlaMax(rs.getInt("sla_max"));
				definition.setServerName(rs.getString("server_name"));
				if (definition.getServerName() == null || definition.getServerName().trim().length() == 0 ){
					definition.setServerName("ALL");
				}
				definition.setRl(rs.getLong("rl"));
				return definition;
			}
		};

		List<BTDefinition> definitions = jdbcTemplate.query("select * from business_transaction where client_id = ?", new Object[] { clientId }, rowMapper);

		if(serverList!=null && serverList.size() != 0) {
			List<BTDefinition> ret = new ArrayList();
			for(BTDefinition def: definitions) {
				if("ALL".equalsIgnoreCase(def.getServerName())) {
					ret.add(def);
				}
				else {
					StringTokenizer tokenizer = new StringTokenizer(def.getServerName(), ",");
					while(tokenizer.hasMoreElements()) {
						String token = (String)tokenizer.nextElement();
						if(serverList.contains(token)) {
							ret.add(def);
							break;
						}
					}
				}
			}
			return ret;
		}
		else {
			return definitions;
		}
	}

	/**
	 * Builds full definitions. It starts from the list getAllDefinitionNames filters, then
	 * attaches every row of web_transaction and java_transaction to the definition whose rl equals
	 * the row's btrl. Pattern rows of definitions that were filtered out, or of other clients,
	 * match nothing and are dropped.
	 */
	public List<BTDefinition> getAllDefinitions(int clientId, String serverName) {

		List<BTDefinition> list = getAllDefinitionNames(clientId, serverName);

		List<URIPattern> patterns = jdbcTemplate.query("select * from web_transaction", new RowMapper<URIPattern>() {
			public URIPattern mapRow(ResultSet rs, int rowNum)throws SQLException {
				URIPattern pattern = new URIPattern();
				pattern.setUri(rs.getString("uri"));
				pattern.setParameters(rs.getString("parameters"));
				pattern.setBtrl(rs.getLong("btrl"));
				return pattern;
			}
		});
		loop: for (URIPattern pattern : patterns) {
			for (BTDefinition definition : list) {
				if (pattern.getBtrl() == definition.getRl()) {
					definition.addPattern(pattern);
					continue loop; // a pattern goes to the first matching definition only
				}
			}

		}

		List<JavaPattern> jpatterns = jdbcTemplate.query("select * from java_transaction", new RowMapper<JavaPattern>() {
			public JavaPattern mapRow(ResultSet rs, int rowNum)
			throws SQLException {
				JavaPattern pattern = new JavaPattern();
				pattern.setClassName(rs.getString("class_name"));
				pattern.setMethodName(rs.getString("method_name"));
				pattern.setBtrl(rs.getLong("btrl"));
				return pattern;
			}
		});
		loop: for (JavaPattern pattern : jpatterns) {
			for (BTDefinition definition : list) {
				if (pattern.getBtrl() == definition.getRl()) {
					definition.addPattern(pattern);
					continue loop; // a pattern goes to the first matching definition only
				}
			}

		}

		return list;
	}

	/**
	 * Same as getAllDefinitions(clientId, serverName), narrowed to the definitions of one
	 * application when appName is not null.
	 */
	public List<BTDefinition> getAllDefinitions(int clientId, String serverName, String appName) {
		List<BTDefinition> list = getAllDefinitions(clientId, serverName);
		if (appName == null) {
			return list;
		}
		List<BTDefinition> ret = new ArrayList<BTDefinition>();
		for (BTDefinition def : list) {
			if (appName.equals(def.getAppName())) {
				ret.add(def);
			}
		}
		return ret;
	}

	/**
	 * Writes one row per URI pattern under btrl rl; insertUpdate calls it only when getUris is not
	 * null.
	 */
	private void insertToWebTxn(BTDefinition definition, long rl) {
		for (URIPattern pattern : definition.getUris()) {
			jdbcTemplate.update(
					"INSERT INTO web_transaction (BTRL, URI, PARAMETERS) VALUES (?,?,?)",
					new Object[] { rl, pattern.getUri(), pattern.getParameters() });
		}
	}

	/**
	 * Writes one row per class and method pattern under btrl rl; insertUpdate calls it only when
	 * getMethods is not null.
	 */
	private void insertToJavaTxn(BTDefinition definition, long rl) {
		for (JavaPattern pattern : definition.getMethods()) {
			jdbcTemplate.update(
					"INSERT INTO java_transaction (BTRL, CLASS_NAME, METHOD_NAME) VALUES (?,?,?)",
					new Object[] { rl, pattern.getClassName(), pattern.getMethodName() });
		}
	}

	/**
	 * Returns the rl of the definition with this name and client. It returns -1 when the query
	 * does not give exactly one row, which Spring signals with
	 * IncorrectResultSizeDataAccessException.
	 */
	private long getRlFromName(String name, int clientId) {
		long rl = -1;

		try {
			rl = jdbcTemplate.queryForLong("select rl from business_transaction where name = ? and client_id = ?", new Object[] { name, clientId });
		} catch (IncorrectResultSizeDataAccessException e) {
		}
		return rl;
	}

	// Builds "(?,?,...)" with one placeholder per value and adds the values to the bound parameters
	private static String appendInPlaceholders(List<String> values, List<Object> params) {
		// For values a and b this yields (?,?) and appends a then b to params. Both callers pass
		// only a non-empty list.
		StringBuilder in = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			in.append(i == 0 ? "?" : ",?");
			params.add(values.get(i));
		}
		return in.append(")").toString();
	}

	/**
	 * Aggregates txn rows for one transaction name that started after _start and, if end is given,
	 * before end. It groups by server and returns one BusinessTxnDomain per server.
	 * Any failure is logged and null is returned.
	 */
	public Map<String, BusinessTxnDomain> getBContextsByNameDate(String name, Date _start, Date end) {
		try {
			RowMapper<BusinessTxnDomain> rowMapper = new RowMapper<BusinessTxnDomain>() {
				@Override
				public BusinessTxnDomain mapRow(ResultSet rs, int rowNum) throws SQLException {
					BusinessTxnDomain txnDetail = new BusinessTxnDomain();
					txnDetail.setCount(rs.getInt("TCount"));
					txnDetail.setServerName(rs.getString("server_name"));
					txnDetail.setKey(rs.getString("name"));
					txnDetail.setTotal(rs.getLong("total_time"));
					txnDetail.setMin(rs.getLong("min_time"));
					txnDetail.setMax(rs.getLong("max_time"));
					// meeting_slamax is the server's highest flag, read as text and parsed as a
					// byte: -1 (no SLA) and 0 (within it) mark the SLA as met, 1 as missed.
					txnDetail.setMeetingSLA(Byte.parseByte(rs.getString("meeting_slamax")) < 1);
					return txnDetail;
				}
			};
			Timestamp startTimestamp = new Timestamp(_start.getTime());
			List<Object> params = new ArrayList<Object>();
			params.add(name);
			params.add(startTimestamp);
			String sql = "SELECT COUNT(id) TCount, server_name, name, SUM(duration) total_time, MIN(duration) min_time, MAX(duration) max_time, MAX(meeting_slamax) meeting_slamax FROM txn ";
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			// Index hints differ by vendor. The Derby hint is a SQL comment ended by the carriage
			// return, so WHERE stays outside it, while MySql gets a USE INDEX clause.
			if (vendor.equalsIgnoreCase("Derby")) {
				sql += "-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if (vendor.equalsIgnoreCase("MySql")) {
				sql += " use index (started_desc) \r";
			}
			sql += " WHERE name = ? AND started > ? ";
			if (end != null) {
				sql += "AND started < ? ";
				Timestamp endTimestamp = new Timestamp(end.getTime());
				params.add(endTimestamp);
			}
			sql += " GROUP BY server_name, name";
			// Parameters are bound in order: name, start, then end when it is present.
			List<BusinessTxnDomain> details = jdbcTemplate.query(sql, params.toArray(), rowMapper);
			Map<String, BusinessTxnDomain> map = new HashMap<String, BusinessTxnDomain>();
			for (BusinessTxnDomain bt : details) {
				if (!map.containsKey(bt.getServerName()))
					map.put(bt.getServerName(), bt);
			}
			return map;
		} catch (Exception e) {
			Log.logMessage("Failed to get getBContextsByNameDate Details ", Log.ERROR);
		}
		return null;
	}


	/**
	 * Runs the same aggregation without the SLA flag and can limit it to the servers in
	 * serverList. Grouping by server and the single name gives one row per server, so each server
	 * keeps its only row. Failures are logged and null is returned.
	 */
	public Map<String, BusinessTxnDomain> getBContextsByNameDateNew(String name, Date _start, Date end,List<String> serverList) {
		try {
			RowMapper<BusinessTxnDomain> rowMapper = new RowMapper<BusinessTxnDomain>() {
				@Override
				public BusinessTxnDomain mapRow(ResultSet rs, int rowNum) throws SQLException {
					BusinessTxnDomain txnDetail = new BusinessTxnDomain();
					txnDetail.setCount(rs.getInt("TCount"));
					txnDetail.setServerName(rs.getString("server_name"));
					txnDetail.setKey(rs.getString("name"));
					txnDetail.setTotal(rs.getLong("total_time"));
					txnDetail.setMin(rs.getLong("min_time"));
					txnDetail.setMax(rs.getLong("max_time"));
					return txnDetail;
				}
			};
			Timestamp startTimestamp = new Timestamp(_start.getTime());
			List<Object> params = new ArrayList<Object>();
			params.add(name);
			params.add(startTimestamp);
			String sql = "SELECT COUNT(id) TCount, server_name, name, SUM(duration) total_time, MIN(duration) min_time, MAX(duration) max_time FROM txn ";
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			if (vendor.equalsIgnoreCase("Derby")) {
				sql += "-- DERBY-PROPERTIES index = STARTED_DESC \r";
			}
			if (vendor.equalsIgnoreCase("MySql")) {
				sql += " use index (started_desc) \r";
			}
			sql += " WHERE name = ? AND started > ? ";
			if (end != null) {
				sql += "AND started < ? ";
				Timestamp endTimestamp = new Timestamp(end.getTime());
				params.add(endTimestamp);
			}
			if(serverList!=null && serverList.size()>0){
				// Server names are bound after the optional end timestamp, matching the order of
				// their placeholders.
				sql += "AND server_name IN " + appendInPlaceholders(serverList, params)+" ";
			}
			sql += " GROUP BY server_name, name ";
			List<BusinessTxnDomain> details = jdbcTemplate.query(sql, params.toArray(), rowMapper);
			Map<String, BusinessTxnDomain> map = new HashMap<String, BusinessTxnDomain>();
			for (BusinessTxnDomain bt : details) {
				if (!map.containsKey(bt.getServerName()))
					map.put(bt.getServerName(), bt);
			}
			return map;
		} catch (Exception e) {
			Log.logMessage("Failed to get getBContextsByNameDate Details ", Log.ERROR);
		}
		return null;
	}

}
