/*
 * Builds "BeforeTuning" and "AfterTuning" chart data for one tune by querying the database through
 * a DataSource from ServiceLocator. create() picks a DAO factory by dbVendor, fetches the DAO and
 * the data source, resolves the before and after session ids, then loads one list of
 * XYAreaDateNumberChartBean points per session. The connection, statement and result set are
 * fields reused by every query. minValue and maxValue accumulate across all getData calls, giving
 * one y range that covers both lists. tuneId, chartType and datasourcename must be set before
 * create(), and percentageThroughput() relies on the session ids that create() fills in.
 */
package com.telmezo.jfreetunecharts.datasource;

import com.telmezo.jfreetunecharts.ChartDBUtils;
import com.telmezo.jfreetunecharts.JFAbstractBeanDataSourceProvider;
import com.telmezo.jfreetunecharts.JFreeChartDataSource;
import com.telmezo.jfreetunecharts.XYAreaDateNumberChartBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
import com.telmezo.reports.utils.ReportDateSource;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.sql.DataSource;

public class CumulativeEffectJFreeChartDataSourceProvider extends JFAbstractBeanDataSourceProvider{
	private Connection conn=null;
	private Statement stmt=null;
	private PreparedStatement pstmt=null;
	private ResultSet rs=null;
	

	/**
	 * Chooses the DAO factory in create() and the SQL variant in setMinMaxSessionID; defaults to
	 * Derby.
	 */
	String dbVendor="Derby";
	ServiceLocator sl=null;
	DataSource ds=null;
	DAOFactory dbDao=null;
	DeviceDAO devDAO=null;
	
	String tuneId=null;
	String sql=null;
  public void setTuneId(String tuneId) {
		this.tuneId = tuneId;
	}
	//properties
	String tuneType=null;
	String chartType=null;
	String min_session_id=null;
	String max_session_id=null;
	String datasourcename=null;
	/**
	 * Starting at 0 and 1 means the accumulated range always includes 0 to 1. For example, values
	 * from 5 to 40 give a range of 0 to 40.
	 */
	int minValue=0;
	int maxValue=1;
	int tempint=0;
   
	 public int getMaxValue() {
			return maxValue;
		}
	public int getMinValue() {
		return minValue;
	}
	public Hashtable create(){
		sl=ServiceLocator.getInstance();
		
			if(dbVendor.equalsIgnoreCase("MySql")){
				  
			dbDao=new DAOFactoryMySql("MySql");
			}else if(dbVendor.equalsIgnoreCase("Oracle")){
				
				  dbDao=new DAOFactoryOracle("Oracle");
			}
			else if(dbVendor.equalsIgnoreCase("Derby")){
				
				  dbDao=new DAOFactoryDerby("Derby");
			}
		
    	try {
			devDAO=dbDao.getDeviceDAO();
		} catch (DataAccessException e) {
			
			e.printStackTrace();
			return new Hashtable();
		}
		
	    try {
			ds=sl.getDataSource();
		} catch (Exception e1) {
			
			Log.logMessage("Exception in getting Data Source: "+e1,Log.FATAL);
			Log.logMessage("Error Message      :  "+e1.getMessage(),Log.FATAL);
			 Log.logMessage("Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.",Log.FATAL);
			return new Hashtable();
			
						
		}
		
    	// Must run before getData so that min_session_id and max_session_id are set.
    	setMinMaxSessionID();
		/* Getting Data of CumulativeEffect for Before Tuning*/
    	
    	Hashtable collection=new Hashtable();
		ArrayList points=getData(min_session_id);
		
		
		
		HashMap property=new HashMap();
		
		JFreeChartDataSource jFreeChartDataSource=new JFreeChartDataSource();
		jFreeChartDataSource.setCollection(points);
		jFreeChartDataSource.setProperty(property);
		// Each entry pairs a point list with a new empty property map.
		collection.put("BeforeTuning",jFreeChartDataSource);
		
		/* Getting Data of CumulativeEffect for After Tuning */
		
		points=getData(max_session_id);
		
		property =new HashMap();
		jFreeChartDataSource=new JFreeChartDataSource();
		jFreeChartDataSource.setCollection(points);
		jFreeChartDataSource.setProperty(property);
		collection.put("AfterTuning", jFreeChartDataSource);
		
		return collection;
}
    
    public void setMinMaxSessionID(){
    	try{
    		sql=devDAO.getTuningBeanMaxMin();
    	}catch(DataAccessException e){
    		e.printStackTrace();
    	}
    	try{
    		conn=ds.getConnection();
    		String sqlquery="";
    	 DateParserUtil dateParserUtil=new DateParserUtil();
    	 boolean cpTuningCondation=false;
    	 // Looks for a valid tuning session of test type 3 for this tune. tuneId is bound as a
    	 // timestamp parsed from its string form.
    	 sqlquery="select test_type,type_completed  from session_info,tune_sessions where session_info.session_id=tune_sessions.session_id and  tune_sessions.tune_id=? and tune_sessions.valid_tuning_session=? and session_info.test_type=3";
    		
    	 pstmt=conn.prepareStatement(sqlquery);
    	 
    	 pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));
    	 pstmt.setInt(2,1);
     	rs=pstmt.executeQuery();
     	// With no matching row the flag stays false, so the JVM branch below is taken.
     	if(rs.next()){
     		int type_completed=rs.getInt(2);
     		// A type_completed of 1 means the after session comes from the JVM lookup. Any other
     		// value switches to a query that searches this tune's sessions for one whose
     		// type_completed is 1.
     		if(type_completed==1){
     			
     			cpTuningCondation=false;
     		}
     		else{
     			cpTuningCondation=true;
     		}
     	}
     	ReportDateSource reportDateSource=new ReportDateSource();
     	min_session_id=reportDateSource.getBeforeTuningSessionID(tuneId);
     	
