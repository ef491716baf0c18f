/*
 * Stores and reads samples in memory_usage_data_ibm, which holds only heap and nonheap, joined to
 * session_info to filter by server name. Inserts reuse the MemoryUsageBea type. Readers stream one
 * comma-separated line per row into a PrintWriter over the caller's stream and flush it without
 * closing. findByServerAndDate counts first to set a per-call step, then embeds it in its select.
 */
package com.telmezo.jvm.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.jvm.domain.MemoryUsageBea;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

public class MemoryUsageIBMDaoImpl extends BaseSpringJDBCDao implements
		MemoryUsageDao {
	/**
	 * Initial sampling step; findByServerAndDate now keeps its own step in a local per call.
	 */
	private long finMod = 1;
	private static final String INSERT_SQL = "INSERT INTO memory_usage_data_ibm (session_id, dt, heap, nonheap)"
			+ "VALUES (?, ?, ?, ?)";

	public void insert(MemoryUsage memoryUsage) {
		// Requires a MemoryUsageBea; any other MemoryUsage throws ClassCastException, and only
		// heap and nonheap are kept.
		MemoryUsageBea mem = (MemoryUsageBea) memoryUsage;
		jdbcTemplate.update(INSERT_SQL, new Object[] { mem.getSessionId(),
				mem.getDt(), mem.getHeap(), mem.getNonHeap() });
	}

	public void findByDate(String serverName, Date startDate,
			final OutputStream out) {
		final PrintWriter writer = new PrintWriter(out);

		// The start bound is strict, so a sample at exactly startDate is skipped.
		String sql = "SELECT m.* FROM memory_usage_data_ibm m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt > ? ORDER BY dt ASC";

		jdbcTemplate.query(sql, new Object[] { serverName, startDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Line is formatted date, heap, nonheap.
						writer.print(dateFormat.format(rs.getTimestamp("dt")));
						writer.print(",");
						writer.print(rs.getLong("heap"));
						writer.print(",");
						writer.print(rs.getLong("nonheap"));
						writer.println("");

						return null;
					}
				});

		writer.flush();

	}

	public void findByDateHeap(String serverName, Date startDate,
			final OutputStream out) {
		final PrintWriter writer = new PrintWriter(out);
		String sql = "SELECT m.heap as heap, m.dt AS dt FROM memory_usage_data_ibm m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND m.dt > ? ORDER BY m.dt asc";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Epoch milliseconds here, not the formatted date.
						writer.print(rs.getTimestamp("dt").getTime());
						writer.print(",");
						writer.print(rs.getLong("heap"));
						writer.println("");
						return null;
					}
				});
		writer.flush();
	}

	public void findByServerAndDate(String serverName, Date startDate,
			Date endDate, final OutputStream out) {

		final PrintWriter writer = new PrintWriter(out);
		String sql = null;
		sql = "SELECT COUNT(*) AS rl FROM memory_usage_data_ibm m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? AND dt <= ?";
		// pick a sampling step so that at most about 1440 rows are written
		final long[] mod = { finMod };
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						long rl = rs.getLong("rl");
						long dv = 1440;

						if (rl > 1440) {
							// Ceiling division: rl = 5000 gives (5000 + 1439) / 1440 = 4, and rl =
							// 1441 gives 2; 1440 or fewer keeps the step at 1.
							mod[0] = ((rl + dv) - 1) / dv;
						} else {
							mod[0] = 1;
						}
						return null;
					}
				});

		// mod[0] is concatenated into the text, so this must follow the count query; only rows
		// whose rl column is a multiple of mod[0] pass.
		sql = "SELECT m.* FROM memory_usage_data_ibm m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? and dt <= ? AND MOD(m.rl, "
				+ mod[0] + ") = 0 ORDER BY dt ASC";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Inclusive date range; the time is in epoch milliseconds, followed by
						// heap and nonheap.
						writer.print(rs.getTimestamp("dt").getTime());
						writer.print(",");
						writer.print(rs.getLong("heap"));
						writer.print(",");
						writer.print(rs.getLong("nonheap"));
						writer.println("");
						return null;
					}
				});

		writer.flush();
	}
}
