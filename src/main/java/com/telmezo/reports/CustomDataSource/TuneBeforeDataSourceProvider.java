/*
 * Builds a JasperReports bean data source that compares one monitored metric before and after a
 * tuning run. The tuneId, chartType and data source name are set first. create() then calls
 * getData twice, once for the before-tuning session and once for the after-tuning session. It
 * pairs their time-series rows by position into TuneBean objects and closes the shared connection
 * and statements. The session ids found along the way also drive percentageThroughput and the
 * getters.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jfreetunecharts.ChartDBUtils;
import com.telmezo.reports.BeanClasses.TuneBean;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.reports.utils.ReportDateSource;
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

public class TuneBeforeDataSourceProvider extends JRAbstractBeanDataSourceProvider {
	String tuneId = null;
	String chartType = null;
	ServiceLocator sl = null;
	DataSource ds = null;
	String dbVendor = "";
	/**
	 * Starts as the tune id through setTuneId, and getData replaces it with the before-tuning
	 * session id.
	 */
	String min_session_id = null;
	String max_session_id = null;
	String message = " ";
	/**
	 * Opened lazily by getData, shared by both getData calls of one create(), and closed in
	 * create()'s finally block, so the next create() reopens it.
	 */
	Connection conn = null;
	PreparedStatement pstmt = null;
	PreparedStatement pstmt2 = null;
	/**
	 * Set to false when create() builds no beans; no method here sets it back to true.
	 */
	boolean flag = true;
	String datasourcename = null;

	public TuneBeforeDataSourceProvider() {
		super(TuneBean.class);
	}
	public void setTuneId(String tune_id){
		tuneId = tune_id;
		// getData later overwrites this with the before-tuning session id.
		min_session_id = tuneId;
	}
	public void setChartType(String chart_type){
		chartType = chart_type;
	}
	public boolean getFlagForCollection(){
		return flag;
	}

	public JRDataSource create(JasperReport report) throws JRException {
		
		ArrayList collection = new ArrayList();
		// Both calls run on the same connection, which stays open until the finally block below,
		// so the result sets can still be read here.
		ResultSet min_rs = getData("min_session_id");
		PreparedStatement min_pstmt = pstmt2;
		ResultSet max_rs = getData("max_session_id");
		try {
			if (min_rs != null && max_rs != null) {
				String minSessionIdText = null;
				Timestamp ts1 = null;
				String maxSessionIdText = null;
				Timestamp ts2 = null;
				String servername = null;
				String server_ip = null;
				// Rows are paired by position, so the loop stops at the shorter result set;
				// max_rs.next() is evaluated first.
				while (max_rs.next() && min_rs.next()) {
					minSessionIdText = min_rs.getString(1);
					// Column 1 is read as text laid out as year-month-day hour:minute:second at
					// fixed offsets. The year has 1900 subtracted and the month 1 subtracted
					// because this Timestamp constructor takes years since 1900 and zero-based
					// months, so month text "04" becomes 3. Any string shorter than 19 characters
					// throws, and the generic catch below ends the report with an error.
					ts1 = new Timestamp(Integer.parseInt(minSessionIdText.substring(0, 4)) - 1900,
							Integer.parseInt(minSessionIdText.substring(5, 7)) - 1,
							Integer.parseInt(minSessionIdText.substring(8, 10)),
							Integer.parseInt(minSessionIdText.substring(11, 13)),
							Integer.parseInt(minSessionIdText.substring(14, 16)),
							Integer.parseInt(minSessionIdText.substring(17, 19)), 0);
					maxSessionIdText = max_rs.getString(1);
					ts2 = new Timestamp(Integer.parseInt(maxSessionIdText.substring(0, 4)) - 1900,
							Integer.parseInt(maxSessionIdText.substring(5, 7)) - 1,
							Integer.parseInt(maxSessionIdText.substring(8, 10)),
							Integer.parseInt(maxSessionIdText.substring(11, 13)),
							Integer.parseInt(maxSessionIdText.substring(14, 16)), 
							Integer.parseInt(maxSessionIdText.substring(17, 19)), 0);
					servername = min_rs.getString(3);
					// The server address is looked up by the server_name column, so each bean
					// carries the monitored server's name and address.
					server_ip=ServerRuntimeService.getInstance().getServer(servername).getAddress();
					
					collection.add(new TuneBean(ts1, min_rs.getString(2), ts2,max_rs.getString(2),servername,server_ip));
				}

			}
		} catch (SQLException se) {
			Log.logMessage("Exception while accessing resultset for collection of bean in TuneBeforeDataSourceProvider.java :"+ se.getMessage(),Log.DEBUG);
			se.printStackTrace();
			throw new JRException(se);
		} catch (Exception e) {
					Log.logMessage("Exception while accessing resultset for collection of bean in TuneBeforeDataSourceProvider.java :"+ e.getMessage(),Log.DEBUG);
					e.printStackTrace();
					throw new JRException(e);
		} finally {
			if (conn != null) {
				try {
					if (min_rs != null) {
						min_rs.close();
					}
					if(max_rs != null){
						max_rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
					if (pstmt2 != null) {
						pstmt2.close();
					}
					if (min_pstmt != null) {
						min_pstmt.close();
					}
				} catch (SQLException se) {
					Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement . "+ se.getMessage());
				} catch (Exception e) {
					Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement .  "+ e.getMessage());
				}
				try {
					conn.close();
				} catch (SQLException e1) {
					Log.logMessage("SQL Exception while closing connection . "+ e1.getMessage());
				}
			}
		}
		// An empty collection still yields a valid, empty data source; callers can check
		// getFlagForCollection to tell this case apart.
		if(collection.size()==0){
			flag=false;
		}
		return new JRBeanCollectionDataSource(collection);
		
	}

	public void dispose(JRDataSource dataSource) throws JRException {
	}

	/**
	 * Returns rows of (time, metric value, server name) for the session chosen by session_id,
	 * either "min_session_id" or "max_session_id". It returns null when tuneId is 18 characters or
	 * shorter after trimming, when no connection can be had, or when any query fails. In those
	 * cases create() adds no beans.
	 */
	public ResultSet getData(String session_id) {
		ResultSet rs = null;
		String query = null;
		ResultSet rs1 = null;
		// Set to Derby on every call, so the Derby SQL text is the one used below.
		dbVendor = "Derby";
		if (tuneId != null && tuneId.trim().length() > 18) {
			String sql = null;
			try {
				if (conn == null || (conn != null && conn.isClosed())) {
				conn = getConnection();
				}
				if (conn != null) {
					String sqlquery = "";
					
					com.telmezo.utils.DateParserUtil dateParserUtil= new com.telmezo.utils.DateParserUtil();
					// This query only checks whether the tune has a valid session with test_type
					// 3; that decides how the after-tuning session is found.
					sqlquery = "select test_type  from session_info,tune_sessions where session_info.session_id=tune_sessions.session_id and  tune_sessions.tune_id=? and tune_sessions.valid_tuning_session=? and session_info.test_type=3";
					if (pstmt != null) {
						pstmt.close();
					}
					pstmt = conn.prepareStatement(sqlquery);
					pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));
					pstmt.setInt(2,1);
					rs= pstmt.executeQuery();
					String test_type_string=null;
					boolean cpTuningCondation=false;
					if(rs.next()){
						cpTuningCondation=true;
					}
					ReportDateSource reportDateSource = new ReportDateSource();
					min_session_id = reportDateSource.getBeforeTuningSessionID(tuneId);
					if(cpTuningCondation){
					if (dbVendor.equalsIgnoreCase("MySql")) {
						sql = "select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=3 and type_completed=1";
					} else if (dbVendor.equalsIgnoreCase("Oracle")) {
						sql = "select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=3 and type_completed=1";
					} else if (dbVendor.equalsIgnoreCase("Derby")) {
						// Derby's variant compares type_completed with a quoted '1'.
						sql = "select session_id from session_info where session_id in(select session_id from tune_sessions where tune_id=? and valid_tuning_session=? ) and test_type=3 and type_completed='1'";
					}
					pstmt.close();
					pstmt = conn.prepareStatement(sql);
					pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));
					pstmt.setInt(2, 1);
					rs= pstmt.executeQuery();
					// Only the first matching session is used as the after-tuning session.
					if(rs.next()){
						max_session_id=rs.getString(1);
					}
					}else{
						max_session_id = reportDateSource.getAfterTuningSessionIDForJVMTuning(tuneId);	
					}
					

					JMXDataSource jmxdatasource = new JMXDataSource();
					// The field is replaced with the name returned by getColumnNameForQuery, so
					// the branches below test the returned name.
					chartType = jmxdatasource.getColumnNameForQuery(chartType);

					boolean waitersCount = false;
					if (chartType.equalsIgnoreCase("Heap_Used")) {
						if (dbVendor.equalsIgnoreCase("MySql")) {
							// Heap usage is divided by 1024*1024 to report it in megabytes.
							query = "select  md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name from monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
						} else if (dbVendor.equalsIgnoreCase("Oracle")) {
							query = "select  md.dt as dt,round(md.heap_used/(1024*1024),2) as heap_used, si.server_name as server_name from monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
						} else if (dbVendor.equalsIgnoreCase("Derby")) {
							query = "select md.dt as dt,ceiling(heap_used/(1024*1024)) as heap_used, si.server_name as server_name from monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
						}
					} else if(chartType.equalsIgnoreCase("Waiters_Count")){
						// the data source name is bound as the third parameter
						query = "select md.dt,dmd.waiters_count, si.server_name as server_name from db_monitoring_data dmd,monitor_data md,data_source_info dsi, session_info si where dmd.mdrl=md.rl and dmd.dbrl=dsi.rl and md.session_id=? and si.session_id=? and dsi.data_source_name=? order by md.dt";
						waitersCount = true;
					}else {
						// chartType is concatenated into the SQL text rather than bound, so only a
						// plain identifier or a qualified name such as md.col is accepted.
						// Anything else throws, and the catch below turns it into a null return.
						if (!isColumnName(chartType)) {
							throw new SQLException("Unsupported chart column: " + chartType);
						}
						query = "select  md.dt as dt,"+chartType+",si.server_name as server_name from  monitor_data md, session_info si where md.session_id=? and si.session_id=? order by dt";
					}
					pstmt2 = conn.prepareStatement(query);
					// The same session id is bound to both monitor_data and session_info, so the
					// server name comes from that session's own row.
					if (session_id.equals("min_session_id")) {
						pstmt2.setTimestamp(1,dateParserUtil.parseTimestampString(min_session_id));
					    pstmt2.setTimestamp(2,dateParserUtil.parseTimestampString(min_session_id));
					} else if (session_id.equals("max_session_id")) {
						pstmt2.setTimestamp(1,dateParserUtil.parseTimestampString(max_session_id));
					    pstmt2.setTimestamp(2,dateParserUtil.parseTimestampString(max_session_id));
					}
					if (waitersCount) {
						// A third parameter exists only in the waiters-count query.
						pstmt2.setString(3, datasourcename);
					}
					rs1 = pstmt2.executeQuery();
				}
			} catch (SQLException se) {
				Log.logMessage("Exception while executing query for geeting data in TuneBeforeDataSourceProvider in getData() method: "+ se.getMessage(),Log.DEBUG);
				se.printStackTrace();
			} catch (Exception e) {
				Log.logMessage("Exception while executing query for geeting data in TuneBeforeDataSourceProvider in getData() method:"+ e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}

		}
		return rs1;
	}
	
	private static boolean isColumnName(String name) {
		// Matches a letter or underscore followed by letters, digits or underscores, optionally
		// followed by one dot and a second such part. For example, "cpu_usage" and "md.cpu_usage"
		// pass, and "a b" or "x;y" fail.
		return name != null
				&& name.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
	}
	
	public Connection getConnection() {
		// This local shadows the field, so getConnection never changes the shared connection
		// itself; getData assigns the result.
		Connection conn = null;
		sl = ServiceLocator.getInstance();
		try {
			ds = sl.getDataSource();
		} catch (Exception e) {
			// On failure, message holds a user-facing text for getMessage, and the method returns
			// null.
			message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting dataSource:" + e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		try {
			if (ds != null) {
				conn = ds.getConnection();
			}
		} catch (SQLException se) {
			message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:" + se.getMessage(),Log.DEBUG);
			se.printStackTrace();
		} catch (Exception e) {
			message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:" + e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * Gives the percent change in average throughput from the before session to the after session.
	 * For example, 200 before and 250 after give 100*50/200 = 25.0, returned as "25.0 %".
	 */
	public String percentageThroughput(){
		
		float firstValue=0,secondValue=0;
		String changes=null;
		ChartDBUtils chartDBUtils=new ChartDBUtils();
		firstValue=chartDBUtils.avgThroughPut(min_session_id);
		secondValue=chartDBUtils.avgThroughPut(max_session_id);
		
		// With float division, a zero first value gives Infinity, or NaN if both are zero, rather
		// than an exception.
		changes=""+((100*(secondValue-firstValue))/firstValue);
		// These special values are returned without the percent sign.
		if(changes.equalsIgnoreCase("NaN")|| changes.equalsIgnoreCase("Infinity")){
			return changes;
		}else {
		return changes+" %";
		}

}

	public String getMessage() {
		return message;
	}
	public String getMax_session_id(){
		return max_session_id;
	}
	public String getMin_session_id(){
		return min_session_id;
	}
	public String getDatasourcename() {
		return datasourcename;
	}

	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}
	
}
