/*
 * Persists and reads server_monitor_entry samples through jdbcTemplate. getServerPerformance
 * returns one client's samples for one server in time order, and the nested mapper can thin them
 * to hourly points. getUsageStats joins the samples with users to count monitored servers per
 * user, and delete prunes samples by recording time.
 */
package com.telmezo.rem.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.rem.domain.ServerMonitorEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ServerMonitorDaoImpl extends BaseSpringJDBCDao implements ServerMonitorDao{
	
	@Override
	public void insert(ServerMonitorEntry e) {
		jdbcTemplate.update("INSERT INTO server_monitor_entry(CLIENT_ID, RECORDED, SERVER, HEAP, HEAP_PERC, THREADS, CPU, DISK_USAGE, MEM_USED_PERC, MEM_USED, SWAP_USED)"+
				"     VALUES(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {e.getClientId(),e.getRecorded(),e.getServer(),e.getHeap(),e.getHeapPerc(),e.getThreads(),
				e.getCpu(),e.getDiskUsage(),e.getMemUsedPerc(),e.getMemUsed(),e.getSwapUsed()});
	}
	@Override
	public List<ServerMonitorEntry> getServerPerformance(int clientId, Date start, Date end, int level, String server) {
		// start is inclusive and end is exclusive; level is passed to the mapper, which decides
		// for each row whether to keep it.
		return jdbcTemplate.query("select * from server_monitor_entry where CLIENT_ID = ? and RECORDED >= ? and RECORDED < ? and SERVER = ? order by RECORDED ASC",
				new Object[]{clientId, start, end, server}, new Mappper(level));
	}
	
	public Map<String, Integer> getUsageStats(Date start, Date end) {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		// The inner select reduces the window to distinct client and server pairs, so each user's
		// count is the number of servers seen, not the number of samples. Users with no samples
		// are absent from the map.
		jdbcTemplate.query("select U.USER_ID USER_ID, count(*) c from ( select distinct CLIENT_ID, SERVER from server_monitor_entry where RECORDED >= ? and RECORDED < ?) S, users U"
				+" where S.CLIENT_ID = U.CLIENT_ID group by U.USER_ID ", new Object[]{start, end}, new RowMapper(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						map.put(rs.getString("USER_ID"), rs.getInt("c"));
						return null;
					}
					
				});
		return map;
	}

	public void delete(Date date) {
		jdbcTemplate.update("delete from server_monitor_entry where RECORDED < ?", new Object[]{date});		
	}
	
	private static class Mappper implements RowMapper {
		private int level = 1;
		/**
		 * The Calendar is reused for every row of one query; a new mapper is built per call, so
		 * queries never share it.
		 */
		private Calendar c = Calendar.getInstance();

		public Mappper(int level) {
			this.level = level;
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			ServerMonitorEntry e = new ServerMonitorEntry();
			Date d = rs.getTimestamp("RECORDED");
			// Level 2 keeps only the samples recorded on the full hour
			if(level == 2) {
				c.setTime(d);
				if(c.get(Calendar.MINUTE) != 0) {
					// A skipped row is returned as null, which JdbcTemplate still adds to the
					// list, so callers at level 2 receive null entries for samples not taken on
					// the full hour.
					return null;
				}
			}
			e.setRecorded(d);
			e.setCpu(rs.getInt("CPU"));
			e.setHeap(rs.getInt("HEAP"));
			e.setHeapPerc(rs.getInt("HEAP_PERC"));
			e.setThreads(rs.getInt("THREADS"));
			e.setDiskUsage(rs.getInt("DISK_USAGE"));
			e.setMemUsedPerc(rs.getInt("MEM_USED_PERC"));
			e.setMemUsed(rs.getInt("MEM_USED"));
			e.setSwapUsed(rs.getInt("SWAP_USED"));
			return e;
		}
	}


	

}
