/*
 * Builds a JasperReports bean data source for a custom analyzer report by running two date-ranged
 * SQL queries and turning their rows into CustomAnalyzerBean objects. A caller first fills the
 * public fields through the setters, including server, mbean, date parts, grouping, ordering, data
 * source name and the list of metric names, and then calls create. create calls getDataNew and
 * then getData. Each picks a DeviceDAO by the applicare.dbVendor property to build its query text,
 * and both run on the shared conn field. create converts both result sets, concatenates the beans
 * and closes the statements and the connection before returning.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.BeanClasses.CustomAnalyzerBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class CustomAnalyzerDataSourceProvider extends JRAbstractBeanDataSourceProvider {

	/**
	 * Report parameters set by the setters and read by getData and getDataNew; the date parts must
	 * be numeric text because both query methods parse them with Integer.parseInt.
	 */
	public String mbean_name=null;
	public String mbean_property=null;
	public String server_name=null;

	public String yy_from=null;
	public String mon_from=null;
	public String dat_from=null;
	
	public String yy_to=null;
	public String mon_to=null;
	public String dat_to=null;
	
	/**
	 * groupby reaches only the mbean query, while orderby is passed to both queries.
	 */
	public String groupby=null;
	public String orderby=null;
			
	ServiceLocator sl=null;
	DataSource ds=null;
	String dbVendor="";
    String message=" ";
	/**
	 * Connection shared by both query methods and closed in create's finally block; getDataNew
	 * always replaces it with a fresh connection, while getData opens one only when it is still
	 * null.
	 */
	Connection conn=null;
    /**
     * pstmt backs getData's result set and pstmt1 backs getDataNew's; both stay open until create
     * closes them.
     */
    PreparedStatement pstmt = null;
    PreparedStatement pstmt1 = null;
    /**
     * Starts true and is set false when a create call yields no beans; nothing sets it back to
     * true, so getFlagForCollection keeps reporting false for this instance afterwards.
     */
    boolean flag = true;
    
/**
 * Passes CustomAnalyzerBean as the bean class so the base provider can expose that bean's
 * properties as report fields.
 */
public CustomAnalyzerDataSourceProvider() {
		super(CustomAnalyzerBean.class);
	}


public void setMbean_name(String mbean_name)
{
	this.mbean_name=mbean_name;
}
public void setMbean_property(String mbean_property)
{
	this.mbean_property=mbean_property;
}
public void setServer_name(String server_name)
{
	this.server_name=server_name;
}
public void setYy_from(String yy_from)
{
	this.yy_from=yy_from;
}
public void setMon_from(String mon_from)
{
	this.mon_from=mon_from;
}
public void setDat_from(String dat_from)
{
	this.dat_from=dat_from;
}
public void setYy_to(String yy_to)
{
	this.yy_to=yy_to;
}
public void setMon_to(String mon_to)
{
	this.mon_to=mon_to;
}
public void setDat_to(String dat_to)
{
	this.dat_to=dat_to;
}
public void setGroupby(String groupby)
{
	this.groupby=groupby;
}
public void setOrderby(String orderby)
{
	this.orderby=orderby;
}
public boolean getFlagForCollection()
{
	return this.flag;
}

String dataSourceName = null ;
public String getDataSourceName() {
	return dataSourceName;
}

public void setDataSourceName(String dataSourceName) {
	this.dataSourceName = dataSourceName;
}

/**
 * Metric names read by create for the second result set; they are matched case-insensitively
 * against five known names and any other name is ignored. The list must be non-null whenever
 * getDataNew returns rows.
 */
List listForData = null;

public List getListForData() {
	return listForData;
}

public void setListForData(List listForData) {
	this.listForData = listForData;
}

