/*
 * Stores thread dumps as XML blobs in thread_dump, keyed by rl, which insert sets to the dump time
 * in milliseconds, and parses them with JDOM to build reports. insertAllThreadDetailsTemp copies a
 * dump's thread elements into thread_details_temp under three ids from getUUID, which the caller
 * later passes to clearStuckThreadDetails. getStuckThradDetailsReport instead reads the server's
 * newest stored dump and renders its stuck threads as HTML. Both rely on getThreads to parse, and
 * isDeadlocked walks lock-owner chains through a name index built from the same thread list.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.domain.ApplicareThreadDump;
import com.telmezo.utils.Log;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class ThreadDumpDaoImpl extends BaseSpringJDBCDao implements ThreadDumpDao
{
	/**
	 * Used both to write the dump blob in insert and to read it back in getDump.
	 */
	private LobHandler lobHandler = new DefaultLobHandler();
	
	@Override
	public void insert( final String server, final String xml, final Date tstamp )
	{
		jdbcTemplate.execute( "INSERT INTO thread_dump(rl, server,  dump_xml, dump_time) VALUES (?, ?, ?, ?)",
				   new AbstractLobCreatingPreparedStatementCallback(this.lobHandler) 
		{
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException 
			{
				// rl equals the dump time in milliseconds, so ordering by rl descending lists
				// dumps newest first, and getDump and delete address a dump by that value.
				ps.setLong( 1, tstamp.getTime());
				ps.setString( 2, server );
				// Encoded with the platform default charset; getDump decodes with new String,
				// which uses the same default.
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
		// Returns null, not an empty list, unless exactly two non-null dates are given; both
		// bounds are exclusive.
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
										return new String( lobHandler.getBlobAsBytes( rs, "dump_xml" ));
									}
								   });
		
		// Only the first matching row is used; "" is returned when no dump has this id.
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

	/**
	 * Stores the threads of a dump in thread_details_temp for the thread dump report, three times
	 * under three new data ids: the stuck threads (those with a stuck-desc), the deadlocked ones
	 * (blocked in a cycle of lock owners) and all of them.
	 * @return the data ids under the keys StuckDataID, DeadThreadDataID and ThreadDataID
	 */
	public Map<String, String> insertAllThreadDetailsTemp( String dumpXml, String server )
	{
		Map<String, String> ids = new HashMap<String, String>();
		List<Element> threads = getThreads( dumpXml );
		String stuckId = getUUID();
		String deadId = getUUID();
		String allId = getUUID();
		// Built before the main loop so isDeadlocked can follow an owner to a thread later in the
		// list; with duplicate names the last element wins.
		Map<String, Element> byName = new HashMap<String, Element>();
		for( Element t : threads )
		{
			byName.put( t.getAttributeValue( "name" ), t );
		}
		// A thread can be stored under all three ids; every thread is stored under allId, so that
		// set has one row per thread.
		for( Element t : threads )
		{
			if( t.getAttributeValue( "stuck-desc" ) != null )
			{
				insertThreadTemp( stuckId, server, t );
			}
			if( isDeadlocked( t, byName ))
			{
				insertThreadTemp( deadId, server, t );
			}
			// getThreads runs before any insert, so unreadable XML throws before anything is
			// stored.
			insertThreadTemp( allId, server, t );
		}
		ids.put( "StuckDataID", stuckId );
		ids.put( "DeadThreadDataID", deadId );
		ids.put( "ThreadDataID", allId );
		return ids;
	}

	/**
	 * Deletes the rows a report stored in thread_details_temp under the given data ids.
	 */
	public void clearStuckThreadDetails( String server, List<String> ids )
	{
		// Each id is deleted only for the given server; an empty list deletes nothing.
		for( String id : ids )
		{
			jdbcTemplate.update( "delete from thread_details_temp where data_id = ? and server = ?", new Object[] { id, server } );
		}
	}

	/**
	 * @return an HTML table of the stuck threads of the server's latest thread dump, "" when it
	 *         has none, "failed" when the dump cannot be read
	 */
	public String getStuckThradDetailsReport( String server )
	{
		try
		{
			// All ids are fetched newest first, but only the first is used.
			List<Long> ids = jdbcTemplate.query( "select rl from thread_dump where server = ? order by rl desc", new Object[] { server },
					new ParameterizedRowMapper<Long>()
					{
						public Long mapRow( ResultSet rs, int rowNum ) throws SQLException
						{
							return rs.getLong( "rl" );
						}
					});
			if( ids.isEmpty())
			{
				return "";
			}
			StringBuilder sb = new StringBuilder();
			// Unreadable XML makes getThreads throw, which the catch below turns into "failed".
			for( Element t : getThreads( getDump( ids.get( 0 ))))
			{
				if( t.getAttributeValue( "stuck-desc" ) == null ) continue;
				sb.append( "<tr><td>" ).append( StringEscapeUtils.escapeHtml( t.getAttributeValue( "name" ))).append( "</td><td>" );
				sb.append( StringEscapeUtils.escapeHtml( t.getAttributeValue( "state" ))).append( "</td><td>" );
				sb.append( StringEscapeUtils.escapeHtml( t.getAttributeValue( "stuck-desc" ))).append( "</td><td><pre>" );
				sb.append( StringEscapeUtils.escapeHtml( t.getChildText( "stack-trace" ))).append( "</pre></td></tr>" );
			}
			// No stuck threads gives "" rather than an empty table.
			if( sb.length() == 0 )
			{
				return "";
			}
			return "<b>Stuck threads of " + StringEscapeUtils.escapeHtml( server ) + "</b><br><table border=\"1\">"
					+ "<tr><th>Thread</th><th>State</th><th>Stuck</th><th>Stack trace</th></tr>" + sb + "</table>";
		}
		catch( Exception e )
		{
			Log.error( "Failed to build the stuck thread report of " + server, e );
			return "failed";
		}
	}

	/**
	 * @return the thread elements of a dump, at any depth
	 */
	private List<Element> getThreads( String dumpXml )
	{
		List<Element> threads = new ArrayList<Element>();
		try
		{
			// A leading XML declaration is stripped and the text wrapped in a dump element, so
			// several top-level elements parse as one document; e.g. a declaration followed by two
			// thread elements becomes a dump element holding those two threads.
			Document doc = new SAXBuilder().build( new StringReader( "<dump>" + dumpXml.replaceFirst( "^\\s*<\\?xml[^>]*\\?>", "" ) + "</dump>" ));
			for( Iterator<?> i = doc.getRootElement().getDescendants( new ElementFilter( "thread" )); i.hasNext(); )
			{
				threads.add( (Element) i.next());
			}
		}
		catch( Exception e )
		{
			Log.error( "Failed to read thread dump", e );
			// Rethrown unchecked so callers stop instead of working on an empty list.
			throw new IllegalStateException( "Failed to read thread dump", e );
		}
		return threads;
	}

	/**
	 * A thread is deadlocked when following the owners of the locks it waits for leads back to it.
	 */
	private boolean isDeadlocked( Element thread, Map<String, Element> byName )
	{
		String start = thread.getAttributeValue( "name" );
		Element t = thread;
		// The walk is capped at one step per known thread, so a cycle that never returns to the
		// start (A to B to C to B) ends false instead of looping. For A blocked on owner B and B
		// blocked on owner A: step 0 finds B, not A, and moves to B; step 1 finds A and returns
		// true.
		for( int i = 0; i < byName.size(); i++ )
		{
			String owner = t.getAttributeValue( "lock-owner-name" );
			// Each thread on the chain must be BLOCKED with a non-empty owner; an owner name not
			// in the index also ends the walk false.
			if( owner == null || owner.length() == 0 || !"BLOCKED".equals( t.getAttributeValue( "state" ))) return false;
			if( owner.equals( start )) return true;
			t = byName.get( owner );
			if( t == null ) return false;
		}
		return false;
	}

	private void insertThreadTemp( String dataId, String server, Element t )
	{
		// One row per thread; an absent attribute or stack-trace child is stored as null.
		jdbcTemplate.update( "insert into thread_details_temp (data_id, server, thread_id, thread_name, state, lock_name, lock_owner_name, stuck_desc, stack_trace) values (?,?,?,?,?,?,?,?,?)",
				new Object[] { dataId, server, t.getAttributeValue( "id" ), t.getAttributeValue( "name" ), t.getAttributeValue( "state" ),
						t.getAttributeValue( "lock-name" ), t.getAttributeValue( "lock-owner-name" ), t.getAttributeValue( "stuck-desc" ),
						t.getChildText( "stack-trace" ) });
	}
}
