/*
 * Builds a JasperReports bean data source that pairs monitoring samples from the session run
 * before a tuning with the samples from the session run after it. create first resolves the two
 * session ids through setmaxMinSessionID. It then calls getData once for each id; getData runs a
 * per-metric query on the connection held in the shared conn field. The two result sets are walked
 * in step, and each pair of rows becomes a TuneBean. tuneId, tuneType, chartType and, for waiter
 * counts, datasourcename must be set before create; afterwards the resolved ids feed
 * percentageThroughput, and getFlagForCollection reports whether any row was produced.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jfreetunecharts.ChartDBUtils;
import com.telmezo.reports.BeanClasses.TuneBean;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.reports.utils.ReportDateSource;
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

public   class TuneIndividualEffectDataSourceProvider extends JRAbstractBeanDataSourceProvider {
	public String getTuneType() {
		return tuneType;
	}
	public void setTuneType(String tuneType) {
		this.tuneType = tuneType;
	}
	
	/**
	 * Tune id text; setmaxMinSessionID parses it into a Timestamp to bind tune_id, so it must be
	 * in the form DateParserUtil accepts.
	 */
	String tuneId =null;
	String tuneType=null;
	String chartType =null;
	ServiceLocator sl =null;
	DataSource ds =null;
	String dbVendor = "";
	/**
	 * Session ids are timestamp strings; getData parses them back into Timestamps to bind both
	 * session_id columns.
	 */
	String min_session_id =null;
	String max_session_id =null;
	String test_type ="";
	String message =" ", datasourcename;
	/**
	 * Shared by setmaxMinSessionID, getData and create; create's finally block closes it.
	 */
	Connection conn = null;
	PreparedStatement pstmt = null ;
	/**
	 * Holds the statement of the latest getData call, so the second call in create replaces the
	 * first.
	 */
	PreparedStatement pstmt2  = null ;
	/**
	 * Starts true and is cleared by create when no bean was built.
	 */
	boolean flag= true;
	TuningUtils tuningUtils=new TuningUtils();
	/**
	 * Tuning type index that makes setmaxMinSessionID use the JVM-specific after-tuning lookup
	 * instead of a query.
	 */
	static String JVMTUNING="1";

	
		 public TuneIndividualEffectDataSourceProvider() {
		     super(TuneBean.class);
		  }
		     
		     public void setTuneId(String id) {
		      this.tuneId = id;
		    }
		    
			     public void setChartType(String type) {
			      this.chartType = type;
			    }
			     
 /*
 * Method To get The Flag
 */
			    public boolean getFlagForCollection() {
			      return flag;
			    }
			  	
			/* 
			 * Get collection of TuneBean to display In CustomDataSourceProvider (non-Javadoc)
			 * 
			 * @see net.sf.jasperreports.engine.JRDataSourceProvider#create(net.sf.jasperreports.engine.JasperReport)
			 */
			   public JRDataSource create(JasperReport report) throws JRException {
				 
				   /*
				    * Initilise variable and other objects.
				    */
			      sl=ServiceLocator.getInstance();
				  // Fixed to Derby, so the Derby variants of the queries in setmaxMinSessionID and
				  // getData are the ones built.
				  dbVendor=  "Derby";
				  // find out tune_session_id for before and after tuning session.
				  test_type = tuningUtils.getTuningTypeIndex(tuneType);
				  
				  ArrayList collection = new ArrayList();
				  ResultSet min_rs=null;
				  ResultSet max_rs=null;
				  // The ids have to be resolved first because getData binds them as its query
				  // parameters.
				  setmaxMinSessionID(); 
				  // getData takes the name of an id field, not the id itself, and uses it to
				  // choose between min_session_id and max_session_id.
				  min_rs=getData("min_session_id");
				  max_rs=getData("max_session_id");
				 try {
					 
					
					 
					/* 
					 * 
					 * Add each entry in result Set to Bean and add result bean to collection.
					 * 
					 */
					 if(min_rs!=null && max_rs!=null){
						 String minSessionText=null;
						 String maxSessionText=null;
						 String servername= null;
						 String server_ip = null;
						 Timestamp ts_min_sessionId=null;
						 Timestamp ts_max_sessionId=null;
						 
					    // Rows are paired by position, and the loop ends when either set runs out;
					    // because && short-circuits, max_rs is not advanced once min_rs is
					    // exhausted.
					    while(min_rs.next() && max_rs.next()){
					    	
					    	minSessionText=min_rs.getString(1);
					    	maxSessionText=max_rs.getString(1);
					    	// Column 1 is the sample time as text laid out like yyyy-MM-dd
					    	// HH:mm:ss, and the fields are cut at fixed offsets. The Timestamp
					    	// constructor counts years from 1900 and months from zero, so month
					    	// text 12 becomes 11. Nanos are 0, which drops any fraction of a
					    	// second.
					    	ts_min_sessionId= new java.sql.Timestamp((Integer.parseInt(minSessionText.substring(0, 4)))-1900,(Integer.parseInt(minSessionText.substring(5, 7)))-1,(Integer.parseInt(minSessionText.substring(8, 10))),(Integer.parseInt(minSessionText.substring(11, 13))),(Integer.parseInt(minSessionText.substring(14, 16))),(Integer.parseInt(minSessionText.substring(17, 19))),0);
					    	ts_max_sessionId= new java.sql.Timestamp((Integer.parseInt(maxSessionText.substring(0, 4))-1900),(Integer.parseInt(maxSessionText.substring(5, 7)))-1,(Integer.parseInt(maxSessionText.substring(8, 10))),(Integer.parseInt(maxSessionText.substring(11, 13))),(Integer.parseInt(maxSessionText.substring(14, 16))),(Integer.parseInt(maxSessionText.substring(17, 19))),0);
					    	// The server name is read only from the before-tuning row, and its
					    	// address comes from the server runtime; any exception here is
					    	// rethrown below as JRException.
					    	servername=min_rs.getString(3);
					    	server_ip = ServerRuntimeService.getInstance().getServer(servername).getAddress();
					    	
					    	// Column 2 of each row is the metric value for that session.
					    	collection.add(new com.telmezo.reports.BeanClasses.TuneBean(ts_min_sessionId,min_rs.getString(2),ts_max_sessionId,max_rs.getString(2), servername, server_ip));
					    	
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
					// CleanUp connection objects.
					 if(conn!=null){ 
						// Closing each result set's statement releases the statements behind both
						// getData results.
						try{
							if(min_rs!=null)
								min_rs.getStatement().close();
							if(max_rs!=null)
								max_rs.getStatement().close();
							if(pstmt!=null)
								pstmt.close();
						}catch(SQLException se){
							Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection. "+se.getMessage());
						}catch(Exception e){ Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
						}
						
						try{
							conn.close();
						}catch(SQLException e){Log.logMessage("SQL Exception while closing the connection. "+e.getMessage());
						}	 
					}
				}
				 
				 // An empty collection, whether from no rows or a null result set, clears flag so
				 // callers can tell through getFlagForCollection.
				 if(collection.size()==0)
				  {
					   flag=false;
				  }
		    
			      // Pass collection to JRBeanCollectionDataSource  
			      return new JRBeanCollectionDataSource(collection);
			   }

				/**
				 * Nothing to release here, because create closes its database resources before it
				 * returns.
				 */
				public void dispose(JRDataSource dataSource) throws JRException {
				}


// find tune session id between which jvm parameter tuning is done.
				 public void setmaxMinSessionID(){
					 	DateParserUtil dateParserUtil = new DateParserUtil();
					 	ReportDateSource reportDateSource = new ReportDateSource();
					 	// The before-tuning session comes from ReportDateSource for every tuning
					 	// type; only the after-tuning lookup differs.
					 	min_session_id=reportDateSource.getBeforeTuningSessionID(tuneId,test_type);
					 	
					 	// JVM tuning has its own after-tuning lookup, and every other type queries
					 	// the database for a completed session.
					 	if(test_type.equalsIgnoreCase(JVMTUNING)){
					 		max_session_id=reportDateSource.getAfterTuningSessionIDForJVMTuning(tuneId);
					 	}
					 	else{ // Get session_id for performance test after tuning is done. 
					 		String sql = null;
					 		ResultSet rs = null;
					 		// With dbVendor fixed to Derby, this chain ends in the Derby query,
					 		// which differs only in comparing type_completed to the string '1'.
					 		if( dbVendor.equalsIgnoreCase("MySql")){
								sql="select session_id from session_info where session_id in"
									+"(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? and type_completed=1";
								}
							else if( dbVendor.equalsIgnoreCase("Oracle")){
								sql="select session_id from session_info where session_id in"
									+"(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? and type_completed=1";
								}
							else if( dbVendor.equalsIgnoreCase("Derby")){
								sql="select session_id from session_info where session_id in"
									+"(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? and type_completed='1'";
								}
					 		conn= getConnection();
					 		try {
					 	    pstmt = conn.prepareStatement(sql);     
					 	    // Binds tune_id as a timestamp parsed from tuneId,
					 	    // valid_tuning_session as 1 and test_type as the tuning type index.
					 	    pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));
					 	    pstmt.setInt(2, 1);
					 	    pstmt.setString(3,test_type);	
					 	    rs=pstmt.executeQuery();
				           
				            // Only the first matching row is taken; with no match, max_session_id
				            // keeps its previous value.
				            if(rs.next() )
				            	max_session_id=rs.getString(1);
					 		}
					 		catch(Exception e)
					 		{
					 			// Failures are only printed, so max_session_id stays as it was and
					 			// getData binds that value.
					 			e.printStackTrace();
					 		} finally {
					 			if (conn != null) {

			            		    try {
			            		        
			                		    conn.close();
			            		    } catch (SQLException e) {
			            		        
			                		    e.printStackTrace();
			            		    }
			        			}
					 	    }	
				            	
					 		// conn is cleared after closing so that getData sees null and opens a
					 		// new connection.
					 		conn=null;	
				    	
					 	}	
					 	
				
				 }
				 /*
				  * Method to get Data of chart type selected for monitoring 
				  * @return Resultset
				  */
				 public ResultSet getData(String session_id) {
					 	ResultSet  rs=null;
					 	String query ="";  
					 		      try{
					 		    	   // Reopens when the field is null or closed; after a non-JVM
					 		    	   // run of setmaxMinSessionID it is null.
					 		    	   if(conn==null || (conn!=null && conn.isClosed())){
					 		    	    	conn=getConnection();
					 		    	   }
					 		    	  test_type=tuningUtils.getTuningTypeIndex(tuneType);

									   JMXDataSource jmxData = new JMXDataSource();
									    // The chart type is translated to a column name and
									    // written back to the field, so later calls start from the
									    // translated value.
									    chartType = jmxData.getColumnNameForQuery(chartType);
									  
									    
									    
					 		    	  
								    if(conn!=null){
								    	
								    	// Heap is converted from bytes to megabytes, so 3145728
								    	// bytes divided by 1048576 gives 3. Derby rounds up with
								    	// ceiling, while the other vendors round to two decimals.
								    	if(chartType.equalsIgnoreCase("Heap_Used")){
								 	    	if( dbVendor.equalsIgnoreCase("MySql")){
													query="select  md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name"
														+" from monitor_data md, session_info si"
														+" where md.session_id=? and si.session_id=? order by dt";
								 	    	}
								 	    	else if( dbVendor.equalsIgnoreCase("Oracle")){
														query="select  md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name"
															+" from monitor_data md, session_info si"
															+" where md.session_id=? and si.session_id=? order by dt";
								 	    	}
								 	    	else if( dbVendor.equalsIgnoreCase("Derby")){
														query="select  md.dt as dt,ceiling(md.heap_used/(1024*1024)) as heap_used, si.server_name as server_name"
															+" from monitor_data md, session_info si"
															+" where md.session_id=? and si.session_id=? order by dt";		
								 	    	}		    				 	    	
								    }else if(chartType.equalsIgnoreCase("Waiters_Count")){
										// Waiter counts join monitor rows to database monitoring
										// rows filtered by data source name, and distinct removes
										// repeated sample times.
										query="select  distinct md.dt as dt,dmd.waiters_count,si.server_name" +
												" from  monitor_data md,db_monitoring_data dmd,data_source_info dsi,server_info si" +
												" where dmd.mdrl=md.rl and dmd.dbrl=dsi.rl and dsi.data_source_name=? and md.session_id=? and si.session_id=? order by dt";
									} 
								    else{
								    	// Any other chart type is spliced into the select list as
								    	// a column name rather than bound as a parameter.
								    	query="select  md.dt as dt,"+chartType+", si.server_name" +
												" from  monitor_data md, session_info si" +
												" where md.session_id=? and si.session_id=? order by dt";
								    }
								 	DateParserUtil dateParserUtil =new DateParserUtil();
					 		    pstmt2 = conn.prepareStatement(query);
					 		    // the Waiters_Count query takes the data source name as its first parameter
					 		    int paramIndex = 1;
					 		    // The data source name takes placeholder 1 only in the waiter
					 		    // query, which shifts the two session placeholders to 2 and 3.
					 		    if(chartType.equalsIgnoreCase("Waiters_Count")){
					 		    	pstmt2.setString(paramIndex++, datasourcename);
					 		    }
					 		   // Both session_id placeholders get the same parsed timestamp, one
					 		   // for monitor_data and one for session_info.
					 		   if(session_id.equals("min_session_id")){
					 		    pstmt2.setTimestamp(paramIndex, dateParserUtil.parseTimestampString(min_session_id));
					 		    pstmt2.setTimestamp(paramIndex+1, dateParserUtil.parseTimestampString(min_session_id));
					 		   }else if (session_id.equals("max_session_id")){
					 			  pstmt2.setTimestamp(paramIndex, dateParserUtil.parseTimestampString(max_session_id));
						 		  pstmt2.setTimestamp(paramIndex+1, dateParserUtil.parseTimestampString(max_session_id));
					 		   }
					 	        rs=pstmt2.executeQuery();
					         
					         }
					       }catch(SQLException se ){
					    	   
					    	   // Errors are only logged and printed, so the caller receives null.
					    	   Log.logMessage("Exception while executing query for geeting data in TuneResultsDataSourceProvider.java in getData() method:"+se.getMessage(),Log.DEBUG);
					    	   se.printStackTrace();
					       }catch(Exception se)
					        {
					    	   Log.logMessage("Exception while executing query for geeting data in TuneResultsDataSourceProvider.java in getData() method:"+se.getMessage(),Log.DEBUG);
					    	   se.printStackTrace();
					        }
					    	
					         
					    return rs;    
				
				}
				 
	/*
	 * Method to get connection from DataSource   
	 */
	public Connection getConnection(){
		// This local variable shadows the field, so storing the result is left to the caller.
		Connection conn =null;
		 sl=ServiceLocator.getInstance();
		try{
		 ds= sl.getDataSource();
	
		}catch(Exception e){
			// A failed lookup records a message for getMessage; the method then returns null
			// instead of throwing.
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
	
	
	/* 
	 * Method to Find percentage change in avg throughput from befor tuning to after tuning
	 * 
	 */
	   public String percentageThroughput(){
			float first_value =0;
			float second_value=0;
			String changes="";
			ChartDBUtils chartDBUtils = new ChartDBUtils();
			// Uses the ids resolved by create, so the result is meaningful only after create has
			// run.
			first_value = chartDBUtils.avgThroughPut(min_session_id); // get AvgThroughput for a session
			second_value =   chartDBUtils.avgThroughPut(max_session_id); // get AvgThroughput for a session
			// Example: averages of 50 before and 60 after give 100*10/50 = 20.0, returned as "20.0
			// %". 0/0 gives NaN and a positive change over zero gives Infinity; both come back
			// without the suffix.
			changes  = (((float)100*(second_value-first_value))/first_value)+"";//calulate percentage change
			if(!((changes.equalsIgnoreCase("NaN"))||((changes.equalsIgnoreCase("Infinity"))))){
			 changes =  changes+" %";
			}
			return changes;
		}
		   
		   /**
		    * Returns the initial single space until getConnection records a failure.
		    */
		   public String getMessage(){
		   	return message;
		   }
		   /*
		    * Method to get max session id.
		    */
		   public String getMax_session_id(){
		   	return this.max_session_id;
		   }
		   
		   /*
		    * Method to get min session id.
		    */
		   public String getMin_session_id(){
		   	return min_session_id;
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
