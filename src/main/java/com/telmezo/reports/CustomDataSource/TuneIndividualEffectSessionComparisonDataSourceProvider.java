/*
 * Builds a JasperReports bean data source that compares monitoring samples of two sessions whose
 * ids the caller supplies through setMin_session_id and setMax_session_id. create calls getData
 * for each id, then walks both result sets in step and turns each row pair into a TuneBean.
 * getData shares one connection in the conn field and reopens it when it is null or closed. create
 * closes that connection and the statements once the beans are built. tuneType, chartType and, for
 * waiter counts, datasourcename must be set before create.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.BeanClasses.TuneBean;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.reports.utils.TuningUtils;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public   class TuneIndividualEffectSessionComparisonDataSourceProvider extends JRAbstractBeanDataSourceProvider {
	public String getTuneType() {
		return tuneType;
	}
	
	public void setTuneType(String tuneType) {
		this.tuneType = tuneType;
	}
	
	String tuneId =null;
	String tuneType=null;
	String chartType =null;
	ServiceLocator sl =null;
	DataSource ds =null;
	String dbVendor = "";
	/**
	 * Session ids are timestamp strings set by the caller; getData skips any id of 18 or fewer
	 * characters.
	 */
	String min_session_id =null;
	String max_session_id =null;
	String test_type ="";
	String message =" ";
	String datasourcename;
	/**
	 * Shared by getData and create; create's finally block closes it.
	 */
	Connection conn = null;
	PreparedStatement pstmt = null ;
	PreparedStatement pstmt2  = null ;
	/**
	 * Starts true and is cleared by create when no bean was built.
	 */
	boolean flag= true;
	TuningUtils tuningUtils=new TuningUtils();

	
		 public TuneIndividualEffectSessionComparisonDataSourceProvider() {
		     super(TuneBean.class);
		  }
		     
		     public void setTuneId(String id) {
		      this.tuneId = id;
		    }	
		     
			    public void setChartType(String type) {
			      this.chartType = type;
			    }  
			    public boolean getFlagForCollection() {
			      return flag;
			    }
			  	
			
			   public JRDataSource create(JasperReport report) throws JRException {
			       
			      ArrayList collection = new ArrayList();
			      ResultSet min_rs=null;
			      ResultSet max_rs=null;
			      min_rs=getData(min_session_id);
			      // Saves the first statement before the second getData call overwrites pstmt2, so
			      // that finally can close both.
			      pstmt=pstmt2;
			      max_rs=getData(max_session_id);
				 try {
						 // A result set is null when its id was missing or too short, or when its
						 // query failed.
						 if(min_rs!=null && max_rs!=null){
							 String minSessionText=null;
							 String maxSessionText=null;
							 Timestamp ts_min_sessionId=null;
							 Timestamp ts_max_sessionId=null;
							 String servername = null;
							 String server_ip = null;
						    // Rows are paired by position, and the loop ends as soon as either set
						    // runs out.
						    while(min_rs.next() && max_rs.next()){
						    	 minSessionText=min_rs.getString(1);
						    	maxSessionText=max_rs.getString(1);
						    	// The text is cut at the fixed offsets of yyyy-MM-dd HH:mm:ss. The
						    	// year is passed as an offset from 1900 and the month as
						    	// zero-based, so month text 12 becomes 11.
						    	ts_min_sessionId= new java.sql.Timestamp((Integer.parseInt(minSessionText.substring(0, 4)))-1900,(Integer.parseInt(minSessionText.substring(5, 7)))-1,(Integer.parseInt(minSessionText.substring(8, 10))),(Integer.parseInt(minSessionText.substring(11, 13))),(Integer.parseInt(minSessionText.substring(14, 16))),(Integer.parseInt(minSessionText.substring(17, 19))),0);
						    	
				    	ts_max_sessionId= new java.sql.Timestamp((Integer.parseInt(maxSessionText.substring(0, 4))-1900),(Integer.parseInt(maxSessionText.substring(5, 7)))-1,(Integer.parseInt(maxSessionText.substring(8, 10))),(Integer.parseInt(maxSessionText.substring(11, 13))),(Integer.parseInt(maxSessionText.substring(14, 16))),(Integer.parseInt(maxSessionText.substring(17, 19))),0);
				    	servername=min_rs.getString(3);
				    	// The server name comes only from the first session's row; its address is
				    	// looked up in the server runtime, and any failure is rethrown as
				    	// JRException.
				    	server_ip = ServerRuntimeService.getInstance().getServer(servername).getAddress();
						collection.add(new com.telmezo.reports.BeanClasses.TuneBean(ts_min_sessionId,min_rs.getString(2),ts_max_sessionId,max_rs.getString(2),servername,server_ip));
						    }
						}
						
					}catch(SQLException se ){
					Log.logMessage("Exception while accessing result set for collection of bean for Tuning result compl..TuneResultsDataSourceProvider.java :"+se.getMessage(),Log.DEBUG);
					 se.printStackTrace();
					 throw new JRException(se);
					}catch(Exception se){
						Log.logMessage("Exception while accessing result set for collection of bean for Tuning result compl..TuneResultsDataSourceProvider.java :"+se.getMessage(),Log.DEBUG);
						se.printStackTrace();
						throw new JRException(se);}
				finally{
					// Cleanup runs only when a connection exists, and each close has its own try
					// so one failure does not skip the rest.
					if(conn!=null){
						try{
								if(min_rs!=null) min_rs.close();
							}catch(Exception e){
								Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
							}
						try{
								if(max_rs!=null) max_rs.close();
							}catch(Exception e){
								Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
							}
						try{
								if(pstmt!=null) pstmt.close();
							}catch(Exception e){
								Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
							}
						try{
								if(pstmt2!=null) pstmt2.close();
							}catch(SQLException se){
								Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection. "+se.getMessage());
							}catch(Exception e){
								Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
							}
							try{
								conn.close();
							}catch(SQLException e){Log.logMessage("SQL Exception while closing connection. "+e.getMessage());
							}	 
						}
					}

				 // An empty collection clears flag so callers can detect it through
				 // getFlagForCollection.
				 if(collection.size()==0)
				  {
					   flag=false;
				  }
		     
		     
		       return new JRBeanCollectionDataSource(collection);
		   }
		   

				/**
				 * Nothing to release here, because create closes its resources itself.
				 */
				public void dispose(JRDataSource dataSource) throws JRException {
				}

				
				/*
				 * METHOD TO GET DATA OF SELECTED CHART TYPE FROM DB 
				 */
					public ResultSet getData(String session_id) {
							ResultSet  rs=null;
							DateParserUtil dateParserUtil =null;
							// A yyyy-MM-dd HH:mm:ss id has 19 characters, so anything shorter
							// after trimming returns null without touching the database.
							if(session_id!=null && session_id.trim().length()>18)// String length for date should be overe 18
							{	
								sl=ServiceLocator.getInstance();
							 	// Reset to Derby on each call, so the Derby heap query is the one
							 	// built.
							 	dbVendor=  "Derby";
							 	String query ="";  
								 try{
								 	 dateParserUtil =new DateParserUtil();
								 	   // Reuses the shared connection across the two calls from
								 	   // create and opens a new one only when it is null or
								 	   // closed.
								 	   if(conn==null || (conn!=null && conn.isClosed())){
								    	conn=getConnection();
								    	}
								    	  test_type=tuningUtils.getTuningTypeIndex(tuneType);
								    		JMXDataSource jmxData = new JMXDataSource();
											// The translated column name is written back to
											// chartType, so the second call starts from the
											// already translated value.
											chartType = jmxData.getColumnNameForQuery(chartType);
							    	  
								    if(conn!=null){
								    	
								    	// Heap bytes are divided by 1048576 to give megabytes;
								    	// Derby rounds up, and the other vendors keep two
								    	// decimals.
								    	if(chartType.equalsIgnoreCase("Heap_Used")){
						 	    	if( dbVendor.equalsIgnoreCase("MySql")){
								query="select md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name from monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
							    	}
								else if( dbVendor.equalsIgnoreCase("Oracle")){
									query="select md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name from  monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
							    	}
								else if( dbVendor.equalsIgnoreCase("Derby")){
									query="select md.dt as dt,ceiling(md.heap_used/(1024*1024)) as heap_used, si.server_name as server_name from  monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
		    	}		 				     
							} 		 				     
									  else if(chartType.equalsIgnoreCase("Waiters_Count")){
									// The data source name is the first placeholder here, which
									// moves the session placeholders to 2 and 3.
									query="select  distinct md.dt as dt,dmd.waiters_count,si.server_name as server_name from  monitor_data md,db_monitoring_data dmd,data_source_info dsi,session_info si where dmd.mdrl=md.rl and dmd.dbrl=dsi.rl and dsi.data_source_name=? and md.session_id=? and si.session_id=? order by dt";
								    }else{
									// Any other chart type is spliced into the select list as a
									// column name rather than bound as a parameter.
									query="select  md.dt as dt,"+chartType+",si.server_name as server_name from  monitor_data md,session_info si where md.session_id=?  and si.session_id=? order by dt";
								    }
							   pstmt2 = conn.prepareStatement(query);
							    // the Waiters_Count query takes the data source name as its first parameter
							    int paramIndex = 1;
							    if(chartType.equalsIgnoreCase("Waiters_Count")){
							    	pstmt2.setString(paramIndex++, datasourcename);
							    }
					 		    // The same parsed timestamp is bound to both the monitor_data and
					 		    // the session_info session_id columns.
					 		    pstmt2.setTimestamp(paramIndex, dateParserUtil.parseTimestampString(session_id));
					 		    pstmt2.setTimestamp(paramIndex+1, dateParserUtil.parseTimestampString(session_id));
					 		    rs=pstmt2.executeQuery();
							         
							         }
							       }catch(SQLException se ){
							    	   // Errors are only logged and printed, so the caller
							    	   // receives null.
							    	   Log.logMessage("Exception while executing query for geeting data in TuneResultsDataSourceProvider.java in getData() method:"+se.getMessage(),Log.DEBUG);
							    	   se.printStackTrace();
							       }catch(Exception se)
							        {
							    	   Log.logMessage("Exception while executing query for geeting data in TuneResultsDataSourceProvider.java in getData() method:"+se.getMessage(),Log.DEBUG);
							    		 se.printStackTrace();
							        }
							   	}//end if session_id!=null
							    
							         
							    return rs;    
				
				}

	public Connection getConnection(){
		// Returns null when the data source or connection cannot be obtained, with message set for
		// getMessage.
		Connection conn =null;
		 sl=ServiceLocator.getInstance();
		try{
		 ds= sl.getDataSource();
	
		}catch(Exception e){
			message="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		
		try{
			if(ds!=null)
				conn= ds.getConnection();
		}catch(SQLException e){
			message="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}catch(Exception e){
			message="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		return conn;
	}
	
		   public String getMessage(){
		   	return message;
		   }
		   public String getMax_session_id(){
		   	return this.max_session_id;
		   }
		   public String getMin_session_id(){
		   	return min_session_id;
		   }
		   /**
		    * Must be called before create, which passes this id to getData for the second result
		    * set.
		    */
		   public void setMax_session_id(String max_session_id){
			   this.max_session_id=max_session_id;
			   	
		   }
		   public void setMin_session_id(String min_session_id){
			   this.min_session_id=min_session_id;
			   	
		   }
		   public String getDatasourcename()
		   {
		   	return datasourcename;
		   }

		   public void setDatasourcename(String datasourcename)
		   {
		   	this.datasourcename = datasourcename;
		   }
}
