/*
 * Looks up tuning-session data for reports from a database reached through a data source that
 * ServiceLocator supplies. Every query method first turns its id string into a Timestamp with
 * DateParserUtil, and returns null without touching the database when that gives null. It then
 * opens a fresh connection through getConnection, binds the Timestamp as a query parameter, and
 * reads at most one row. It closes the result set, the statement and the connection before
 * returning. SQL errors are logged or printed, not thrown, so callers see failures only as a null
 * result.
 */
package com.telmezo.reports.utils;

import com.telmezo.reports.BeanClasses.TuningState;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;

public class ReportDateSource 
{

	/**
	 * Hold the locator and data source from the most recent getConnection call. Both are replaced
	 * on every call, so nothing is cached between queries.
	 */
	ServiceLocator sl = null;
	/**
	 * Set to a fixed error text whenever the data source or connection lookup fails. This class
	 * never resets it, so after one failure it keeps that text even when later lookups succeed.
	 */
	String message = "";
	DataSource ds = null;

	public ReportDateSource() 
	{
		super();
	}

	/**
	 * Returns a new connection, or null if the data source lookup or the connection request fails.
	 * The caller owns the returned connection and must close it; every query method here does so
	 * in a finally block.
	 */
	public Connection getConnection()

	{
		Connection conn = null;
        
		sl = ServiceLocator.getInstance();
		 try 
			{
                     ds = sl.getDataSource();
                    
			}
			catch (Exception e) 
			{
				message = "System is unable to establish the connection with database";
				Log.logMessage("Exception while getting dataSource:" + e.getMessage(), Log.DEBUG);
				e.printStackTrace();
			}
			try 
			{
				
				// If the locator threw, ds is null here and the method returns null without asking
				// for a connection.
				if (ds != null) {
					conn = ds.getConnection();
					
				}
			
			}catch (SQLException se) 
			   {
					message = "System is unable to establish the connection with database";
					Log.logMessage("Exception while getting Connection:" + se.getMessage(), Log.DEBUG);
					se.printStackTrace();
				}
			
			catch (Exception e)
			{
				message = "System is unable to establish the connection with database";
				Log.logMessage("Exception while getting Connection:" + e.getMessage(), Log.DEBUG);
				e.printStackTrace();
			}
		return conn;
	}
	
