/*
 * Reads report data through the inherited Spring jdbcTemplate: connection pool names for a server,
 * favourite-report ids and descriptions from my_reports, and thread-pool samples between two
 * dates. The thread-pool report gets its SQL from a vendor-specific DeviceDAO, chosen by the
 * applicare.dbVendor property. It binds a start and an end Timestamp built from separate year,
 * month and day strings. Each row becomes a ThreadPoolInfoBean whose three numeric columns are
 * picked by the caller's custom fields.
 */
package com.telmezo.reports.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.reports.BeanClasses.ThreadPoolInfoBean;
import com.telmezo.reports.Daos.DAOFactory;
import com.telmezo.reports.Daos.DAOFactoryDerby;
import com.telmezo.reports.Daos.DAOFactoryMySql;
import com.telmezo.reports.Daos.DAOFactoryOracle;
import com.telmezo.reports.Daos.DataAccessException;
import com.telmezo.reports.Daos.DeviceDAO;
import com.telmezo.utils.ReportFieldsHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.springframework.jdbc.core.RowMapper;

public class ReportDaoImpl extends BaseSpringJDBCDao implements ReportDao {
	
	public Vector<String> getConnectionPoolNameVector(String serverName) {		

		Vector v_report_desc = new Vector();

		// Distinct keeps one entry per pool name even when the server has several rows for it. The
		// names come back sorted, with the server name bound as a parameter.
		List list = this.jdbcTemplate.query("select distinct data_source_name from data_source_info where server_name=?"
						+ " order by data_source_name", new Object[] { serverName }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString(1);
					}
				});
		v_report_desc.addAll(list);
		return v_report_desc;
	}

	/**
	 * Collection Method for getting Report ID for My Favorite Reports.
	 * 
	 * @param report_title
	 * @return Vector - Report ID.
	 */
	public Vector<String> getReportID(String report_title) {

		Vector v_report_id = new Vector();

		// queryForList with String.class gives the single column's value per matching row, and these
		// are added to the vector as they are, in report_desc order.
		List list = this.jdbcTemplate.queryForList("select rl from my_reports where report_title=?"
				+ " order by report_desc", new Object[] { report_title }, String.class);
		v_report_id.addAll(list);
		return v_report_id;
	}

	/**
	 * Collection Method getReportName to get Report Name for My Favorite
	 * Reports.
	 * 
	 * @param report_title
	 * @return Vector - Report Name.
	 */
	public Vector<String> getReportName(String report_title) {

		Vector v_report_desc = new Vector();

		List list = this.jdbcTemplate.queryForList("select report_desc from my_reports where report_title=?"
				+ " order by report_desc", new Object[] { report_title }, String.class);
		v_report_desc.addAll(list);

		// When no title matches, the vector holds the single entry New_Report, so callers never
		// get an empty vector. The scheduler variant below leaves an empty result empty.
		if (v_report_desc.isEmpty()) {
			v_report_desc.add("New_Report");
		}

		return v_report_desc;
	}

	/**
	 * Collection method for getReportName for Report Scheduler.
	 * 
	 * @param report_title
	 * @return Vector - Report Name.
	 */
	public Vector<String> getReportNameForReportScheduler(String report_title) {

		Vector v_report_desc = new Vector();

		List list = this.jdbcTemplate.queryForList("select report_desc from my_reports where report_title=?"
				+ " order by report_desc", new Object[] { report_title }, String.class);
		v_report_desc.addAll(list);

		return v_report_desc;
	}

	public Collection<ThreadPoolInfoBean> getThreadPoolReport(String customField1, String customField2, String customField3, String server_name, String dataSourceName,
			String yy_from, String mon_from, String dat_from, String yy_to, String mon_to, String dat_to, String groupby, String orderby) {

		Collection collection = new ArrayList();

		String query = null;
		ReportFieldsHelper reportFieldsHelper = new ReportFieldsHelper();

		// The custom fields become result-set column names here, and the row mapper reads the
		// numeric values by these names. The raw field values go to the query builder instead.
		String customField1Name = reportFieldsHelper.getColumnNameForQuery(customField1);
		String customField2Name = reportFieldsHelper.getColumnNameForQuery(customField2);
		String customField3Name = reportFieldsHelper.getColumnNameForQuery(customField3);
		DAOFactory dbDao = null;
		String dbVendor = ApplicareProperties.get("applicare.dbVendor");

		// Oracle and Derby, matched ignoring case, choose their factory and any other vendor the
		// MySQL one. The SQL its DeviceDAO returns is bound with exactly two values, the start and
		// end timestamps.
		if (dbVendor.equalsIgnoreCase("Oracle")) {
			dbDao = new DAOFactoryOracle("Oracle");
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			dbDao = new DAOFactoryDerby("Derby");
		} else {
			dbDao = new DAOFactoryMySql("MySql");
		}

		try {

			DeviceDAO devDAO = dbDao.getDeviceDAO();
			query = devDAO.getThreadPoolInfoRecordQuery(customField1, customField2, customField3, server_name, dataSourceName, yy_from, mon_from, dat_from, yy_to, mon_to,
					dat_to, groupby, orderby);

			int yyfrom = 0;
			int monfrom = 0;
			int datfrom = 0;
			int yyto = 0;
			int monto = 0;
			int datto = 0;

			// Non-numeric date parts throw NumberFormatException, which the catch below does not
			// handle.
			yyfrom = Integer.parseInt(yy_from);
			monfrom = Integer.parseInt(mon_from);
			datfrom = Integer.parseInt(dat_from);
			yyto = Integer.parseInt(yy_to);
			monto = Integer.parseInt(mon_to);
			datto = Integer.parseInt(dat_to);

			// The year is offset by 1900 and the month made zero-based, as this Timestamp
			// constructor expects, so month 3 becomes 2. The range runs from midnight of the from
			// day to 23:59:59 of the to day, so the whole last day is included.
			Timestamp ts1 = new Timestamp(yyfrom - 1900, monfrom - 1, datfrom, 0, 0, 0, 0);
			Timestamp ts2 = new Timestamp(yyto - 1900, monto - 1, datto, 23, 59, 59, 0);

			collection = this.jdbcTemplate.query(query, new Object[] { ts1, ts2 }, new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					// The first two columns are read as text laid out as yyyy-MM-dd HH:mm:ss.
					// Fixed offsets 0-4, 5-7, 8-10, 11-13, 14-16 and 17-19 pick year, month, day,
					// hour, minute and second, so a shorter string throws.
					String dtText = rs.getString(1);
					Timestamp ts3 = new Timestamp(Integer.parseInt(dtText.substring(0, 4)) - 1900, Integer.parseInt(dtText.substring(5, 7)) - 1, Integer.parseInt(dtText.substring(8,
							10)), Integer.parseInt(dtText.substring(11, 13)), Integer.parseInt(dtText.substring(14, 16)), Integer.parseInt(dtText.substring(17, 19)), 0);

					String sessionIdText = rs.getString(2);
					Timestamp ts4 = new Timestamp(Integer.parseInt(sessionIdText.substring(0, 4)) - 1900, Integer.parseInt(sessionIdText.substring(5, 7)) - 1, Integer.parseInt(sessionIdText.substring(8,
							10)), Integer.parseInt(sessionIdText.substring(11, 13)), Integer.parseInt(sessionIdText.substring(14, 16)), Integer.parseInt(sessionIdText.substring(17, 19)), 0);

					// The three custom-field columns are read with getInt, which yields 0 for SQL
					// NULL.
					ThreadPoolInfoBean threadPoolInfoBean = new ThreadPoolInfoBean(ts3, ts4, new Integer(rs.getInt(customField1Name)), new Integer(rs.getInt(customField2Name)),
							new Integer(rs.getInt(customField3Name)));
					return threadPoolInfoBean;
				}
			});

		} catch (DataAccessException e) {
			// On the project's DataAccessException the trace is printed and the empty list made at
			// the start is returned.
			e.printStackTrace();
		}
		return collection;
	}
}
