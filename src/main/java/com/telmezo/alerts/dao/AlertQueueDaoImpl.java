/*
 * Reads and writes rows of the alert_queue table through the inherited jdbcTemplate, mapping each
 * row to an AlertQueue with AlertRowMapper, or with AlertRowMapperExtended when the query also
 * joins the definition name from alert_definitions. An alert is inserted with or without a
 * processed time; rows with no processed_time are what getPending returns, and updateProcessed or
 * markCleared later stamp that time. The single-character flags drive most queries: 'N' in
 * acknowledged or fixed counts as unresolved, and cleared is read as '-' or '0' for not yet
 * cleared, set to 'N' by the markForClearance methods and to 'Y' by the mark-cleared methods. IN
 * lists are built with prepareInString, and getAlertsCount passes its result through the alertsRl
 * field.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class AlertQueueDaoImpl extends BaseSpringJDBCDao implements AlertQueueDao {
    /**
     * Result holder for getAlertsCount: the row callbacks there write the count into it and the
     * method returns it, so it is reset to 0 at the start of each call.
     */
    private long alertsRl;
    
    public AlertQueueDaoImpl(){
        alertsRl = 0;
    }

	/**
	 * Stores a new alert under a fresh id from getUUID and returns that id. processed_time is
	 * bound as null so the row shows up in getPending, generated_time copies the created time, and
	 * the message with subject goes in as a BLOB of its default-charset bytes, which
	 * AlertRowMapper decodes the same way; the types array must stay aligned with the values by
	 * position.
	 */
	@Override
	public String insert(AlertQueue alert) {
		String id = getUUID();
		jdbcTemplate.update(
						"insert into alert_queue " +
						"(id, definition_id, user_id, server_name, sub_system, created_time, priority, acknowledged, " +
							"fixed, processed_time, message, cleared,cmd_id, generated_time) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { id, alert.getDefinitionId(), alert.getUserId(), alert.getServer(), alert.getSubsystem(),
								new Timestamp(alert.getCreated().getTime()), alert.getPriority(), alert.getAcknowledged(),
								alert.getFixed(), null, new SqlLobValue(alert.getMessageWithSubject().getBytes()), alert.getCleared(), alert.getCommand(),new Timestamp(alert.getCreated().getTime())},
								new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP,
											Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.BLOB, Types.CHAR, Types.VARCHAR,Types.TIMESTAMP });
		return id;
	}

	/**
	 * Same insert as insert but also stores the alert's processed time, so the new row counts as
	 * processed and is never returned by getPending; getProcessed must be non-null here.
	 */
	@Override
	public String insertWithProcessTime(AlertQueue alert) {
		String id = getUUID();
		jdbcTemplate.update(
						"insert into alert_queue " +
						"(id, definition_id, user_id, server_name, sub_system, created_time, priority, acknowledged, " +
							"fixed, processed_time, message, cleared,cmd_id, generated_time) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { id, alert.getDefinitionId(), alert.getUserId(), alert.getServer(), alert.getSubsystem(),
								new Timestamp(alert.getCreated().getTime()), alert.getPriority(), alert.getAcknowledged(),
								alert.getFixed(), new Timestamp(alert.getProcessed().getTime()), new SqlLobValue(alert.getMessageWithSubject().getBytes()), alert.getCleared(), alert.getCommand(),new Timestamp(alert.getCreated().getTime())},
								new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP,
											Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.BLOB, Types.CHAR, Types.VARCHAR, Types.TIMESTAMP });
		return id;
	}

	/**
	 * Returns the row with this id, or null when no row or more than one matches, since
	 * queryForObject throws in both cases and every exception is swallowed.
	 */
	@Override
	public AlertQueue getAlertById(String alertId) {
		try {
			return (AlertQueue) jdbcTemplate.queryForObject("select * from alert_queue where id = ?", new Object[] { alertId }, new AlertRowMapper());
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Stamps processed_time from the alert, which takes the row out of getPending's result.
	 */
	@Override
	public void updateProcessed(AlertQueue alert) {
		jdbcTemplate.update("update alert_queue set processed_time = ? where id = ?", new Object[] { new Timestamp(alert.getProcessed().getTime()), alert.getId() }, new int[] {Types.TIMESTAMP, Types.VARCHAR });
	}

	@Override
	public List<AlertQueue> getPending() {
		// Joins alert_definitions only to read its digest flag for AlertRowMapper; the inner join
		// drops queued alerts whose definition row is gone, and the newest come first.
		return jdbcTemplate.query("SELECT aq.*, ad.digest FROM alert_queue aq JOIN alert_definitions ad ON aq.definition_id=ad.id WHERE aq.processed_time IS NULL ORDER BY aq.created_time DESC",new AlertRowMapper());
	}


	/**
	 * Maps one alert_queue row to an AlertQueue; it also reads the digest column that getPending
	 * supplies through its join with alert_definitions, when the query has one.
	 */
	private static class AlertRowMapper implements RowMapper{
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			AlertQueue alert = new AlertQueue();
			// created_time and generated_time are unwrapped without a null check, so both must be
			// set on every row; insert writes them from the same value.
			alert.setCreated(new Date(rs.getTimestamp("created_time").getTime()));
			alert.setId(rs.getString("id"));
			alert.setUserId(rs.getString("user_id"));
			alert.setServer(rs.getString("server_name"));
			alert.setDefinitionId(rs.getString("definition_id"));
			alert.setSubsystem(rs.getString("sub_system"));
			alert.setPriority(rs.getString("priority"));
			alert.setAcknowledged(rs.getString("acknowledged"));
			alert.setFixed(rs.getString("fixed"));
			alert.setCleared(rs.getString("cleared"));
			alert.setCommand(rs.getString("cmd_id"));
			alert.setGeneratedTime(new Date(rs.getTimestamp("generated_time").getTime()));
			// Only getPending joins the definition's digest flag; other queries leave it false.
			try {
				alert.setDigest(rs.getBoolean("digest"));
			} catch (SQLException e) {
			}
			
			// processed_time is null for alerts still pending, in which case the processed date is
			// left unset.
			Timestamp processedTime = rs.getTimestamp("processed_time");
			if (processedTime!=null) {
				alert.setProcessed(new Date(processedTime.getTime()));					
			}
			
			Blob blob = rs.getBlob("message");
			if(blob!=null){
				// Blob positions start at 1, and the bytes are decoded with the platform default
				// charset, matching how insert encoded them.
				String message = new String(blob.getBytes(1, (int) blob.length()));
				alert.setMessageWithSubject(message);
			}else{
				// A null message column is mapped as an empty message.
				alert.setMessageWithSubject("");
			}
			return alert;
		}
	}


	/**
	 * Lists the not-yet-cleared alerts (cleared = '-') matching the definition's id, server,
	 * subsystem and user; any failure is swallowed and yields null rather than an empty list.
	 */
	public List<AlertQueue> getAlertByDefinition(AlertDefinition def) {
		try {

			return jdbcTemplate.query("select * from alert_queue where "+
					"definition_id = ? and server_name = ? and sub_system = ? and user_id= ? and cleared = '-' ",
				new Object [] { def.getId(), def.getServer(), def.getSubSystem(), def.getUserId() }, new AlertRowMapper());
		} catch(Exception e) {}
		return null;
	}
	
	/**
	 * Same filter as getAlertByDefinition, newest first, with the same null on failure.
	 */
	public List<AlertQueue> getAlertByDefinitionOrderByCreatedTime(AlertDefinition def) {
		try {
			return jdbcTemplate.query("select * from alert_queue where "+
					"definition_id = ? and server_name = ? and sub_system = ? and user_id= ? and cleared = '-' order by created_time desc",
				new Object [] { def.getId(), def.getServer(), def.getSubSystem(), def.getUserId() }, new AlertRowMapper());
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Counts alerts of this definition still open on the enabled conditions and returns true when
	 * there is at least one. With both getDisAck and getDisFixed true the filter reads
	 * acknowledged = 'N' or fixed = 'N'; with only one, just that condition, since addOr inserts
	 * the or only after the first condition was added.
	 */
	public boolean shouldPause(AlertDefinition def) {
		String sql = "select count(*) from alert_queue where definition_id = ? and ( ";
		boolean addOr = false;
		if(!def.getDisAck() && !def.getDisFixed()) {
			return false;
		}

		if(def.getDisAck()) {
			addOr = true;
			sql += "acknowledged = 'N' ";
		}
		if(def.getDisFixed()) {
			if(addOr) {
				sql += " or ";
			}
			sql += "fixed = 'N'" ;
		}
		sql += ")";

		int i = jdbcTemplate.queryForInt(sql, new Object [] { def.getId() });

		if(i > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Unresolved means fixed or acknowledged is still 'N'; the left join keeps alerts whose
	 * definition is gone, with a null name.
	 */
	public List<AlertQueue> getUnresolved(String userid) {
		String sql = "select a.*, d.name from alert_queue a left outer join alert_definitions d on a.definition_id = d.id "+
					"where (a.fixed = 'N' or a.acknowledged = 'N') and a.user_id = ? order by a.created_time desc";
		return jdbcTemplate.query(sql, new Object [] { userid }, new AlertRowMapperExtended());
	}

	/**
	 * Pages through one user's unresolved alerts older than created, newest first, at most limit
	 * rows. The cap is written per vendor from the applicare.dbVendor property: Derby appends
	 * fetch first N rows only, Oracle wraps the query and filters on rownum, and MySql (matched
	 * case-insensitively) appends limit 0,N; any other vendor gets no cap. For limit 20 on Oracle
	 * the outer query ends where rownum <= 20, applied to the already ordered inner result.
	 */
	public List<AlertQueue> getUnresolved(String userid, Date created, int limit) {
		String sql = "select a.*, d.name from alert_queue a left outer join alert_definitions d on a.definition_id = d.id "+
		"where (a.fixed = 'N' or a.acknowledged = 'N') and a.user_id = ? and a.created_time < ? order by a.created_time desc ";
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if (vendor.equals("Derby")){
			sql+="fetch first "+limit+" rows only";
		}else if(vendor.equals("Oracle")){
		    sql = "select * from ("+sql+") where rownum <= "+limit;
		}else if(vendor.equalsIgnoreCase("MySql")){
		    sql+="limit 0,"+limit;
		}
		return jdbcTemplate.query(sql, new Object[] { userid, created }, new AlertRowMapperExtended());
	}

	/**
	 * Get all the un-resolved alerts
	 * @return List of un-resolved Alerts
	 */
	public List<AlertQueue> getAllUnresolvedAlerts() {
		String sql = "select a.*, d.name from alert_queue a left outer join alert_definitions d on a.definition_id = d.id "+
			"where (a.fixed = 'N' or a.acknowledged = 'N') order by a.created_time desc";
		return jdbcTemplate.query(sql, new AlertRowMapperExtended());
	}
	
	/**
	 * To get the all the un-resolved alerts or resolved alerts between
	 * the dates DateFrom and DateTo provided by the user.
	 * @param params - Map of start and end date, resolved/un-resolved flag 
	 * @return list of alerts 
    */
	@SuppressWarnings("boxing")
	public List<AlertQueue> getAllUnresolvedAlertsByDate(Map<String,Object> params) {
		// arr has one slot per map entry plus one; slots fill in placeholder order: the resolved
		// flag twice, then dateFrom, then dateTo when present.
		int i =0;
		Object[] arr = new Object[params.size()+1];				
		String sql = "SELECT a.*, d.name FROM alert_queue a "+
						"LEFT OUTER JOIN alert_definitions d ON a.definition_id = d.id "+
						"WHERE ";
		
		// The same flag value is compared against both fixed and acknowledged, so resolved 'Y'
		// matches alerts fixed or acknowledged and 'N' matches those still open on either.
		sql += " (a.fixed = ? OR a.acknowledged = ?) ";
		arr[i++] = String.valueOf(params.get("resolved"));
		arr[i++] = String.valueOf(params.get("resolved"));
		
		sql += " AND a.created_time >= ? ";
		
		arr[i++] = params.get("dateFrom");			
				
		if(params.get("dateTo") != null) {
			sql += " AND a.created_time <= ? ";
			arr[i++] = params.get("dateTo");
		}			
		
		sql +="ORDER BY a.created_time DESC";
		
		return jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new AlertRowMapperExtended());
	}
	
	/**
	 * To get the all the un-categorized alerts or un-categorized alerts between
	 * the dates DateFrom and DateTo provided by the user.
	 * @param params - Map of  start and end date, cleared/un-cleared flag, AgentName 
	 * @return list of alerts 
     */
	@SuppressWarnings("unchecked")
	public List<AlertQueue> getUncategorizedAlerts(Map<String,Object> params) {
		// Bind values are collected in placeholder order: dateFrom, the optional dateTo, then one
		// per server name.
		ArrayList<Object> arr = new ArrayList<Object>();
		
		String sql = "SELECT a.*, d.name FROM alert_queue a "+
						"LEFT OUTER JOIN alert_definitions d ON a.definition_id = d.id "+
						"WHERE a.created_time >= ? ";
		
		arr.add(params.get("dateFrom"));
		
		if(params.get("dateTo") != null) {
			sql += " AND a.created_time <= ? ";
			arr.add(params.get("dateTo"));
		}
		// cleared 'N' restricts to alerts not yet cleared, stored as '-' or '0'; any other value
		// applies no cleared filter. The cleared entry must be present, because equals is called
		// on it.
		if(params.get("cleared").equals("N")) {
			sql += " AND (a.cleared = '-' OR a.cleared = '0') ";
		}				
		List<String> serverNames = (List<String>)params.get("serverNameList");
		// An absent or empty server list applies no server filter; otherwise one ? per name is
		// appended, so three names give IN (?,?,?).
		if(serverNames != null && serverNames.size() > 0){				
			sql += " AND a.server_name IN " +
					prepareInString(serverNames.size())+" ";			
			arr.addAll(serverNames);
		}
		sql +="ORDER BY a.created_time DESC";
		
		return jdbcTemplate.query(sql, arr.toArray(), new AlertRowMapperExtended());
	}

	/**
	 * To get the resolved or un-resolved alerts of all the agent names provided as serverNameList,
	 * optionally between the dates dateFrom and dateTo.
	 * @param params - Map of list of AgentNames, start and end date and resolved/un-resolved flag
	 * @return list of alerts
	 */
	@SuppressWarnings("unchecked")
	public List<AlertQueue> getUnresolvedAlertsByServerNames(Map<String,Object> params) {		
		// Returns an empty list without querying when no server names are given.
		List<String> serverNames = (List<String>)params.get("serverNameList");
		
		if(serverNames != null && serverNames.size() > 0) {
			// server names are bound first, followed by the optional dates
			List<Object> args = new ArrayList<Object>(serverNames);
			
			String prepareInString = prepareInString(serverNames.size());					
															
			String sql = "SELECT a.*, d.name FROM alert_queue a "+
							"LEFT OUTER JOIN alert_definitions d ON a.definition_id = d.id "+
							"WHERE a.server_name IN "+ prepareInString+" ";
							
			if(params.get("dateFrom") != null){
				sql += " AND a.created_time >= ? ";
				args.add(params.get("dateFrom"));
			}
			if(params.get("dateTo") != null){
				// args already holds the server names here, so this is always true and dateTo is
				// joined with AND whether or not dateFrom was given.
				if(args.size() > 0){
					sql += " AND ";
				}
				sql += "a.created_time <= ? ";					
				args.add(params.get("dateTo"));
			}
			sql += " AND ";
			// Any non-null resolved entry selects alerts fixed or acknowledged; its absence
			// selects those still open on either flag.
			if(params.get("resolved") != null){
				sql += " (a.fixed = 'Y' OR a.acknowledged = 'Y') ";
			}else{
				sql += " (a.fixed = 'N' OR a.acknowledged = 'N') ";
			}
			sql += "ORDER BY a.created_time DESC";				
			
			return jdbcTemplate.query(sql, args.toArray(), new AlertRowMapperExtended());
		}
		return new ArrayList<AlertQueue>();
	}

	/**
	 * Adds the definition name from the joined name column, null when the left join found no
	 * definition.
	 */
	private static class AlertRowMapperExtended extends AlertRowMapper {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			AlertQueue alert = (AlertQueue)super.mapRow(rs, rowNum);
			alert.setDefName(rs.getString("name"));
			return alert;
		}
	}

	/**
	 * Removes every alert created strictly before date, whatever its flags.
	 */
	public void delete(Date date) {
		jdbcTemplate.update("delete from alert_queue where created_time < ? ", new Object[] { date });
	}

	/**
	 * Alerts marked for clearance (cleared = 'N') that have also been processed, newest first.
	 */
	public List<AlertQueue> getPendingClearance() {
		return jdbcTemplate.query("select * from alert_queue where cleared = 'N' and processed_time is not null order by created_time desc", new AlertRowMapper());
	}
	
	/**
	 * Returns the single uncleared alert for this definition, user, server and subsystem;
	 * queryForObject throws a DataAccessException for no match or for several, which is logged and
	 * turns into null.
	 */
	public AlertQueue getAlertToMarkForClearance(String defid, String userId, String server, String subSystem) {
		AlertQueue queue= null;
		try {
			Log.info("def: " + defid + " userid: " + userId + " server: " + server + " subsystem: " + subSystem);
			String sql = " select * from alert_queue where definition_id = ? " +
						 " and user_id = ? and  server_name = ? and sub_system = ? " 
				+ " and cleared = '-' ";
			queue = (AlertQueue) jdbcTemplate.queryForObject(sql, new Object[]{defid, userId, server, subSystem}, new AlertRowMapper());
		}catch(DataAccessException e) {
			Log.info("No alert found to mark for clearance" + e.getMessage());
		}
		return queue;
	}
	
	/**
	 * List form of getAlertToMarkForClearance, newest first; no match gives an empty list, and
	 * null is returned only when the query fails.
	 */
	public List<AlertQueue> getAllAlertToMarkForClearance(String defid, String userId, String server, String subSystem) {
		List<AlertQueue> queue= null;
		try {
			Log.info("getAllAlertToMarkForClearance def: " + defid + " userid: " + userId + " server: " + server + " subsystem: " + subSystem);
			String sql = " select * from alert_queue where definition_id = ? " +
						 " and user_id = ? and  server_name = ? and sub_system = ? " 
				+ " and cleared = '-'  order by created_time desc ";
			queue =  jdbcTemplate.query(sql, new Object[]{defid, userId, server, subSystem}, new AlertRowMapper());
		}catch(DataAccessException e) {
			Log.info("No alert found to mark for clearance" + e.getMessage());
		}
		return queue;
	}
	
	/**
	 * Matches on user, server and subsystem alone, across definitions, and looks for alerts
	 * already marked with cleared = 'N'; null unless exactly one row matches.
	 */
	public AlertQueue getAlertToMarkForClearanceIntelliCheck(String userId, String server, String subSystem) {
		AlertQueue queue= null;
		try {
			Log.info(" userid: " + userId + " server: " + server + " subsystem: " + subSystem);
			String sql = " select * from alert_queue where   user_id = ? and  server_name = ? and sub_system = ? " 
				+ " and cleared = 'N' ";
			queue = (AlertQueue) jdbcTemplate.queryForObject(sql, new Object[]{userId, server, subSystem}, new AlertRowMapper());
		}catch(DataAccessException e) {
			Log.info("No alert found to mark for clearance" + e.getMessage());
		}
		return queue;
	}
	
	/**
	 * Runs the same lookup as getAlertToMarkForClearance and likewise yields null unless exactly
	 * one row matches.
	 */
	public AlertQueue getNewAlert(String defid, String userId, String server, String subSystem) {
		AlertQueue queue= null;
		try {
			Log.info( " userid: " + userId + " server: " + server + " subsystem: " + subSystem);
			String sql = " select * from alert_queue where  definition_id = ? " +
						 " and user_id = ? and  server_name = ? and sub_system = ? " 
				+ " and cleared = '-' ";
			queue = (AlertQueue) jdbcTemplate.queryForObject(sql, new Object[]{defid , userId, server, subSystem}, new AlertRowMapper());
			
		}catch(DataAccessException e) {
			Log.info("No alert found to mark for clearance" + e.getMessage());
		}
		return  queue;
	}
	
	/**
	 * Marks the alert for clearance (cleared = 'N') without touching its message, unlike
	 * markForClearance, which rewrites it too.
	 */
	public void markForClearance2(AlertQueue alert) {
		jdbcTemplate.update("update alert_queue set " +
				"  cleared = 'N' " +
				" where id = ? ", new Object[] { alert.getId() }, new int[] {Types.VARCHAR});	
	}
	/**
	 * Rewrites the stored message from the alert and marks it for clearance in one update.
	 */
	public void markForClearance(AlertQueue alert) {
		jdbcTemplate.update("update alert_queue set message = ? , cleared = 'N' where id = ? ", new Object[] { new SqlLobValue(alert.getMessageWithSubject().getBytes()), alert.getId() }, new int[] { Types.BLOB, Types.VARCHAR });
	}

	/**
	 * Closes the alert: stamps processed_time and sets cleared, acknowledged and fixed to 'Y', so
	 * it drops out of getPending, getPendingClearance and the unresolved queries.
	 */
	public void markCleared(AlertQueue alert) {
		jdbcTemplate.update("update alert_queue set " +
				"processed_time = ?, " +
				"cleared = 'Y',  acknowledged = 'Y' , fixed = 'Y' " +
				"where id = ? ", new Object[] { new Timestamp(alert.getProcessed().getTime()), alert.getId() }, new int[] { Types.TIMESTAMP, Types.VARCHAR });	
	}

	/**
	 * Same flag changes as markCleared but leaves processed_time as it is.
	 */
	public void markClearedOnly(AlertQueue alert) {
		jdbcTemplate.update("update alert_queue set acknowledged = 'Y', " +
				"cleared = 'Y', fixed = 'Y' where id = ? ", new Object[] { alert.getId()}, new int[] { Types.VARCHAR });
	}

	/**
	 * Always acknowledges and clears the alert; fixed is set to 'Y' only when requested, so an
	 * alert left unfixed still counts as unresolved.
	 */
	public void markAlert(String id, boolean fixed) {
		String sql = "update alert_queue set acknowledged = 'Y' , cleared = 'Y' ";
		if(fixed){sql += ", fixed  = 'Y' ";}
		sql += " where id = ?";

		jdbcTemplate.update(sql, new Object [] { id });
	}
	
	/**
	 * Counts alerts on one server created from ds onward, up to de when extDate is true, and
	 * either cleared ('Y') or not yet cleared ('-' or '0'). The count row is read in a row
	 * callback that writes alertsRl, which is then returned; for example extDate false with
	 * cleared true runs server_name = ? AND created_time >= ? AND cleared = 'Y' with two bound
	 * values.
	 */
	public synchronized long getAlertsCount(final String srvrName, Date ds, Date de, boolean extDate, boolean cleared)
	{
			alertsRl = 0;	
			String sql = "SELECT COUNT(*) AS rl FROM alert_queue WHERE server_name = ? AND created_time >= ?	";
			if(extDate){
			sql += " AND created_time <= ? ";
			 	sql+= " AND ";
			 	sql+= cleared ? "cleared = 'Y'" : "(cleared = '-' OR cleared = '0')";
			 	Object[] props = new Object[]{srvrName, ds , de};
			jdbcTemplate.query(sql, props, new RowMapper<Object>(){
	            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	            	alertsRl = rs.getLong("rl");
	                return null;
	            }
	        });
			
			}else {
				sql+= " AND ";
				sql+= cleared ? "cleared = 'Y'" : "(cleared = '-' OR cleared = '0')";
				Object[] props = new Object[]{srvrName, ds };
				jdbcTemplate.query(sql, props, new RowMapper<Object>(){
		            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		            	alertsRl = rs.getLong("rl");
		                return null;
		            }
		        });
				
			}
			
			return alertsRl;
	}
	/**
	 * Builds a placeholder list for an IN clause: size 3 gives (?,?,?), size 1 gives (?), and zero
	 * or less gives an empty string.
	 */
	public String prepareInString(int size){
		String inString = "";
		if(size > 0){
			inString = "(?";
			for (int i = 1; (i < size); i++) {
				inString += ",?";
			}
			inString += ")";
		}
		return inString;
	}
	
	/**
	 * Builds an IN list with the names written in as quoted literals: [a, b] gives ('a','b'), a
	 * single name gives ('a'), and an empty list gives an empty string. i counts the names seen so
	 * the first opens the parenthesis and the last closes it.
	 */
	public String prepareInStringValue(List<String> servers){
		String inString = "";
		int i=0;
		for (String server : servers) {
			if(i==0){
				i++;
				if(servers.size() == i)
					inString += "('"+server+"')";
				else
					inString += "('"+server+"'";
			}else
			{ i++;
				if(servers.size() == i)
					inString += ",'"+server+"')";
				else
				inString += ",'"+server+"'";
			}			
		}
		return inString;
	}	

	/**
	 * Returns the latest other queue row of the same server, definition and subsystem generated
	 * no later than this one (the alert a cleared alert closes), or null when there is none.
	 */
	public AlertQueue getAlertQueueByServerAndDefIdSubSys(AlertQueue alert) {
		String sql = "select * from alert_queue where server_name = ? and definition_id = ? and sub_system = ? "
				+ " and id <> ? and generated_time <= ? order by generated_time desc";
		List<AlertQueue> list = jdbcTemplate.query(sql, new Object[] { alert.getServer(), alert.getDefinitionId(),
				alert.getSubsystem(), alert.getId(), new Timestamp(alert.getGeneratedTime().getTime()) }, new AlertRowMapper());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Counts the alerts created between from and to whose definition name or message contains the
	 * search text, on the given servers (all servers when null).
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search) {
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM alert_queue a LEFT OUTER JOIN alert_definitions d ON a.definition_id = d.id "
				+ "WHERE a.created_time >= ? AND a.created_time <= ? AND (d.name LIKE ? OR a.message LIKE ?) ";
		args.add(from);
		args.add(to);
		args.add("%" + search + "%");
		args.add("%" + search + "%");
		if (servers != null) {
			if (servers.isEmpty()) {
				return 0;
			}
			sql += " AND a.server_name IN " + prepareInString(servers.size());
			args.addAll(servers);
		}
		return jdbcTemplate.queryForLong(sql, args.toArray());
	}
}
