/*
 * Builds two chart series of one monitored measure for a tune: one for the session before tuning
 * and one for the session after it, keyed BeforeTuning and AfterTuning. create resolves the
 * DataSource, turns tuneType into a test type index and chartType into a column name.
 * setMinMaxSessionID then finds both session ids, and getData reads each session's time and value
 * rows into XYAreaDateNumberChartBean lists. The setters for tuneId, tuneType, chartType and, for
 * waiter counts, datasourcename must be called before create. minValue and maxValue collect the
 * value range across both sessions.
 */
package com.telmezo.jfreetunecharts.datasource;

import com.telmezo.jfreetunecharts.ChartDBUtils;
import com.telmezo.jfreetunecharts.JFAbstractBeanDataSourceProvider;
import com.telmezo.jfreetunecharts.JFreeChartDataSource;
import com.telmezo.jfreetunecharts.XYAreaDateNumberChartBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DeviceDAO;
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
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.sql.DataSource;

public class IndividualTuneTypeEffectJFreeChartDataSourceProvider extends
		JFAbstractBeanDataSourceProvider {

	/**
	 * JDBC handles shared by setMinMaxSessionID, getData and closeStatement. Each method opens a
	 * connection and closes it in finally, so calls on one instance must not overlap.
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
	String test_type=null;
	/**
	 * The test type index that sends setMinMaxSessionID down the JVM-tuning path.
	 */
	String JVMTUNING="1";
	/**
	 * These start at 0 and 1, so the range covers at least 0 to 1. getData only widens them and
	 * nothing resets them, so the range spans both sessions and any earlier calls.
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
	TuningUtils tuningUtils=new TuningUtils();
	@Override
	public Hashtable create() {
		sl=ServiceLocator.getInstance();
		try{
			ds=sl.getDataSource();
		}catch(Exception e1){
		Log.logMessage("Exception in getting Data Source: "+e1,Log.FATAL);
		Log.logMessage("Error Message      :  "+e1.getMessage(),Log.FATAL);
		Log.logMessage("Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.",Log.FATAL);
		// Without a DataSource, an empty table is returned before any session lookup.
		return new Hashtable();
	}
		test_type= tuningUtils.getTuningTypeIndex(tuneType);
		JMXDataSource jmxdatasource=new JMXDataSource();
		// chartType is overwritten with the column name. getData compares it with Heap_Used and
		// Waiters_Count, or otherwise inserts it into its SQL text.
		chartType = jmxdatasource.getColumnNameForQuery(chartType);
		// This must follow the test_type assignment, because setMinMaxSessionID calls
		// equalsIgnoreCase on test_type.
		this.setMinMaxSessionID();
		Hashtable collection=new Hashtable();
		ArrayList dataList=null;
		// If either session id is missing, the table stays empty. The property maps stored with
		// each series are empty.
		if ((min_session_id!=null)&&(max_session_id!=null)){
			dataList= getData(min_session_id);
			HashMap property=new HashMap();
		    JFreeChartDataSource jFreeChartDataSource= new JFreeChartDataSource();
		    jFreeChartDataSource.setCollection(dataList);
		    jFreeChartDataSource.setProperty(property);
		    collection.put("BeforeTuning", jFreeChartDataSource);
		    dataList= getData(max_session_id);
		    property=new HashMap();
		    jFreeChartDataSource= new JFreeChartDataSource();
		    jFreeChartDataSource.setCollection(dataList);
		    jFreeChartDataSource.setProperty(property);
		    collection.put("AfterTuning", jFreeChartDataSource);
		}
		return collection;
	}
	
	/**
	 * min_session_id comes from ReportDateSource. For test type 1, max_session_id does too.
	 * Otherwise it is the first session_id the query returns for this tune, with 1 as second
	 * parameter, the same test type and type_completed 1; the query gives no ordering. With no
	 * matching row, max_session_id keeps its previous value.
	 */
	public void setMinMaxSessionID() {
		ReportDateSource reportDateSource= new ReportDateSource();
		
		min_session_id=reportDateSource.getBeforeTuningSessionID(tuneId, test_type);
		if (test_type.equalsIgnoreCase(JVMTUNING)){
			max_session_id=reportDateSource.getAfterTuningSessionIDForJVMTuning(tuneId);
		}else{
			
			if (dbVendor.equalsIgnoreCase("MySql")){
				sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? and type_completed=1";
			}else if (dbVendor.equalsIgnoreCase("Oracle")){
				sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=? and type_completed=1";
			}else if (dbVendor.equalsIgnoreCase("Derby")){
				// The three statements differ only in that Derby compares type_completed with the
				// quoted text '1'.
				sql="select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=?  ) and test_type=? and type_completed='1'";
			}
			DateParserUtil dateParserUtil=new DateParserUtil();
			try{
				conn=ds.getConnection();
			    pstmt=conn.prepareStatement(sql);
			    pstmt.setTimestamp(1, dateParserUtil.parseTimestampString(tuneId));
			    pstmt.setInt(2, 1);
			    pstmt.setString(3, test_type);
			    rs=pstmt.executeQuery();
			    if (rs.next()){
			    	max_session_id=	rs.getString(1);
			    }
				
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				// Closes the result set and statement before the connection; failures are printed,
				// not thrown.
				closeStatement();
				if (conn!=null){
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Closes rs and then pstmt, nulling each so that a later call skips it. Close errors are
	 * printed, not thrown.
	 */
	private void closeStatement(){
		if (rs!=null){
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			rs=null;
		}
		if (pstmt!=null){
			try {
				pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			pstmt=null;
		}
	}

	/**
	 * Returns one session's points in dt order. After an SQL error it returns the rows read so
	 * far, possibly none.
	 */
	public ArrayList getData(String session_id){
		ArrayList collection=new ArrayList();
		try{
			
			conn=ds.getConnection();
			String query=null;
			// Heap_Used is converted from bytes to megabytes: MySQL and Oracle round to two
			// decimals and Derby uses ceiling. Waiters_Count joins through data_source_info by
			// data source name. Any other chartType is used directly as a monitor_data column
			// name.
			if (dbVendor.equalsIgnoreCase("MySql")){
				if (chartType.equalsIgnoreCase("Heap_Used")){
					query="select  dt,round(heap_used/(1024*1024),2) as heap_used from monitor_data where session_id=? order by dt";
				}else if (chartType.equalsIgnoreCase("Waiters_Count")){
					query="select  distinct monitor_data.dt as dt,db_monitoring_data.waiters_count from  monitor_data ,db_monitoring_data,data_source_info where db_monitoring_data.mdrl=monitor_data.rl and db_monitoring_data.dbrl=data_source_info.rl and data_source_info.data_source_name=? and monitor_data.session_id=? order by dt";
				}else{
					query="select  dt,"+chartType+" from monitor_data where session_id=? order by dt";
				}
			}else if (dbVendor.equalsIgnoreCase("Oracle")){
				if (chartType.equalsIgnoreCase("Heap_Used")){
					query="select  dt,round(heap_used/(1024*1024),2) as heap_used from  monitor_data where session_id=? order by dt";
				}else if (chartType.equalsIgnoreCase("Waiters_Count")){
					query="select  distinct monitor_data.dt as dt,db_monitoring_data.waiters_count from  monitor_data ,db_monitoring_data,data_source_info where db_monitoring_data.mdrl=monitor_data.rl and db_monitoring_data.dbrl=data_source_info.rl and data_source_info.data_source_name=? and monitor_data.session_id=? order by dt";
				}else{
					query="select  dt,"+chartType+" from  monitor_data where session_id=? order by dt";
				}
			}else if (dbVendor.equalsIgnoreCase("Derby")){
				if (chartType.equalsIgnoreCase("Heap_Used")){
					query="select  dt,ceiling(heap_used/(1024*1024)) as heap_used from  monitor_data where session_id=? order by dt";
				}else if (chartType.equalsIgnoreCase("Waiters_Count")){
					query="select  distinct monitor_data.dt as dt,db_monitoring_data.waiters_count from  monitor_data ,db_monitoring_data,data_source_info where db_monitoring_data.mdrl=monitor_data.rl and db_monitoring_data.dbrl=data_source_info.rl and data_source_info.data_source_name=? and monitor_data.session_id=? order by dt";
				}else{
					query="select  dt,"+chartType+" from  monitor_data where session_id=? order by dt";
				}
			}
			
			DateParserUtil dateParserUtil=new DateParserUtil();
			pstmt=conn.prepareStatement(query);
			int parameterIndex=1;
			// the data source name is bound as a parameter for the waiters count query
			if (chartType.equalsIgnoreCase("Waiters_Count")){
				pstmt.setString(parameterIndex++, datasourcename);
			}
        	// The session id is bound as a timestamp parsed from its text. It goes at position 1
        	// normally, or at position 2, after the data source name, for Waiters_Count.
        	pstmt.setTimestamp(parameterIndex, dateParserUtil.parseTimestampString(session_id));
		    rs=pstmt.executeQuery();
		    String s=null;
		    Timestamp timestamp=null;
		    while(rs.next()){
			     s= rs.getString(1);
			     // Column dt must read yyyy-MM-dd HH:mm:ss at fixed positions. The year minus 1900
			     // and the zero-based month suit the deprecated Timestamp constructor, and
			     // fractions of a second are dropped.
			     timestamp = new Timestamp(Integer.parseInt(s.substring(0, 4))-1900,
			    		 Integer.parseInt(s.substring(5, 7))-1, 
			    		 Integer.parseInt(s.substring(8, 10)), 
			    		 Integer.parseInt(s.substring(11, 13)), 
			    		 Integer.parseInt(s.substring(14, 16)), 
			    		 Integer.parseInt(s.substring(17, 19)), 0);
			     // Column 2 is read as an int, and each value widens minValue or maxValue for both
			     // sessions together.
			     tempint=rs.getInt(2);
			     if (tempint<minValue)
			    	 minValue=tempint;
			     if (tempint>maxValue)
			    	 maxValue=tempint;
			     collection.add(new XYAreaDateNumberChartBean(timestamp,new Integer(tempint)));
			    }


			
		}
		catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeStatement();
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
	 * Returns the change in average throughput from the before session to the after session, as
	 * text with a percent sign; 40 then 30 gives -25.0 %. When the first average is 0 and the
	 * second is 0 or positive, float division gives NaN or Infinity, which is returned without the
	 * sign.
	 */
	public String percentageThroughput() {
		float firstValue=(float)0.0;
		float secondValue=(float)0.0;
		String changes=null;
		ChartDBUtils chartDBUtils=new ChartDBUtils();
		
		firstValue=chartDBUtils.avgThroughPut(min_session_id);
		secondValue=chartDBUtils.avgThroughPut(max_session_id);
		
		changes=((secondValue - firstValue)*100/firstValue)+"";
		if ((changes.equalsIgnoreCase("NaN"))||(changes.equalsIgnoreCase("Infinity"))){
			return changes;
		}else{
			return changes+" %";
		}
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
	public String getDatasourcename() {
		return datasourcename;
	}
	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}
	
}
