/*
 * Records JDBC connection reservations in the jdbc_connections table and returns them as an XML
 * fragment for a date range and an optional server list. getJdbcConnections may first run a count,
 * which sets the shared totalRecords field and forces paging for large results. It then selects
 * rows newest first, with a vendor-specific page clause. Server filters are spliced in by
 * prepareInStringValue, and errors are logged and leave a partial XML result.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.JdbcConnectionContext;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

public class JdbcConnectionContextDaoImpl extends BaseHSQLDBDao implements
JdbcConnectionContextDao {

	/**
	 * Set by the count query's row mapper and reset at the start of each getJdbcConnections call.
	 */
	private int totalRecords = 0;

	public void insertConnectionDetails(JdbcConnectionContext connectionContext,String serverName) {		
		try {
			// dt is the time of this insert, while reserved_time comes from the context's epoch
			// milliseconds; the reader reports the gap between them as Nc. Failures are only
			// logged.
			jdbcTemplate.update("insert into jdbc_connections (dt, server_name, data_source_name, reserved_time, call_stack) values(?,?,?,?,?)",
					new Object[] {new Date(System.currentTimeMillis()),serverName, connectionContext.getDataSource(), new Date(connectionContext.getReservedTime()), connectionContext.getCallStackAsString()});
		} catch (Throwable e) {
			Log.error("Error while inserting jdbc connection details", e);
		}
	}

	/**
	 * min is the number of rows to skip and max is the page size, so min "40" and max "20" yield
	 * rows 41 to 60. The count runs only on a reload or an unpaged request, and more than 1000
	 * rows forces the first page.
	 */
	public StringBuilder getJdbcConnections(Date _from, Date _to,List<String> serverList,String min, String max, boolean reload, boolean isPaging) {
		final StringBuilder sb=new StringBuilder("<data>\n");
		String query="";
		String countQuery="";
		List<Date> params=new ArrayList<Date>();
		totalRecords = 0;
		final int[] rowCount = new int[1];
		try {
			if(reload || !isPaging){
				countQuery = "select count(id) rc from jdbc_connections where dt >= ?";
				params.add(_from);
				if (_to != null) {
					countQuery += " and dt <= ?";
					params.add(_to);
				}
				if (serverList!=null && serverList.size()>0) {
					countQuery += " and server_name in "+prepareInStringValue(serverList);
				}
				jdbcTemplate.query(countQuery, params.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rno) throws SQLException {
						rowCount[0] = rs.getInt("rc");
						totalRecords = rowCount[0];
						sb.append("<rc Nrows=\"").append(rowCount[0]).append("\" />\n");
						return null;
					}
				});
				// large result sets are always paged
				if(!isPaging && rowCount[0]>1000){
					min="0";
					if(max==null || max.trim().length()==0){
						max="1000";
					}
					isPaging=true;
				}
			}
			// A fresh list, because the old one still holds the count query's dates.
			params=new ArrayList<Date>();
			query = "select * from jdbc_connections where dt >= ?";
			params.add(_from);
			if (_to != null) {
				query += " and dt <= ?";
				params.add(_to);
			}
			if (serverList!=null && serverList.size()>0) {
				query += " and server_name in "+prepareInStringValue(serverList);
			}
			query += " order by dt desc";
			if(isPaging){
				String vendor=ApplicareProperties.get("applicare.dbVendor");
				if(vendor.equalsIgnoreCase("derby")){
					// max is a page size here, not an end row.
					query += " offset "+Integer.parseInt(min)+" rows fetch first "+Integer.parseInt(max)+" rows only";
				}else if(vendor.equalsIgnoreCase("oracle")){
					query="select * from (select a.*, rownum rnum from ("+query+") a where rownum <= "+(Integer.parseInt(min)+Integer.parseInt(max))+") where rnum > "+Integer.parseInt(min);
				}else if(vendor.equalsIgnoreCase("mysql")){
					query +=" limit "+Integer.parseInt(min)+", "+Integer.parseInt(max);
				}
			}
			jdbcTemplate.query(query, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rowcount) throws SQLException {
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("data_source_name")));
					sb.append("\" sn=\"").append(rs.getString("server_name"));
					// Nc is dt minus reserved_time in milliseconds: reserved at 1000 and recorded
					// at 1500 gives 500. Dt here is the reservation time, not the insert time.
					sb.append("\" Nc=\"").append(rs.getTimestamp("dt").getTime()-rs.getTimestamp("reserved_time").getTime());
					sb.append("\" Dt=\"").append(rs.getTimestamp("reserved_time").getTime());
					sb.append("\" e=\"").append(StringEscapeUtils.escapeXml(rs.getString("call_stack")));
					sb.append("\"/>\n");
					return null;
				}
			});
		} catch (Exception e) {
			Log.error("Error while fetching dbc connection details", e);
		}
		sb.append("</data>");
		return sb;
	}

	/**
	 * Builds "('a','b''c')" from ["a", "b'c"], doubling each quote. A null or empty list yields an
	 * empty string.
	 */
	public String prepareInStringValue(List<String> serverList) {
		String inString="";
		if (serverList!=null && serverList.size()>0) {
			inString+="(";
			int i=0;
			for (String s : serverList) {
				// quotes are doubled so a name cannot end the SQL literal
				String escaped=String.valueOf(s).replace("'", "''");
				if(i==0){
					i++;
					inString+="'"+escaped+"'";
				}else{
					inString+=",'"+escaped+"'";
				}
			}
			inString+=")";
			return inString;
		} else {
			return inString;
		}
	}
}
