/*
 * Stores and reads samples with heap, nonheap, eden, survivor, tenured and perm columns in
 * memory_usage_data_sun, joined to session_info to filter by server name. The factory hands out
 * this DAO for any VM name it does not match. Readers wrap the caller's stream in a PrintWriter,
 * write one comma-separated line per row from a RowMapper, and flush without closing.
 * findByServerAndDate counts matching rows to set its step before building its select.
 */
package com.telmezo.jvm.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.jvm.domain.MemoryUsageSun;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

public class MemoryUsageSunDaoImpl extends BaseSpringJDBCDao implements MemoryUsageDao {
	/**
	 * Last sampling step written by the count query; it keeps its last value between calls.
	 */
	private long finMod = 1;

	private static final String INSERT_SQL = "INSERT INTO memory_usage_data_sun "
			+ "(session_id, dt, heap, nonheap, eden, survivor, tenured, perm) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
	@Override
	public void insert(MemoryUsage memoryUsage) {
		// A MemoryUsage of any other subtype throws ClassCastException here.
		MemoryUsageSun mem = (MemoryUsageSun)memoryUsage;
		jdbcTemplate.update(INSERT_SQL, 
				new Object[] {
					mem.getSessionId(),
					mem.getDt(),
				    mem.getHeap(),
				    mem.getNonHeap(),
					mem.getEden(),
					mem.getSurvivor(),
					mem.getTenured(),
					mem.getPerm() });
	}

	public void findByDate(String serverName, Date startDate, final OutputStream out) {
		
		final PrintWriter writer=new PrintWriter(out);
		
		// The start bound is strict, so a sample stamped exactly at startDate is excluded.
		String sql = "SELECT m.* FROM memory_usage_data_sun m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt > ? ORDER BY dt ASC";
		
		jdbcTemplate.query(sql, new Object[] { serverName, startDate }, new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				
			    // Line is formatted date, heap, eden, survivor, tenured, perm; nonheap is stored
			    // but not written.
			    writer.print(dateFormat.format(rs.getTimestamp("dt")));
				writer.print(",");
				writer.print(rs.getLong("heap"));
				writer.print(",");
				writer.print(rs.getLong("eden"));
				writer.print(",");
				writer.print(rs.getLong("survivor"));
				writer.print(",");
				writer.print(rs.getLong("tenured"));
				writer.print(",");
				writer.print(rs.getLong("perm"));
				writer.println("");
				return null;
			}
		});
		writer.flush();
	}

 @Override
   public void findByServerAndDate(String serverName, Date startDate,Date endDate,final OutputStream out){
 	
	 final PrintWriter writer=new PrintWriter(out);
	  
	 String sql=null;
	 
	 sql = "SELECT COUNT(*) AS rl FROM memory_usage_data_sun m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? AND dt <= ?";
		// pick a sampling step so that at most about 1440 rows are written
		final long[] step = { 1 };
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate }, 
		new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				
				// COUNT(*) without grouping returns one row, so this mapper runs once.
				long rl = rs.getLong("rl");
				long dv = 1440;

				if (rl > 1440)
				{
					// Ceiling division: rl = 10000 gives (10000 + 1439) / 1440 = 7; any count up
					// to 1440 gives a step of 1.
					finMod = step[0] = (rl + dv - 1) / dv;
				}
				else
				{
					finMod = step[0] = 1;
				}
				
				return null;
			}
		});
		
	 // The sampling step is concatenated into the SQL, so this text must be built after the count
	 // query; only rows whose rl column is a multiple of the step pass.
	 sql = "SELECT m.* FROM memory_usage_data_sun m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? "
				+ "AND dt >= ? AND dt <= ? AND MOD(m.rl, "
				+ step[0]
				+ ") = 0 "
				+ "ORDER BY dt ASC"
				;
			
	  jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
			         public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			           // Both bounds are inclusive, and time is in epoch milliseconds rather than
			           // the formatted date.
			           writer.print(rs.getTimestamp("dt").getTime());
			           writer.print(",");
			           writer.print(rs.getLong("heap"));
			           writer.print(",");
			           writer.print(rs.getLong("eden"));
			           writer.print(",");
			           writer.print(rs.getLong("survivor"));
			           writer.print(",");
			           writer.print(rs.getLong("tenured"));
			           writer.print(",");
			           writer.print(rs.getLong("perm"));
			           writer.println("");
					
			           return null;
				}
		});
		writer.flush();
	}

@Override
	public void findByDateHeap(String serverName, Date startDate,
			final OutputStream out) {
	 final PrintWriter writer = new PrintWriter(out);	 
	 // Selects only heap and dt; the mapper reads them by those column names.
	 String sql = "SELECT m.heap, m.dt FROM memory_usage_data_sun m, session_info s "
		+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND m.dt > ? ORDER BY m.dt ASC";
	 jdbcTemplate.query(sql, new Object[] { serverName, startDate },
		new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				writer.print(rs.getTimestamp("dt").getTime());
				writer.print(",");
				writer.print(rs.getLong("heap"));
				writer.println("");
				return null;
			}
		});
	 // Flushed but not closed, so out remains the caller's to close.
	 writer.flush();
	
	}

}
