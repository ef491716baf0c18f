/*
 * Stores and queries request-monitoring data through Spring's jdbcTemplate. Each rem_entry row
 * links to a rem_url row through uid and to a rem_log_location row through log_id. getUrl looks a
 * URL up and, the first time it is seen, inserts it with a derived site, so entries can reference
 * its id. The reporting methods build SQL by appending one filter clause and its bound value at a
 * time, which keeps the placeholders and parameters in the same order. They then either collect
 * rows through a RowMapper or fill a map as a side effect. delete removes entries older than a
 * cut-off.
 */
package com.telmezo.rem.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.rem.domain.REMEntry;
import com.telmezo.rem.domain.REMUrl;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;

public class REMDaoImpl extends BaseSpringJDBCDao implements REMDao {
	private int totalRecords = 0;

	/**
	 * Find-or-create: when no single row matches, the URL is inserted and read back, so the
	 * returned object carries the id the database assigned.
	 */
	public REMUrl getUrl(String url) {
		REMUrl remUrl = findUrl(url);
		if (remUrl == null) {
			insert(url);
			remUrl = findUrl(url);
		}
		return remUrl;
	}

	@Override
	public void delete(Date date) {
		// Removes entries whose started_min is strictly before the cut-off; rem_url rows are left
		// in place.
		jdbcTemplate.update("delete from rem_entry where started_min < ?",
				new Object[] { date });
	}

