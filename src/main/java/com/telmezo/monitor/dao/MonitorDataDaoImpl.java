/*
 * Stores and reads server monitoring data through the JdbcTemplate inherited from
 * BaseSpringJDBCDao. The data covers periodic samples in monitor_data, data source pool counts in
 * db_monitoring_data, system and network call counters, raw network call payloads and
 * per-application averages in business_txn_avg. Report methods write rows as delimited text to the
 * caller's OutputStream through a PrintWriter that they flush but never close; other methods
 * return mapped lists or single aggregates. Several series readers first run a COUNT query that
 * sets the shared finMod sampling step and then use it in a second query, so the two queries must
 * run in that order. Data source names are turned into data_source_info ids through an in-memory
 * cache that creates missing rows on first use.
 */
package com.telmezo.monitor.dao;

import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.ApplicareAopConfigManager;
import com.telmezo.aop.shared.SocketManager;
import com.telmezo.aop.shared.SystemCallCounterManager;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.monitor.SystemCallsAlise;
import com.telmezo.profiling.dao.TxnReportChart;
import com.telmezo.server.service.bean.DataSourceInfo;
import com.telmezo.utils.Log;
import com.telmezo.utils.PaginationUtil;
import com.telmezo.utils.XMLGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

/**
 * One instance keeps mutable state (finMod, totalRecords, dbIdCache) across calls, so results of
 * one call can depend on what an earlier call left in these fields.
 */
public class MonitorDataDaoImpl extends BaseSpringJDBCDao implements MonitorDataDao
{
	/**
	 * Sampling step shared by the counting and row queries of findByFilterField and
	 * getMonitorAvgDataDetail; the ranged findByServerAndDate keeps its own per call. Each
	 * counting mapper overwrites it, and the second query then reads whatever value the last
	 * counting run left. It starts at 1, so every row is kept until a count has run.
	 */
	private long finMod = 1;
	/**
	 * Carries the count from the mapper in getNetworkDataCount out to its return. It is reset to 0
	 * at the start of each call, so a query that yields no row, or fails before mapping, returns
	 * 0.
	 */
	private int totalRecords = 0;
	/**
	 * Maps "name:server" keys to data_source_info.rl ids, filled by getDBID. Entries are never
	 * removed, so an id stays cached for the life of this object.
	 */
	private Map<String, Integer> dbIdCache = new HashMap<String, Integer>();

	/**
	 * Writes one sample row. The columns list heap_free before heap_used, so the values are passed
	 * as heapFree, heapUsed to match the column order rather than the parameter order.
	 * waiters_count is always stored as 0.
	 */
	public void insert(Timestamp sessionId, Date date, long heapUsed, long heapFree, int cpuUsed, int queueSize, double throughput, double art, int errors_count)
	{
        jdbcTemplate.update("insert into monitor_data (session_id, dt, heap_free, heap_used, cpuusedpercent, queue_size, waiters_count, throughput, art, errors_count) values (?,?,?,?,?,?,?,?,?,?)",
        		new Object[]{sessionId, date, heapFree, heapUsed, cpuUsed, queueSize, 0, throughput, art, errors_count});		
	}