	/**
	 * Returns the first column of the first row matched by the device DAO's tuning-type query for
	 * this session timestamp, or null if the id does not parse, no connection is available, no row
	 * matches, or the query fails.
	 */
	public String getTuningType(String session_id) 
	{
		String tuningType=null;
		Timestamp session_idTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		session_idTimestamp=dateParserUtil.parseTimestampString(session_id);
		if(session_idTimestamp!=null){

			// The vendor is fixed, so only the Derby branch below ever runs and the MySql and
			// Oracle branches are never taken.
			String dbVendor = "Derby";
	
			DAOFactory dbDao = null;
			String sql = null;
			if (dbVendor.equalsIgnoreCase("MySql")) {
				dbDao = new DAOFactoryMySql("MySql");
			}else if (dbVendor.equalsIgnoreCase("Oracle")) {
				dbDao = new DAOFactoryOracle("Oracle");
			}else if (dbVendor.equalsIgnoreCase("Derby")) {
				dbDao = new DAOFactoryDerby("Derby");
			}
			try {
				// The SQL text comes from the vendor's DeviceDAO rather than being written here.
				// Its single placeholder must accept the session Timestamp bound below.
				DeviceDAO devDAO = dbDao.getDeviceDAO();
				sql = devDAO.getTuningTypeQuery();
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
			Connection con = getConnection();
			if(con!=null)
			{
				PreparedStatement pstmt2 = null;
				ResultSet rs = null;
	
				try {
					pstmt2 = con.prepareStatement(sql);
					pstmt2.setTimestamp(1, session_idTimestamp);
					rs = pstmt2.executeQuery();
	
					// Only the first row is read; any further rows the query returns are ignored.
					if (rs.next()) 
					{
						tuningType = rs.getString(1);
					}
	
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (rs != null)
						try
		                {
		                    rs.close();
		                }
		                catch (SQLException sqlException)
		                {
		                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
		                }
		                if (pstmt2 != null)
		                    try
		                    {
		                        pstmt2.close();
		                    }
		                    catch (SQLException sqlException)
		                    {
		                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
		                    }
		                    if (con != null)
		                        try
		                        {
		                            con.close();
		                        }
		                        catch (SQLException sqlException)
		                        {
		                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
		                        }
				}
			}
		}
		return tuningType;
		
	}


	/**
	 * Builds a TuningState from the session's heap setting, thread pool size and the initial and
	 * maximum JDBC capacity for one named connection pool. It returns null when the id does not
	 * parse, there is no connection, or no row matches.
	 */
	public TuningState getTuningState(String session_id, String connection_pool)
	{
		Timestamp session_idTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		session_idTimestamp=dateParserUtil.parseTimestampString(session_id);
		TuningState tuningState = null;
		if(session_idTimestamp!=null){
			
	
			DAOFactory dbDao = null;
			String sql = null;
			
			// Joins session_info to session_info_cp on session_id, and session_info_cp to
			// data_source_info through its mdrl and rl columns. It keeps rows for the given data
			// source name and session, so the capacity values are per pool, not per session.
			sql = "select si.heap_param, si.thread_pool_size, sic.jdbc_initial_capacity, sic.jdbc_max_capacity from session_info si, data_source_info dsi,session_info_cp sic where dsi.rl=sic.mdrl and sic.session_id=si.session_id and dsi.data_source_name=? and si.session_id=?";
			
			Connection con = getConnection();
			if (con != null) 
			{
				PreparedStatement pstmt2 = null;
				ResultSet rs = null;
	
	
				try
				{
					pstmt2 = con.prepareStatement(sql);
					// Parameter order follows the placeholders: the pool name first, then the
					// session timestamp.
					pstmt2.setString(1, connection_pool);
					pstmt2.setTimestamp(2, session_idTimestamp);
					rs = pstmt2.executeQuery();
	
					if (rs.next()) 
					{
						tuningState = new TuningState();
						// A NULL heap_param becomes an empty string here. The other three values
						// pass through as they are and may be null.
						if(rs.getString(1)==null)
							tuningState.setHeapParam("");
						else
							tuningState.setHeapParam(rs.getString(1));
						
						tuningState.setThreadPoolSize(rs.getString(2));
						tuningState.setConnectionPoolInitialCapacity(rs.getString(3));
						tuningState.setConnectionPoolMaxCapacity(rs.getString(4));
					}
	
				 } catch (SQLException e) {
					e.printStackTrace();
				} finally {
					
					if (rs != null)
			                try
			                {
			                    rs.close();
			                }
			                catch (SQLException sqlException)
			                {
			                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
			                }
			                if (pstmt2 != null)
			                    try
			                    {
			                        pstmt2.close();
			                    }
			                    catch (SQLException sqlException)
			                    {
			                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
			                    }
			                    if (con != null)
			                        try
			                        {
			                            con.close();
			                        }
			                        catch (SQLException sqlException)
			                        {
			                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
			                        }
				}
			}
			
		}
		return tuningState;
		
	}

	/**
	 * Same result as the two-argument form, but all four values come from session_info alone, with
	 * no pool filter. This overload leaves a NULL heap_param as null instead of turning it into an
	 * empty string.
	 */
	public TuningState getTuningState(String session_id) 
	{
		TuningState tuningState = null;
		Timestamp session_idTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		session_idTimestamp=dateParserUtil.parseTimestampString(session_id);
		if(session_idTimestamp!=null){
			
			
	
			DAOFactory dbDao = null;
			String sql = null;
			sql = "select heap_param, thread_pool_size, jdbc_initial_capacity, jdbc_max_capacity from session_info where  session_id=?";
	
			Connection con = getConnection();
			if (con != null) 
			{
				PreparedStatement pstmt2 = null;
				ResultSet rs = null;
	
	
				try
				{
					pstmt2 = con.prepareStatement(sql);
					pstmt2.setTimestamp(1, session_idTimestamp);
					rs = pstmt2.executeQuery();
	
					if (rs.next()) 
					{
						tuningState = new TuningState();
						tuningState.setHeapParam(rs.getString(1));
						tuningState.setThreadPoolSize(rs.getString(2));
						tuningState.setConnectionPoolInitialCapacity(rs.getString(3));
						tuningState.setConnectionPoolMaxCapacity(rs.getString(4));
					}
	
				 } catch (SQLException e) {
					e.printStackTrace();
				} finally {
					
					 if (rs != null)
				                try
				                {
				                    rs.close();
				                }
				                catch (SQLException sqlException)
				                {
				                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
				                }
				                if (pstmt2 != null)
				                    try
				                    {
				                        pstmt2.close();
				                    }
				                    catch (SQLException sqlException)
				                    {
				                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
				                    }
				                    if (con != null)
				                        try
				                        {
				                            con.close();
				                        }
				                        catch (SQLException sqlException)
				                        {
				                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
				                        }
				}
			}
			
		}
		return tuningState;
		
	}
	
	/**
	 * Returns the test_condition text of the highest-scoring valid session of test type 1 under
	 * this tune id. Despite the variable name, column 3 is read, not heap_param. The result is an
	 * empty string when that column is NULL, and null when nothing matches or the id does not
	 * parse.
	 */
	public String getBestPerformanceHeapParamForJVMTuning(String tuneID){
		
		String heapParams = null;
		Timestamp tuneIDTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		tuneIDTimestamp=dateParserUtil.parseTimestampString(tuneID);
		if(tuneIDTimestamp!=null){		
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			// This value is concatenated into the SQL text rather than bound as a parameter, so
			// changing it changes the statement itself.
			int GC_Tuning_Session = 1;
			Connection conn = null;
			try
			{
				conn = getConnection();
				if (conn == null) return heapParams;
				// Sorting by session_score descending puts the best-scoring session first, which
				// is the only row the loop reads.
				pstmt = conn.prepareStatement("Select session_info.heap_param, session_info.session_score, session_info.test_condition from session_info,  tune_sessions where session_info.session_id = tune_sessions.session_id "
						+ " and tune_sessions.tune_id = ? and session_info.test_type = "+GC_Tuning_Session+" and tune_sessions.valid_tuning_session=? order by session_info.session_score desc");
				pstmt.setTimestamp(1, tuneIDTimestamp);
				// The second placeholder is valid_tuning_session, so only tune sessions flagged 1
				// take part.
				pstmt.setInt(2, 1);
				rs = pstmt.executeQuery();
				int y = 0;
				int counter = 0; 
				Timestamp currTS = null;
			    Log.logMessage("Query Executed", Log.DEBUG);
			    // only the best scoring session is used
			    while(rs.next() && counter < 1){
			    	Log.logMessage("Inside while after Query Execution", Log.DEBUG);
			  	
			      try {
			    	 // The score is read into y but does not affect the returned value.
			    	 y = rs.getInt(2);
			    	 if(rs.getString(3)==null)
							heapParams="";
						else
							heapParams=rs.getString(3);
			      } catch (SQLException e) {
			    	  Log.logMessage("Error Getting Sql Result Values:  " + e);
			    	  Log.logMessage("Error Code         :  " + e.getErrorCode());
			    	  Log.logMessage("Error Message      :  " + e.getMessage());
			      }
			      counter++;
			    }
			    
			    
			  } catch (SQLException e) {
				  Log.logMessage("Error Getting Sql Result Values:  " + e);
		    	  Log.logMessage("Error Code         :  " + e.getErrorCode());
		    	  Log.logMessage("Error Message      :  " + e.getMessage());
			  }
			  finally
			  {
					if (rs != null)
		                try
		                {
		                    rs.close();
		                }
		                catch (SQLException sqlException)
		                {
		                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
		                }
		                if (pstmt != null)
		                    try
		                    {
		                        pstmt.close();
		                    }
		                    catch (SQLException sqlException)
		                    {
		                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
		                    }
		                    if (conn != null)
		                        try
		                        {
		                            conn.close();
		                        }
		                        catch (SQLException sqlException)
		                        {
		                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
		                        }
			  }
			  
			  conn = null;
		}
		  
		  
		  return heapParams;
	}
	
	/**
	 * Returns the smallest session id recorded in tune_sessions for this tune among valid
	 * sessions, provided that id also exists in session_info. Otherwise it returns null.
	 */
	public String getBeforeTuningSessionID(String tuneID)  {

		String minSessionID=null;
		String maxSessionID=null;
		Timestamp tuneIDTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		tuneIDTimestamp=dateParserUtil.parseTimestampString(tuneID);
		if(tuneIDTimestamp!=null){
			
		
		Connection conn = null;
		
        try {

            conn =getConnection();
           

    		PreparedStatement pstmt = null;
    		String sql = null;
    		ResultSet rs = null;

    		try {
    			if (conn != null) 
    			{
    				// The subquery picks a single min(session_id). The outer query then returns
    				// that id only if session_info has it. For example, if a tune's valid sessions
    				// are T1 and T2 and only T2 is in session_info, the min is T1 and the result
    				// is empty.
    				sql = "select session_id from session_info where session_id in(select min(session_id) from tune_sessions where tune_id=? and valid_tuning_session=? ) ";
    				pstmt = conn.prepareStatement(sql);
    				pstmt.setTimestamp(1, tuneIDTimestamp);
                    pstmt.setInt(2, 1);
    				rs = pstmt.executeQuery();
    				try {

    					// With no matching row, minSessionID stays null.
    					if (rs != null && rs.next()) {

    						minSessionID = rs.getString(1);
    						
    					}
    				} catch (Exception e) {

    					Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    				} finally {
    					// The nested finally blocks close resources innermost first: the result
    					// set here, then the statement, then the connection in the outermost
    					// finally. Each close runs even when an inner step fails.
    					if (rs != null)

    						closeResultSet(rs);
    				}

    			}
    		} catch (SQLException e) {
    			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    			
    		} catch (Exception e) {
    			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    		} finally {
    			closePreparedStatement(pstmt);
    			
    		}

        } catch (Exception exception) {
        	Log.logMessage("Exception " + exception.getMessage(), Log.ERROR);

        } finally {
        	
        	closeConnection(conn);
        }

    } 

    return minSessionID;
}
	
/**
 * Like the one-argument form, but it takes the minimum only among this tune's valid sessions whose
 * session_info.test_type equals the given type.
 */
public String getBeforeTuningSessionID(String tuneID, String test_type) {

		String minSessionID=null;
		String maxSessionID=null;
		Timestamp tuneIDTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		tuneIDTimestamp=dateParserUtil.parseTimestampString(tuneID);
		if(tuneIDTimestamp!=null){
			
		
		Connection conn = null;
       
        try {

            conn =getConnection();
           

    		PreparedStatement pstmt = null;
    		String sql = null;
    		ResultSet rs = null;

    		try {
    			if (conn != null) 
    			{
    				// Because min() is an aggregate with no GROUP BY, the query always returns
    				// exactly one row. When no session matches, that row's value is NULL, so
    				// getString gives null rather than rs.next() failing.
    				sql = "select min(session_id) from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? ";
    				pstmt = conn.prepareStatement(sql);
    				pstmt.setTimestamp(1, tuneIDTimestamp);
                    pstmt.setInt(2, 1);
                    // Non-numeric input falls back to type 1. For example, "3" binds 3, while
                    // "abc" or null makes parseInt throw, so 1 is bound.
                    int test_type_int=1;
                    try{
                    	test_type_int=Integer.parseInt(test_type);
                    }catch(Exception e){
                    	// keep the default test type when the value is not a number
                    }
                    pstmt.setInt(3, test_type_int);
    				rs = pstmt.executeQuery();
    				try {

    					if (rs != null && rs.next()) {

    						minSessionID = rs.getString(1);
    						
    					}
    				} catch (Exception e) {

    					Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    				} finally {
    					if (rs != null)

    						closeResultSet(rs);
    				}

    			}
    		} catch (SQLException e) {
    			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    			
    		} catch (Exception e) {
    			Log.logMessage("Exception " + e.getMessage(), Log.ERROR);
    		} finally {
    			closePreparedStatement(pstmt);
    			
    		}

        } catch (Exception exception) {
        	Log.logMessage("Exception " + exception.getMessage(), Log.ERROR);

        } finally {
        	
        	closeConnection(conn);
        }

    } 

    return minSessionID;
}
	

	/**
	 * Finds the highest-scoring valid session of test type 1 for this tune. It returns that
	 * session's id when its test_condition has non-blank text. Otherwise it returns the tune id
	 * string exactly as passed in. It returns null when no row matches or the id does not parse.
	 */
	public String getAfterTuningSessionIDForJVMTuning(String tuneID){
		String maxSessionID=null;
		Timestamp tuneIDTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		tuneIDTimestamp=dateParserUtil.parseTimestampString(tuneID);
		if(tuneIDTimestamp!=null){
			
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int GC_Tuning_Session = 1;
			
			String sqlGC2 = null;
			Connection conn = null;
			try
			{
				conn = getConnection();
				
				sqlGC2 = "Select session_info.session_id, session_info.session_score, session_info.test_condition from session_info, tune_sessions where session_info.session_id = tune_sessions.session_id and tune_sessions.tune_id=?"
						+ " and session_info.test_type="+GC_Tuning_Session+" and tune_sessions.valid_tuning_session=? order by session_info.session_score desc";
				if (conn == null) return maxSessionID;
				
				pstmt = conn.prepareStatement(sqlGC2);
				pstmt.setTimestamp(1, tuneIDTimestamp);
				pstmt.setInt(2, 1);
				rs = pstmt.executeQuery();
			    int y = 0;
				int counter = 0; 
				Timestamp currTS = null;
			    Log.logMessage("Query Executed", Log.DEBUG);
			    // Runs at most once, because counter reaches 1 after the first row; only the
			    // top-scored row decides the result.
			    while(rs.next() && counter < 1)
			    {
			    	Log.logMessage("Inside while after Query Execution", Log.DEBUG);
			    	
			      try
			      {
			    	 y = rs.getInt(2);
			    	 String heapParams=rs.getString(3);
			    	 // Blank is judged after trimming, so a test_condition of "   " counts as
			    	 // empty and takes the else branch.
			    	 if(heapParams!=null && !heapParams.trim().equals("")){
			    		maxSessionID=rs.getString(1);
			    		Log.logMessage("Getting Best Performance Heap Params to "+heapParams);
			    		Log.logMessage("Getting Best Performance Heap Params to "+heapParams, Log.DEBUG);
			    	 }else{
			    		 // The fallback returns the caller's tune id string, not a session id from
			    		 // the query. For example, tuneID "T" with a NULL test_condition on the
			    		 // top row gives back "T".
			    		 maxSessionID=tuneID;
			    		 Log.logMessage("Best Performance without any Heap Params ");
			    		 Log.logMessage("Best Performance without any Heap Params ", Log.DEBUG); 
			    	 }
			        
			      } catch (SQLException e) {
			    	  Log.logMessage("Error Getting Sql Result Values:  " + e);
			    	  Log.logMessage("Error Code         :  " + e.getErrorCode());
			    	  Log.logMessage("Error Message      :  " + e.getMessage());
			      }
			      counter++;
			    }
			    
			    
			  } catch (SQLException e) {
				  e.printStackTrace();
			  }
			  finally
			  {
					if (rs != null)
		                try
		                {
		                    rs.close();
		                }
		                catch (SQLException sqlException)
		                {
		                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
		                }
		                if (pstmt != null)
		                    try
		                    {
		                        pstmt.close();
		                    }
		                    catch (SQLException sqlException)
		                    {
		                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
		                    }
		                    if (conn != null)
		                        try
		                        {
		                            conn.close();
		                        }
		                        catch (SQLException sqlException)
		                        {
		                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
		                        }
			  }
			  
			  conn = null;
		}
		  
		  
		  return maxSessionID;
}


	/**
	 * Works like the JVM variant but filters on test type 3. It returns the top session's id when
	 * its test_condition is non-blank, otherwise the tune id itself, and null when no row matches.
	 */
	public String getAfterTuningSessionIDForCPTuning(String tuneID){
		String maxSessionID=null;
		Timestamp tuneIDTimestamp=null;
		DateParserUtil dateParserUtil= new DateParserUtil();
		tuneIDTimestamp=dateParserUtil.parseTimestampString(tuneID);
		if(tuneIDTimestamp!=null){
			
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			// Also concatenated into the SQL text, so only the type filter differs from the JVM
			// variant's statement.
			int CP_Tuning_Session = 3;
			
			String sqlGC2 = null;
			Connection conn = null;
			try
			{
				conn = getConnection();
				
				sqlGC2 = "Select session_info.session_id, session_info.session_score, session_info.test_condition from session_info, tune_sessions where session_info.session_id = tune_sessions.session_id and tune_sessions.tune_id=?"
						+ " and session_info.test_type="+CP_Tuning_Session+" and tune_sessions.valid_tuning_session=? order by session_info.session_score desc";
				if (conn == null) return maxSessionID;
				
				pstmt = conn.prepareStatement(sqlGC2);
				pstmt.setTimestamp(1, tuneIDTimestamp);
				pstmt.setInt(2, 1);
				rs = pstmt.executeQuery();
			    int y = 0;
				int counter = 0; 
				Timestamp currTS = null;
			    Log.logMessage("Query Executed", Log.DEBUG);
			    while(rs.next() && counter < 1)
			    {
			    	Log.logMessage("Inside while after Query Execution", Log.DEBUG);
			    	
			      try
			      {
			    	 y = rs.getInt(2);
			    	 String heapParams=rs.getString(3);
			    	 if(heapParams!=null && !heapParams.trim().equals("")){
			    		maxSessionID=rs.getString(1);
			    		Log.logMessage("Getting Best Performance Heap Params to "+heapParams);
			    		Log.logMessage("Getting Best Performance Heap Params to "+heapParams, Log.DEBUG);
			    	 }else{
			    		 maxSessionID=tuneID;
			    		 Log.logMessage("Best Performance without any Heap Params ");
			    		 Log.logMessage("Best Performance without any Heap Params ", Log.DEBUG); 
			    	 }
			        
			      } catch (SQLException e) {
			    	  Log.logMessage("Error Getting Sql Result Values:  " + e);
			    	  Log.logMessage("Error Code         :  " + e.getErrorCode());
			    	  Log.logMessage("Error Message      :  " + e.getMessage());
			      }
			      counter++;
			    }
			    
			    
			  } catch (SQLException e) {
				  e.printStackTrace();
			  }
			  finally
			  {
					if (rs != null)
		                try
		                {
		                    rs.close();
		                }
		                catch (SQLException sqlException)
		                {
		                    Log.logMessage((new StringBuilder()).append("Exception while closing the ResultSet ").append(sqlException.getMessage()).toString());
		                }
		                if (pstmt != null)
		                    try
		                    {
		                        pstmt.close();
		                    }
		                    catch (SQLException sqlException)
		                    {
		                        Log.logMessage((new StringBuilder()).append("Exception while closing the preparedStatement ").append(sqlException.getMessage()).toString());
		                    }
		                    if (conn != null)
		                        try
		                        {
		                            conn.close();
		                        }
		                        catch (SQLException sqlException)
		                        {
		                        	Log.logMessage((new StringBuilder()).append("Exception while closing the connection ").append(sqlException.getMessage()).toString());
		                        }
			  }
			  
			  conn = null;
		}
		  
		  
		  return maxSessionID;
}
	
	
	 /**
	  * Closes a connection if it is non-null and prints any SQLException instead of throwing it,
	  * so callers can call it from a finally block without extra handling.
	  */
	 private void closeConnection(Connection conn) {
	        try {
	            if (conn != null) {
	                conn.close();
	                // This clears only the parameter; the caller's variable still refers to the
	                // closed connection.
	                conn = null;
	            }
	        } catch (SQLException e) {

	            e.printStackTrace();
	        }

	    }

	    /**
	     * Null-tolerant close for a result set that prints and swallows SQLException. The callers
	     * above also check for null before calling it.
	     */
	    private void closeResultSet(ResultSet rs) {
	        try {
	            if (rs != null) {
	                rs.close();

	            }
	        } catch (SQLException e) {

	            e.printStackTrace();
	        }
	    }

	    /**
	     * Null-tolerant close for a statement. It is called even when prepareStatement was never
	     * reached, in which case pstmt is null and nothing happens.
	     */
	    private void closePreparedStatement(PreparedStatement pstmt) {
	        try {
	            if (pstmt != null) {
	                pstmt.close();

	            }
	        } catch (SQLException e) {

	            e.printStackTrace();
	        }
	    }

}