@Override
public JRDataSource create(JasperReport report) throws JRException 
{
	ArrayList collection = new ArrayList();
	List listMbeanProps = new ArrayList();
	List listQueueSize = new ArrayList();
	List listHeapUsedCollectiion = new ArrayList();
	List listCpuUsed = new ArrayList();
	List listThroughput = new ArrayList();
	List listWaitersCount = new ArrayList();

	JMXDataSource jmxdatasource = new JMXDataSource();
	// getDataNew runs first because it opens conn unconditionally, and getData then reuses that
	// connection; with the calls swapped, the connection getData opened would be overwritten and
	// never closed.
	ResultSet rs1=getDataNew();
	
	ResultSet rs=getData();
	try
	{
		// Either result set is null when the vendor, connection or query step failed; that set is
		// then skipped rather than failing the report.
		if(rs!=null)
		{
			while(rs.next())
			{
				// timestamp columns come back as "yyyy-MM-dd HH:mm:ss" text
				String dtText=rs.getString(1);
				// Builds the timestamp from fixed character positions of the text: 0-4 year, 5-7
				// month, 8-10 day, 11-13 hour, 14-16 minute, 17-19 second. The deprecated
				// constructor takes years since 1900 and a zero-based month, so month text 04
				// becomes 3; shorter or non-numeric text throws and is rethrown as JRException.
				Timestamp date1 = new Timestamp(Integer.parseInt(dtText.substring(0, 4))-1900,Integer.parseInt(dtText.substring(5, 7))-1,Integer.parseInt(dtText.substring(8, 10)),Integer.parseInt(dtText.substring(11, 13)),Integer.parseInt(dtText.substring(14, 16)),Integer.parseInt(dtText.substring(17, 19)),0);
				
				String sessionIdText=rs.getString(5);
				// Column 5 of the mbean query is parsed the same way and becomes the bean's second
				// timestamp.
				Timestamp date2 = new Timestamp(Integer.parseInt(sessionIdText.substring(0, 4))-1900,Integer.parseInt(sessionIdText.substring(5, 7))-1,Integer.parseInt(sessionIdText.substring(8, 10)),Integer.parseInt(sessionIdText.substring(11, 13)),Integer.parseInt(sessionIdText.substring(14, 16)),Integer.parseInt(sessionIdText.substring(17, 19)),0);

				// Each mbean row yields one bean labelled with the configured mbean_property and
				// carrying the integer from column 2.
				listMbeanProps.add(new CustomAnalyzerBean(date1,date2,mbean_property,rs.getInt(2)));


			}
		}
		if(rs1!=null)
		{
			while(rs1.next())
			{
				
				String dtText=rs1.getString(1);
				Timestamp date1 = new Timestamp(Integer.parseInt(dtText.substring(0, 4))-1900,Integer.parseInt(dtText.substring(5, 7))-1,Integer.parseInt(dtText.substring(8, 10)),Integer.parseInt(dtText.substring(11, 13)),Integer.parseInt(dtText.substring(14, 16)),Integer.parseInt(dtText.substring(17, 19)),0);
				
				// The thread pool query carries its second timestamp in column 2 rather than
				// column 5.
				String sessionIdText=rs1.getString(2);
				Timestamp date2 = new Timestamp(Integer.parseInt(sessionIdText.substring(0, 4))-1900,Integer.parseInt(sessionIdText.substring(5, 7))-1,Integer.parseInt(sessionIdText.substring(8, 10)),Integer.parseInt(sessionIdText.substring(11, 13)),Integer.parseInt(sessionIdText.substring(14, 16)),Integer.parseInt(sessionIdText.substring(17, 19)),0);
				
				Map<String, String> mp = new HashMap<String, String>();
				
				// For every row, each requested metric name adds one bean to its own list, reading
				// the value from the column JMXDataSource maps that name to; a name listed twice
				// adds two beans per row.
				for(Iterator itr=listForData.iterator();itr.hasNext();)
				{
					String custom = (String) itr.next();
				
					if(custom.equalsIgnoreCase("CPU Used" ))
					{
						listCpuUsed.add(new CustomAnalyzerBean(date1,date2,custom,rs1.getInt(jmxdatasource.getColumnNameForQuery(custom))));
						
					}
					else if(custom.equalsIgnoreCase("Heap Used"))
					{
						listHeapUsedCollectiion.add(new CustomAnalyzerBean(date1,date2,custom,rs1.getInt(jmxdatasource.getColumnNameForQuery(custom))));
					}
					else if(custom.equalsIgnoreCase("Queue Size"))
					{
						listQueueSize.add(new CustomAnalyzerBean(date1,date2,custom,rs1.getInt(jmxdatasource.getColumnNameForQuery(custom))));
					}
					else if(custom.equalsIgnoreCase("Throughput"))
					{
						listThroughput.add(new CustomAnalyzerBean(date1,date2,custom,rs1.getInt(jmxdatasource.getColumnNameForQuery(custom))));
					}
					else if(custom.equalsIgnoreCase("Waiters Count"))
					{
						listWaitersCount.add(new CustomAnalyzerBean(date1,date2,custom,rs1.getInt(jmxdatasource.getColumnNameForQuery(custom))));
					}
				}
			}
		}
		// The concatenation order fixes the bean order in the report: all mbean rows first, then
		// CPU, heap, queue, throughput and waiters rows, each in query row order.
		collection.addAll(listMbeanProps);
		collection.addAll(listCpuUsed);
		collection.addAll(listHeapUsedCollectiion);
		collection.addAll(listQueueSize);
		collection.addAll(listThroughput);
		collection.addAll(listWaitersCount);
	}
	catch (SQLException se)
	{
		// Any failure during conversion is logged and rethrown as JRException, so the report fails
		// instead of receiving partial data; the finally block still runs its cleanup.
		Log.logMessage("Exception while accessing resultset for collection of bean in mbean data source provider :"+se
				.getMessage(),Log.DEBUG);
		se.printStackTrace();
		throw new JRException("Exception while accessing resultset for collection of bean in mbean data source provider", se);
	} 
	catch (Exception e) 
	{
		Log.logMessage("Exception while accessing resultset for collection of bean in mbean data source provider :"
				+ e.getMessage(),Log.DEBUG);
		e.printStackTrace();
		throw new JRException("Exception while accessing resultset for collection of bean in mbean data source provider", e);

	} 
	finally 
	{
		// Cleanup runs only when a connection exists, and it closes result sets and statements
		// before the connection.
		if(conn!=null)
		{
			try 
			{
				if (rs != null)
						{
					rs.close();} 
				if (pstmt != null) 
				{
					pstmt.close();
				}
				
				if (rs1 != null)
				{
					rs1.close();}
				
				if (pstmt1 != null) 
				{
					pstmt1.close();
				}
			} 
			catch(SQLException se) 
			{

				Log
				.logMessage("SQL Exception while closing ResultSet, "
						+ "PreparedStatement and connection "
						+ se.getMessage());
			} 
			catch(Exception e)
			{

				Log
				.logMessage("SQL Exception while closing ResultSet, "
						+ "PreparedStatement and connection  "
						+ e.getMessage());
			}
			// The connection close sits in its own try so that it still runs after a failure while
			// closing the statements or result sets.
			try 
			{
				if (conn != null) 
				{
					conn.close();
				}
			} 
			catch(SQLException e) 
			{

				Log
				.logMessage("SQL Exception while closing connection "
						+ e.getMessage());
			} 
		}
	}
	if (collection.size()==0)
	{
		flag = false;
	}
	return new JRBeanCollectionDataSource(collection);
}
	/**
	 * Nothing is released here because create has already closed the JDBC resources before
	 * returning the in-memory bean collection.
	 */
	@Override
	public void dispose(JRDataSource dataSource) throws JRException {
	
	}
	
	/**
	 * Builds the thread pool record query for the server, data source name and date range,
	 * executes it on a new connection stored in conn, and returns the open result set. It returns
	 * null when any step fails, and such failures are only logged.
	 */
	public ResultSet getDataNew() 
	{
		ResultSet rs1=null;
		String query=null; 
		dbVendor=ApplicareProperties.get("applicare.dbVendor");
		 DAOFactory dbDao=null;
		
		try
		{ 
			 // The vendor property chooses the DAO factory by case-insensitive name; for any other
			 // value dbDao stays null, the next call throws, and the exception is logged with
			 // query left null.
			 if(dbVendor.equalsIgnoreCase("MySql"))
				{
					
					dbDao=new DAOFactoryMySql("MySql");
				}
				else if(dbVendor.equalsIgnoreCase("Oracle"))
				{
					dbDao=new DAOFactoryOracle("Oracle");
				}
				else if(dbVendor.equalsIgnoreCase("Derby"))
				{
					dbDao=new DAOFactoryDerby("Derby");
				}
				 DeviceDAO devDAO=dbDao.getDeviceDAO();
			 query=devDAO.getThreadPoolInfoRecordQuery(server_name,dataSourceName,yy_from,mon_from,dat_from,yy_to,mon_to,dat_to,orderby);
			 Log.logMessage("Query Value is: "+query,Log.DEBUG);
		}
		catch(Exception e)
		{
			Log.logMessage("Exception while getting query from dao for WeblogicAnalyzerDataSourceProvider.java : "+e.getMessage(),Log.DEBUG);
			 e.printStackTrace();
		}
		try 
		{

			// Replaces any connection already held in conn; create relies on getDataNew running
			// before getData so that both statements share this one connection.
			conn=this.getConnection();
			if(conn!=null)
			{
				Log.logMessage("Connection is not null ");
				
				int yyfrom=0;
				int monfrom=0;
				int datfrom=0;
				
				int yyto=0;
				int monto=0;
				int datto=0;
				
				// A null or non-numeric date part throws NumberFormatException, which lands in the
				// generic catch, so the method returns null.
				yyfrom=Integer.parseInt(this.yy_from);
				monfrom=Integer.parseInt(this.mon_from); 
				datfrom=Integer.parseInt(this.dat_from);
				
				yyto=Integer.parseInt(this.yy_to);
				monto=Integer.parseInt(this.mon_to); 
				datto=Integer.parseInt(this.dat_to);
		
				pstmt1=conn.prepareStatement(query);
				
				// The query's two placeholders take the range bounds: the from date at midnight
				// and the to date at 23:59:59. The whole end day is therefore included; from and
				// to set to the same day select that day only.
				pstmt1.setTimestamp(1,new Timestamp(yyfrom-1900, monfrom-1, datfrom, 0, 0, 0, 0));
				pstmt1.setTimestamp(2,new Timestamp(yyto-1900, monto-1, datto, 23, 59, 59, 0));

				rs1 = pstmt1.executeQuery();
				Log.logMessage("Statement Executed ");
			}
			else
			{
				Log.logMessage("Connection is null ");
			}
		} 
		catch (SQLException se)
		{

			Log.logMessage("Exception while executing query for geeting data in WeblogicAnalyzerDataSourceProvider.java in getData() method:"+se
					.getMessage(),Log.DEBUG);
			se.printStackTrace();
		} 
		catch (Exception e) 
		{
			Log.logMessage("Exception while executing query for geeting data in WeblogicAnalyzerDataSourceProvider.java in getData() method:"
					+ e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		} 

		Log.logMessage("Returning Result Set ");
		return rs1;
	}
/**
 * Builds the mbean range query from the mbean name, property, grouping and ordering, and executes
 * it on conn, opening a connection only when none is held. It returns the result set, or null
 * after logging any failure.
 */
public ResultSet getData() 
{
	String query=null; 
	 dbVendor=ApplicareProperties.get("applicare.dbVendor");
	 DAOFactory dbDao=null;
	try
	{
		
		if(dbVendor.equalsIgnoreCase("MySql"))
		{
			
			dbDao=new DAOFactoryMySql("MySql");
		}
		else if(dbVendor.equalsIgnoreCase("Oracle"))
		{
			dbDao=new DAOFactoryOracle("Oracle");
		}
		else if(dbVendor.equalsIgnoreCase("Derby"))
		{
			dbDao=new DAOFactoryDerby("Derby");
		}
		
		 DeviceDAO devDAO=dbDao.getDeviceDAO();
	
		query=devDAO.getMBeanRangeWiseRecord(server_name,yy_from,mon_from,dat_from,yy_to,mon_to,dat_to,mbean_name,mbean_property,groupby,orderby);
		
	}
	catch(DataAccessException dae)
	{
		Log.logMessage("Exception while getting query from dao: in CustomAnalyzerDataSourceProvider.java"+dae.getMessage(),Log.DEBUG);
		 dae.printStackTrace();
	}
	catch(Exception e)
	{
		Log.logMessage("Exception while getting query from dao: in CustomAnalyzerDataSourceProvider.java"+e.getMessage(),Log.DEBUG);
		 e.printStackTrace();
	}
	ResultSet rs=null;
	try 
	{

		int yyfrom=0;
		int monfrom=0;
		int datfrom=0;
		
		int yyto=0;
		int monto=0;
		int datto=0;
		
		yyfrom=Integer.parseInt(this.yy_from);
		monfrom=Integer.parseInt(this.mon_from);
		datfrom=Integer.parseInt(this.dat_from);
		
		yyto=Integer.parseInt(this.yy_to);
		monto=Integer.parseInt(this.mon_to);
		datto=Integer.parseInt(this.dat_to);
		
		// Reuses the connection getDataNew opened, so create has a single connection to close.
		if(conn==null)
			conn=this.getConnection();
		if(conn!=null)
		{
			pstmt=conn.prepareStatement(query);
			// Same bounds as getDataNew: whole days, from midnight of the start date to 23:59:59
			// of the end date.
			pstmt.setTimestamp(1,new Timestamp(yyfrom-1900, monfrom-1, datfrom, 0, 0, 0, 0));
			pstmt.setTimestamp(2,new Timestamp(yyto-1900, monto-1, datto, 23, 59, 59, 0));

			rs = pstmt.executeQuery();
		}
	} 
	catch (SQLException se)
	{

		Log.logMessage("Exception while executing query for geeting data in CustomAnalyzerDataSourceProvider.java in getData() method:"+se
				.getMessage(),Log.DEBUG);
		se.printStackTrace();
	} 
	catch (Exception e) 
	{
		Log.logMessage("Exception while executing query for geeting data in CustomAnalyzerDataSourceProvider in getData() method:"
				+ e.getMessage(),Log.DEBUG);
		e.printStackTrace();
	} 

	return rs;
}
/**
 * Obtains a connection from the DataSource supplied by ServiceLocator and caches that DataSource
 * in ds. It returns null when the lookup or the connection fails, and records a failure text in
 * message.
 */
public Connection getConnection()
{
	String driver="com.mysql.jdbc.Driver";
	String connectString="jdbc:mysql://192.168.0.161:3306/autopilot";
	String user="root";
	String password="<db-password>";
	Connection conn=null;
	sl = ServiceLocator.getInstance();
	
	try
	{
		ds=sl.getDataSource();
	}
	catch(Exception e)
	{
		message="System is unable to establish the connection with database";
		Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
		e.printStackTrace();
	}
	try
	{
		if(ds!=null)
		{
			 conn= ds.getConnection();
			
		}
	}
	catch(SQLException e)
	{
		message="System is unable to establish the connection with database";
		Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
		e.printStackTrace();
	}
	catch(Exception e)
	{
		message="System is unable to establish the connection with database";
		Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
		e.printStackTrace();
	}
	 
	return conn;
}
/**
 * Returns a single space until a connection attempt fails, and the failure text set by
 * getConnection after that.
 */
public String getMessage()
{
	return this.message;
}
}