	public void insertDBMonitoringData(final List<DataSourceInfo> list, final String server)
	{
		// The timestamp is taken once before the batch, so every data source row written by one
		// call shares the same recorded value.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		
		try
		{
			// Any exception from the batch, including one raised while resolving a data source id,
			// is logged and swallowed, so the caller never sees a failure.
			jdbcTemplate.batchUpdate("insert into db_monitoring_data (dbrl, act_cnt, idle_cnt, max_cnt, recorded)" +
					"values (?, ?, ?, ?, ?)", new BatchPreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps, int idx) throws SQLException
				{
					DataSourceInfo ds = list.get(idx);
					// getDBID may query and insert into data_source_info from inside the batch
					// setter, so the first sample for a new data source runs extra statements
					// before its row values are set.
					ps.setInt(1, getDBID(ds.getName(), server));
					ps.setInt(2, ds.getActiveConnections());
					ps.setInt(3, ds.getIdleConnections());
					ps.setInt(4, ds.getMaxConnections());
					ps.setTimestamp(5, now);
				}

				@Override
				public int getBatchSize()
				{
					return list.size();
				}

			});
		}
		catch(Exception e)
		{
			Log.error("error on jdbc batch update", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the pool history of every data source of one server recorded after startTime, and
	 * before endTime when it is non-null. Each data source gets a newline and its name on its own
	 * line, followed by entries of the form "millis-active-idle-max~" with no separators between
	 * them. For example, two rows of id 3 named ds give "\nds\n1000-2-5-10~1060-3-4-10~".
	 */
	public void getHistReport(final OutputStream out, String server, Date startTime, Date endTime)
	{
		String sql = "select * from db_monitoring_data " +
				"where dbrl in (select rl from data_source_info where server_name = ?) " +
				"and recorded > ? ";
		
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(server);
		params.add(startTime);
		
		if(endTime != null)
		{
			sql += "and recorded < ? ";
			params.add(endTime);
		}
		
		// Ordering by dbrl first keeps the rows of one data source together, which lets the mapper
		// print each name header only once.
		sql += "order by dbrl, recorded asc";
		final PrintWriter writer = new PrintWriter(out);
		// Names are loaded once before the main query. An id with no entry in the map prints
		// "null" as its header.
		final Map<Integer, String> idMap = getDBNames(server);
		
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			// lastId starts at -1, so the first row always prints a header.
			int lastId = -1;
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException 
		    {
		    	int id = rs.getInt("dbrl");
		    	if(id != lastId)
		    	{
		    		writer.println("\n" + idMap.get(id));
		    		lastId = id;
		    	}
		    	
				writer.print(rs.getTimestamp("recorded").getTime());
				writer.print("-");
				writer.print(rs.getInt("act_cnt"));
				writer.print("-");
				writer.print(rs.getInt("idle_cnt"));
				writer.print("-");
				writer.print(rs.getInt("max_cnt"));
				writer.print("~");
		    	
		      return null;
		    }
		});
		
		writer.flush();
	}
	
	/**
	 * Builds a map from rl to data_source_name for one server. The RowMapper fills the map as a
	 * side effect and returns null, a pattern used throughout this class.
	 */
	private Map<Integer, String> getDBNames(String server)
	{
		final Map<Integer, String> map = new HashMap<Integer, String>();
		jdbcTemplate.query("select rl, data_source_name from data_source_info where server_name = ?",
				new Object[]{server}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException 
		    {
		      map.put(rs.getInt("rl"), rs.getString("data_source_name"));
		      return null;
		    }
		});

		return map;
	}
	
	/**
	 * Returns the cached id when present. Otherwise it looks up the id, or creates it, through
	 * getIdFromDB and caches the result under the same key.
	 */
	private int getDBID(String name, String server)
	{
		String key = name + ":" + server;
		if(dbIdCache.containsKey(key))
			return dbIdCache.get(key);
	
		int id = getIdFromDB(name, server);
		dbIdCache.put(key, id);
		return id;
	}
	
	/**
	 * queryForInt throws an IncorrectResultSizeDataAccessException, which is a
	 * DataAccessException, when no row matches. The catch then inserts the name and server pair,
	 * relying on the table to generate rl, and queries again. If that second query fails, its
	 * exception goes to the caller.
	 */
	private int getIdFromDB(String name, String server)
	{
		String sql = "select rl from data_source_info where data_source_name = ? and server_name = ?";
		try
		{
			return jdbcTemplate.queryForInt(sql, new Object[]{name, server});
		}
		catch(DataAccessException dae)
		{
			jdbcTemplate.update("insert into data_source_info (data_source_name, server_name) values(?,?)",
					new Object[]{name, server});
			return jdbcTemplate.queryForInt(sql, new Object[]{name, server});
		}
	}

	/**
	 * Writes the samples of one server between the two timestamps, both ends inclusive, as lines
	 * of "millis,heapUsed,throughput,cpu,art,errors". Only rows whose rl is a multiple of
	 * compareDaysDiff are kept; for example 3 keeps rl 3, 6 and 9. compareDaysDiff is written into
	 * the SQL text as a number rather than bound.
	 */
	public void compareByServerAndDate(String serverName, final Timestamp compareFromTimestamp, final Timestamp compareToTimestamp, final int compareDaysDiff, OutputStream out)
	{
		String sql = "SELECT m.dt, m.heap_used, m.throughput, m.cpuusedpercent, " +
		             "m.art, m.errors_count FROM monitor_data m, session_info s WHERE " +
		             "m.session_id = s.session_id AND s.server_name = ? AND m.dt >= ? " +
		             "AND m.dt <= ? AND MOD(m.rl, " + compareDaysDiff + ") = 0 ORDER BY m.dt ASC";
		final PrintWriter writer = new PrintWriter(out);
		jdbcTemplate.query(sql, new Object[] {serverName, compareFromTimestamp, compareToTimestamp}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	writer.print(rs.getTimestamp("dt").getTime());
		    	writer.print(",");
		    	writer.print(rs.getLong("heap_used"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("throughput"));
		    	writer.print(",");
		    	writer.print(rs.getLong("cpuusedpercent"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("art"));
		    	writer.print(",");
		    	writer.print(rs.getInt("errors_count"));
		    	writer.println("");
		      	return null;
		    }
		});
		
		writer.flush();
	}

	/**
	 * Writes every sample of one server strictly after startDate, in the same six-field line
	 * format as compareByServerAndDate and without any sampling.
	 */
	public void findByServerAndDate(String serverName, Date startDate, OutputStream out)
	{
		
		final PrintWriter writer = new PrintWriter(out);
		String sql = "SELECT m.dt, m.heap_used, m.throughput, m.cpuusedpercent, " +
	                 "m.art, m.errors_count FROM monitor_data m, session_info s WHERE " +
	                 "m.session_id = s.session_id AND s.server_name = ? AND m.dt > ? " +
	                 "ORDER BY m.dt ASC";

		jdbcTemplate.query(sql, new Object[] {serverName, startDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	writer.print(rs.getTimestamp("dt").getTime());
		    	writer.print(",");
		    	writer.print(rs.getLong("heap_used"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("throughput"));
		    	writer.print(",");
		    	writer.print(rs.getLong("cpuusedpercent"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("art"));
		    	writer.print(",");
		    	writer.print(rs.getInt("errors_count"));
		    	writer.println("");
		      return null;
		    }
		});
		
		writer.flush();
	}
	
	/**
	 * Sums one chosen monitor_data column over all matching servers at each timestamp and writes
	 * "millis,sum" lines in time order. A counting query sets finMod first, and the sum query then
	 * skips rows by that step.
	 */
	public void findByFilterField(Date start, Date end, List<String> serverNames, final String filterField, OutputStream out)
	{
		// the field name goes into the SQL text, so only plain column names are accepted
		if(filterField == null || !filterField.matches("\\w+"))
			return;
		
		final PrintWriter writer = new PrintWriter(out);
		String sql;
		ArrayList<Object> params = new ArrayList<Object>();
		
		// The date and server conditions are built the same way as in the sum query below, so both
		// queries read the same rows.
		sql = "SELECT count(*) rl FROM monitor_data m, session_info s WHERE m.session_id = s.session_id";
		sql += " AND m.dt > ?";
		params.add(start);
		
		if(end != null)
		{
			sql += " AND m.dt < ?";
			params.add(end);
		}
		
		// The server filter is inlined as a quoted IN list from prepareInStringValue. A null or
		// empty list leaves all servers included.
		if(serverNames != null && serverNames.size() > 0)
			sql += " AND s.server_name in " + prepareInStringValue(serverNames);

		sql += " GROUP BY m.dt";
		
		// pick a sampling step so that at most about 1440 points are written
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	long rl = rs.getLong("rl");
		    	long dv = 1440;
		    	if (rl > dv) {
		    		// Ceiling division. A count of 3000 gives (3000+1439)/1440 = 3, so every third
		    		// row is written, about 1000 rows in all. A count of 1440 or less gives 1.
		    		finMod = (rl+dv-1)/dv;
		    	} else {
		    		finMod = 1;
		    	}
		    	
		      return null;
		    }
		});
		
		params = new ArrayList<Object>();
		// The sum is aliased with filterField itself, so the mapper reads it back under the same
		// name. The \w+ check above limits this concatenation to a single identifier.
		sql = "SELECT m.dt, sum(m." + filterField + ") " + filterField + " FROM monitor_data m, session_info s " +
		     "WHERE m.session_id = s.session_id";
		sql += " AND m.dt > ?";
		params.add(start);
		
		if(end != null)
		{
			sql += " AND m.dt < ?";
			params.add(end);
		}
		
		if(serverNames != null && serverNames.size() > 0)
			sql += " AND s.server_name in " + prepareInStringValue(serverNames);

		sql += " GROUP BY m.dt ORDER BY m.dt ASC";

		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	// rowCount is Spring's zero-based row number, so rows 0, finMod, 2*finMod and so
		    	// on are written. With finMod 1 every row passes.
		    	if(rowCount % finMod != 0)
		    		return null;
		    	
		    	writer.print(rs.getTimestamp("dt").getTime());
		    	writer.print(",");
		    	writer.print(rs.getLong(filterField));
		      	writer.println("");
		      	return null;
		    }
		});
		
		writer.flush();
	}
	
	/**
	 * Writes one server's samples between startDate and endDate, both ends inclusive. Each line
	 * has eight fields, including queue_size and waiters_count, and the output is thinned towards
	 * about 1440 rows.
	 */
	public void findByServerAndDate(String serverName, Date startDate, Date endDate, OutputStream out)
	{
		final PrintWriter writer = new PrintWriter(out);
		String sql = null;
		
		sql = "SELECT COUNT(*) AS rl FROM monitor_data m, session_info s WHERE " +
              "m.session_id = s.session_id AND s.server_name = ? AND " +
  		      "m.dt >= ? AND m.dt <= ?";
		// This count has no GROUP BY, so it returns a single row and sets the step from the total
		// number of samples in the range.
		final long[] mod = { 1 };
		jdbcTemplate.query(sql, new Object[] {serverName, startDate, endDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	long rl = rs.getLong("rl");
		    	long dv = 1440;
		    	if (rl > dv) {
		    		mod[0] = (rl+dv-1)/dv;
		    	} else {
		    		mod[0] = 1;
		    	}
		      	return null;
		    }
		});
  		
		// Here the step goes into the SQL as MOD(m.rl, step) = 0 instead of being checked in the
		// mapper, so only rows whose rl is a multiple of the step are read. The string is built
		// after the count has returned, which is why the count must run first. For example, 2880
		// samples give a step of 2, so only rows with an even rl are read.
		sql = "SELECT m.dt, m.heap_used, m.throughput, m.cpuusedpercent, " +
		      "m.queue_size, m.waiters_count, m.art, m.errors_count FROM monitor_data m," +
		      "session_info s WHERE m.session_id = s.session_id AND " +
		      "s.server_name = ? AND " +
		      "m.dt >= ? AND m.dt <= ? AND MOD(m.rl, " + mod[0] + ") = 0 " +
		      "ORDER BY m.dt ASC";

		jdbcTemplate.query(sql, new Object[] {serverName, startDate, endDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException
		    {
		    	writer.print(rs.getTimestamp("dt").getTime());
		    	writer.print(",");
		    	writer.print(rs.getLong("heap_used"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("throughput"));
		    	writer.print(",");
		    	writer.print(rs.getLong("cpuusedpercent"));
		    	writer.print(",");
		    	writer.print(rs.getLong("queue_size"));
		    	writer.print(",");
		    	writer.print(rs.getLong("waiters_count"));
		    	writer.print(",");
		    	writer.print(rs.getDouble("art"));
		    	writer.print(",");
		    	writer.print(rs.getInt("errors_count"));
		    	writer.println("");
				return null;
		    }
		});
		
		writer.flush();
	}
	
	/**
	 * Returns a map whose single key "art" holds the mean art over all samples of the listed
	 * servers in the inclusive range, or 0.0 when there are none. serverNames must have at least
	 * one element, because serverNames[0] is read unconditionally.
	 */
	public Map<String, Double> getAvgByServersAndDate(String[] serverNames, Date startDate, Date endDate)
	{
		String sql = null;
		final Map<String, Double> resultMap = new LinkedHashMap<String, Double>();
  		
		sql = "SELECT count(*) as rowCount, sum(m.art) as totalART FROM monitor_data m," +
			"session_info s WHERE m.session_id = s.session_id AND " +
			"m.dt >= ? AND m.dt <= ? ";
		
		// Builds the list as IN ('a', 'b'): the first name opens it and each later name is
		// prefixed with "', '". Every name passes through escapeSqlLiteral first.
		sql += " AND s.server_name IN ('" + escapeSqlLiteral(serverNames[0]);
		
		for(int i=1; i < serverNames.length; i++)
			sql += "', '" +  escapeSqlLiteral(serverNames[i]);
		
		sql += "')";
		
		jdbcTemplate.query(sql, new Object[] {startDate, endDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException
		    {
		    	int _rowCount = rs.getInt("rowCount");
		    	double _totalART = rs.getDouble("totalART");
		    	// The count check keeps the division from running on zero. For example, 4 rows
		    	// totalling 10.0 give 2.5.
		    	if(_rowCount > 0)
		    		resultMap.put("art", _totalART/_rowCount);
		    	else
		    		resultMap.put("art", 0.0);
				return null;
		    }
		});

		return resultMap;
	}
	
	/**
	 * Batch-inserts one row per counter. Source and target names longer than 74 characters are cut
	 * to 71 characters plus "...", so an 80-character name is stored as exactly 74 characters.
	 */
	public void insertSysCounter(final List<SystemCallCounterManager.Counter> list)
	{
		jdbcTemplate.batchUpdate("INSERT INTO sys_call_stats(SYS_TIME, FROM_SYS, TO_SYS, SYS_TYPE, CCOUNT, CERRORS, TOTAL_TIME, MAX_TIME, MIN_TIME) VALUES(?,?,?,?,?,?,?,?,?)",
			new org.springframework.jdbc.core.BatchPreparedStatementSetter() {
					public void setValues(PreparedStatement ps, int i) throws SQLException
					{
						SystemCallCounterManager.Counter c = list.get(i);
						String from = c.getFromSys();
						String to = c.getToSys();
						if(from.length() > 74) from = from.substring(0, 71) + "...";
						if(to.length() > 74) to = to.substring(0, 71) + "...";
						
						ps.setTimestamp(1, new java.sql.Timestamp(c.getSysTime())); 
						ps.setString(2, from);
						ps.setString(3, to);
						ps.setString(4, c.getType());
						ps.setInt(5, c.getCount());
						ps.setInt(6, c.getErrors());
						ps.setLong(7, c.getTotal());
						ps.setLong(8, c.getMax());
						ps.setLong(9, c.getMin());
					}

					public int getBatchSize() { return list.size(); }
			});
	}

	public void insertNetworkCounter(final List<SocketManager.SocketStat> list)
	{
		String sql = "INSERT INTO network_call_stats(SYS_TIME, FROM_SYS, TO_SYS, SYS_TYPE, CCOUNT, READS, WRITES) ";
		
		// On MySQL the READS and WRITES column names are backquoted; other vendors get them
		// unquoted. The vendor property is read on every call.
		if(ApplicareProperties.get("applicare.dbVendor").equalsIgnoreCase("MySql")) {
			sql =  "INSERT INTO network_call_stats(SYS_TIME, FROM_SYS, TO_SYS, SYS_TYPE, CCOUNT, `READS`, `WRITES`) ";
		}
		
		
		sql += "VALUES(?,?,?,?,?,?,?)";
		
		jdbcTemplate.batchUpdate(sql, new org.springframework.jdbc.core.BatchPreparedStatementSetter() 
		{
			public void setValues(PreparedStatement ps, int i) throws SQLException
	        {
	       		SocketManager.SocketStat c = list.get(i);
	       		String from = c.getFromSys();
	       		String to = c.getToSys();
	       				
	       		if(from.length() > 74) from = from.substring(0, 71) + "...";
	       		// Targets get a wider limit than sources: anything over 149 characters becomes 146
	       		// characters plus "...", 149 in total.
	       		if(to.length() > 149) to = to.substring(0, 146) + "...";
	       			
	       		ps.setTimestamp(1, new java.sql.Timestamp(c.getSysTime())); 
	            ps.setString(2, from);
	            ps.setString(3, to);
	            // Network rows always carry the type "G".
	            ps.setString(4, "G");
	            ps.setInt(5, c.getConversations());
	            ps.setLong(6, c.getReads());
	            ps.setLong(7, c.getWrites());
	        }
	            
	       	public int getBatchSize() { return list.size(); }
		});
	}

	/**
	 * Aggregates counters per source, target and type from startDate on. endDate is applied only
	 * when extDate is true and is ignored otherwise. A non-null fromSys and a non-empty servers
	 * list can both apply, and both must then match.
	 */
	public List<SystemCallCounterManager.Counter> getSysCounter(Date startDate, Date endDate, boolean extDate, String fromSys, List<String> servers)
	{
		ArrayList<Object> params = new ArrayList<Object>();
		
		String sql = "SELECT from_sys, to_sys, sys_type, SUM(ccount) tcount, SUM(cerrors) terrors, SUM(total_time) ttime, MAX(max_time) maxtime, MIN(min_time) mintime FROM sys_call_stats WHERE sys_time >= ?";
		params.add(startDate);
		
		if(extDate) 
		{
			sql += " AND sys_time <= ?";
			params.add(endDate);
		}

		if(fromSys != null) 
		{
			sql += " AND from_sys = ?";
			params.add(fromSys);
		}

		if(servers != null && servers.size() > 0)
			sql += " AND from_sys IN " + prepareInStringValue(servers);
		
		sql += " GROUP BY from_sys, to_sys, sys_type";
		
		return jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			
			public Object mapRow(ResultSet rs, int cnt) throws SQLException
			{
				SystemCallCounterManager.Counter c = new SystemCallCounterManager.Counter();
				
				c.setFromSys(rs.getString("from_sys"));
				c.setToSys(rs.getString("to_sys"));
				c.setType(rs.getString("sys_type"));
				c.setCount(rs.getInt("tcount"));
				c.setErrors(rs.getInt("terrors"));
				c.setTotal(rs.getLong("ttime"));
				c.setMax(rs.getLong("maxtime"));
				c.setMin(rs.getLong("mintime"));
				
				return c;
			}
		});
	}

	public List<SystemCallsAlise> getSysCallAliseNames() {
		try{
			String q = "select id, a_name from sys_call_alise";
			List<SystemCallsAlise> aliseList = jdbcTemplate.query(q, new RowMapper() {
			    public SystemCallsAlise mapRow(ResultSet rs, int rowCount) throws SQLException {
			    	SystemCallsAlise alise = new SystemCallsAlise();
			    	alise.setId(rs.getString("id"));
			    	alise.setN_name(rs.getString("a_name"));
			    	
			      return alise;
			    }
			});
			return aliseList;
		}catch(Exception e) {System.out.println("Error at getSysCallAliseNames");}
		return null;
	}
	
	public void saveSysCallAliseNames(SystemCallsAlise sca) {
		try {
			//check record exist or not
			String countSql = "select count(id) from sys_call_alise where id = ? and sys_type = ?";
			int count = jdbcTemplate.queryForInt(countSql, new Object[]{sca.getId(), sca.getType()});
			if(count > 0) {
				// update
				String sql = "UPDATE sys_call_alise set o_name = ?, a_name = ? where id = ? and sys_type = ?";
				jdbcTemplate.update(sql, new Object[]{sca.getO_name(), sca.getN_name(), sca.getId(), sca.getType()});
			}
			else {
				//insert
				String sql = "INSERT INTO sys_call_alise(id, o_name, a_name, sys_type) VALUES(?,?,?,?)";
				jdbcTemplate.update(sql, new Object[]{sca.getId(), sca.getO_name(), sca.getN_name(), sca.getType()});
			}
		} catch(Exception e) {System.out.println("Error at saveSysCallAliseNames");}
	}
	
	/**
	 * Returns one counter per source and type. toSysGroupCount holds the number of distinct
	 * targets, and the returned counters have no target set.
	 */
	public List<SystemCallCounterManager.Counter> getSysCounterSummary(Date startDate, Date endDate, boolean extDate, List<String> servers)
	{
		String sql = "SELECT from_sys, COUNT(DISTINCT(to_sys)) toSysCount, sys_type, " +
		             "SUM(ccount) tcount, SUM(cerrors) terrors, " +
		             "SUM(total_time) ttime, MAX(max_time) maxtime, MIN(min_time) mintime " +
		             "FROM sys_call_stats WHERE sys_time >= ? " + (extDate ? " AND sys_time <= ? " : "");
		
		Object[] params;
		
		if(extDate)
			params = new Object[] {startDate, endDate};
		else
			params = new Object[] {startDate};
		
		if(servers != null && servers.size() > 0)
			sql += " AND from_sys IN " + prepareInStringValue(servers);
		
		sql += " GROUP BY from_sys, sys_type";
		
		return jdbcTemplate.query(sql, params, new RowMapper() 
		{
			
			public Object mapRow(ResultSet rs, int cnt) throws SQLException
			{
				SystemCallCounterManager.Counter c = new SystemCallCounterManager.Counter();
				
				c.setFromSys(rs.getString("from_sys"));
				c.setType(rs.getString("sys_type"));
				c.setCount(rs.getInt("tcount"));
				c.setErrors(rs.getInt("terrors"));
				c.setTotal(rs.getLong("ttime"));
				c.setMax(rs.getLong("maxtime"));
				c.setMin(rs.getLong("mintime"));
				c.setToSysGroupCount(rs.getInt("toSysCount"));
				
				return c;
			}
		});
	}
	
	/**
	 * Returns read, write and conversation totals per source and target pair. The MySQL query
	 * backquotes reads and writes and also uses a strict lower bound on sys_time, while the other
	 * query uses >=.
	 */
	public List<SocketManager.SocketStat> getNetworkCounter(Date startDate, Date endDate, boolean extDate, List<String> servers)
	{
		String sql = "SELECT from_sys, to_sys, SUM(ccount) tcount, SUM(reads) treads, SUM(writes) twrites FROM network_call_stats WHERE sys_time >= ? " + (extDate ? " AND sys_time <= ? " : "");
		
		if(ApplicareProperties.get("applicare.dbVendor").equalsIgnoreCase("MySql")) {
			sql = "SELECT from_sys, to_sys, SUM(ccount) tcount, SUM(`reads`) treads, SUM(`writes`) twrites FROM network_call_stats WHERE sys_time > ? " + (extDate ? " AND sys_time <= ? " : "");
		}
		
		if(servers != null && servers.size() > 0)
			sql += " AND from_sys IN " + prepareInStringValue(servers);

		sql += " GROUP BY from_sys, to_sys";
		Object[] params;
				
		if(extDate)
			params = new Object[] {startDate, endDate};
		else
			params = new Object[] {startDate};
		
		return jdbcTemplate.query(sql, params, new RowMapper() 
		{
			
			public Object mapRow(ResultSet rs, int cnt) throws SQLException
			{
				SocketManager.SocketStat c = new SocketManager.SocketStat();
				
				c.setFromSys(rs.getString("from_sys"));
				c.setToSys(rs.getString("to_sys"));
				c.setConversations(rs.getInt("tcount"));
				c.setReads(rs.getLong("treads"));
				c.setWrites(rs.getLong("twrites"));
				
				return c;
			}
		});
	}
	
	/**
	 * Like getNetworkCounter but grouped only by source, with the number of distinct targets
	 * stored as toSysGroupCount.
	 */
	public List<SocketManager.SocketStat> getNetworkCounterSummary(Date startDate, Date endDate, boolean extDate, List<String> servers)
	{
		String sql = "SELECT from_sys, COUNT(DISTINCT(to_sys)) toSysCount, SUM(ccount) tcount, SUM(reads) treads, SUM(writes) twrites FROM network_call_stats WHERE sys_time >= ? " + (extDate ? " AND sys_time <= ? " : "");
		
		if(ApplicareProperties.get("applicare.dbVendor").equalsIgnoreCase("MySql")) {
			sql = "SELECT from_sys, COUNT(DISTINCT(to_sys)) toSysCount, SUM(ccount) tcount, SUM(`reads`) treads, SUM(`writes`) twrites FROM network_call_stats WHERE sys_time > ? " + (extDate ? " AND sys_time <= ? " : "");
		}
		
		if(servers != null && servers.size() > 0)
			sql += " AND from_sys IN " + prepareInStringValue(servers);
		
		sql += " GROUP BY from_sys";
		Object[] params;
		
		if(extDate)
			params = new Object[] {startDate, endDate};
		else
			params = new Object[] {startDate};
		
		return jdbcTemplate.query(sql, params, new RowMapper() 
		{
			
			public Object mapRow(ResultSet rs, int cnt) throws SQLException
			{
				SocketManager.SocketStat c = new SocketManager.SocketStat();
				
				c.setFromSys(rs.getString("from_sys"));
				c.setConversations(rs.getInt("tcount"));
				c.setReads(rs.getLong("treads"));
				c.setWrites(rs.getLong("twrites"));
				c.setToSysGroupCount(rs.getInt("toSysCount"));
				
				return c;
			}
		});
	}
	
	/**
	 * Replaces all mappings of a server: it deletes them, then inserts each entry with its own
	 * statement rather than a batch. An empty set leaves the server with no mappings.
	 */
	public void insertIpPortMappings(String server, Set<String> set)
	{
		jdbcTemplate.update("delete from network_ipport_mappings where server = ?", new Object[] {server});
		
		for(String s : set)
			jdbcTemplate.update("insert into network_ipport_mappings(server, ipport) values(?,?)",
					new Object[] {server, s});
	}
	
	/**
	 * Returns null when no row matches, and also when more than one row does, since queryForObject
	 * raises IncorrectResultSizeDataAccessException in both cases.
	 */
	public String getServerForIpPort(String ipPort)
	{
		try
		{
			return jdbcTemplate.queryForObject("select server from network_ipport_mappings where ipport = ?", new Object[] {ipPort}, String.class);
		}
		catch(IncorrectResultSizeDataAccessException e)
		{
			return null;
		}
	}
	
	/**
	 * Batch-inserts raw network calls with their read and write payloads. A target of 50
	 * characters or more is cut to its first 49 characters; for example 60 characters become 49.
	 */
	public void insertNetworkData(final List<SocketManager.SocketData> list)
	{
		jdbcTemplate.batchUpdate("INSERT INTO network_call_data " +
				"( FROM_SYS, TO_SYS, STARTED, ENDED, READ_COUNT, WRITE_COUNT, READ_BYTES, WRITE_BYTES)" +
				" VALUES(?,?,?,?,?,?,?,?)",
				new org.springframework.jdbc.core.BatchPreparedStatementSetter() 
				{
			
			public void setValues(PreparedStatement ps, int i) throws SQLException
            {
       			SocketManager.SocketData d = list.get(i);
       			ps.setString(1, d.getFromSys());
       			ps.setString(2, d.getToSys().length() < 50 ? d.getToSys() : d.getToSys().substring(0, 49));
                ps.setTimestamp(3, new java.sql.Timestamp(d.getStartTime())); 
                ps.setTimestamp(4, new java.sql.Timestamp(d.getEndTime()));
                ps.setInt(5, d.getReadCount());
                ps.setInt(6, d.getWriteCount());
                // The buffer's bytes are copied into a new stream, and its size is passed as the
                // stream length the driver should read.
                ps.setBinaryStream(7, new ByteArrayInputStream(d.getReadBytes().toByteArray()), d.getReadBytes().size());
                ps.setBinaryStream(8, new ByteArrayInputStream(d.getWriteBytes().toByteArray()), d.getWriteBytes().size());
            }
            
        	public int getBatchSize() { return list.size(); }
				});
	}
	
	/**
	 * Stores protocol messages into the same table with the same 49-character target limit as
	 * insertNetworkData.
	 */
	public void insertNetworkDataProto(final List<NetworkDef.NetworkProto> list)
	{
		jdbcTemplate.batchUpdate("INSERT INTO network_call_data " +
				"( FROM_SYS, TO_SYS, STARTED, ENDED, READ_COUNT, WRITE_COUNT, READ_BYTES, WRITE_BYTES)" +
				" VALUES(?,?,?,?,?,?,?,?)",
				new org.springframework.jdbc.core.BatchPreparedStatementSetter() 
				{
			
			public void setValues(PreparedStatement ps, int i) throws SQLException
            {
       			NetworkDef.NetworkProto d = list.get(i);
       			ps.setString(1, d.getFromSys());
       			ps.setString(2, d.getToSys().length() < 50 ? d.getToSys() : d.getToSys().substring(0, 49));
                ps.setTimestamp(3, new java.sql.Timestamp(d.getStartTime())); 
                ps.setTimestamp(4, new java.sql.Timestamp(d.getEndTime()));
                // The counts are narrowed to int by a cast, so values beyond the int range wrap
                // around.
                ps.setInt(5, (int) d.getReadCount());
                ps.setInt(6, (int) d.getWriteCount());
                
                ByteArrayOutputStream rb = new ByteArrayOutputStream(d.getReadBytes().toByteArray().length);
                rb.write(d.getReadBytes().toByteArray(), 0, d.getReadBytes().toByteArray().length);
                
                
                ByteArrayOutputStream wb = new ByteArrayOutputStream(d.getWriteBytes().toByteArray().length);
                wb.write(d.getWriteBytes().toByteArray(), 0, d.getWriteBytes().toByteArray().length);
                
                
                ps.setBinaryStream(7, new ByteArrayInputStream(d.getReadBytes().toByteArray()), rb.size());
                ps.setBinaryStream(8, new ByteArrayInputStream(d.getWriteBytes().toByteArray()), wb.size());
            }
            
        	public int getBatchSize() { return list.size(); }
				});
		
		
	}

	/**
	 * Purges call stats, network stats and raw network calls older than the date, using three
	 * separate updates. monitor_data is not touched here, and business_txn_avg is handled by
	 * deleteMonitorAvgData.
	 */
	public void delete(Date date)
	{
		jdbcTemplate.update("delete from sys_call_stats where sys_time < ?", new Object[] {date});
		jdbcTemplate.update("delete from network_call_stats where sys_time < ?", new Object[] {date});
		jdbcTemplate.update("delete from network_call_data where STARTED < ?", new Object[] {date});
	}
	
	/**
	 * The params map must hold a "limit" entry plus only the filter keys startTime, endTime and
	 * server_name, because the argument array is sized params.size() - 1. For example, startTime,
	 * endTime and limit give an array of 2. A filter key mapped to null still counts toward the
	 * size.
	 */
	public List<SocketManager.SocketData> getNetworkData(Map<String, Object> params)
	{
		String sql = "SELECT ID, FROM_SYS, TO_SYS, STARTED, ENDED, " +
				"READ_COUNT, WRITE_COUNT FROM network_call_data ";
		
		Object[] arr = new Object[params.size() - 1];
		int i = 0;
		
		// "where" is added whenever the map holds more than the limit entry. i counts the
		// conditions already added, so " and " goes before every condition except the first.
		if(params.size() > 1)
			sql += " where ";
		
		if(params.get("startTime") != null) {
			if(i > 0) sql += " and ";
			sql += "started > ? ";
			arr[i++] = params.get("startTime");
		}
			
		if(params.get("endTime") != null){
			if(i > 0) sql += " and ";
			sql += "started < ? ";
			arr[i++] = params.get("endTime");
		}
		
		if(params.get("server_name") != null){
			if(i > 0) sql += " and ";
			sql += "FROM_SYS = ? ";
			arr[i++] = params.get("server_name");
		}
		
				
		sql += " order by started desc ";

		// The row limit is applied in each vendor's syntax, with the limit value written into the
		// SQL text. Vendors other than Derby, Oracle and MySQL get no limit.
		String vendor = ApplicareProperties.get("applicare.dbVendor");

		if(vendor.equals("Derby"))
			sql = sql + "fetch first " + params.get("limit") + " rows only";
		else if(vendor.equals("Oracle"))
			sql = "select * from (" + sql + ") where rownum <= " + params.get("limit");
		else if(vendor.equalsIgnoreCase("MySql"))
			sql = sql +"limit 0,"+ params.get("limit") ;

		return jdbcTemplate.query(sql, arr, new RowMapper() 
					{
					    public Object mapRow(ResultSet rs, int count) throws SQLException 
					    {
					    	SocketManager.SocketData txn = new SocketManager.SocketData();
	
					    	txn.setId(rs.getString("id"));
					    	txn.setFromSys(rs.getString("FROM_SYS"));
					    	txn.setToSys(rs.getString("TO_SYS"));
					    	txn.setStartTime(rs.getTimestamp("started").getTime());
					    	txn.setEndTime(rs.getTimestamp("ended").getTime());
					    	txn.setReadCount(rs.getInt("READ_COUNT"));
					    	txn.setWriteCount(rs.getInt("WRITE_COUNT"));
	
					      return txn;
					    }
					});
	}
	
	/**
	 * Counts the rows matching the filters. The "where" is attached only together with startTime,
	 * so callers must pass startTime whenever endTime or server_name is given. On any exception it
	 * prints the stack trace and returns the count held so far, normally 0.
	 */
	public int getNetworkDataCount(Map<String, Object> params)
	{
		try
		{
			totalRecords = 0;
			ArrayList<Object> param = new ArrayList<Object>();
			String sql = "SELECT COUNT(ID) rl FROM network_call_data ";
			
			if(params.get("startTime") != null) {
				sql += "where started > ? ";
				param.add(params.get("startTime"));
			}
				
			if(params.get("endTime") != null) {
				sql += "and started < ? ";
				param.add(params.get("endTime"));
			}
			
			if(params.get("server_name") != null) {
				sql += "and FROM_SYS = ? ";
				param.add(params.get("server_name"));	
			}
			Object[] arr = param.toArray(new Object[param.size()]);
		
			jdbcTemplate.query(sql, arr, new RowMapper() 
			{
			    public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			    {
			    	totalRecords = rs.getInt("rl");
			    	return null;
			    }
			});
			
			return totalRecords;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return totalRecords;
		}
	}
	
	/**
	 * Returns one page of raw network calls, newest first, using the same filter rule as
	 * getNetworkDataCount.
	 */
	public List<SocketManager.SocketData> getNetworkPagedData(Map<String, Object> params, int startVal, int limit)
	{
		String sql = "SELECT ID, FROM_SYS, TO_SYS, STARTED, ENDED, " +
		"READ_COUNT, WRITE_COUNT FROM network_call_data ";
		ArrayList<Object> param = new ArrayList<Object>();
		
		if(params.get("startTime") != null) {
			sql += "where started > ? ";
			param.add(params.get("startTime"));
		}
			
		if(params.get("endTime") != null) {
			sql += "and started < ? ";
			param.add(params.get("endTime"));
		}
		
		if(params.get("server_name") != null) {
			sql += "and FROM_SYS = ? ";
			param.add(params.get("server_name"));	
		}
		
		sql += " order by started desc ";
		
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		
		
		if(vendor.equals("Derby"))
			sql = sql + "offset " + startVal + " rows fetch first " + limit + " rows only";
		else if(vendor.equals("Oracle")) {
			// For Oracle the inner query keeps rows up to startVal + limit and the outer query
			// drops the first startVal. For example, startVal 20 and limit 10 keep rownum up to 30
			// and rnum above 20, which is rows 21 to 30, the same page as MySQL's "limit 20,10".
			int offset = startVal + limit;
			
			sql = "select * from (select a.*, rownum rnum from (" + sql + ") a where rownum <= " + offset + ") where rnum > " + startVal;
		}
		else if(vendor.equalsIgnoreCase("MySql")) {
			sql += "limit "+ startVal+","+limit;
		}
		
		Object[] arr = param.toArray(new Object[param.size()]);
		
		return jdbcTemplate.query(sql, arr, new RowMapper() 
					{
	
					    public Object mapRow(ResultSet rs, int count) throws SQLException 
					    {
					    	SocketManager.SocketData txn = new SocketManager.SocketData();
	
					    	txn.setId(rs.getString("id"));
					    	txn.setFromSys(rs.getString("FROM_SYS"));
					    	txn.setToSys(rs.getString("TO_SYS"));
					    	txn.setStartTime(rs.getTimestamp("started").getTime());
					    	txn.setEndTime(rs.getTimestamp("ended").getTime());
					    	txn.setReadCount(rs.getInt("READ_COUNT"));
					    	txn.setWriteCount(rs.getInt("WRITE_COUNT"));
	
					      return txn;
					    }
					});
	}
	
	/**
	 * Writes <data><node><read>…</read><write>…</write></node></data> for the row with that id, or
	 * nothing when the id is absent. The writer is not flushed here, so flushing is left to the
	 * caller.
	 */
	public void getNetworkDataAsXML(int id, final PrintWriter writer)
	{
		jdbcTemplate.query("select * from network_call_data where id = ?", new Object[] {id}, new RowMapper() 
		{
		    public Object mapRow(ResultSet rs, int count) throws SQLException 
		    {
		    	StringBuilder sb = new StringBuilder("<data>");
		    	Blob readBlob = rs.getBlob("READ_BYTES");
		    	Blob writeBlob = rs.getBlob("WRITE_BYTES");
		    	// Blob positions start at 1, and the length is cast to int. Non-ASCII bytes are
		    	// removed before the text is XML-escaped below.
		    	String read = XMLGenerator.removeNonAscii(new ByteArrayInputStream(readBlob.getBytes(1, (int) readBlob.length())));
			    String write = XMLGenerator.removeNonAscii(new ByteArrayInputStream(writeBlob.getBytes(1, (int) writeBlob.length())));
			    
			    sb.append("<node>");
			    sb.append("<read>").append(StringEscapeUtils.escapeXml(read)).append("</read>");
			    sb.append("<write>").append(StringEscapeUtils.escapeXml(write)).append("</write>");
			    sb.append("</node>");
			    sb.append("</data>");
			    
			    writer.write(sb.toString());
			    
			    return null;
		    }
		});
	}

	/**
	 * Returns the sum of errors_count for one server in the inclusive range, or null when the
	 * query fails. When no sample matches, SUM yields SQL NULL, which getLong reads as 0.
	 */
	public Long getCountByServerAndDate(String serverName, Date startDate, Date endDate)
	{
		final Map<String, Long> map = new LinkedHashMap<String, Long>();
		
		try
		{
			String sql = "SELECT sum(m.errors_count) AS rl FROM monitor_data m, session_info s " +
			        "WHERE m.session_id = s.session_id AND s.server_name = ? " +
		                  "AND m.dt >= ? AND m.dt <= ?";
			
			jdbcTemplate.query(sql, new Object[]{serverName, startDate, endDate}, new RowMapper() {
		 	    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
			    	map.put("count", rs.getLong("rl"));
			      	return null;
			    }
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return map.get("count");
	}
	
	/**
	 * Upserts the row keyed by dt and app: a count decides between update and insert. The update
	 * leaves art unchanged and sets downServers and slowServers to the given values.
	 */
	public void insertMonitorAvgData(Date date, String app, int load, double art, int successCount, int errorsCount
			, int serverUp, int serverDown, int serverSlow
			, int httpErrorsCount, int sqlErrorsCount, int jndiErrorsCount, String upServers, String downServers, String slowServers) {
		final Map<String, Integer> map =  new HashMap<String, Integer>();
		jdbcTemplate.query("select count(*) rl from business_txn_avg where dt = ? and app = ?", new Object[]{date, app}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	map.put("count", rs.getInt("rl"));
		      return null;
		    }
		});
		if(map.get("count") != null && map.get("count") > 0)
			jdbcTemplate.update("update business_txn_avg set txn_count = ?, success_count = ?, errors_count = ?, server_up = ?, server_down = ?, server_slow = ?, http_errors_count = ?, sql_errors_count = ?, jndi_errors_count = ?, downServers = ?, slowServers = ? where dt = ? and app = ?",
	        		new Object[]{load, successCount, errorsCount, serverUp, serverDown, serverSlow, httpErrorsCount, sqlErrorsCount, jndiErrorsCount, downServers, slowServers, date, app});
		else
	        jdbcTemplate.update("insert into business_txn_avg (dt, app, txn_count, art, success_count, errors_count, server_up, server_down, server_slow, http_errors_count, sql_errors_count, jndi_errors_count, downServers, slowServers) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
	        		new Object[]{date, app, load, art, successCount, errorsCount, serverUp, serverDown, serverSlow, httpErrorsCount, sqlErrorsCount, jndiErrorsCount, downServers, slowServers});
		
	}
	
