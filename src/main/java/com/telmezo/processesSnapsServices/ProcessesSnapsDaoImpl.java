/*
 * Stores and reads process-list snapshots and per-server snapshot settings through the inherited
 * jdbcTemplate. insertProcessesSnaps writes one snapshot row whose key rl is the snapshot time in
 * milliseconds, so the "order by rl desc" queries list the newest first. The tree queries return
 * only id, server and time, and getProcessesSnapsAttribValues fetches the stored XML blob by that
 * id. insertProcessesInfo and clearProcessesDetails manage per-server rows in
 * temp_processes_details. The enable flag and interval live in the server table as a 0/1 integer
 * and a minute count.
 */
package com.telmezo.processesSnapsServices;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.sigar.ProcessesDetails;
import com.telmezo.utils.Log;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class ProcessesSnapsDaoImpl extends BaseSpringJDBCDao {

	/**
	 * Shared by the insert callback and the blob read in getProcessesSnapsAttribValues, so both
	 * sides go through the same LOB handling.
	 */
	private LobHandler lobHandler = new DefaultLobHandler();

	/**
	 * One timestamp feeds two columns: rl gets its epoch milliseconds and processInfo_time gets
	 * the same instant as a SQL Timestamp, so a snapshot taken at 1000 ms gets id 1000.
	 */
	public void insertProcessesSnaps(final String server, final String xml, final Date tstamp) {

		jdbcTemplate
				.execute(
						"INSERT INTO processes_snaps(rl, server,  processInfo_xml, processInfo_time) VALUES (?, ?, ?, ?)",
						new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

							protected void setValues(PreparedStatement ps,
									LobCreator lobCreator) throws SQLException {
								ps.setLong(1, tstamp.getTime());
								ps.setString(2, server);
								// The XML is written as bytes in the platform default charset,
								// which is also what getProcessesSnapsAttribValues uses to turn
								// them back into text.
								lobCreator.setBlobAsBytes(ps, 3, xml.getBytes());
								ps.setTimestamp(4, new Timestamp(tstamp.getTime()));
							}

						});
	}

	/**
	 * Each ProcessesDetails from the caller is given serverName in place, so the caller's own
	 * objects change, and is then batch-inserted. Failures in either phase are logged at level 3
	 * and not rethrown.
	 */
	public void insertProcessesInfo(List<ProcessesDetails> detailsList,String serverName)  {
		final List<ProcessesDetails> processesInfoList =new ArrayList<ProcessesDetails>();
		try {
			
			// A null detailsList throws here, is logged by the catch below, and leaves the list
			// empty, so the batch that follows inserts zero rows.
			Iterator iterator = detailsList.iterator();
			while(iterator.hasNext()){
				ProcessesDetails info=(ProcessesDetails)iterator.next();
				info.setSeverName(serverName);
				processesInfoList.add(info);
			}
		} catch (Exception e1) {
			Log
			.logMessage(
					new StringBuilder(
							"Failed insertProcessesInfo ")
							.append(e1.getMessage()).toString(), Log.ERROR);
		}
		String sql = "insert into temp_processes_details(pid,p_user,stime,stimel,p_size,p_rss,p_share,p_state,p_time,p_timel,cpu_usage,p_command,serverName) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

		try {
			// Spring calls setValues once for each index from 0 up to getBatchSize() minus one, so
			// index i always points into processesInfoList.
			jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement pstmt, int i)
					throws SQLException {
					
						ProcessesDetails d = processesInfoList.get(i);	
										
						pstmt.setLong(1, d.getPid());
						pstmt.setString(2, d.getUser());
						pstmt.setString(3,d.getStime());
						pstmt.setLong(4,d.getStimel());
						pstmt.setLong(5, d.getSize()); 
						pstmt.setLong(6, d.getRss());
						pstmt.setLong(7,d.getShare());
						pstmt.setString(8,d.getState());
						pstmt.setString(9,d.getTime());
						pstmt.setLong(10,d.getTimel());
						pstmt.setDouble(11,d.getCpu());
						pstmt.setString(12, d.getCommand());
						pstmt.setString(13,d.getSeverName());						
					
				}

				@Override
				public int getBatchSize() {
					
					// Reads the list that the loop above filled, so the batch size matches the
					// entries present after any failure in that loop.
					return processesInfoList.size();
				}

			});
		} catch (Exception e) {
			Log
					.logMessage(
							new StringBuilder(
									"Failed insertProcessesInfo ")
									.append(e.getMessage()).toString(), Log.ERROR);
		}

	}

	public void clearProcessesDetails(String serverName){
		
		// Removes every temp_processes_details row for this server, such as before a fresh
		// insertProcessesInfo for it.
		jdbcTemplate.update("delete from temp_processes_details WHERE serverName = ?",
				new Object[]{serverName});
	}
	
	@SuppressWarnings("unchecked")
	public List<SnapShotDetail> getProcessesSnapsTree() {
		return jdbcTemplate
				.query(
						"select rl, server,  processInfo_time from processes_snaps order by rl desc",
						new ParameterizedRowMapper<SnapShotDetail>() {
					
							// Leaves the XML column unread, so each tree entry stays light and its
							// content is fetched by id only when needed.
							public SnapShotDetail mapRow(ResultSet rs, int rowNum)
							throws SQLException {
								
								SnapShotDetail processesSnaps= new SnapShotDetail();
								processesSnaps.setId(rs.getLong("rl"));
								processesSnaps.setServer(rs.getString("server"));
								
								processesSnaps.setInfoTime(rs.getTimestamp("processInfo_time"));
								
								return processesSnaps;
							}
						});
	}
	
	public List<SnapShotDetail> getProcessesSnapsTreeBasedOnServer(String server) {
		return jdbcTemplate
				.query(
						"select rl, server,  processInfo_time from processes_snaps where server = ? order by rl desc",new Object[]{server},
						new ParameterizedRowMapper<SnapShotDetail>() {
					
							public SnapShotDetail mapRow(ResultSet rs, int rowNum)
							throws SQLException {
								
								SnapShotDetail processesSnaps= new SnapShotDetail();
								processesSnaps.setId(rs.getLong("rl"));
								processesSnaps.setServer(rs.getString("server"));
								
								processesSnaps.setInfoTime(rs.getTimestamp("processInfo_time"));
								
								return processesSnaps;
							}
						});
	}
	
	/**
	 * Expects exactly two non-null dates. Any other input returns null, not an empty list.
	 */
	public List<SnapShotDetail> getProcessesSnapsTreeBasedOnDateRange(Date[] dates) {
		if (dates != null && dates.length == 2) {
			if (dates[0] != null && dates[1] != null) {
				Timestamp from = new Timestamp(dates[0].getTime());
				Timestamp to = new Timestamp(dates[1].getTime());
				return jdbcTemplate
				.query(
						"select rl, server,  processInfo_time from processes_snaps where processInfo_time > ? and processInfo_time < ? order by rl desc",new Object[]{ from, to},
						new ParameterizedRowMapper<SnapShotDetail>() {
					
							public SnapShotDetail mapRow(ResultSet rs, int rowNum)
							throws SQLException {
								
								SnapShotDetail processesSnaps= new SnapShotDetail();
								processesSnaps.setId(rs.getLong("rl"));
								processesSnaps.setServer(rs.getString("server"));
								
								processesSnaps.setInfoTime(rs.getTimestamp("processInfo_time"));
								
								return processesSnaps;
							}
						});
			}
		}
		return null;	
	}
	
	/**
	 * Same as the date-range query plus a server filter. Input that is not two non-null dates
	 * gives null.
	 */
	public List<SnapShotDetail> getProcessesSnapsTreeBasedOnServerAndDateRange(String server,Date[] dates) {
		if (dates != null && dates.length == 2) {
			if (dates[0] != null && dates[1] != null) {
				Timestamp from = new Timestamp(dates[0].getTime());
				Timestamp to = new Timestamp(dates[1].getTime());
				return jdbcTemplate
				.query(
						"select rl, server,  processInfo_time from processes_snaps where server = ? and processInfo_time > ? and processInfo_time < ? order by rl desc",new Object[]{server, from, to},
						new ParameterizedRowMapper<SnapShotDetail>() {
					
							public SnapShotDetail mapRow(ResultSet rs, int rowNum)
							throws SQLException {
								
								SnapShotDetail processesSnaps= new SnapShotDetail();
								processesSnaps.setId(rs.getLong("rl"));
								processesSnaps.setServer(rs.getString("server"));
								
								processesSnaps.setInfoTime(rs.getTimestamp("processInfo_time"));
								
								return processesSnaps;
							}
						});
			}
		}
		return null;	
	}
	
	@SuppressWarnings("unchecked")
	public String getProcessesSnapsAttribValues(long id) {
		
		// rl is queried as the snapshot key, so at most the first match is used below.
		List<String> lst = jdbcTemplate.query(
				"select processInfo_xml from processes_snaps where rl = ?",
				new Object[] { Long.valueOf(id) }, new ParameterizedRowMapper<String>() {
					public String mapRow(ResultSet rs, int rowNum)
							throws SQLException {

						return new String(lobHandler.getBlobAsBytes(rs,
								"processInfo_xml"));
					}
				});

		// An id with no row gives an empty string rather than null.
		if (lst == null || lst.size() <= 0)
			return "";

		return lst.get(0);
	}

	/**
	 * Returns the server's row or rows mapped into SnapShotDetail, with only server, enable status
	 * and interval set. Any exception is logged and null is returned.
	 */
	public List<SnapShotDetail> getProcessesSnapEnableStatusAndInterval(String server){
		
		try
		{
			return jdbcTemplate
			.query(
					"SELECT name, enable_processes_snaps, snaps_interval_minutes FROM server WHERE name = ?",new Object[]{server},
					new ParameterizedRowMapper<SnapShotDetail>() {
				
						public SnapShotDetail mapRow(ResultSet rs, int rowNum)
						throws SQLException {
							
							SnapShotDetail processesSnaps= new SnapShotDetail();
							processesSnaps.setServer(rs.getString("name"));
								
							// Only the value 1 means enabled. 0 or any other integer maps to
							// false.
							boolean enable_disable = rs.getInt("enable_processes_snaps") == 1? true : false;
								
							processesSnaps.setEnableStatus(enable_disable);
							processesSnaps.setSnapsInterval(rs.getInt("snaps_interval_minutes"));
							
							return processesSnaps;
						}
					});
		} catch (Exception e)
		{
			com.telmezo.utils.Log.error("Error Occured at ProcessSnapsDaoImpl",e);
		}
		
		return null;	
	}
	
	public void updateProcessesSnapEnableStatusAndInterval(Boolean enablestatus, int interval_in_minutes, String server)
	{
		// true is stored as 1 and false as 0. A null Boolean throws NullPointerException at
		// booleanValue.
		int enableSnapsStatus =0;
		
		if( enablestatus.booleanValue()){
			enableSnapsStatus=1;
		}
		
		jdbcTemplate.update(
				"update server set enable_processes_snaps= ? , snaps_interval_minutes= ? where name = ? ",
				new Object[] { enableSnapsStatus, interval_in_minutes, server});
	}
	
	/**
	 * Deletes the snapshot row whose rl equals id. The per-server temp_processes_details rows are
	 * left alone.
	 */
	public void deleteProcessesInfo(long id) {
		jdbcTemplate.update(
				"delete from processes_snaps where rl = ? ",
				new Object[] { id });
	}
	

}