     	if(cpTuningCondation){
     		
     		if(dbVendor.equalsIgnoreCase("MySql")){
   	    	  
    		    sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=3 and type_completed=1";
    	    }else if(dbVendor.equalsIgnoreCase("Oracle")){
    		   
    		    sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=?  ) and test_type=3 and type_completed=1";
    	    }
    		else if(dbVendor.equalsIgnoreCase("Derby")){
    			  
     		    // Derby compares type_completed with a quoted '1'; the other vendors use a number.
     		    sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=?  ) and test_type=3 and type_completed='1'";
     	    }
    		
    		closeStatement();
    		pstmt=conn.prepareStatement(sql);
    		pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));
    		pstmt.setInt(2,1);
    		 
         	rs=pstmt.executeQuery();
         	
    		// Takes the first matching session. With no rows, max_session_id keeps its previous
    		// value.
    		if(rs.next()){
    			
    		 
    			max_session_id=rs.getString(1);
    			
    		}
     	}
     	else{
     		
     		//jvm
     		max_session_id=reportDateSource.getAfterTuningSessionIDForJVMTuning(tuneId);
			  
     	}
    	}catch(SQLException e){
    		e.printStackTrace();
    	}
    	
    	
    	finally{
    		
			closeStatement();
			if (conn!=null){
				try {
					conn.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
								 
			    }			   						 
			   // Cleared so the field never keeps a closed connection between calls.
			   conn=null;
    	
    }
    }
    public ArrayList getData(String session_id){
    	
    	ArrayList list=new ArrayList();
    	try{
    		DateParserUtil dateParserUtil=new DateParserUtil();
    	conn=ds.getConnection();
    	String query=null;
    	try{
    		
    		// The DAO chooses the query from chartType and datasourcename. It takes one timestamp
    		// parameter, the session id, and yields a time string and an int per row.
    		query=devDAO.getTuningRecordQuery(chartType, datasourcename);
		}catch(DataAccessException e){
			e.printStackTrace();
		}
    	
		pstmt=conn.prepareStatement(query);
		pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(session_id));
		rs=pstmt.executeQuery();
		
		String str=null;
		Timestamp tsSessionId=null;
		while(rs.next()){
			
			str=rs.getString(1);
			
			// Slices a "yyyy-MM-dd HH:mm:ss" string at fixed offsets. This deprecated constructor
			// takes the year minus 1900 and a zero-based month, so month text "03" becomes 2;
			// nanoseconds are 0.
			tsSessionId=new Timestamp(Integer.parseInt(str.substring(0,4))-1900,Integer.parseInt(str.substring(5,7))-1,Integer.parseInt(str.substring(8,10)),Integer.parseInt(str.substring(11,13)),Integer.parseInt(str.substring(14,16)),Integer.parseInt(str.substring(17,19)),0);
				 
			
			
			// Widens the shared min and max so later chart axes cover every value seen by either
			// call.
			tempint=rs.getInt(2);
			if(tempint<minValue){
				minValue=tempint;
			}
			if(tempint>maxValue){
				maxValue=tempint;
			}
			list.add(new XYAreaDateNumberChartBean(tsSessionId,new Integer(tempint)));
			
			 
		}
		 return list;
	     }
		 catch(SQLException e){
		  e.printStackTrace();
	      // Returns whatever rows were read before the failure.
	      return list;
		 }
 
 finally{
	 closeStatement();
	 if (conn!=null){
			try {
				conn.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
							 
		    }			   						 
		   conn=null;
	 
 }
 
		}
    private void closeStatement(){
    	if(rs!=null){
    		try{
    			rs.close();
    		}catch(SQLException e){
    			e.printStackTrace();
    		}
    		rs=null;
    	}
    	if(pstmt!=null){
    		try{
    			pstmt.close();
    		}catch(SQLException e){
    			e.printStackTrace();
    		}
    		pstmt=null;
    	}
    }
    public String percentageThroughput(){
    	
     
    float firstValue=0;
      float secondValue=0;
      String changes=null;
      ChartDBUtils chartDBUtils=new ChartDBUtils();
      firstValue= chartDBUtils.avgThroughPut(min_session_id);
   
      
      secondValue=chartDBUtils.avgThroughPut(max_session_id);
    
      // Relative change from before to after: 200 then 250 gives 100*50/200 = 25.0. Float division
      // does not throw, so a before value of 0 yields Infinity, or NaN when both values are 0.
      changes=""+(100*(secondValue-firstValue)/(firstValue));
    	  
      // Those special strings are returned without the percent sign.
      if(changes.equalsIgnoreCase("NaN")||changes.equalsIgnoreCase("Infinity")){
      	
      	return changes;
      }
      else{
      
      return changes+" %";
      }
     }
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
	public String getMax_session_id() {
		return max_session_id;
	}
	public void setMax_session_id(String max_session_id) {
		this.max_session_id = max_session_id;
	}
	public String getMin_session_id() {
		return min_session_id;
	}
	public void setMin_session_id(String min_session_id) {
		this.min_session_id = min_session_id;
	}
	public void setTuneType(String tuneType) {
		this.tuneType = tuneType;
	}
	/**
	 * @return the datasourcename
	 */
	public String getDatasourcename() {
		return datasourcename;
	}
	/**
	 * @param datasourcename the datasourcename to set
	 */
	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}
	
}
