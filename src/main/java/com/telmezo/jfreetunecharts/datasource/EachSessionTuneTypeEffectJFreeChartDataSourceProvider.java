/*
 * Builds chart series of one tuning measure for each tuning session of a tune. create looks up the
 * DataSource and a vendor DAO, then getData runs the DAO's per-session query and splits its rows
 * into consecutive session groups. Each group becomes a JFreeChartDataSource holding
 * XYAreaDateNumberChartBean points. It is stored in a Hashtable under keys 1, 2, 3 and so on, with
 * its session id as the SESSION_ID property. The setters for tuneId, tuneType, chartType and
 * datasourcename must be called before create, and minValue and maxValue track the value range
 * across every point read.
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
import com.telmezo.reports.utils.TuningUtils;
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

public class EachSessionTuneTypeEffectJFreeChartDataSourceProvider extends JFAbstractBeanDataSourceProvider {

	/**
	 * getData opens these JDBC handles and closes them again in its finally block, so calls on one
	 * instance must not overlap.
	 */
	private Connection conn=null;
	private Statement  stmt=null;
	private PreparedStatement pstmt=null;
	private ResultSet rs=null;
	String dbVendor="Derby";
	ServiceLocator sl=null;
	DataSource ds=null;
	DAOFactory dbDao=null;
	DeviceDAO devDAO=null;
	String tuneId=null;
	String sql=null;
	/**
	 * Result of create: Integer keys from 1, in the order sessions appear in the result set, each
	 * mapped to one session's series.
	 */
	Hashtable collection=null;
	String datasourcename=null;
	public void setTuneId(String tuneId) {
		this.tuneId = tuneId;
	}
	public String getMax_session_id() {
		return max_session_id;
	}
	public String getMin_session_id() {
		return min_session_id;
	}
	String tuneType=null;
	String chartType=null;
	String min_session_id=null;
	String max_session_id=null;
	/**
	 * These start at 0 and 1, so the range always covers at least 0 to 1. getData only widens them
	 * and nothing here resets them, so repeated create calls keep the earlier extremes.
	 */
	int minValue=0;
	int maxValue=1;
	TuningUtils tuningUtils=new TuningUtils();
	@Override
	public Hashtable create() {
		// A fresh table is made on each call. getData fills this field, not its own local list of
		// the same name.
		collection=new Hashtable();
		
	sl=ServiceLocator.getInstance();
		try{
			ds=sl.getDataSource();
		}catch(Exception e1){
		Log.logMessage("Exception in getting Data Source: "+e1,Log.FATAL);
		Log.logMessage("Error Message      :  "+e1.getMessage(),Log.FATAL);
		Log.logMessage("Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.",Log.FATAL);
		// If the DataSource lookup fails, an empty table is returned and no query runs.
		return collection;
	}
		// The DAO factory is chosen by dbVendor, which is initialized to Derby.
		if (dbVendor.equalsIgnoreCase("MySql")){
			dbDao= new DAOFactoryMySql("MySql");
		}else if (dbVendor.equalsIgnoreCase("Oracle")){
			dbDao= new DAOFactoryOracle("Oracle");
		}else if (dbVendor.equalsIgnoreCase("Derby")){
			dbDao= new DAOFactoryDerby("Derby");
		}
	
		try {
			devDAO = dbDao.getDeviceDAO();
		} catch (DataAccessException e) {
			e.printStackTrace();
			return collection;
		}
		// The return value of getData, the last session's points, is not used here; the grouped
		// results land in this.collection.
		getData();
		return collection;
	}
	public ArrayList getData(){
		// Holds the points of the session currently being read, and is replaced by a new list each
		// time a group is stored.
		ArrayList collection=new ArrayList();
		try{
			DateParserUtil dateParserUtil=new DateParserUtil();
			conn=ds.getConnection();
			String test_type=null;
			test_type= tuningUtils.getTuningTypeIndex(tuneType);
			String query=null;
			
			try {
				query = devDAO.getResultForEachSessionSql(chartType,datasourcename);
			
				
			} catch (DataAccessException e1) {
				e1.printStackTrace();
				return collection;
			}
			
		    pstmt=conn.prepareStatement(query);
		    // Binds the tune id parsed as a timestamp, the constant 1 and the test type index, in
		    // the order the DAO's query takes them.
		    pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(tuneId));
		    pstmt.setInt(2, 1);
		    pstmt.setString(3, test_type);
		    rs=pstmt.executeQuery();
		    String s=null;
		    String sessionIdText=null;
		    Timestamp timestamp=null;
		    Timestamp sessionTimestamp=null;
		    String previousSessionID=null;
		    HashMap property=null;
		    JFreeChartDataSource jFreeChartDataSource=null;
		    int i=0;
		    int tempint=0;
		    while(rs.next()){

		     s= rs.getString(1);
		     // Column 1 must read yyyy-MM-dd HH:mm:ss at fixed positions. The deprecated Timestamp
		     // constructor takes the year minus 1900 and a zero-based month, so a month text of 03
		     // becomes 2. Anything after the seconds is dropped and nanos are zero.
		     timestamp = new Timestamp(Integer.parseInt(s.substring(0, 4))-1900,
		    		 Integer.parseInt(s.substring(5, 7))-1, 
		    		 Integer.parseInt(s.substring(8, 10)), 
		    		 Integer.parseInt(s.substring(11, 13)), 
		    		 Integer.parseInt(s.substring(14, 16)), 
		    		 Integer.parseInt(s.substring(17, 19)), 0);
		     sessionIdText=rs.getString(2);
		     sessionTimestamp = new Timestamp(Integer.parseInt(sessionIdText.substring(0, 4))-1900,
			    		 Integer.parseInt(sessionIdText.substring(5, 7))-1, 
			    		 Integer.parseInt(sessionIdText.substring(8, 10)), 
			    		 Integer.parseInt(sessionIdText.substring(11, 13)), 
			    		 Integer.parseInt(sessionIdText.substring(14, 16)), 
			    		 Integer.parseInt(sessionIdText.substring(17, 19)), 0);
		     // a new session starts: store the points collected for the previous one
		     if ((previousSessionID!=null)&&(!previousSessionID.equalsIgnoreCase(sessionIdText))){
		    	 property=new HashMap();
			     property.put("SESSION_ID", previousSessionID);
			     jFreeChartDataSource= new JFreeChartDataSource();
			     jFreeChartDataSource.setCollection(collection);
			     jFreeChartDataSource.setProperty(property);
			     i=i+1;
			     // Groups are cut only where the id changes between consecutive rows, ignoring
			     // case, so rows must arrive grouped by session. For example, ids A,A,B,B,A give
			     // keys 1 (A), 2 (B) and 3 (A).
			     this.collection.put(new Integer(i), jFreeChartDataSource);
			     collection=new ArrayList();
		     }
		     
		     // Column 3 is the plotted integer value, and it also widens minValue and maxValue.
		     tempint=rs.getInt(3);
		     if (tempint<minValue)
		    	 minValue=tempint;
		     if (tempint>maxValue)
		    	 maxValue=tempint;
		     collection.add(new XYAreaDateNumberChartBean(timestamp,new Integer(tempint)));
		     previousSessionID=sessionIdText;
		    }
		    
		    // Stores the last group after the loop. With no rows, this still adds one entry with a
		    // null SESSION_ID and an empty list.
		    property=new HashMap();
		     property.put("SESSION_ID", previousSessionID);
		     jFreeChartDataSource= new JFreeChartDataSource();
		     jFreeChartDataSource.setCollection(collection);
		     jFreeChartDataSource.setProperty(property);
		     i=i+1;
		     this.collection.put(new Integer(i), jFreeChartDataSource);

			
		}
		catch(SQLException e){
			// SQL errors are printed, and the groups stored so far stay in the table.
			e.printStackTrace();
		}finally{
			if (rs!=null){
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			rs=null;
			if (pstmt!=null){
				try {
					pstmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			pstmt=null;
			if (conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		conn=null;
		}
		return collection;
	}
	/**
	 * Returns the percentage change in average throughput from min_session_id to max_session_id;
	 * 50 then 60 gives (60 - 50) * 100 / 50 = 20. When the first average is 0, it returns 0
	 * instead of dividing.
	 */
	public float percentageThroughput() {
		
		float firstValue=(float) 0.0;
		float secondValue=(float) 0.0;
		float changes=(float)0.0;
		ChartDBUtils chartDBUtils=new ChartDBUtils();
		
		firstValue=chartDBUtils.avgThroughPut(min_session_id);
		secondValue=chartDBUtils.avgThroughPut(max_session_id);
		if (firstValue!=0.0){
				changes=(secondValue - firstValue)*100/ firstValue ;
		}
		
		return changes;
		
	}
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
	
	public void setMax_session_id(String max_session_id) {
		this.max_session_id = max_session_id;
	}
	
	public void setMin_session_id(String min_session_id) {
		this.min_session_id = min_session_id;
	}
	public void setTuneType(String tuneType) {
		this.tuneType = tuneType;
	}
	public int getMaxValue() {
		return maxValue;
	}
	public int getMinValue() {
		return minValue;
	}
	public String getDatasourcename() {
		return datasourcename;
	}
	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}
	
}