/**
 * Returns every art value of one server in the inclusive range, or null when there are none or the
 * query fails.
 */
public List<Double> getARTCountByServerAndDate(String serverName, Date startDate, Date endDate)
{
	final List<Double> result = new ArrayList<Double>();
	
	try
	{
		String sql = "SELECT m.art AS rl FROM monitor_data m, session_info s " + 
		          "WHERE m.session_id = s.session_id AND s.server_name = ? " + 
	                  "AND m.dt >= ? AND m.dt <= ?";
	
		jdbcTemplate.query(sql, new Object[]{serverName, startDate, endDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	result.add(rs.getDouble("rl"));
		      return null;
		    }
		});
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	return result.size() > 0 ? result : null;
}

/**
 * Returns the art of the newest sample of one server. The "limit 0,1" syntax picks only the first
 * row; the result is null when there is no sample or the query fails.
 */
public Double getCurrentARTByServer(String serverName)
{
	final Map<String, Double> map = new LinkedHashMap<String, Double>();
	
	try
	{
		String sql = "SELECT m.art AS rl FROM monitor_data m, session_info s " +
	        "WHERE m.session_id = s.session_id AND s.server_name = ? ORDER BY m.dt DESC limit 0,1";
		
		jdbcTemplate.query(sql, new Object[]{serverName}, new RowMapper() {
	 	    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	map.put("count", rs.getDouble("rl"));
		      return null;
		    }
		});
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	return map.get("count");
}

