/*
 * Builds the rows for a per-session report as a JasperReports data source of EachSessionDataBean
 * objects. A caller sets tuneId, tuneType, chartType and datasourcename first; create then calls
 * getData, which gets SQL from the Derby DAO, opens a connection and runs the query with those
 * settings. create turns each result row into a bean, adding pool capacities from a TuningState
 * and the server's address, then closes the statement and connection that getData left in the
 * shared fields. An empty result clears the flag that getFlagForCollection reports.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.reports.BeanClasses.EachSessionDataBean;
import com.telmezo.reports.BeanClasses.TuningState;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DeviceDAO;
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

/**
 * Return result for each session report.
 */
public class EachSessionDataSourceProvider extends JRAbstractBeanDataSourceProvider{
	
	public String groupby = null;
	String chartType = null;
	String datasourcename = null;
	String tuneType = null;
	ReportDateSource reportDateSource = null;
	TuningState tuningState = null;
	String server = null;
	String server_ip = null;	

	public String getTuneType() {
		return tuneType;
	}

	public void setTuneType(String tuneType) {
		this.tuneType = tuneType;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
		
	public String tuneId = null;
	ServiceLocator sl = null;
	DataSource ds = null;
	String dbVendor = "";
	String message = " ";
	/**
	 * getData sets conn and pstmt, and the finally block of create closes them, so create must be
	 * the caller that owns them.
	 */
	Connection conn = null;
	PreparedStatement pstmt = null;
	/**
	 * Only ever set to false, when create finds no rows, and never set back, so one empty run
	 * marks this instance for good.
	 */
	boolean flag = true;
	TuningUtils tuningUtils = new TuningUtils();

     /**
      * Constructor
      */
	public EachSessionDataSourceProvider() {
		// Passing the bean class lets JasperReports read report fields from EachSessionDataBean
		// properties.
		super(EachSessionDataBean.class);
	}
	
	/**
	 * Set tune_id to create report 
	 * @param tuneId
	 */
	public void setTuneId(String tuneId) {
		this.tuneId = tuneId;
	 }
	
	
	public boolean getFlagForCollection(){
		return flag;		
	}
		 
	/*
	 *  creates collection of beans that represents the datasource for the report
	 */
	public JRDataSource create( JasperReport report ) throws JRException
	{
		ArrayList collection = new ArrayList();
		
		//generate the resultset with data according to selected tuneId
		ResultSet rs = getData();
		
		String testCondition = "";
		 String test_type = null;
		 
		/*
		 * Populates the BeanClass for each row of the resultset 
		 */
		String dtText = null;
		Timestamp ts1 = null;
		String sessionIdText = null;
		Timestamp ts2  = null;	
		
		try{
			if(rs!=null){
				while (rs.next())
				{
					// Column 1 must hold a text timestamp laid out as year at 0-3, month at 5-6,
					// day at 8-9, hour at 11-12, minute at 14-15 and second at 17-18; a shorter or
					// non-numeric value throws, and the catch below ends the report with an error.
					dtText = rs.getString(1);
					// The deprecated Timestamp constructor counts years from 1900 and months from
					// zero, hence the two subtractions; nanoseconds are fixed at zero.
					ts1 = new Timestamp(Integer.parseInt(dtText.substring(0,4))-1900,
										Integer.parseInt(dtText.substring(5,7))-1,
										Integer.parseInt(dtText.substring(8,10)),
										Integer.parseInt(dtText.substring(11,13)),
										Integer.parseInt(dtText.substring(14,16)),
										Integer.parseInt(dtText.substring(17,19)), 0 );
					
					sessionIdText = rs.getString(2);
					ts2 = new Timestamp(Integer.parseInt(sessionIdText.substring(0,4))-1900,
										Integer.parseInt(sessionIdText.substring(5,7))-1,
										Integer.parseInt(sessionIdText.substring(8,10)),
										Integer.parseInt(sessionIdText.substring(11,13)),
										Integer.parseInt(sessionIdText.substring(14,16)),
										Integer.parseInt(sessionIdText.substring(17,19)), 0 );					
					test_type = tuningUtils.getTuningTypeIndex(tuneType);
					reportDateSource = new ReportDateSource();
					// Pool capacities come from the tuning state at the session's end time (column
					// 2) for the chosen data source.
					tuningState = reportDateSource.getTuningState(sessionIdText,datasourcename);
					server = rs.getString(8);
					// Column 8 is the server name, and its address is looked up through the
					// runtime service for every row.
					server_ip=ServerRuntimeService.getInstance().getServer(server).getAddress();
					// Column 3 is read as an int and columns 4 and 5 as strings; any exception
					// is thrown on as a JRException.
					collection.add(new EachSessionDataBean(ts1,
												ts2,
												new Integer (rs.getInt (3)),
												rs.getString (4),
												rs.getString (5),
												tuningState.getConnectionPoolInitialCapacity(),
												tuningState.getConnectionPoolMaxCapacity(),
												server, server_ip));
				}
				
				}
		}catch(SQLException se ){
			Log.logMessage("Exception while accessing resultset for collection of bean in ThreadPoolInfoDataSourceProvider.java :"+se.getMessage(),Log.DEBUG);
			se.printStackTrace();
			throw new JRException(se);
		} catch ( Exception e ){
			Log.logMessage("Exception while accessing resultset for collection of bean in ThreadPoolInfoDataSourceProvider.java"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
			throw new JRException(e);
		}finally {
			// Closing depends only on the field conn, so the result set and statement are closed
			// only when a connection was opened; each step is logged instead of thrown so the
			// connection close is still tried.
			if(conn!=null){
			    	try{
			    		if(rs!=null)
			    			rs.close();
				    	if(pstmt!=null)
				    		pstmt.close();	
		    		}catch(SQLException se){
		    			Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+se.getMessage());
		    		}catch(Exception e){
		    			Log.logMessage("SQL Exception while closing ResultSet, PreparedStatement and connection.  "+e.getMessage());
		    		}				
					try{
			    		conn.close();
		    		}catch(SQLException e){
		    			Log.logMessage("SQL Exception while closing  connection.  "+e.getMessage());
		    		}
					
		    	}
		}
		
		if(collection.size() == 0){
			flag = false;
		}
		return new JRBeanCollectionDataSource( collection );
	}

	/**
	 * Resources are released at the end of create, so nothing is done here.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}
	
	/*
	 *  returns resultset based on selected tuneId
	 */
 	public ResultSet getData(){	  

		ResultSet rs = null;
		// The trimmed tuneId must be longer than 18 characters because it is parsed as a timestamp
		// string below; a 19-character value passes, an 18-character one does not.
		if(tuneId != null && tuneId.trim().length() > 18){
			
			String query = null;
			// dbVendor is assigned here just before the checks, so the Derby factory is the branch
			// taken.
			dbVendor = "Derby";
			DAOFactory dbDao = null;
			try{
				if(dbVendor.equalsIgnoreCase("MySql")){
				    dbDao = new DAOFactoryMySql("MySql");
				 }else if(dbVendor.equalsIgnoreCase("Oracle")){
				    dbDao = new DAOFactoryOracle("Oracle");
				 }else if(dbVendor.equalsIgnoreCase("Derby")){
				    dbDao = new DAOFactoryDerby("Derby");
				}
				DeviceDAO devDAO = dbDao.getDeviceDAO();
				// If getting the SQL fails, query stays null and prepareStatement below fails,
				// which the next catch logs.
				query = devDAO.getResultForEachSessionSql(chartType,datasourcename);
			}catch(Exception e){
				Log.logMessage("Exception while getting query from dao for ThreadPoolInfoDataSourceProvider.java : "+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			}

			try{			
				DateParserUtil dateParserUtil = new DateParserUtil();
			    conn = getConnection();
			    String test_type = null;
			    test_type = tuningUtils.getTuningTypeIndex(tuneType);
			    
			    if(conn!=null){
					pstmt = conn.prepareStatement(query);
					// Parameter 1 is the tune id as a timestamp, parameter 2 is fixed at 1 and
					// parameter 3 is the index for tuneType.
					pstmt.setTimestamp(1,dateParserUtil.parseTimestampString(tuneId));			
		    	    pstmt.setInt(2,1);
					pstmt.setString(3,test_type);			
	    			rs = pstmt.executeQuery();   
				}
			}catch(SQLException se ){
				Log.logMessage("Exception while executing query for geeting data in ThreadPoolInfoDataSourceProvider.java in getData() method:"+se.getMessage(),Log.DEBUG);
				se.printStackTrace();
			}catch ( Exception e ){
				Log.logMessage("Exception while executing query for geeting data in ThreadPoolInfoDataSourceProvider.java in getData() method:"+e.getMessage(),Log.DEBUG);
				e.printStackTrace();
			} 
		}
		 return rs;
	 }
	
	
    /**
     * Provides a database connection from the data source
     * @return Connection
     */
    public Connection getConnection(){
    	String driver = "com.mysql.jdbc.Driver";
		String connectString = "jdbc:mysql://203.0.113.10:3306/autopilot9";
		String user = "root";
		String password = "CHANGE_ME";
		Connection conn = null;
    	// The connection comes from the ServiceLocator data source; the local settings above are
    	// not used to connect.
    	sl = ServiceLocator.getInstance();	
        try{
            ds = sl.getDataSource();
        }catch(Exception  e){
        	message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
        	e.printStackTrace();
        }
        try {
        	if(ds!=null){
            	conn = ds.getConnection();
          		}
        }catch(SQLException  e) {
        	message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
        	e.printStackTrace();
        }catch(Exception  e) {
        	message = "System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
        	e.printStackTrace();
        }
      	
        // Null when no data source or connection could be had; message then holds the failure
        // text.
        return conn;
    }
    public String getMessage(){
    	 // Holds a single space until a connection attempt in getConnection fails.
    	 return message;
    }
	

	public String getDatasourcename() {
		return datasourcename;
	}

	public void setDatasourcename(String datasourcename) {
		this.datasourcename = datasourcename;
	}

}
