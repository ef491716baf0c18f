/*
 * Reads and prunes network monitoring sessions kept in four tables that share a session id:
 * network_monitor holds the sessions, network_monitor_stats their timed stat lines,
 * network_monitor_host per-IP byte counts and network_monitor_host_port per-port counts.
 * getSessions returns objects. The other readers write rows straight to the caller's PrintWriter
 * as each row is read, so nothing is buffered and the writer must stay open for the whole call.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.domain.NetworkMonitorSession;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class NetworkMonitorDaoImpl extends BaseSpringJDBCDao implements NetworkMonitorDao
{
	public List<NetworkMonitorSession> getSessions()
	{
		// Ordering by id descending lists the newest sessions first; every column is selected but
		// only id, started and ended are mapped.
		return jdbcTemplate.query( "select * from network_monitor order by id desc", new RowMapper()
		{
			public Object mapRow( ResultSet rs, int i ) throws SQLException
			{
				NetworkMonitorSession s = new NetworkMonitorSession();
				s.setId( rs.getInt( "id" ));
				s.setStarted( rs.getTimestamp( "started" ));
				s.setEnded( rs.getTimestamp( "ended"));
				
				return s;
			}
		});
	}
	
	public void getStats( int id, final PrintWriter out )
	{
		// Each row becomes one line "stat_id:epochMillis:stats\n", e.g. stat 3 taken 1000 ms after
		// the epoch gives "3:1000:" followed by the stats text.
		jdbcTemplate.query( "select ptime, stat_id, stats from network_monitor_stats where id  = ? order by stat_id", 
							new Object[] { id }, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int i ) throws SQLException
			{
				StringBuilder sb = new StringBuilder();
				sb.append( rs.getInt( "stat_id" )).append( ":" );
				sb.append( rs.getTimestamp( "ptime" ).getTime()).append( ":" );
				sb.append( rs.getString( "stats" )).append( "\n" );
				
				out.write( sb.toString() );
				
				// The mapper is used only to write output, so the list the query returns holds
				// nulls and is discarded.
				return null;
			}
		});
	}
	
	public void getTCPSummary( int id, final PrintWriter out )
	{
		// The rows are wrapped in one data element, so with no rows the output is just
		// "<data></data>".
		out.write( "<data>" );
		jdbcTemplate.query( "select IP, IN_B, OUT_B from network_monitor_host where id = ?", new Object[] { id }, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int i ) throws SQLException
			{
				out.write( "<i ip=\"" );
				// Lowercase labels still match the uppercase select list because JDBC column
				// lookup ignores case.
				out.write( rs.getString( "ip" ) + "\" " );
				out.write( "in=\"" );
				out.write( rs.getLong( "in_b" ) + "\" " );
				out.write( "out=\"" );
				out.write( rs.getLong( "out_b" ) + "\" " );
				out.write( "/>" );
				
				return null;
			}
		});
		
		out.write( "</data>" );
	}
	
	public void getTCPSummary( int id, final String ip, final PrintWriter out )
	{
		out.write( "<data>" );
		// Same output shape as the per-host summary, but with one element per port, filtered by
		// both session id and ip.
		jdbcTemplate.query( "select PORT, IN_B, OUT_B from network_monitor_host_port where id = ? and ip = ?", 
							new Object[] { id, ip }, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int i ) throws SQLException
			{
				out.write( "<i port=\"" );
				out.write( rs.getInt( "port" ) + "\" " );
				out.write( "in=\"" );
				out.write( rs.getLong( "in_b" ) + "\" " );
				out.write( "out=\"" );
				out.write( rs.getLong( "out_b" ) + "\" " );
				out.write( "/>" );
				
				return null;
			}
		});
		
		out.write( "</data>" );
	}
	
	public void delete( Date date )
	{
		// The child tables are cleared first, while network_monitor still holds the ids their
		// subqueries select; deleting the sessions first would leave those child rows unmatched
		// and in place.
		jdbcTemplate.update( "delete from network_monitor_host_port where id in (select id from network_monitor where started < ?)", new Object[] { date } );
		jdbcTemplate.update( "delete from network_monitor_host where id in (select id from network_monitor where started < ?)", new Object[] { date } );
		jdbcTemplate.update( "delete from network_monitor_stats where id in (select id from network_monitor where started < ?)", new Object[] { date } );
		jdbcTemplate.update( "delete from network_monitor where started < ?", new Object[] { date } );
	}
}
