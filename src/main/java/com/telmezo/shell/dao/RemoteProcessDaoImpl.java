/*
 * Stores and reads remote command definitions, command groups, run history and schedules through
 * the inherited jdbcTemplate. The save methods share one rule: an object without an id is inserted
 * under a fresh getUUID value, and otherwise its row is updated. Group membership lives in
 * rmt_group_cmd as (grid, cmid, ind) rows, which saveGroup writes and getProcessesForGroup and
 * getGroup read back in ind order. A run is inserted when it starts and later updated with status
 * and duration, while its detail rows receive stdout and stderr as LOBs only on update. Passwords
 * are kept encrypted in the tables and are returned as stored.
 */
package com.telmezo.shell.dao;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.shell.domain.ProcessSchedule;
import com.telmezo.shell.domain.RemoteCmdRun;
import com.telmezo.shell.domain.RemoteCmdRunDetail;
import com.telmezo.utils.Encrypter;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class RemoteProcessDaoImpl extends BaseSpringJDBCDao implements RemoteProcessDao {
	public List<ProcessDefinition> getProcesses() {
		return jdbcTemplate.query("select * from rmt_command",new ProcessMapper());
	}
	
	/**
	 * Link rows go first so that no group keeps a member row pointing at the removed command. The
	 * group simply loses that member.
	 */
	public void deleteProcess(String id) {
		jdbcTemplate.update("delete from rmt_group_cmd where cmid = ? ",new Object[]{id});
		jdbcTemplate.update("delete from rmt_command where id = ? ",new Object[]{id});
	}
	
	public void saveProcess(ProcessDefinition def) {
		try {	
			String password = def.getPassword();
			if(def.getId() == null) {
				// Only a non-blank password is encrypted; null or blank is stored as given. The
				// new id is not written back to def, so the caller's object keeps a null id.
				password = ( password == null || password.trim().length() <= 0  ) ? password : Encrypter.encryptString(password);
				jdbcTemplate.update("INSERT INTO rmt_command(ID,NAME,COMMAND,SERVER_NAME,USER_NAME,PASSWORD,TIMEOUT) VALUES(?,?,?,?,?,?,?)",
						new Object[]{getUUID(),def.getName(),def.getCommand(),def.getServer(),def.getUsername(),password,def.getTimeout()});
			} else {
				// The stored value tells an unchanged password from a new one. A definition loaded
				// through ProcessMapper carries the stored encrypted text, so stored "abc" with
				// incoming "abc" writes "abc" again, while incoming "secret" is encrypted first.
				// If no row has this id, queryForObject throws.
				String orgPassword = jdbcTemplate.queryForObject("select password from rmt_command where id = ?",new Object[]{def.getId()},String.class);
				// A null stored password becomes "" so equals can be called. A blank incoming
				// password is then never encrypted.
				orgPassword = orgPassword == null ? "" : orgPassword;
				if(!orgPassword.equals(password) && password != null && password.trim().length() > 0) {
					password = Encrypter.encryptString(password);
				}
				jdbcTemplate.update("update rmt_command set NAME = ?, COMMAND = ? , SERVER_NAME = ?, USER_NAME = ?, PASSWORD = ?, TIMEOUT = ? where id = ?",
						new Object[]{def.getName(),def.getCommand(),def.getServer(),def.getUsername(),password,def.getTimeout(),def.getId()});
			}
		} catch(Exception e) {
			// Checked exceptions from Encrypter and data access errors alike leave as unchecked
			// exceptions.
			throw new RuntimeException(e);
		}
	}	
	
	public void saveGroup(CmdGroupDefinition def) {
		try {
			String password = def.getPassword();
			if(def.getId() == null) {
				// The id is set on def before the insert because the link rows below need it, and
				// the caller sees the new id.
				def.setId(getUUID());
				password = (password == null || password.trim().length() <= 0  ) ? password : Encrypter.encryptString(password);
				jdbcTemplate.update("INSERT INTO rmt_group(ID,NAME,SERVER_NAME,USER_NAME,PASSWORD,STOP_ON_ERROR) VALUES(?,?,?,?,?,?)",
						new Object[]{def.getId(),def.getName(),def.getServer(),def.getUsername(),password,def.isStopOnError() ? "Y" : "N"});
			} else {
				// Uses the same unchanged-or-new password comparison as saveProcess.
				String orgPassword = jdbcTemplate.queryForObject("select password from rmt_group where id = ?",new Object[]{def.getId()},String.class);
				orgPassword = orgPassword == null ? "" : orgPassword;
				if(!orgPassword.equals(password) && password != null && password.trim().length() > 0) {
					password = Encrypter.encryptString(password);
				}
				jdbcTemplate.update("update rmt_group set NAME = ?, SERVER_NAME = ?, USER_NAME = ?, PASSWORD = ?, STOP_ON_ERROR = ? where id = ?",
						new Object[]{def.getName(),def.getServer(),def.getUsername(),password,def.isStopOnError() ? "Y" : "N",def.getId()});
			}
			// Membership is replaced wholesale: every link is deleted, then re-inserted in
			// getDefinitions order. For example, [a,b,c] gives (g,a,0), (g,b,1), (g,c,2). Each
			// member must already have an id, and an empty list leaves the group with no members.
			jdbcTemplate.update("delete from rmt_group_cmd where grid = ? ",new Object[]{def.getId()});
			int i = 0;
			for(ProcessDefinition d : def.getDefinitions()) {
				jdbcTemplate.update("insert into rmt_group_cmd (grid, cmid, ind) values(?,?,?)",
						new Object[]{def.getId(),d.getId(),i++});
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}	
	
	public List<CmdGroupDefinition> getGroups() {
		return jdbcTemplate.query("select * from rmt_group",new GroupMapper());
	}
	
	public List<ProcessDefinition> getProcessesForGroup(String grid) {
		// The ORDER BY on IND returns members in the order saveGroup wrote them.
		return jdbcTemplate.query("select C.* from rmt_command C, rmt_group_CMD G where C.ID = G.CMID and G.GRID = ? order by G.IND",
				new Object[]{grid},new ProcessMapper());
	}
	
	public void deleteGroup(String id) {
		jdbcTemplate.update("delete from rmt_group_cmd where grid = ? ",new Object[]{id});
		jdbcTemplate.update("delete from rmt_group where id = ? ",new Object[]{id});
	}	
	
	public CmdGroupDefinition getGroup(String id) {
		try {
			// A missing group yields null. Otherwise its members are appended to the definitions
			// list of the freshly mapped group.
			CmdGroupDefinition group = (CmdGroupDefinition)jdbcTemplate.queryForObject("select * from rmt_group where id = ? ",new Object[]{id},new GroupMapper());
			group.getDefinitions().addAll(getProcessesForGroup(group.getId()));
			return group;
		} catch(EmptyResultDataAccessException e) {
			return null;
		}	
	}
	
	public ProcessDefinition getProcess(String id) {
		try {
			return (ProcessDefinition)jdbcTemplate.queryForObject("select * from rmt_command where id = ? ",new Object[]{id},new ProcessMapper());
		} catch(EmptyResultDataAccessException e) {
			return null;
		}		
	}	
	
	public void insertUpdateRun(RemoteCmdRun run) {
		if(run.getId() == null) {
			// The id is stored on run so that later calls for the same run take the update path.
			// After the insert, only status and duration change.
			run.setId(getUUID());
			jdbcTemplate.update("insert into rmt_cmd_run (id, name, cmd_type, server_name, user_name, status, started, duration) values (?,?,?,?,?,?,?,?)",
					new Object[]{run.getId(),run.getName(),run.getType(),run.getServer(),run.getUsername(),run.getStatus(),run.getStarted(),run
							.getDuration()},
					new int[]{Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,Types.TIMESTAMP,Types.NUMERIC});
		} else {
			jdbcTemplate.update("update rmt_cmd_run set status = ? , duration = ? where id = ?",
					new Object[]{run.getStatus(),run.getDuration(),run.getId()},
					new int[]{Types.VARCHAR,Types.NUMERIC,Types.VARCHAR});
		}
	}

	public void insertUpdateRunDetail(RemoteCmdRunDetail run) {
		if(run.getId() == null) {
			run.setId(getUUID());
			// The insert leaves stdout and stderr empty. They are written only by the update
			// branch, wrapped as SqlLobValue and bound as BLOB.
			jdbcTemplate.update("insert into rmt_cmd_run_detail (id, runid, ind, name, status, started, duration) values (?,?,?,?,?,?,?)",
					new Object[]{run.getId(),run.getRunId(),run.getIndex(),run.getName(),run.getStatus(),run.getStarted(),run.getDuration()});
		} else {
			jdbcTemplate.update("update rmt_cmd_run_detail set status = ? , duration = ?, stdout = ?, stderr = ? where id = ?",
					new Object[]{run.getStatus(),run.getDuration(),new SqlLobValue(run.getStdout()),new SqlLobValue(run.getStderr()),run.getId()},
					new int[]{Types.VARCHAR,Types.NUMERIC,Types.BLOB,Types.BLOB,Types.VARCHAR}); 
		}		
	}

	public List<RemoteCmdRun> getRuns(Map<String,Object> params) {
		String sql = "select * from rmt_cmd_run ";
		// The map also holds keys no clause binds (limit, slow, sla_avg, sla_max); only the i
		// values bound are passed to the query.
		Object[] arr = new Object[params.size()];
		int i = 0;
		// A WHERE clause is added only when the map holds a key that is bound below.
		if(params.get("server_name") != null || params.get("txnname") != null || params.get("failed") != null || params.get("started") != null) {
			sql += " where ";
		}
		if(params.get("server_name") != null) {
			sql += "server_name = ? ";
			arr[i++] = params.get("server_name");
		}
		if(params.get("txnname") != null) {
			if(i > 0) {
				sql += " and ";
			}			
			sql += "name = ? ";
			arr[i++] = params.get("txnname");
		}		

		if(params.get("failed") != null) {
			if(i > 0) {
				sql += " and ";
			}			
			sql += "STATUS = ? ";
			// The value stored under "failed" is ignored; its presence alone adds a filter on the
			// constant FAILED.
			arr[i++] = "FAILED";
		}	
		
		if(params.get("started") != null) {
			if(i > 0) {
				sql += " and ";
			}			
			sql += "started < ? ";
			// "started" holds epoch milliseconds as text. Only strictly earlier runs match, so
			// passing the oldest start time from one page fetches the next page.
			arr[i++] = new Date(Long.parseLong(params.get("started").toString()));
		}			
		
		// For example, {server_name:"s1", failed:"y", limit:"20"} gives two binds and
		// "where server_name = ? and STATUS = ? order by started desc". On MySQL, "limit 0,20" is
		// then appended.
		sql += " order by started desc ";
		
    	// Derby and Oracle are matched case-sensitively and MySql ignoring case; any other vendor
    	// gets no row limit. Oracle needs the subquery because ROWNUM is assigned before an ORDER
    	// BY in the same query.
    	String vendor = ApplicareProperties.get("applicare.dbVendor");
		Object limit = sqlLimit(params.get("limit"));
    	if(limit == null) {
    		// No row limit was requested, so none is appended.
    	} else if(vendor.equals("Derby")) {
    		sql += "fetch first " + limit + " rows only";
    	} else if(vendor.equals("Oracle")) {
			sql = "select * from (" + sql +  ") where rownum <= " + limit;
		} else if(vendor.equalsIgnoreCase("MySql")) {
			sql += "limit 0," + limit;
		}	    			

		
		return (List<RemoteCmdRun>)jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new RowMapper() {
			public Object mapRow(ResultSet rs, int count) throws SQLException {
				RemoteCmdRun txn = new RemoteCmdRun();
				txn.setId(rs.getString("id"));
				txn.setServer(rs.getString("server_name"));
				txn.setName(rs.getString("name"));
				txn.setType(rs.getString("cmd_type"));
				txn.setUsername(rs.getString("user_name"));
				txn.setStatus(rs.getString("status"));
				txn.setStarted(new Date(rs.getTimestamp("started").getTime()));
				txn.setDuration(rs.getLong("duration"));
				return txn;
			}			
		});
	}
	
	// The row limit is concatenated into the SQL, so only a number is let through.
	private static Object sqlLimit(Object limit) {
		// Null or blank gives null. " 25 " becomes 25, and a non-numeric value throws
		// NumberFormatException before any query runs.
		if(limit == null || limit.toString().trim().length() == 0) {
			return null;
		}
		return Long.valueOf(Long.parseLong(limit.toString().trim()));
	}
	
	public List<RemoteCmdRunDetail> getRunDetails(String id) {
		String sql = "select * from rmt_cmd_run_detail where runid = ? order by ind";
		return (List<RemoteCmdRunDetail>)jdbcTemplate.query(sql, new Object[]{id}, new RowMapper() {
			public Object mapRow(ResultSet rs, int count) throws SQLException {
				RemoteCmdRunDetail txn = new RemoteCmdRunDetail();
				txn.setId(rs.getString("id"));
				txn.setName(rs.getString("name"));
				txn.setStatus(rs.getString("status"));
				txn.setStarted(new Date(rs.getTimestamp("started").getTime()));
				txn.setDuration(rs.getLong("duration"));
				// Blob positions are 1-based in JDBC, and the whole length is read as an int. The
				// bytes are decoded with the platform default charset, and a null BLOB leaves the
				// field unset.
				Blob b = rs.getBlob("stdout");
				if(b != null) {
					txn.setStdout(new String(b.getBytes(1,(int)b.length())));
				}
				b = rs.getBlob("stderr");
				if(b != null) {
					txn.setStderr(new String(b.getBytes(1,(int)b.length())));
				}					
				return txn;
			}			
		});		
	}
	
	public String getRunServer(String id) {
		List<String> servers = jdbcTemplate.queryForList("select server_name from rmt_cmd_run where id = ?", new Object[]{id}, String.class);
		return servers.isEmpty() ? null : servers.get(0);
	}
	
	public void deleteSchedule(String id ) {
		jdbcTemplate.update("delete from rmt_cmd_schedule where id  = ? ",new Object[]{id});
	}
	
	public List<ProcessSchedule> getSchedules() {
		return jdbcTemplate.query("select * from rmt_cmd_schedule",new ScheduleMapper());
	}	

	public List<ProcessSchedule> getSchedules(String server) {
		return jdbcTemplate.query("select * from rmt_cmd_schedule where server_name = ?",new Object[]{server},new ScheduleMapper());
	}		
	
	public void insertSchedule(ProcessSchedule s) {
		if(s.getId() == null) {
			s.setId(getUUID());
			jdbcTemplate.update("insert into rmt_cmd_schedule (id, cmdid, name, schedule, server_name, cmd_type) values (?,?,?,?,?,?)",
					new Object[]{s.getId(),s.getCmdId(),s.getName(),s.getSchedule(),s.getServer(),s.getType()});
		} else {
			// Only the schedule text can change after the insert; command id, name, server and
			// type stay fixed.
			jdbcTemplate.update("update rmt_cmd_schedule set schedule = ? where id = ?",
					new Object[]{s.getSchedule(),s.getId()});
		}		
	}
	
	public ProcessSchedule getSchedule(String id) {
		// Unlike getProcess and getGroup, no match is not turned into null here. The
		// EmptyResultDataAccessException from queryForObject propagates.
		return (ProcessSchedule)jdbcTemplate.queryForObject("select * from rmt_cmd_schedule where id = ?",new Object[]{id},new ScheduleMapper());
	}	
	
	public List<RemoteCmdRun> getRunsFilterByUser(
			Map<String, Object> anMap, String userId) {
		// Filtering happens after the query, so the row limit applies first, and fewer runs than
		// the limit may come back.
		List<RemoteCmdRun> runs = getRuns(anMap);
		if(runs == null || runs.size() <= 0) {
			return runs;
		}
		
		ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
		List<ServerInfo> servers = serverRuntimeService.getAllServersFilterByUserWithoutCache();
		// With no visible servers, nothing is returned.
		if(servers ==null || servers.size() <= 0) {
			return new ArrayList<RemoteCmdRun>();
		}
		Iterator<RemoteCmdRun> iteratorRemoteCommandRun = runs.iterator();
		while(iteratorRemoteCommandRun.hasNext()) {
			RemoteCmdRun remoteCmdRun = iteratorRemoteCommandRun.next();
			boolean isRemoteCommandRunExist = false;
			Iterator<ServerInfo> iteratorServerInfo = servers.iterator();			
			while(iteratorServerInfo.hasNext()) {
				ServerInfo serverInfo = iteratorServerInfo.next();
				// Matching is by exact server name. Unmatched runs are removed in place through
				// the iterator, and the rest keep their newest-first order.
				if(remoteCmdRun.getServer().equals(serverInfo.getName())) {
					isRemoteCommandRunExist = true;
					break;
				}
			}
			if(!isRemoteCommandRunExist) {
				iteratorRemoteCommandRun.remove();
			}
		}
		return runs;
	}
	
	private static class ProcessMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int i) throws SQLException { 
			ProcessDefinition def = new ProcessDefinition();
			def.setId(rs.getString("id"));
			def.setName(rs.getString("name"));
			def.setCommand(rs.getString("command"));
			def.setServer(rs.getString("server_name"));
			def.setUsername(rs.getString("user_name"));
			// The password is returned as stored (encrypted), which is the value saveProcess and
			// saveGroup compare against to detect a change.
			def.setPassword(rs.getString("password"));
			def.setTimeout(rs.getInt("timeout"));
			
			return def;
		}
	}
	
	private static class GroupMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int i) throws SQLException { 
			CmdGroupDefinition def = new CmdGroupDefinition();
			def.setId(rs.getString("id"));
			def.setName(rs.getString("name"));
			def.setServer(rs.getString("server_name"));
			def.setUsername(rs.getString("user_name"));
			def.setPassword(rs.getString("password"));
			// Only "Y" maps to true; "N", any other value and null map to false.
			def.setStopOnError("Y".equals(rs.getString("stop_on_error")));
			return def;
		}
	}	

	private static class ScheduleMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int i) throws SQLException { 
			ProcessSchedule def = new ProcessSchedule();
				def.setId(rs.getString("id"));
				def.setCmdId(rs.getString("cmdId"));
				def.setName(rs.getString("name"));
			def.setServer(rs.getString("server_name"));
			def.setSchedule(rs.getString("schedule"));
			def.setType(rs.getString("cmd_type"));
			return def;
		}
	}	
}
