/*
 * Stores OS metric samples in the oshistory_detail table through the inherited jdbcTemplate and
 * reads them back as CSV text or memory aggregates. Samples arrive as a single record, a protobuf
 * batch or a semicolon-delimited byte stream. The batch and stream paths first create a
 * session_info row keyed by the current time, and they also write a monitor_data row per sample
 * holding user plus system CPU. The CSV export runs three queries in a fixed order: a per-minute
 * CPU lookup from monitor_data, then a count that sets a per-call row divisor, then the detail
 * query whose SQL embeds that divisor.
 */
package com.telmezo.osanalyzer.dao;

import com.telmezo.aop.proto.OSHistoryDataProto;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class OSHistoryDetailDaoImpl extends BaseSpringJDBCDao implements OSHistoryDetailDao
{

	/**
	 * Field delimiter in the CSV rows; every value, including the last one on a row, is followed
	 * by it.
	 */
	protected static final String SEPARATOR_CHAR = ",";

	@Override
	public void insert(final OSHistoryDetail osHistory)
	{
		// Windows samples fill queue length, page file, disk transfers and context switches, while
		// other samples fill load, swap, I/O and max CPU, so the two inserts name different
		// columns; both read getCpuusage(), which must be non-null.
		if (osHistory.getIsWindows())
		{
			jdbcTemplate
					.update(
							"insert into oshistory_detail (session_id, dt, is_windows, process_queue_len, server_name, physical_mem_free, page_file_usage,disk_transfers, processes, context_switches, tcp_connections, cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]
							{osHistory.getSessionId(), osHistory.getDt(), osHistory.getIsWindows() ? "Y" : "N", osHistory.getProcessesQuelueLength(), osHistory.getServer(),
									osHistory.getPhysicalMemoryFree(), osHistory.getPageFileUsage(), osHistory.getDiskTransfers(), osHistory.getProcesses(), osHistory.getContextSwitches(),
									osHistory.getTcpConnections(), osHistory.getCpuusage().getUser(), osHistory.getCpuusage().getSystem()});
		}
		else
		{
			jdbcTemplate
					.update(
							"insert into oshistory_detail (session_id, dt, is_windows, server_name, sys_load, physical_mem_free, swap_mem_usage, processes, tcp_connections,cpu_io, cpu_max,cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[]
							{osHistory.getSessionId(), osHistory.getDt(), osHistory.getIsWindows() ? "Y" : "N", osHistory.getServer(), osHistory.getLoad(), osHistory.getPhysicalMemoryFree(),
									osHistory.getSwapmemoryusage(), osHistory.getProcesses(), osHistory.getTcpConnections(), osHistory.getCpuusage().getIo(), osHistory.getCpuusage().getMax(),
									osHistory.getCpuusage().getUser(), osHistory.getCpuusage().getSystem()});

		}

	}

	@Override
	public void findByServerAndDate(final String serverName, final Date startDate, final Date endDate, final OutputStream out)
	{
		final StringBuffer sb = new StringBuffer();
		// Maps a minute number (epoch milliseconds / 60000) to the monitor_data CPU percentage,
		// e.g. a dt of 1,500,000 ms becomes key 25; a later sample in the same minute overwrites
		// the earlier one.
		final Map<Long, Integer> cpuMap = new HashMap<Long, Integer>();
		String sql = null;
		sql = "SELECT m.dt, m.cpuusedpercent FROM monitor_data m, session_info s WHERE m.session_id = s.session_id AND s.server_name = ? AND m.dt >= ? AND m.dt <= ? ORDER BY m.dt ASC";
		jdbcTemplate.query(sql, new Object[]
		{serverName, startDate, endDate}, new RowMapper()
		{
			public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException
			{
				cpuMap.put(rs.getTimestamp("dt").getTime() / 60000, rs.getInt("cpuusedpercent"));
				return null;
			}
		});

		final long[] mod = new long[] {1};
		sql = "SELECT COUNT(*) AS rl FROM oshistory_detail m, session_info s WHERE m.session_id = s.session_id AND m.server_name = ? AND m.dt >= ? AND m.dt <= ?";
		jdbcTemplate.query(sql, new Object[]
		{serverName, startDate, endDate}, new RowMapper()
		{
			public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException
			{
				long rl = rs.getLong("rl");
				// Caps output near 1440 rows, one per minute of a day, by rounding up: 3000
				// matching rows give a divisor of (3000 + 1439) / 1440 = 3, and 1440 or fewer rows
				// leave it at 1.
				long dv = 24 * 60;
				if (rl > dv)
				{
					mod[0] = (rl + dv - 1L) / dv;
				}
				else
				{
					mod[0] = 1;
				}
				return null;
			}
		});

		// The divisor is concatenated rather than bound, so this SQL can only be built after the
		// count query has run; the filter keeps rows whose m.rl is a multiple of the divisor. The
		// date bounds here are inclusive, as in the count.
		sql = new StringBuilder(
				"SELECT is_windows, dt, m.session_id, process_queue_len, physical_mem_free, page_file_usage, m.server_name, disk_transfers, processes, context_switches, tcp_connections, cpu_user, cpu_sys, sys_load, swap_mem_usage, cpu_io, cpu_max FROM oshistory_detail m, session_info s WHERE m.session_id = s.session_id AND m.server_name = ? AND m.dt >= ? AND m.dt <= ? AND MOD(m.rl, ")
				.append(mod[0]).append(") = 0 ").append("ORDER BY m.dt ASC").toString();

		jdbcTemplate.query(sql, new Object[]
		{serverName, startDate, endDate}, new RowMapper()
		{
			public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException
			{
				final String isWin = rs.getString("is_windows");
				// is_windows is written first on every row, which lets the header choice below
				// read the platform from the buffer's first character.
				final boolean isWindows = isWin.equalsIgnoreCase("Y");
				sb.append(isWin + SEPARATOR_CHAR);
				// dt
				sb.append(rs.getTimestamp("dt").getTime() + SEPARATOR_CHAR);
				// sessionId
				sb.append(rs.getTimestamp("session_id").getTime() + SEPARATOR_CHAR);
				// serverName
				sb.append(rs.getString("server_name") + SEPARATOR_CHAR);
				// Column order differs by platform and must match the header built below; the CPU
				// value comes from cpuMap and prints as "null" when monitor_data has no sample in
				// that minute.
				if (isWindows)
				{
					// processes
					sb.append(rs.getInt("processes") + SEPARATOR_CHAR);
					// cpu
					sb.append(cpuMap.get(rs.getTimestamp("dt").getTime() / 60000) + SEPARATOR_CHAR);
					// process_queue_len
					sb.append(rs.getInt("process_queue_len") + SEPARATOR_CHAR);
					// physical_mem_free
					sb.append(rs.getInt("physical_mem_free") + SEPARATOR_CHAR);
					// page_file_usage
					sb.append(rs.getInt("page_file_usage") + SEPARATOR_CHAR);
					// disk_transfers
					sb.append(rs.getInt("disk_transfers") + SEPARATOR_CHAR);
					// context_switches
					sb.append(rs.getInt("context_switches") + SEPARATOR_CHAR);
				}
				else
				{
					// cpu
					sb.append(cpuMap.get(rs.getTimestamp("dt").getTime() / 60000) + SEPARATOR_CHAR);
					// processes
					sb.append(rs.getInt("processes") + SEPARATOR_CHAR);
					// physical_mem_free
					sb.append(rs.getInt("physical_mem_free") + SEPARATOR_CHAR);
					// sys_load
					sb.append((rs.getInt("sys_load") / 100.0f) + SEPARATOR_CHAR);
					// swap_mem_usage
					sb.append(rs.getInt("swap_mem_usage") + SEPARATOR_CHAR);

				}
				// tcp_connections
				sb.append(rs.getInt("tcp_connections") + SEPARATOR_CHAR);
				// Each row ends with a separator and then CRLF.
				sb.append("\r\n");
				return null;
			}
		});
		// Nothing is written to out when no rows matched; the header is picked from the first row
		// alone, so a range that mixes platforms gets the first row's header.
		if (sb.length() > 0)
		{
			final StringBuffer csv = new StringBuffer();
			if (sb.charAt(0) == 'Y')
			{
				csv.append("Processes,CPU Usage %,Processor Queue Length,Physical Memory Free (MB),Page File Usage %,Disk I/O,Context Switches,");
			}
			else
			{
				csv.append("CPU Usage %,Processes,Physical Memory Free (MB),System Load,Swap Memory Usage,");
			}
			csv.append("TCP Connections");
			csv.append("\r\n").append(sb);

			// The writer is flushed but not closed, leaving out open for the caller.
			final PrintWriter writer = new PrintWriter(out);
			writer.write(csv.toString());
			writer.flush();
		}
	}

	public Map<String, Integer> getPhysicalMemoryFree(List<String> servers, Date startDate, Date endDate)
	{

		final Map<String, Integer> map = new HashMap<String, Integer>();

		// Both keys start at 0, so the caller gets zeros when the query fails or returns no row.
		map.put("phymemfree", 0);
		map.put("rowCount", 0);

		String sql = "SELECT count(*) as rowCount, sum(physical_mem_free) as totalPhyMemFree FROM oshistory_detail WHERE dt >= ? AND dt <= ?";

		final List<Object> args = new ArrayList<Object>();
		args.add(startDate);
		args.add(endDate);

		// A null or empty list leaves the query unfiltered, so the aggregate then covers all
		// servers.
		if (servers != null && servers.size() > 0)
		{
			// one bind parameter per server name
			final StringBuilder in = new StringBuilder("(");
			for (int i = 0; i < servers.size(); i++)
			{
				in.append(i == 0 ? "?" : ",?");
			}
			in.append(")");
			sql += " AND server_name IN " + in;
			args.addAll(servers);
		}

		try
		{

			// An aggregate without GROUP BY yields a single row, so mapRow runs once.
			jdbcTemplate.query(sql, args.toArray(), new RowMapper()
			{

				@Override
				public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException
				{

					final int rowCount = rs.getInt("rowCount");
					map.put("rowCount", rowCount);

					// getInt returns 0 for a SQL NULL sum, which is what comes back when no rows
					// match.
					final int totalPhyMemFree = rs.getInt("totalPhyMemFree");

					if (rowCount > 0)
					{

						// Integer division truncates before Math.round sees the value: 3 rows
						// summing to 1000 give 333.
						map.put("phymemfree", Math.round(totalPhyMemFree / rowCount));
					}
					else
					{
						map.put("phymemfree", 0);
					}

					return null;
				}
			});

		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, and the map keeps whatever values were already
			// set.
			Log.error("Error on get PhysicalMemoryFree ", e);
		}

		return map;
	}

	/**
	 * Returns summed physical_mem_free per server name over [startDate, endDate), with the end
	 * exclusive, unlike getPhysicalMemoryFree. Servers with no rows are absent from the map, and a
	 * query failure is logged and yields an empty or partial map.
	 */
	public Map<String, Integer> getMemoryFreeByServers(List<String> servers, Date startDate, Date endDate)
	{

		final Map<String, Integer> map = new HashMap<String, Integer>();

		String sql = "SELECT server_name as server_name, sum(physical_mem_free) as totalPhyMemFree FROM oshistory_detail WHERE dt >= ? AND dt < ?";

		final List<Object> args = new ArrayList<Object>();
		args.add(startDate);
		args.add(endDate);

		if (servers != null && servers.size() > 0)
		{
			// one bind parameter per server name
			final StringBuilder in = new StringBuilder("(");
			for (int i = 0; i < servers.size(); i++)
			{
				in.append(i == 0 ? "?" : ",?");
			}
			in.append(")");
			sql += " AND server_name IN " + in;
			args.addAll(servers);
		}

		// GROUP BY is appended after the optional IN clause so that the WHERE conditions stay
		// together.
		sql += " group by server_name";

		try
		{

			jdbcTemplate.query(sql, args.toArray(), new RowMapper()
			{

				@Override
				public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException
				{

					map.put(rs.getString("server_name"), rs.getInt("totalPhyMemFree"));

					return null;
				}
			});

		}
		catch (Exception e)
		{
			Log.error("Error on get MemoryFreeByServers ", e);
		}

		return map;
	}

	/**
	 * Writes one session_info row keyed by the current time, then, for each sample, one
	 * oshistory_detail row and one monitor_data row. The session's server name comes from the
	 * first sample, so an empty list fails at get(0) before anything is written.
	 */
	public void insert(final OSHistoryDataProto.OSHistoryDataList dataList)
	{
		final Date session = new Date();
		jdbcTemplate.update("insert into session_info(session_id,server_name) values(?,?)", new Object[]
		{session, dataList.getOSHistoryDatasList().get(0).getServer()});
		for (final OSHistoryDataProto.OSHistoryData osHistory : dataList.getOSHistoryDatasList())
		{
			if (osHistory.getIsWindows())
			{
				jdbcTemplate
						.update(
								"insert into oshistory_detail (session_id, dt, is_windows, process_queue_len, server_name, physical_mem_free, page_file_usage,disk_transfers, processes, context_switches, tcp_connections, cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[]
								{session, new Timestamp(osHistory.getDt()), osHistory.getIsWindows() ? "Y" : "N", osHistory.getProcessesQuelueLength(), osHistory.getServer(),
										osHistory.getPhysicalMemoryFree(), osHistory.getPageFileUsage(), osHistory.getDiskTransfers(), osHistory.getProcesses(), osHistory.getContextSwitches(),
										osHistory.getTcpConnections(), osHistory.getCpuusage().getUser(), osHistory.getCpuusage().getSystem()});
			}
			else
			{
				jdbcTemplate
						.update(
								"insert into oshistory_detail (session_id, dt, is_windows, server_name, sys_load, physical_mem_free, swap_mem_usage, processes, tcp_connections,cpu_io, cpu_max,cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
								new Object[]
								{session, new Timestamp(osHistory.getDt()), osHistory.getIsWindows() ? "Y" : "N", osHistory.getServer(), osHistory.getLoad(), osHistory.getPhysicalMemoryFree(),
										osHistory.getSwapmemoryusage(), osHistory.getProcesses(), osHistory.getTcpConnections(), osHistory.getCpuusage().getIo(),
										osHistory.getCpuusage().getMax(), osHistory.getCpuusage().getUser(), osHistory.getCpuusage().getSystem()});

			}
			// monitor_data gets user plus system CPU, e.g. 12 and 5 give 17, with zeros in every
			// other metric column.
			jdbcTemplate
					.update(
							"insert into monitor_data (session_id, dt, cpuusedpercent , heap_free,heap_used,queue_size,waiters_count,throughput,art) values(?,?,?,?,?,?,?,?,?) ",
							new Object[]
							{session, new Timestamp(osHistory.getDt()), osHistory.getCpuusage().getUser() + osHistory.getCpuusage().getSystem(), 0, 0, 0, 0, 0, 0});
		}
	}

	/**
	 * convert the server data stream to DB
	 * 
	 * @param stream
	 */
	public void insert(final byte[] stream)
	{
		final ByteArrayInputStream input = new ByteArrayInputStream(stream);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line = null;
		try
		{
			if ((line = reader.readLine()) != null)
			{
				final String serverName = line;
				if ((line = reader.readLine()) != null)
				{
					// Any value other than "1" after trimming is treated as non-Windows.
					final boolean isWindows = "1".equals(line.trim());
					boolean sessionCreated = false;
					final Date session = new Date();
					while ((line = reader.readLine()) != null)
					{
						final String split[] = line.split(";");
						if (split.length == 14)
						{
							// The session row is created on the first well-formed line, so a
							// stream with no such line writes nothing at all.
							if (sessionCreated == false)
							{
								jdbcTemplate.update("insert into session_info(session_id,server_name) values(?,?)", new Object[]
								{session, serverName});
								sessionCreated = true;
							}
							// Windows mapping: field 0 dt, 2 queue length, 3 free memory, 4 page
							// file, 6 disk transfers, 7 processes, 8 context switches, 9 TCP, 10
							// user CPU, 11 system CPU; fields 1, 5, 12 and 13 are not used.
							if (isWindows)
							{
								jdbcTemplate
										.update(
												"insert into oshistory_detail (session_id, dt, is_windows, process_queue_len, server_name, physical_mem_free, page_file_usage,disk_transfers, processes, context_switches, tcp_connections, cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
												new Object[]
												{session, new Timestamp(Long.parseLong(split[0])), "Y", Integer.parseInt(split[2]), serverName, Integer.parseInt(split[3]), Integer.parseInt(split[4]),
														Integer.parseInt(split[6]), Integer.parseInt(split[7]), Integer.parseInt(split[8]), Integer.parseInt(split[9]), Integer.parseInt(split[10]),
														Integer.parseInt(split[11])});
							}
							else
							{
								// Non-Windows mapping: field 1 load, 3 free memory, 5 swap, 7
								// processes, 9 TCP, 12 I/O, 13 max, 10 user CPU, 11 system CPU;
								// fields 2, 4, 6 and 8 are not used.
								jdbcTemplate
										.update(
												"insert into oshistory_detail (session_id, dt, is_windows, server_name, sys_load, physical_mem_free, swap_mem_usage, processes, tcp_connections,cpu_io, cpu_max,cpu_user, cpu_sys) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
												new Object[]
												{session, new Timestamp(Long.parseLong(split[0])), "N", serverName, Integer.parseInt(split[1]), Integer.parseInt(split[3]),
														Integer.parseInt(split[5]), Integer.parseInt(split[7]), Integer.parseInt(split[9]), Integer.parseInt(split[12]), Integer.parseInt(split[13]),
														Integer.parseInt(split[10]), Integer.parseInt(split[11])});

							}
							// The stored CPU percentage is field 10 plus field 11; unlike the
							// protobuf path, this insert does not set the art column.
							jdbcTemplate
									.update(
											"insert into monitor_data (session_id, dt, cpuusedpercent , heap_free,heap_used,queue_size,waiters_count,throughput) values(?,?,?,?,?,?,?,?) ",
											new Object[]
											{session, new Timestamp(Long.parseLong(split[0])), Integer.parseInt(split[10]) + Integer.parseInt(split[11]), 0, 0, 0, 0, 0});

						}
					}
				}
			}
		}
		catch (IOException e)
		{
			Log.printStacktrace(e);
		}
		catch (Exception e)
		{
			// A malformed number throws NumberFormatException and lands here: processing stops at
			// that line, and earlier inserts are not undone by this method.
			Log.printStacktrace(e);
		}

	}

	/**
	 * Builds a quoted SQL IN-list literal, e.g. [a, o'b] gives ('a','o''b'); it returns an empty
	 * string for a null or empty list, and a null entry becomes 'null'.
	 */
	public String prepareInStringValue(List<String> serverList)
	{
		String inString = "";
		if (serverList != null && serverList.size() > 0)
		{

			inString += "(";
			int idx = 0;
			for (final String s : serverList)
			{
				// quotes inside a name are doubled so the SQL literal stays closed
				final String escaped = s == null ? null : s.replace("'", "''");
				if (idx == 0)
				{
					// idx only marks whether the first element has been written; it never goes
					// above 1.
					idx++;
					inString += "'" + escaped + "'";
				}
				else
				{
					inString += ",'" + escaped + "'";
				}
			}
			inString += ")";
		}

		return inString;
	}
}
