/*
 * Builds a JasperReports data source of ThreadPoolInfoBean rows from string parameters set through
 * the setters. create() turns the three chosen custom field names into query column names with
 * ReportFieldsHelper. It then passes them, the server, data source name, date parts and grouping
 * and ordering to ReportDaoImpl.getThreadPoolReport() and wraps the returned collection. No JDBC
 * work happens here, and nothing in the class assigns message.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.reports.BeanClasses.ThreadPoolInfoBean;
import com.telmezo.reports.dao.ReportDaoImpl;
import com.telmezo.utils.Log;
import com.telmezo.utils.ReportFieldsHelper;

import java.util.ArrayList;
import java.util.Collection;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ThreadPoolInfoDataSourceProvider extends JRAbstractBeanDataSourceProvider
{
	public String customField1=null;
	public String customField2=null;
	public String customField3=null;
	public String groupby=null;
	public String orderby=null;
	
	public String server_name=null;

	public String yy_from=null;
	public String mon_from=null;
	public String dat_from=null;
	public String yy_to=null;
	public String mon_to=null;
	public String dat_to=null;

	String message= " ";
	/**
	 * Only ever cleared, by create() when the DAO returns no rows.
	 */
	boolean flag =true;
	public String dataSourceName=null;
	
	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public ThreadPoolInfoDataSourceProvider()
	{
		super(ThreadPoolInfoBean.class);
	}

	//setters methods
	
	public void setCustomField1(String s)
	{
		customField1=s;
	}
	
	public void setCustomField2(String s)
	{
		customField2=s;
	}
	
	public void setCustomField3(String s)
	{
		customField3=s;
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
	public JRDataSource create(JasperReport report) throws JRException
	{

		Collection collection = new ArrayList();
		ReportFieldsHelper reportFieldsHelper=new ReportFieldsHelper(); /*getColumnNameForQuery() maps the selected
											field names to the column names used by getThreadPoolReport()*/
		customField1=reportFieldsHelper.getColumnNameForQuery(customField1);
		customField2=reportFieldsHelper.getColumnNameForQuery(customField2);
		customField3=reportFieldsHelper.getColumnNameForQuery(customField3);
		
		ReportDaoImpl reportDaoImpl=new ReportDaoImpl();
		
		// The date parts go to the DAO as unparsed strings, so it decides how to check them and
		// how to build the range.
		collection=reportDaoImpl.getThreadPoolReport(customField1,customField2,customField3,server_name, dataSourceName, yy_from, mon_from, dat_from, yy_to, mon_to,dat_to,groupby,orderby);
		
		if(collection.size()==0)
			flag=false;
		// Wraps the DAO's collection; an empty one yields a data source with no rows.
		return new JRBeanCollectionDataSource(collection);
	}

	public void dispose(JRDataSource dataSource) throws JRException 
	{

	}

	



	//method for supplying message
	public String getMessage()
	{
		// Logs every call; the returned text stays the initial single space, since no code here
		// changes it.
		Log.logMessage("getMessage is called :",  Log.DEBUG);
		return message;
	}
}