	@Override
	public void insert(REMEntry e) {
		// The SQL types array matches the ten values one for one, so null values still bind with a
		// known type; status is bound as CHAR.
		jdbcTemplate.update(
				"insert into rem_entry (uid, log_id, duration, started, started_min, rip, code, data_len, status, tag)"
						+ "values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { e.getUid(), e.getLogId(), e.getDuration(),
						e.getStarted(), e.getStartedMin(), e.getRip(),
						e.getCode(), e.getDataLen(), e.getStatus(), e.getTag() },
				new int[] { Types.INTEGER, Types.INTEGER, Types.INTEGER,
						Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR,
						Types.VARCHAR, Types.INTEGER, Types.CHAR, Types.VARCHAR });

	}

	@Override
	public Map<String, String> getTxnCounts(Date _start, Date end,
			String server, String txnName) {
		// Truncates the start to the whole minute, e.g. 10:15:42.300 becomes 10:15:00.000; because
		// the comparison below is strict, rows whose started_min equals that minute are not
		// counted.
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		final Map<String, String> map = new LinkedHashMap<String, String>();
		String sql = "select u.site, count(e.status) val, "
				+ "sum(case when e.status='S' THEN 1 ELSE 0 END) server_err, "
				+ "sum(case when e.status='C' THEN 1 ELSE 0 END) client_err "
				+ "from rem_entry e, rem_url u "
				+ "where e.uid = u.id and e.started_min > ? ";
		// Each optional filter appends its clause and its value together, so the placeholder order
		// always matches params.
		if (end != null) {
			sql += "and e.started_min < ? ";
			params.add(end);
		}
		if (server != null) {
			sql += "and log_id = ? ";
			params.add(server);
		}
		if (txnName != null) {
			sql += "and u.site = ? ";
			params.add(txnName);
		}
		sql += "group by u.site order by u.site";
		// The mapper fills the ordered map and returns null, and the list that query returns is
		// ignored. Each value reads "total,server errors,client errors", e.g. 120,3,5 for 120 rows
		// of which 3 have status S and 5 have status C.
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				map.put(rs.getString("site"), rs.getLong("val")+","+rs.getLong("server_err")+","+rs.getLong("client_err"));
				return null;
			}
		});
		return map;
	}

	private REMUrl findUrl(String url) {
		try {
			// queryForObject throws IncorrectResultSizeDataAccessException when zero rows or
			// several rows match; both cases return null, which getUrl treats as not yet stored.
			return (REMUrl) jdbcTemplate.queryForObject(
					"select * from rem_url where url = ?", new Object[] { url },
					new Mapper());
		} catch (IncorrectResultSizeDataAccessException e) {
			return null;
		}
	}

	/**
	 * The site is the first path segment: "/orders/list" gives "orders". With no further slash, or
	 * one right at the start as in "/index.html" or "//x", the site is "/". sla_max starts at 0.
	 */
	private void insert(String url) {
		String site = url;
		if (url.startsWith("/")) {
			site = url.substring(1);
		}
		if (site.indexOf("/") < 1) {
			site = "/";
		} else {
			site = site.substring(0, site.indexOf("/"));
		}
		jdbcTemplate.update("insert into rem_url(url, site, sla_max) values(?,?,0) ", new Object[]{url, site});		
	}

	@Override
	public String getTimelineData(Date _start, Date end, String txnName,
			String server, String type) {
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);
		final Map<String, Map<String, Long>> mainMap = new LinkedHashMap<String, Map<String, Long>>();
		// A type of "avg" gives the mean duration per site and minute; any other value, including
		// null, gives the row count.
		String sql = "select e.started_min, u.site, ";
		if ("avg".equals(type)) {
			sql += "avg(e.duration) val ";
		} else {
			sql += "count(e.id) val ";
		}
		sql += "from rem_entry e, rem_url u "
				+ "where e.uid = u.id and started_min > ? ";
		if (end != null) {
			sql += "and started_min < ? ";
			params.add(end);
		}
		if (txnName != null) {
			sql += "and u.site = ? ";
			params.add(txnName);
		}
		if (server != null) {
			sql += "and e.log_id = ? ";
			params.add(server);
		}
		sql += "group by e.started_min, u.site order by u.site";
		
		// Builds a map of site to (minute key to value); the outer map keeps the order by u.site,
		// and each call makes its own SimpleDateFormat, so no formatter is shared between calls.
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			public Object mapRow(ResultSet rs, int row) throws SQLException {
				String key = DATE_FORMAT.format(rs
						.getTimestamp("started_min"));
				String name = rs.getString("site");
				Map<String, Long> map = mainMap.get(name);
				if (map == null) {
					map = new HashMap<String, Long>();
					mainMap.put(name, map);
				}
				map.put(key, rs.getLong("val"));
				return null;
			}
		});
		// The header line holds the site names in query order, separated by commas.
		String[] keys = mainMap.keySet().toArray(new String[0]);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; i++) {
			String name = keys[i];
			if (i > 0) {
				sb.append(",");
			}
			sb.append(name);
		}
		sb.append("\n");
		// Writes one line per minute of the window, with 0 for minutes in which a site has no row.
		// Example: with sites a and b, start 10:00:30 and end 10:03, there are three lines keyed
		// by the millis of 10:00, then +60000 and +120000, each like "t=5,0". The keys line up
		// because both maps use the same minute pattern.
		Map<String, Long> res = getValueMap(start, end);
		long key = start.getTime();
		for (Map.Entry<String, Long> e : res.entrySet()) {
			sb.append(key).append("=");
			for (int i = 0; i < keys.length; i++) {
				String name = keys[i];
				Long val = mainMap.get(name).get(e.getKey());
				if (i > 0) {
					sb.append(",");
				}
				sb.append(val == null ? 0 : val);
			}
			sb.append("\n");
			key = key + 60 * 1000;
		}
		return sb.toString();
	}

	// One zero-valued entry per minute from start up to end (or now).
	private Map<String, Long> getValueMap(Date start, Date _end) {
		final Map<String, Long> map = new LinkedHashMap<String, Long>();
		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		long end = _end == null ? System.currentTimeMillis() : _end.getTime();
		// The end is exclusive; when start is not before the end the map is empty, and
		// getTimelineData then produces only the header line.
		while (c.getTimeInMillis() < end) {
			map.put(DATE_FORMAT.format(c.getTime()), 0L);
			c.add(Calendar.MINUTE, 1);
		}
		return map;
	}

	/**
	 * Returns the distinct site values of all stored URLs, in whatever order the database returns
	 * them.
	 */
	public List<String> getSites() {
		return jdbcTemplate.queryForList("select distinct site from rem_url ",
				String.class);
	}

	public void deleteLogLocation(int id) {
		jdbcTemplate.update("delete from rem_log_location where id = ?",
				new Object[] { id });
	}

	public void insertLogLocation(LogLocation l) {
		jdbcTemplate.update(
				"insert into rem_log_location(name, path, server) values(?,?,?)",
				new Object[] { l.getName(), l.getPath(), l.getServer() });
	}

	public List<LogLocation> getLogLocations() {
		return jdbcTemplate.query("select * from rem_log_location",
				new LocationMapper());
	}

	public List<LogLocation> getLogLocations(String server) {
		return jdbcTemplate.query(
				"select * from rem_log_location where server = ? ",
				new Object[] { server }, new LocationMapper());
	}
	
	

	public int getTransactionsCount(Map<String, Object> params) {
		totalRecords = 0;
		ArrayList<Object> param = new ArrayList<Object>();
		// Counts the rows that getTransactionsData pages through, using the same joins and
		// filters.
		String sql = "select count(*) rl from rem_entry e, rem_url u, rem_log_location l where e.uid = u.id and e.log_id = l.id ";

		if (params.get("server_name") != null) {
			sql += "and e.log_id = ? ";
			param.add(params.get("server_name"));
		}

		if (params.get("txnname") != null) {
			sql += "and u.site = ? ";
			param.add(params.get("txnname"));
		}

		// For "Y" the clause keeps rows whose status is not "Y"; any other value keeps rows whose
		// status equals it.
		if (params.get("failed") != null) {
			if ("Y".equals(params.get("failed"))) {
				sql += "and e.status != ? ";
			} else {
				sql += "and e.status = ? ";
			}
			param.add(params.get("failed"));
		}

		if (params.get("duration") != null) {
			sql += "and e.duration > ? ";
			// duration arrives as a String and is parsed here; a non-numeric value throws
			// NumberFormatException out of the method.
			param.add(new Integer((String) params.get("duration")));
		}
		if (params.get("startTime") != null) {
			sql += "and started_min > ? ";
			param.add(params.get("startTime"));
		}
		if (params.get("endTime") != null) {
			sql += "and started_min < ? ";
			param.add(params.get("endTime"));
		}
		Object[] arr = param.toArray(new Object[param.size()]);
		List<Integer> result = jdbcTemplate.query(sql, arr,
				ParameterizedSingleColumnRowMapper.newInstance(Integer.class));
		// count(*) always yields exactly one row, so get(0) is present.
		return result.get(0);
	}

	/**
	 * Applies the same filters as getTransactionsCount, sorts newest first, and returns one page
	 * of up to limit rows after skipping startVal rows.
	 */
	public List<REMEntry> getTransactionsData(Map<String, Object> params,
			int startVal, int limit) {
		ArrayList<Object> param = new ArrayList<Object>();
		String sql = "select e.started, e.duration, e.code, e.data_len, e.status, e.tag, e.rip, u.url, u.site, l.name from rem_entry e, rem_url u, rem_log_location l where e.uid = u.id and e.log_id = l.id ";

		if (params.get("server_name") != null) {
			sql += "and e.log_id = ? ";
			param.add(params.get("server_name"));
		}

		if (params.get("txnname") != null) {
			sql += "and u.site = ? ";
			param.add(params.get("txnname"));
		}

		if (params.get("failed") != null) {
			if ("Y".equals(params.get("failed"))) {
				sql += "and e.status != ? ";
			} else {
				sql += "and e.status = ? ";
			}
			param.add(params.get("failed"));
		}

		if (params.get("duration") != null) {
			sql += "and e.duration > ? ";
			try {
				param.add(new Integer((String) params.get("duration")));
			} catch (NumberFormatException e) {
				Log.printStacktrace(e);
			}
		}
		if (params.get("startTime") != null) {
			sql += "and started_min > ? ";
			param.add(params.get("startTime"));
		}
		if (params.get("endTime") != null) {
			sql += "and started_min < ? ";
			param.add(params.get("endTime"));
		}
		sql += " order by started desc ";
		// Paging syntax differs per database vendor
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if (vendor.equals("Derby")) {
			sql += "offset " + startVal + " rows fetch first " + limit
					+ " rows only";
		} else if (vendor.equals("Oracle")) {
			// Oracle has no offset clause, so rownum is used twice: the inner query caps the rows
			// at startVal+limit and the outer query drops the first startVal. For example,
			// startVal 20 and limit 10 keep rnum 21 to 30.
			int offset = startVal + limit;
			sql = "select * from (select a.*, rownum rnum from (" + sql
					+ ") a where rownum <= " + offset + ") where rnum > "
					+ startVal;
		} else if (vendor.equalsIgnoreCase("MySql")) {
			// The MySQL form is "limit offset,count". For any other vendor no paging clause is
			// added, and all matching rows come back.
			sql += "limit " + startVal + "," + limit;
		}

		Object[] arr = param.toArray(new Object[param.size()]);

		// The column names read here must match the select list above, including l.name for the
		// log server.
		return jdbcTemplate.query(sql, arr, new RowMapper<REMEntry>() {
			public REMEntry mapRow(ResultSet rs, int count) throws SQLException {
				REMEntry txn = new REMEntry();
				txn.setTag(rs.getString("tag"));
				txn.setLogServer(rs.getString("name"));
				txn.setUrl(rs.getString("url"));
				txn.setStarted(rs.getTimestamp("started"));
				txn.setDuration(rs.getInt("duration"));
				txn.setCode(rs.getString("code"));
				txn.setDataLen(rs.getInt("data_len"));
				txn.setStatus(rs.getString("status"));
				txn.setSite(rs.getString("site"));
				txn.setRip(rs.getString("rip"));
				return txn;
			}
		});
	}

	@Override
	public List<REMEntry> getTransactions(Map<String, Object> params) {
		String sql = "select e.started, e.duration, e.code, e.data_len, e.status, e.tag, e.rip, u.url, u.site, l.name from rem_entry e, rem_url u, rem_log_location l where e.uid = u.id and e.log_id = l.id ";
		Object[] arr = new Object[params.size()];
		int i = 0;

		if (params.get("server_name") != null) {
			sql += "and e.log_id = ? ";
			arr[i++] = params.get("server_name");
		}

		if (params.get("txnname") != null) {
			sql += "and u.site = ? ";
			arr[i++] = params.get("txnname");
		}

		if (params.get("failed") != null) {
			if ("Y".equals(params.get("failed"))) {
				sql += "and e.status != ? ";
			} else {
				sql += "and e.status = ? ";
			}
			arr[i++] = params.get("failed");
		}

		if (params.get("duration") != null) {
			sql += "and e.duration > ? ";
			arr[i++] = new Integer((String) params.get("duration"));
		}
		if (params.get("startTime") != null) {
			sql += "and started_min > ? ";
			arr[i++] = params.get("startTime");
		}
		if (params.get("endTime") != null) {
			sql += "and started_min < ? ";
			arr[i++] = params.get("endTime");
		}
		sql += " order by started desc ";
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if (vendor.equals("Derby")) {
			sql += "fetch first " + limitOf(params) + " rows only";
		} else if (vendor.equals("Oracle")) {
			sql = "select * from (" + sql + ") where rownum <= "
					+ limitOf(params);
		} else if (vendor.equalsIgnoreCase("MySql")) {
			sql += "limit 0," +  limitOf(params);
		}
		return jdbcTemplate.query(sql, Arrays.copyOf(arr, i), new RowMapper() {
			public Object mapRow(ResultSet rs, int count) throws SQLException {
				REMEntry txn = new REMEntry();
				txn.setTag(rs.getString("tag"));
				txn.setLogServer(rs.getString("name"));
				txn.setUrl(rs.getString("url"));
				txn.setStarted(rs.getTimestamp("started"));
				txn.setDuration(rs.getInt("duration"));
				txn.setCode(rs.getString("code"));
				txn.setDataLen(rs.getInt("data_len"));
				txn.setStatus(rs.getString("status"));
				txn.setSite(rs.getString("site"));
				txn.setRip(rs.getString("rip"));
				return txn;
			}
		});
	}
	
	
	/**
	 * Accepts the limit as any Number or as text: 25 and " 25 " both give 25. A missing or
	 * non-numeric limit makes parseInt throw NumberFormatException.
	 */
	private static int limitOf(Map<String, Object> params) {
		Object value = params.get("limit");
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(String.valueOf(value).trim());
	}

	/**
	 * Maps a full rem_url row, as read by findUrl's select *.
	 */
	private static class Mapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			REMUrl url = new REMUrl();
			url.setId(rs.getInt("id"));
			url.setUrl(rs.getString("url"));
			url.setSite(rs.getString("site"));
			url.setSlaMax(rs.getLong("sla_max"));
			return url;
		}
	}

	/**
	 * Maps rem_log_location rows for both getLogLocations variants.
	 */
	private static class LocationMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			LogLocation l = new LogLocation();
			l.setId(rs.getInt("id"));
			l.setName(rs.getString("name"));
			l.setServer(rs.getString("server"));
			l.setPath(rs.getString("path"));
			return l;
		}
	}	
}
