/*
 * Stores and reads .NET memory samples in memory_usage_data_dotnet, joined to session_info to
 * filter by server name, and converts MemHistory records into MemoryUsageDotNet objects. Readers
 * wrap the caller's stream in a PrintWriter, write one comma-separated line per row from a
 * RowMapper, and flush without closing. findByServerAndDate first counts rows to set finMod and
 * then builds its select text with that value, so the two queries must run in that order.
 */
package com.telmezo.jvm.dao;

import com.telmezo.aop.proto.MemHistory;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.jvm.domain.MemoryUsageDotNet;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class MemoryUsageDotNetDaoImpl extends BaseSpringJDBCDao implements
		MemoryUsageDao {
	/**
	 * Sampling step written by the count query and read when the second query string is built; it
	 * persists on this instance between calls.
	 */
	private long finMod = 1;

	public void insert(MemoryUsage memoryUsage) {
		// Any other MemoryUsage subtype throws ClassCastException here.
		MemoryUsageDotNet memoryUsageDotNet = (MemoryUsageDotNet) memoryUsage;

		// Session id and time come from the base type; the six generation and promotion counters
		// come from the cast object.
		jdbcTemplate
				.update("insert into memory_usage_data_dotnet"
						+ "(session_id,dt,gen0,gen1,gen2,large_object,promoted0,promoted1) "
						+ "values(?,?,?,?,?,?,?,?) ",
						new Object[] { memoryUsage.getSessionId(),
								memoryUsage.getDt(),
								memoryUsageDotNet.getGen0(),
								memoryUsageDotNet.getGen1(),
								memoryUsageDotNet.getGen2(),
								memoryUsageDotNet.getLargeObject(),
								memoryUsageDotNet.getPromoted0(),
								memoryUsageDotNet.getPromoted1() });
	}

	/**
	 * Writes the same row shape as SessionInfoDaoImpl.insert.
	 */
	public void addSession(Date sessionId, String serverName) {
		jdbcTemplate.update(
				"insert into session_info(session_id,server_name) values(?,?)",
				new Object[] { sessionId, serverName });
	}

	@Override
	public void findByDate(String serverName, Date startDate,
			final OutputStream out) {
		final PrintWriter writer = new PrintWriter(out);
		String sql = "SELECT m.* FROM memory_usage_data_dotnet m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt > ? ORDER BY dt ASC";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate },
				new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Line layout is formatted date, gen0, gen1, gen2, large_object; the
						// promoted counters are stored but not written.
						long gen1 = rs.getLong("gen1");
						long gen2 = rs.getLong("gen2");
						long largeObject = rs.getLong("large_object");

						writer.print(dateFormat.format(rs
								.getTimestamp("dt")));
						writer.print(",");
						writer.print(rs.getLong("gen0"));
						writer.print(",");
						writer.print(gen1);
						writer.print(",");
						writer.print(gen2);
						writer.print(",");
						writer.print(largeObject);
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
		// heap is computed in SQL as gen1 + gen2 + large_object; gen0 is not part of it.
		String sql = "SELECT (m.gen1 + m.gen2 + m.large_object) as heap, m.dt AS dt FROM memory_usage_data_dotnet m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND m.dt > ? ORDER BY m.dt asc";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// Time is written as epoch milliseconds, unlike findByDate.
						writer.print(rs.getTimestamp("dt").getTime());
						writer.print(",");
						writer.print(rs.getLong("heap"));
						writer.println("");
						return null;
					}
				});
		writer.flush();

	}

	@Override
	public synchronized void findByServerAndDate(String serverName, Date startDate,
			Date endDate, final OutputStream out) {
		final PrintWriter writer = new PrintWriter(out);
		String sql = null;
		sql = "SELECT COUNT(*) AS rl FROM memory_usage_data_dotnet m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? AND dt <= ?";
		// pick a sampling step so that at most about 1440 rows are written
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						long rl = rs.getLong("rl");
						long dv = 1440;

						if (rl > 1440) {
							// Ceiling division by 1440: rl = 2881 gives (2881 + 1439) / 1440 = 3;
							// any count up to 1440 gives 1.
							finMod = ((rl + dv) - 1) / dv;
						} else {
							finMod = 1;
						}

						return null;
					}
				});

		// Built only after the count query because finMod is concatenated into the text; rows pass
		// when their rl column is a multiple of finMod.
		sql = "SELECT m.* FROM memory_usage_data_dotnet m, session_info s "
				+ "WHERE m.session_id = s.session_id AND s.server_name = ? AND dt >= ? and dt <= ? AND MOD(m.rl, "
				+ finMod + ") = 0 " + "ORDER BY dt ASC";
		jdbcTemplate.query(sql, new Object[] { serverName, startDate, endDate },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						long gen1 = rs.getLong("gen1");
						long gen2 = rs.getLong("gen2");
						long largeObject = rs.getLong("large_object");

						// Same columns as findByDate, but with epoch-millisecond times and
						// inclusive date bounds.
						writer.print(rs.getTimestamp("dt").getTime());
						writer.print(",");
						writer.print(rs.getLong("gen0"));
						writer.print(",");
						writer.print(gen1);
						writer.print(",");
						writer.print(gen2);
						writer.print(",");
						writer.print(largeObject);
						writer.println("");
						return null;
					}
				});
		writer.flush();
	}

	/**
	 * Copies each record field by field and keeps list order; an empty list gives an empty result,
	 * and no session id is set on the results.
	 */
	public static List<MemoryUsageDotNet> toMemoryUsage(
			List<MemHistory.DotNetMemHistoryData> dotNetMemHistoryDatasList) {
		List<MemoryUsageDotNet> usages = new ArrayList<MemoryUsageDotNet>();
		for (MemHistory.DotNetMemHistoryData data : dotNetMemHistoryDatasList) {
			MemoryUsageDotNet usage = new MemoryUsageDotNet();
			usage.setGen0(data.getGen0());
			usage.setGen1(data.getGen1());
			usage.setGen2(data.getGen2());
			usage.setLargeObject(data.getLargeObject());
			usage.setPromoted0(data.getPromoted0());
			usage.setPromoted1(data.getPromoted1());
			// getDt() is taken as milliseconds since the epoch by the Date constructor.
			usage.setDt(new Date(data.getDt()));
			usages.add(usage);
		}
		return usages;
	}

}