/**
 * Returns the sum of excep_count from sql_errors for one server in the inclusive range. A failure
 * gives null, and a range with no rows gives 0 through getLong.
 */
public Long getSQLErrorCountByServerAndDate(String serverName, Date startDate, Date endDate)
{
	final Map<String, Long> map = new LinkedHashMap<String, Long>();
	
	try
	{
		String sql = "SELECT sum(s.excep_count) AS rl FROM sql_errors s " +
			        "WHERE s.server_name = ? " +
		                  "AND s.excep_at >= ? AND s.excep_at <= ?";
			
			jdbcTemplate.query(sql, new Object[]{serverName, startDate, endDate}, new RowMapper() {
		 	    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
			    	map.put("count", rs.getLong("rl"));
			      return null;
			    }
			});
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	return map.get("count");
}

	public void deleteMonitorAvgData(Date date)
	{
		jdbcTemplate.update("delete from business_txn_avg where dt < ?", new Object[]{date});
	}

	/**
	 * Success and error transaction counts of the given apps from business_txn_avg in the inclusive
	 * range, summed per period of the level (minute, hour or day, as PaginationUtil groups dates),
	 * one TxnReportChart per period stamped with the report session. business_txn_avg keeps no slow
	 * transaction or city figures, so slowCount and city stay unset. An empty app list gives no rows.
	 */
	@SuppressWarnings("unchecked")
	public List<TxnReportChart> getTxnMonitorAvgDataDetail(Date startDate, Date endDate, List<String> apps, int level, final String session)
	{
		if(apps == null || apps.isEmpty())
			return new ArrayList<TxnReportChart>();
		String period = PaginationUtil.getDateStringByLevel(level, "dt", ApplicareProperties.get("applicare.dbVendor"));
		StringBuilder sql = new StringBuilder("select min(dt) mdt, sum(success_count) scount, sum(errors_count) ecount from business_txn_avg where dt >= ? and dt <= ? and app in (");
		List<Object> params = new ArrayList<Object>();
		params.add(startDate);
		params.add(endDate);
		for(int i = 0; i < apps.size(); i++)
		{
			sql.append(i == 0 ? "?" : ",?");
			params.add(apps.get(i));
		}
		sql.append(") group by ").append(period).append(" order by mdt");
		return jdbcTemplate.query(sql.toString(), params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
				TxnReportChart chart = new TxnReportChart();
				chart.setSession(session);
				chart.setDt(rs.getTimestamp("mdt"));
				chart.setSuccessCont(rs.getInt("scount"));
				chart.setErrorcount(rs.getInt("ecount"));
				return chart;
			}
		});
	}

	/**
	 * Writes every business_txn_avg row in the inclusive range, for all apps when apps is null.
	 * Rows are thinned so about 720 remain, and each line has thirteen fields.
	 */
	public void getMonitorAvgDataDetail(Date startDate, Date endDate, List<String> apps, OutputStream out)
	{
		final PrintWriter writer = new PrintWriter(out);
		String sql;
		
		sql = "SELECT COUNT(*) AS rl FROM business_txn_avg WHERE dt >= ? AND dt <= ?";

		if(apps != null) sql += " AND app IN " + prepareInStringValue(apps);
		
		jdbcTemplate.query(sql, new Object[] {startDate, endDate}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	long rl = rs.getLong("rl");
		    	long dv = 720;
		    	if (rl > dv) {
		    		// Ceiling division against 720. For example, 1500 rows give (1500+719)/720 =
		    		// 3, so every third row is written.
		    		finMod = (rl+dv-1)/dv;
		    	} else {
		    		finMod = 1;
		    	}
		      return null;
		    }
		});
  		
		try
		{
			String qry = "select * from business_txn_avg where dt >= ? AND dt <= ?";
			if(apps != null) qry += " AND app IN " + prepareInStringValue(apps);
			qry += " ORDER BY dt ASC";
			
			jdbcTemplate.query(qry, new Object[] {startDate, endDate}, new RowMapper() {
			    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
			    	if(rowCount % finMod != 0) //Ignore all the extra values
			    		return null;
			    	
			    	writer.print(rs.getTimestamp("dt").getTime());
			    	writer.print(",");
			    	writer.print(rs.getInt("txn_count"));
			    	writer.print(",");
			    	writer.print(rs.getDouble("art"));
			    	writer.print(",");
			    	writer.print(rs.getInt("success_count"));
			    	writer.print(",");
			    	writer.print(rs.getInt("errors_count"));
			    	writer.print(",");
			    	writer.print(rs.getInt("server_up"));
			    	writer.print(",");
			    	writer.print(rs.getInt("server_down"));
			    	writer.print(",");
			    	writer.print(rs.getInt("server_slow"));
			    	writer.print(",");
			    	writer.print(rs.getInt("http_errors_count"));
			    	writer.print(",");
			    	writer.print(rs.getInt("sql_errors_count"));
			    	writer.print(",");
			    	writer.print(rs.getInt("jndi_errors_count"));
			    	writer.print(",");
			    	// A null or empty server list is written as "nill", so every line keeps the
			    	// same field count.
			    	if(rs.getString("downServers") != null && rs.getString("downServers").length() > 0)
			    		writer.print(rs.getString("downServers"));
			    	else
			    		writer.print("nill");
			    	writer.print(",");
			    	if(rs.getString("slowServers") != null && rs.getString("slowServers").length() > 0)
			    		writer.print(rs.getString("slowServers"));
			    	else
			    		writer.print("nill");
			    	writer.println("");
			      	return null;
			    }
			});
			
			writer.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one line per app with the range totals, the mean art, health counts taken from
	 * roughly a minute ago, and whether profiling is enabled.
	 */
	public void getMonitorAvgData(Date startDate, Date endDate, List<String> _appList, OutputStream out)
	{
		final PrintWriter writer = new PrintWriter(out);
		
		try
		{
			final Map<String, String> serversHealth = new HashMap<String, String>();
			// The health window runs from two minutes ago to one minute ago. For example, at
			// 12:10:00 it covers 12:08:00 to 12:09:00. When an app has several rows in the window,
			// the last one mapped replaces the earlier ones.
			Date dt = new Date(System.currentTimeMillis() - (1 * 60 * 1000));
			String query= "select app, server_up, server_down, server_slow from business_txn_avg where dt >= ? and dt <= ?";
			if(_appList != null) query += " AND app IN " + prepareInStringValue(_appList);
			jdbcTemplate.query(query, new Object[]{new Date(dt.getTime() - (1 * 60 * 1000)), dt}, new RowMapper() {
			    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
			    	serversHealth.put(rs.getString("app"), "" + rs.getInt("server_up") + "," + rs.getInt("server_down") + "," + rs.getInt("server_slow"));
			      return null;
			    }
			});
			
			String qry = "select app, sum(txn_count) txn_count, avg(art) art, " +
			             "sum(success_count) success_count, sum(errors_count) errors_count " +
			             "from business_txn_avg where dt >= ? AND dt <= ?";
			if(_appList != null) qry += " AND app IN " + prepareInStringValue(_appList);
			qry +=" group by app order by app";
			
			jdbcTemplate.query(qry, new Object[]{startDate, endDate}, new RowMapper() 
			{
				public Object mapRow(ResultSet rs, int rowCount) throws SQLException 
				{
					writer.print(rs.getString("app"));
					writer.print(",");
					writer.print(rs.getInt("txn_count"));
					writer.print(",");
			    	// Rounds to one decimal place: 12.345 becomes 123.45, rounds to 123 and gives
			    	// 12.3.
			    	writer.print(Math.round(rs.getDouble("art") * 10.0) / 10.0);
			    	writer.print(",");
			    	writer.print(rs.getInt("success_count"));
			    	writer.print(",");
			    	writer.print(rs.getInt("errors_count"));
			    	String serverUp = "0";
			    	String serverDown = "0";
			    	String serverSlow = "0";
			    	if(serversHealth.get(rs.getString("app")) != null)
			    	{
			    		String[] vals = serversHealth.get(rs.getString("app")).split(",");
			    		// When an app has no health row in the window, its three health fields
			    		// stay "0".
			    		if(vals.length > 2)
			    		{
			    			serverUp = vals[0];
			    			serverDown = vals[1];
			    			serverSlow = vals[2];
			    		}
			    	}
			    	writer.print(",");
			    	writer.print(serverUp);
			    	writer.print(",");
			    	writer.print(serverDown);
			    	writer.print(",");
			    	writer.print(serverSlow);
			    	writer.print(",");
			    	// checkProfilingEnabled queries the runtime service and configuration again
			    	// for every output row.
			    	writer.print(checkProfilingEnabled(rs.getString("app")) ? "true" : "false");
			    	writer.println("");
					return null;
				}
			});
			
			writer.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when any server of the app, or any known server when app is null, appears in
	 * the configured server list. It returns false when the two lists share no name or the server
	 * list is empty.
	 */
	public boolean checkProfilingEnabled(String app)
	{
		List<String> servers = new ArrayList<String>();
		
		if(app != null)
			servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
		else
			servers = ServerRuntimeService.getInstance().getAllServerNames();
		
		List<String> configuredServers = ApplicareAopConfigManager.getInstance().getConfiguration().getServers();
		
		for(String serverName : servers)
			if(configuredServers.contains(serverName))
				return true;
		
		return false;
	}
	
	/**
	 * Builds a quoted, comma-separated list in parentheses; for example ["a", "o'b"] gives
	 * ('a','o''b'). A null or empty list gives an empty string, so callers check the list before
	 * appending.
	 */
	public String prepareInStringValue(List<String> serverList)
	{
		String inString = "";
		
		if(serverList != null && serverList.size() > 0)
		{
			inString = "(";
			int i = 0;
			for(String s : serverList)
				if(i == 0) {i++; inString += "'" + escapeSqlLiteral(s) + "'";}
				else
				inString += "," + "'" + escapeSqlLiteral(s) + "'";
			inString += ")";
		}
		
		return inString;
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
		
	/**
	 * Writes one <i server="…" Nart="…"/> element per server of the app, where Nart is the sum of
	 * art from start inclusive to end exclusive. Dividing by 10.0F prints the rounded value as a
	 * float.
	 */
	public void getARTSummaryByApp(Date start, Date end, String app, OutputStream out)
	{
		final StringBuilder sb = new StringBuilder("<items>\n");
		
		String sql = "SELECT s.server_name, sum(m.art) art FROM monitor_data m, session_info s " +
			         "WHERE m.session_id = s.session_id AND m.dt >= ? AND m.dt < ?";
		
			sql += " AND s.server_name in " + prepareInStringValue(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
	
		sql += " GROUP BY s.server_name";
		
		jdbcTemplate.query(sql, new Object[]{start, end}, new RowMapper() {
		    public Object mapRow(ResultSet rs, int rowCount) throws SQLException {
		    	
		    	sb.append("<i server=\"").append(rs.getString("server_name")).append("\" ");
		    	sb.append("Nart=\"").append(Math.round(rs.getDouble("art") * 10.0) / 10.0F).append("\"").append("/>\n");
		      return null;
		    }
		});
		
		sb.append("</items>");
		
		PrintWriter writer =  new PrintWriter(out);
		writer.print(sb.toString());
		writer.flush();
	}
}
