/*
 * Builds a JasperReports data source of MbeanBean rows for one MBean property on a server over a
 * date range. The report sets the string parameters through the setters, then calls create(),
 * which runs getData(). getData() picks a DAO factory by the configured database vendor, gets the
 * SQL text, opens a connection through getConnection() and binds the range as two timestamps.
 * create() turns each row into a bean and closes the result set, statement and connection, which
 * sit in shared fields. Failures are logged and recorded in message, and flag drops to false when
 * no rows come back.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.BeanClasses.MbeanBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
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

public class MBeanDataSourceProvider extends JRAbstractBeanDataSourceProvider
{

	/**
	 * Report parameters, all held as strings; the six date parts must parse as integers or
	 * getData() runs no query.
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
	public String groupby=null;
	public String orderby=null;

	ServiceLocator sl = null;
	DataSource ds = null;


	String dbVendor = "";
	String message= " ";
	/**
	 * Opened in getData() and closed in create(), so these fields carry the open resources from
	 * one method to the other.
	 */
	Connection conn = null;
	PreparedStatement pstmt = null;
	/**
	 * Starts true and is only ever set to false, so after one empty result it stays false for the
	 * life of this instance.
	 */
	boolean flag =true;

	public MBeanDataSourceProvider()
	{
		super(MbeanBean.class);
	}

	//setters methods
	public void setMbean_name(String s)
	{
		mbean_name=s;
	}
	public void setMbean_property(String s)
	{
		mbean_property=s;
	}

	public void setServer_name(String s)
	{
		server_name=s;
	}

	public void setYy_from(String s)
	{
		yy_from=s;
	}

	public void setMon_from(String s)
	{
		mon_from=s;
	}
	public void setDat_from(String s)
	{
		dat_from=s;
	}
	public void setYy_to(String s)
	{
		yy_to=s;
	}
	public void setMon_to(String s)
	{
		mon_to=s;
	}
	public void setDat_to(String s)
	{
		dat_to=s;
	}

	public void setGroupby(String s)
	{
		groupby=s;
	}

	public void setOrderby(String s)
	{
		orderby=s;
	}

	//for making jsp on set flag for collection bean is empty or not
	public boolean getFlagForCollection()
	{
		return flag;

	}
	/**
	 * Returns an empty bean data source, never null, when the query fails or getData() returns
	 * null.
	 */
	public JRDataSource create(JasperReport report) throws JRException
	{
		
		ArrayList collection = new ArrayList();
		ResultSet rs = null; 
		
		rs = getData();
		try{
			if(rs!=null)
			{
				while(rs.next())
				{

					// For example, "2020-03-05 14:07:09" gives year 2020-1900=120, month 3-1=2
					// (zero-based), day 5, time 14:07:09, as the deprecated Timestamp constructor
					// expects.
					String dtText = rs.getString(1);
					/**The timestamp columns are read as strings and the date parts are taken by position (yyyy-MM-dd HH:mm:ss).***/
					Timestamp ts1=new Timestamp(Integer.parseInt(dtText.substring(0,4))-1900,Integer.parseInt(dtText.substring(5,7))-1,Integer.parseInt(dtText.substring(8,10)),Integer.parseInt(dtText.substring(11,13)),Integer.parseInt(dtText.substring(14,16)),Integer.parseInt(dtText.substring(17,19)),0);

					String sessionIdText = rs.getString(5);
					// Column 5 goes through the same positional parsing as column 1, so it must
					// also hold a full date-time string of at least 19 characters.
					Timestamp ts2=new Timestamp(Integer.parseInt(sessionIdText.substring(0,4))-1900,Integer.parseInt(sessionIdText.substring(5,7))-1,Integer.parseInt(sessionIdText.substring(8,10)),Integer.parseInt(sessionIdText.substring(11,13)),Integer.parseInt(sessionIdText.substring(14,16)),Integer.parseInt(sessionIdText.substring(17,19)),0);

					// Columns 2, 3 and 4 are read as long, int and string into the bean, in that
					// order.
					collection.add(new MbeanBean(ts1,new Long(rs.getLong(2)),new Integer(rs.getInt(3)),rs.getString(4),ts2));



				}
			}
		}
		catch(SQLException se)
		{
			message="System is unable to fetch the report data from database";
			Log.logMessage("Exception while accessing resultset for collection of bean in mbean data source provider :"+se.getMessage() , Log.DEBUG);
			se.printStackTrace();
		}
		catch (Exception e)
		{
			// Catches parse failures too, such as a short or null date text, which end the loop
			// with the rows gathered so far.
			message="System is unable to fetch the report data from database";
			Log.logMessage("Exception while accessing resultset for collection of bean in mbean data source provider :"+e.getMessage() , Log.DEBUG);
			e.printStackTrace();
		}
		finally	//for closing connection
		{
			// Cleanup runs only when a connection was opened; the statement belongs to that
			// connection.
			if ( conn != null )
			{
				try
				{
					//first try closing resultset then closing connection
					if (rs != null)
						rs.close();		
					if (pstmt != null)
						pstmt.close();					
				}
				catch (SQLException se)
				{
					Log.logMessage ("SQL Exception while closing ResultSet, PreparedStatement and connection "+ se.getMessage());
				}
				catch (Exception e)
				{
					Log.logMessage ("SQL Exception while closing ResultSet, PreparedStatement and connection  "+ e.getMessage());
				}
				try
				{
					conn.close();
				}
				catch (SQLException e)
				{
					Log.logMessage ("SQL Exception while closing connection "+ e.getMessage());
				}
			}
		}
		if(collection.size()==0)
			flag=false;
		return new JRBeanCollectionDataSource(collection);
	}

	/**
	 * Nothing to release here, since create() already closes the JDBC resources.
	 */
	public void dispose(JRDataSource dataSource) throws JRException 
	{

	}

	//method for getting data from the table according to the selected date range and record
	public ResultSet getData()
	{
		String query=null;

		// A vendor value other than the three names leaves dbDao null, so the call below throws,
		// the second catch logs it, and query stays null.
		dbVendor = ApplicareProperties.get("applicare.dbVendor");
		DAOFactory dbDao = null;
		//create the DAO factory of the configured vendor for generating query
		try
		{
			if(dbVendor.equalsIgnoreCase("MySql"))
			{
				dbDao = new DAOFactoryMySql("MySql");
			}
			else if(dbVendor.equalsIgnoreCase("Oracle"))
			{
				dbDao = new DAOFactoryOracle("Oracle");
			}
			else if(dbVendor.equalsIgnoreCase("Derby"))
			{
				dbDao = new DAOFactoryDerby("Derby");
			}
			DeviceDAO devDAO = dbDao.getDeviceDAO();
			query=devDAO.getMBeanRangeWiseRecord(server_name, yy_from, mon_from, dat_from, yy_to,  mon_to, dat_to,mbean_name,mbean_property,groupby,orderby);
		}
		catch (DataAccessException dae)
		{
			Log.logMessage("Exception while getting query from dao: in MBeanDataSourceProvider.java"+dae.getMessage(),Log.DEBUG);
			dae.printStackTrace();
		}
		catch (Exception e)
		{
			Log.logMessage("Exception while getting query from dao: in MBeanDataSourceProvider.java"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}


		ResultSet rs=null;
		try
		{
			//converting from string year, month and date values to int
			int yyfrom=0,monfrom=0,datfrom=0,yyto=0,monto=0,datto=0;

			// Non-numeric or null parts throw NumberFormatException here, before any connection
			// opens, and the last catch records the date-range message.
			yyfrom=Integer.parseInt(yy_from);
			monfrom=Integer.parseInt(mon_from);
			datfrom=Integer.parseInt(dat_from);
			yyto=Integer.parseInt(yy_to);
			monto=Integer.parseInt(mon_to);
			datto=Integer.parseInt(dat_to);

			/**Calling method for getting connection with database**/
			conn=getConnection();

			if(conn!=null)
			{
				pstmt=conn.prepareStatement(query);
				// Binds the range as whole days: from 2021, 4, 1 to 2021, 4, 30 gives 2021-04-01
				// 00:00:00 and 2021-04-30 23:59:59.
				pstmt.setTimestamp(1,new Timestamp(yyfrom-1900,monfrom-1,datfrom,0,0,0,0));
				pstmt.setTimestamp(2,new Timestamp(yyto-1900,monto-1,datto,23,59,59,0));		
				rs=pstmt.executeQuery();
			}
		}
		catch(SQLException se)
		{
			message="System is unable to fetch the report data from database";
			Log.logMessage("Exception while executing query for geeting data in MBeanDataSourceProvider.java in getData() method:"+se.getMessage() , Log.DEBUG);
			se.printStackTrace();
		}
		catch (Exception e)
		{
			message="System is unable to fetch the report data for the selected date range";
			Log.logMessage("Exception while executing query for geeting data in MBeanDataSourceProvider in getData() method:"+e.getMessage() , Log.DEBUG);
			e.printStackTrace();
		}

		// Null whenever the query was not run; create() then builds an empty collection.
		return rs;
	}

	//method for getting connection
	public Connection getConnection()
	{
		//direct connection settings, not used; the connection comes from the data source
		String driver="com.mysql.jdbc.Driver"; 
		String connectString="jdbc:mysql://192.168.0.161:3306/autopilot";
		String user="root";
		String password="CHANGE_ME";

		Connection conn=null;
		// The connection comes from the data source returned by the service locator; if the lookup
		// fails, ds keeps its previous value, which may be null.
		sl = ServiceLocator.getInstance(); 
		try
		{
			ds = sl.getDataSource();
		}
		catch(Exception e)
		{
			
				message ="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting dataSource:"+e.getMessage(),Log.DEBUG);
			
			e.printStackTrace(); 
		}
		try
		{
			if(ds!=null)
				conn = ds.getConnection();
		}
		catch(SQLException e)
		{
				message="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		catch(Exception e)
		{
				message ="System is unable to establish the connection with database";
			Log.logMessage("Exception while getting Connection:"+e.getMessage(),Log.DEBUG);
			e.printStackTrace();
		}
		// Null when no data source is available or the pool refuses a connection, and message then
		// explains why.
		return conn;

	}

	//method for supplying message
	public String getMessage()
	{
		// Holds the latest failure text, replaced by each later failure, or the initial single
		// space if nothing failed.
		return message;
	}
}
