package com.telmezo.dashboard.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.domain.ApplicareThreadDump;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class ThreadDumpDaoImpl extends BaseSpringJDBCDao implements ThreadDumpDao
{
	private LobHandler lobHandler = new DefaultLobHandler();
	
	@Override
	public void insert( final String server, final String xml, final Date tstamp )
	{
		jdbcTemplate.execute( "INSERT INTO thread_dump(rl, server,  dump_xml, dump_time) VALUES (?, ?, ?, ?)",
				   new AbstractLobCreatingPreparedStatementCallback(this.lobHandler) 
		{
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException 
			{
				ps.setLong( 1, tstamp.getTime());
				ps.setString( 2, server );
				lobCreator.setBlobAsBytes( ps, 3, xml.getBytes());
				ps.setTimestamp( 4, new Timestamp( tstamp.getTime()));
			}
		});
	}

	public List<ApplicareThreadDump> getDumps()
	{
		return jdbcTemplate.query( "select rl, server,  dump_time from thread_dump order by rl desc", 
								   new ParameterizedRowMapper<ApplicareThreadDump>() 
								   {
									public ApplicareThreadDump mapRow(ResultSet rs, int rowNum) throws SQLException 
									{
										ApplicareThreadDump dump = new ApplicareThreadDump();
											
										dump.setId( rs.getLong( "rl" ));
										dump.setServer( rs.getString( "server" ));
										dump.setDumpTime( rs.getTimestamp( "dump_time" ));
									
										return dump;
									}
								   });
	}

	public List<ApplicareThreadDump> getDumpsByServer( String server, Date[] dates )
	{
		if( dates == null || dates.length != 2 || dates[0] == null || dates[1] == null ) return null;
		
		Timestamp from = new Timestamp( dates[0].getTime());
		Timestamp to = new Timestamp( dates[1].getTime());
		
		return jdbcTemplate.query( "select rl, server,  dump_time from thread_dump where server = ? and dump_time > ? and dump_time < ? order by rl desc", 
								   new Object[] { server, from, to },
								   new ParameterizedRowMapper<ApplicareThreadDump>() 
								   {
									public ApplicareThreadDump mapRow(ResultSet rs, int rowNum) throws SQLException 
									{
										ApplicareThreadDump dump = new ApplicareThreadDump();
											
										dump.setId( rs.getLong( "rl" ));
										dump.setServer( rs.getString( "server" ));
										dump.setDumpTime( rs.getTimestamp( "dump_time" ));
									
										return dump;
									}
								   });
	}

	public String getDump(long id)
	{
		List<String> lst = jdbcTemplate.query( "select dump_xml from thread_dump where rl = ?", 
								   new Object[] { id },
								   new ParameterizedRowMapper<String>() 
								   {
									public String mapRow(ResultSet rs, int rowNum) throws SQLException 
									{
										String xml = new String( lobHandler.getBlobAsBytes( rs, "dump_xml" ));
										return xml;
									}
								   });
		
		if( lst != null && lst.size() > 0 )
		{
			return lst.get( 0 );
		}
		
		return "";
	}

	public void delete( long id ) 
	{
		jdbcTemplate.update( "delete from thread_dump where rl = ? ", new Object[] { id } );
	}
}
