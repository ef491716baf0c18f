/*
 * Persists and queries the results of synthetic monitoring runs in synth_txn, with script-level
 * sub-transactions in synth_sub_txn under the same id. insert writes a result and, when it carries
 * output, parses that output into sub-transaction rows. getTimelineData streams per-name timelines
 * as text, and getTransactions and getOutput read rows back as MonitorResult objects or as the
 * stored trace. delete prunes both tables by start time, and the count and cleared methods count
 * failures or successes for one monitor config inside a time window. Several queries choose a
 * row-limit syntax from the applicare.dbVendor property.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jmeter.JMeterParser;
import com.telmezo.synthtxn.domain.JMeterTxn;
import com.telmezo.synthtxn.domain.MonitorResult;
import com.telmezo.utils.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class SyntheticTxnDaoImpl extends BaseSpringJDBCDao implements SyntheticTxnDao {

	/**
	 * Caps a string at 500 characters: a 620-character string returns its first 500, while null
	 * and shorter strings come back unchanged.
	 */
	private String trim(String s) {
		if(s == null)
			return null;

		if(s.length() < 500)
			return s;

		return s.substring(0, 500);
	}

	/**
	 * Saves one result row under a fresh UUID, then reuses that id for its sub-transaction rows.
	 * Errors in either step are logged rather than thrown, so a failed main insert still lets the
	 * sub rows be attempted.
	 */
	@Override
	public void insert(MonitorResult t)
	{
		String id = getUUID();
		try {
			// The type array matches the sixteen values by position. trace_available is Y exactly
			// when output exists, success is Y only for result 1, and the output is bound as a
			// BLOB of its bytes.
			jdbcTemplate.update("insert into synth_txn (id, cid, location, started, duration, trace_available, success, meets_sla, message, trace_id, trace,time_appconnect,time_connect,time_namelookup,http_code,noCurl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { id, t.getCid(), ServerRuntimeService.getApplicareServerName(),
					new Timestamp(t.getLastExecuted()), t.getExecutionTime(),
					t.getOutput() != null ? "Y" : "N",
					(t.getResult() == MonitorResult.SUCCESS ? "Y" : "N"),
					(t.isMeetsSla()  ? "Y" : "N"),
					t.getMessage(), t.getTraceId(),
					t.getOutput() == null ? null : new SqlLobValue(t.getOutput().getBytes()),
							t.getTime_appconnect(), t.getTime_connect(),t.getTime_namelookup(),t.getHttp_code(),t.isNoCurl()},
							new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.NUMERIC,Types.CHAR, Types.CHAR, Types.CHAR,
									Types.LONGVARCHAR, Types.VARCHAR, Types.BLOB,
									Types.BIGINT, Types.BIGINT, Types.BIGINT,Types.INTEGER,Types.BOOLEAN});
		} catch (DataAccessException e) {
			Log.logMessage("Failed to insert monitor result: "
					+ e.getMessage(), Log.ERROR);
		}

		// JMeter scripts generate sub-transactions that are part of the
		// script; they are saved in a separate table.
		if (t.getOutput() != null) {
			// A parse or insert error here is caught and logged, and sub rows inserted before it
			// stay in place.
			try {
				JMeterParser p = new JMeterParser(t.getOutput());
				List<JMeterTxn> txns = p.getTxns();
				for (JMeterTxn subTxn : txns) {
					jdbcTemplate
					.update("insert into synth_sub_txn(id, sub_name, duration, trace_id, success)values (?,?,?,?,?)",
							new Object[] { id, subTxn.getName(),
							subTxn.getDuration(),
							subTxn.getTraceId(),
							subTxn.isSuccess() ? "Y" : "N" });
				}
			} catch (Exception e) {
				Log.logMessage(
						"Failed to parse monitor result output"
								+ e.getMessage(), Log.ERROR);
			}
		}

	}

	/**
	 * Writes a text timeline to out. A blank line and the name begin each group, then each row
	 * becomes started-millis:duration:success:id:traceId followed by a comma. For example, a row
	 * started at 1000 ms with duration 250, success Y, id a1 and no trace gives "1000:250:Y:a1:,".
	 */
	public void getTimelineData(String userId, Date started, Date stopped,
			String name, String type, OutputStream out)
	{
		final PrintWriter writer = new PrintWriter(out);
		// Create the JDBC prepared statement to be executed...
		String creatorQry = null;
		ArrayList<Object> arr = new ArrayList<Object>();
		// For JMeter scripts each sub-transaction forms its own series, named by sub_name;
		// otherwise the monitor config's name is the series.
		if ("JMeter Script".equals(type)) {
			creatorQry = "select s.sub_name name, t.started started, s.duration duration, s.success success, t.id id, s.trace_id trace_id from synth_txn t, synth_sub_txn s, monitor_config c where t.cid = c.id and c.user_id = ? and t.id = s.id ";
		} else {
			creatorQry = "select c.name name, t.started started, t.duration duration, t.success success, t.id id, t.trace_id trace_id from synth_txn t, monitor_config c where t.cid = c.id and c.user_id = ? ";
		}

		// Parameters are added in the same order as their placeholders are appended, so the two
		// must stay in step.
		arr.add(userId);
		creatorQry += "and t.started > ? ";
		arr.add(started);

		if (name != null) {
			creatorQry += "and c.name = ? ";
			arr.add(name);
		}
		if (stopped != null) {
			creatorQry += "and t.started < ? ";
			arr.add(stopped);
		}
		// Sorting by name keeps each name's rows together, which the header grouping in the mapper
		// depends on.
		creatorQry += "order by name, started";

		jdbcTemplate.query(
				creatorQry,
				arr.toArray(),
				new RowMapper() {

					// Holds the previous row's name across mapRow calls, so a header is printed
					// only when the name changes.
					String lastName = null;

					public Object mapRow(ResultSet rs, int c)
					throws SQLException {

						String name = rs.getString("name");

						if (!name.equals(lastName)) {
							lastName = name;
							writer.println();
							writer.println(name);
						}
						writer.print(rs.getTimestamp("started").getTime());
						writer.print(":");
						writer.print(rs.getLong("duration"));
						writer.print(":");
						writer.print(rs.getString("success"));
						writer.print(":");
						writer.print(rs.getString("id"));
						writer.print(":");

						String tid = rs.getString("trace_id");
						writer.print(tid == null ? "" : tid);
						writer.print(",");
						return null;
					}
				});

		// Closing the writer flushes buffered text and also closes the caller's stream.
		writer.close();
	}

	/**
	 * Builds a filtered query of a user's results, newest first, and maps each row into a
	 * MonitorResult. Each filter key adds a clause only when present, and failed and slaFailed
	 * need only a non-null value. started is read as epoch milliseconds and bounds results from
	 * above, which lets callers page backwards in time.
	 */
	public List<MonitorResult> getTransactions(String userId,
			Map<String, Object> params) {

		String creatorQry = "select t.id, c.name, t.started, t.duration, t.trace_available, t.success, t.meets_sla, t.message, t.trace_id,t.time_appconnect,t.time_connect,t.time_namelookup,t.http_code,t.noCurl from synth_txn t, monitor_config c where t.cid = c.id and c.user_id = ? ";

		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(userId);

		if (params.get("txnname") != null) {
			creatorQry += "and c.name = ? ";
			arr.add(params.get("txnname"));
		}

		if (params.get("failed") != null) {
			creatorQry += "and success = ? ";
			arr.add("N");
		}

		if (params.get("slaFailed") != null) {
			creatorQry += "and meets_sla = ? ";
			arr.add("N");
		}

		if (params.get("started") != null) {
			creatorQry += "and started < ? ";
			// For example, the string 5000 becomes a Date 5000 ms after the epoch; a non-numeric
			// value throws NumberFormatException.
			arr.add(new Date(Long.parseLong(params.get("started").toString())));
		}

		creatorQry += " order by started desc ";

		// Only a numeric limit is appended to the query text
		Object limit = params.get("limit");
		if (limit != null) {
			// Surrounding spaces are removed first, so " 25 " becomes 25; text that is not a
			// number throws NumberFormatException.
			limit = Long.valueOf(limit.toString().trim());
		}

		// The limit clause depends on the vendor: Derby appends fetch first, Oracle wraps the
		// query and filters on rownum, and MySQL appends limit 0,n. Any other vendor gets no limit
		// clause.
		String dbType = ApplicareProperties.get("applicare.dbVendor");
		//Workaround to handle database specific limit clause
		if(limit != null && dbType.equals("Derby")) {
			creatorQry += "fetch first " + limit + " rows only";
		} else if(limit != null && dbType.equals("Oracle")) {
			creatorQry = "select * from (" + creatorQry + ") where rownum <= " + limit;
		}
		else if (limit != null && dbType.equalsIgnoreCase("MySql")){
			creatorQry += "limit 0," + limit;
		}

		// Create the JDBC prepared statement to be executed...
		return jdbcTemplate.query(creatorQry, arr.toArray(),
				new RowMapper() {
					public Object mapRow(ResultSet rs, int count)
					throws SQLException {

						MonitorResult t = new MonitorResult();
						t.setId(rs.getString("id"));
						t.setName(rs.getString("name"));
						t.setTraceId(rs.getString("trace_id"));
						t.setExecutionTime(rs.getLong("duration"));
						t.setTraceAvailable("Y".equals(rs
								.getString("trace_available")));
						t.setMessage(rs.getString("message"));
						t.setTime_namelookup(rs.getLong("time_namelookup"));
						t.setTime_connect(rs.getLong("time_connect"));
						t.setTime_appconnect(rs.getLong("time_appconnect"));
						t.setHttp_code(rs.getInt("http_code"));
						t.setNoCurl(rs.getBoolean("noCurl"));
						// A null message becomes an empty string, so callers always receive a
						// string.
						if(t.getMessage() == null) {
							t.setMessage("");
						}

						// Y maps to 1 and anything else to -1, mirroring insert, which stores Y
						// only for result 1.
						t.setResult("Y".equals(rs.getString("success")) ? MonitorResult.SUCCESS
										: MonitorResult.FAILED);
						t.setMeetsSla("Y".equals(rs.getString("meets_sla")));
						t.setLastExecuted(rs.getTimestamp("started").getTime());

						return t;
					}
				});
	}

	/**
	 * Returns one result's stored output decoded with the platform default charset, or null when
	 * the id matches no row or the row has no trace.
	 */
	public String getOutput(String id) {

		String qry = "select trace from synth_txn where id = ?";

		List<String> res = jdbcTemplate.query(qry, new Object[] { id },
				new ParameterizedRowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				Blob b = rs.getBlob("trace");
				// Blob offsets are 1-based, so this reads the whole trace starting from its first
				// byte.
				return b == null ? null : new String(b.getBytes(1,
						(int) b.length()));
			}
		});

		if (res.size() > 0) {
			return res.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Removes results started before threshold; rows started exactly at the threshold remain.
	 */
	@Override
	public void delete(Date threshold)
	{

		// Sub-transactions first, then the transactions they belong to
		jdbcTemplate
		.update("delete from synth_sub_txn where id in (select id from synth_txn where started < ?)",
				new Object[] { threshold });

		jdbcTemplate.update("delete from synth_txn where started < ?",
				new Object[] { threshold });
	}

	/**
	 * Counts failed runs (success N) of one config between startTime and endTime, both ends
	 * inclusive. The mapper stores the count in map, and any query error is logged and reported as
	 * 0.
	 */
	@Override
	public Long getSyntheticTransactionFailureCount(Long startTime,
			Long endTime, String server, float value,
			String configId) {
		String countStmt = "select count(*) val from synth_txn where started >=  ? and started <= ? and cid = ? and success='N' ";
		// count(*) yields a single row, so map receives one entry; the null check below applies
		// only if the mapper never runs.
		final Map<String,Long> map = new LinkedHashMap<String,Long>();
		Object args[] = new Object[] { new Timestamp(startTime), new Timestamp(endTime), configId };

		try {
			jdbcTemplate.query(countStmt, args, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					map.put("count", rs.getLong("val"));
					return null;
				}
			});


			if(map.get("count") != null){
				return map.get("count");
			}else{
				return 0l;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to execute getSyntheticTransactionFailureCount", e);
			return 0l;
		}
	}

	/**
	 * Returns true when at least one successful run of the config falls in the window. A count of
	 * 3 returns true and 0 returns false, and errors are logged and give false.
	 */
	@Override
	public boolean getSyntheticTransactionFailureCleared(Long startTime,
			Long endTime, String server, float value,
			String configId) {
		String countStmt = "select count(*) val from synth_txn where started >=  ? and started <= ? and cid = ? and success='Y' ";
		String dbType = ApplicareProperties.get("applicare.dbVendor");
		//Workaround to handle database specific limit clause
		if(dbType.equals("Derby")) {
			countStmt += "fetch first 2 rows only";
		} else if(dbType.equals("Oracle")) {
			countStmt = "SELECT * FROM (" + countStmt + ") WHERE rownum < 2";
		}
		else if (dbType.equalsIgnoreCase("MySql")){
			countStmt += "LIMIT 0, 1";
		}
		final Map<String,Long> map = new LinkedHashMap<String,Long>();
		Object args[] = new Object[] { new Timestamp(startTime), new Timestamp(endTime), configId };

		try {
			jdbcTemplate.query(countStmt, args, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					map.put("count", rs.getLong("val"));
					return null;
				}
			});


			if(map.get("count") != null && map.get("count") > 0){
				return true;
			}else{
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to execute getSyntheticTransactionFailureCleared", e);
			return false;
		}
	}
	/**
	 * Works like the failure count but counts runs whose meets_sla is N, so a run that succeeded
	 * can still be counted here.
	 */
	@Override
	public Long getSyntheticTransactionFailureSLACount(Long startTime,
			Long endTime, String server, float value,
			String configId) {
		String countStmt = "select count(*) val from synth_txn where started >=  ? and started <= ? and cid = ? and meets_sla='N' ";
		final Map<String,Long> map = new LinkedHashMap<String,Long>();
		Object args[] = new Object[] { new Timestamp(startTime), new Timestamp(endTime), configId };

		try {
			jdbcTemplate.query(countStmt, args, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					map.put("count", rs.getLong("val"));
					return null;
				}
			});


			if(map.get("count") != null){
				return map.get("count");
			}else{
				return 0l;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to execute getSyntheticTransactionFailureCount", e);
			return 0l;
		}
	}

	/**
	 * Returns true when any run in the window met its SLA; as in the other cleared check, errors
	 * give false.
	 */
	@Override
	public boolean getSyntheticTransactionFailureSLACleared(Long startTime,
			Long endTime, String server, float value,
			String configId) {
		String countStmt = "select count(*) val from synth_txn where started >=  ? and started <= ? and cid = ? and meets_sla='Y' ";
		
		String dbType = ApplicareProperties.get("applicare.dbVendor");
		//Workaround to handle database specific limit clause
		if(dbType.equals("Derby")) {
			countStmt += "fetch first 2 rows only";
		} else if(dbType.equals("Oracle")) {
			countStmt = "SELECT * FROM (" + countStmt + ") WHERE rownum < 2";
		}
		else if (dbType.equalsIgnoreCase("MySql")){
			countStmt += "LIMIT 0, 1";
		}
		final Map<String,Long> map = new LinkedHashMap<String,Long>();
		Object args[] = new Object[] { new Timestamp(startTime), new Timestamp(endTime), configId };

		try {
			jdbcTemplate.query(countStmt, args, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					map.put("count", rs.getLong("val"));
					return null;
				}
			});


			if(map.get("count") != null && map.get("count") > 0){
				
				return true;
			}else{
				
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to execute getSyntheticTransactionFailureCleared", e);
			return false;
		}
	}


	/**
	 * An HTML table of the monitor's latest failed runs (start, duration, HTTP code, message) for
	 * an alert mail; "" when the monitor has no failed run.
	 */
	public String getSynthDetailsReport(String monitorName) {
		final StringBuilder rows = new StringBuilder();
		String qry = "select t.started, t.duration, t.http_code, t.message from synth_txn t, monitor_config c where t.cid = c.id and c.name = ? and t.success = ? order by t.started desc ";
		String dbType = ApplicareProperties.get("applicare.dbVendor");
		//Workaround to handle database specific limit clause
		if(dbType.equals("Derby")) {
			qry += "fetch first 10 rows only";
		} else if(dbType.equals("Oracle")) {
			qry = "select * from (" + qry + ") where rownum <= 10";
		} else {
			qry += "limit 10";
		}
		jdbcTemplate.query(qry,
				new Object[] { monitorName, "N" }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				rows.append("<tr><td>").append(rs.getTimestamp("started")).append("</td><td>").append(rs.getLong("duration"))
					.append("</td><td>").append(rs.getString("http_code")).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml(rs.getString("message"))).append("</td></tr>");
				return null;
			}
		});
		if (rows.length() == 0) {
			return "";
		}
		return "<table border=\"1\"><tr><th>Started</th><th>Duration (ms)</th><th>HTTP code</th><th>Message</th></tr>" + rows + "</table>";
	}
}
