/*
 * Stores and reads memory samples in the memory_usage_data_bea table, joined to session_info so
 * rows can be filtered by server name. Each reader wraps the caller's stream in a PrintWriter and
 * has a RowMapper write one comma-separated line per row. findByServerAndDate runs two queries in
 * a fixed order: a count that sets finMod, then a select whose text embeds finMod.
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

public class MemoryUsageBeaDaoImpl extends BaseSpringJDBCDao implements MemoryUsageDao {
	/**
	 * Sampling step shared by the two queries of findByServerAndDate; it keeps its last value
	 * between calls on this instance.
	 */
	private long finMod=1;

	private static final String INSERT_SQL = "INSERT INTO memory_usage_data_bea (session_id, dt, heap, nonheap, nursery, old_space) VALUES (?, ?, ?, ?, ?, ?)";
	
	public void insert(MemoryUsage memoryUsage) {
		// Any MemoryUsage that is not a MemoryUsageBea throws ClassCastException here.
		MemoryUsageBea mem = (MemoryUsageBea)memoryUsage;
		jdbcTemplate.update(INSERT_SQL, 
				new Object[] {
					mem.getSessionId(),
					mem.getDt(),
				    mem.getHeap(),
				    mem.getNonHeap(),
					mem.getNursery(),
					mem.getOldSpace() });
		
	}

	public void findByDate(String serverName, Date startDate, final OutputStream out) {
	
		final PrintWriter writer = new PrintWriter(out);
	
		// The start bound is strict, so a sample stamped exactly at startDate is left out.
		String sql = "SELECT m.* FROM memory_usage_data_bea m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt > ? ORDER BY dt ASC";
		
		jdbcTemplate.query(sql, new Object[] { serverName, startDate }, new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				
				// Each line is formatted date, heap, nursery, old_space; nonheap is stored but not
				// written.
				writer.print(dateFormat.format(rs.getTimestamp("dt")));
				writer.print(",");
				writer.print(rs.getLong("heap"));
				writer.print(",");
				writer.print(rs.getLong("nursery"));
				writer.print(",");
				writer.print(rs.getLong("old_space"));
				writer.println("");
			
				
				// The mapped value is discarded; the mapper runs only to write the line.
				return null;
			}
		});
		// Only flushed, never closed, so out stays open and belongs to the caller.
		writer.flush();
	}

	public void findByDateHeap(String serverName, Date startDate, final OutputStream out) {
       final PrintWriter writer=new PrintWriter(out);
		String sql = "SELECT m.heap AS heap, m.dt AS dt FROM memory_usage_data_bea m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND m.dt > ? ORDER BY m.dt ASC";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate }, new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				// Unlike findByDate, the time is written as epoch milliseconds.
				writer.print(rs.getTimestamp("dt").getTime());
				writer.print(",");
				writer.print(rs.getLong("heap"));
				writer.println("");		
				
				return null;
			}
		});
		writer.flush();
	}

	public synchronized void findByServerAndDate(String serverName, Date startDate, Date endDate, final OutputStream out) {
		final PrintWriter writer=new PrintWriter(out);
		
		String sql=null;
		
		sql = "SELECT COUNT(*) AS rl FROM memory_usage_data_bea m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? AND dt <= ?";
		// pick a sampling step so that at most about 1440 rows are written
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate }, 
		new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				
				// COUNT(*) without grouping yields exactly one row, so this runs once per call.
				long rl = rs.getLong("rl");
				long dv = 1440;

				if (rl > 1440)
				{
					// Ceiling division: rl = 3000 gives (3000 + 1439) / 1440 = 3; any count up to
					// 1440 leaves the step at 1.
					finMod = (rl + dv - 1) / dv;
				}
				else
				{
					finMod = 1;
				}
				
				return null;
			}
		});
		
		
		// finMod is concatenated into the SQL text, so this string must be built after the count
		// query has set it; only rows whose rl column is a multiple of finMod pass.
		sql = "SELECT m.* FROM memory_usage_data_bea m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? "
				+ "AND dt >= ? AND dt <= ? AND MOD(m.rl, "
				+ finMod
				+ ") = 0 "
				+ "ORDER BY dt ASC"
				;
		
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
			         public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			           // Both date bounds are inclusive here, and times are epoch milliseconds.
			           writer.print(rs.getTimestamp("dt").getTime());
			           writer.print(",");
			           writer.print(rs.getLong("heap"));
			           writer.print(",");
			           writer.print(rs.getLong("nursery"));
			           writer.print(",");
			           writer.print(rs.getLong("old_space"));
			           writer.println("");
					
			           return null;
				}
		});
		writer.flush();
	}
}
