/*
 * Stores JNDI failures in the jndi_errors table and reads them back as an XML fragment, a row
 * count or per-server totals, always for a date range and an optional server list. getSqlErrors
 * may first run a count query, which stores the total in the shared totalRecords field and decides
 * whether paging is forced. It then builds a vendor-specific paged select. getTotalRecordsCount
 * keeps its count in a per-call local holder. Every server filter is spliced into the SQL by
 * prepareInStringValue rather than bound as a parameter. Failures are logged and end in an empty
 * or partial result, not an exception.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.JNDIServiceCall;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

public class JNDIExceptionContextDaoImpl extends BaseHSQLDBDao implements JNDIExceptionContextDao {

	/**
	 * Written from inside getSqlErrors' count query row mapper, so it holds the count from the
	 * latest call on this instance. getSqlErrors resets it to zero first, so a failed or empty
	 * query reports zero.
	 */
	private int totalRecords = 0;
	/**
	 * Read once when the instance is built; only getErrorDetails uses it, and there the names must
	 * match by exact case.
	 */
	private String vendor=ApplicareProperties.get("applicare.dbVendor");

	/**
	 * getException, getDate and getKey fill excep_stack, failure_at and queue_name. Any Throwable
	 * is printed and logged, so the caller never learns that the row was not stored.
	 */
	public void insertExceptionDetails(JNDIContext exceptionContext,String serverName) {		
		try {
			jdbcTemplate.update(
					"insert into jndi_errors (server_name, excep_stack, failure_at, queue_name)"
							+ " values(?,?,?,?)",
							new Object[] {serverName, exceptionContext.getException(), exceptionContext.getDate(),exceptionContext.getKey()});
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Error while inserting JNDI error details", e);
		}
	}

	/**
	 * Builds "<data>", then an optional "<rc Nrows=.../>" when the count runs, then one "<i/>" per
	 * row, newest first, then "</data>". min is the number of rows to skip and max is the page
	 * size. With min "20" and max "10", Derby gets "offset 20 rows fetch first 10 rows only",
	 * MySQL gets "limit 20, 10", and Oracle keeps rownum up to 30 and then rnum above 20, which is
	 * rows 21 to 30.
	 */
	public StringBuilder getSqlErrors(Date _from, Date _to,List<String> serverList,String min, String max, boolean reload, boolean isPaging) {
		final StringBuilder sb=new StringBuilder("<data>\n");
		String query="";
		String countQuery="";
		List<Date> params=new ArrayList<Date>();
		totalRecords = 0;
		try {
			// The count runs only on a reload or an unpaged request; a plain page turn skips it.
			if(reload || !isPaging){
				countQuery = "select count(id) rc from jndi_errors where failure_at >= ?";
				params.add(_from);
				if (_to != null) {
					countQuery += " and failure_at <= ?";
					params.add(_to);
				}
				if (serverList!=null && serverList.size()>0) {
					countQuery += " and server_name in "+prepareInStringValue(serverList);
				}
				// The count query returns one row, so the mapper runs once and writes the rc
				// element before any row elements.
				jdbcTemplate.query(countQuery, params.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rno) throws SQLException {
						totalRecords = rs.getInt("rc");
						sb.append("<rc Nrows=\"").append(totalRecords).append("\" />\n");
						return null;
					}
				});
				// large result sets are always paged
				if(!isPaging && totalRecords>1000){
					min="0";
					if(max==null || max.trim().length()==0){
						max="1000";
					}
					isPaging=true;
				}
			}
			// A fresh list is needed because the old one still holds the count query's dates,
			// which would otherwise be bound twice.
			params=new ArrayList<Date>();
			query = "select * from jndi_errors where failure_at >= ?";
			params.add(_from);
			if (_to != null) {
				query += " and failure_at <= ?";
				params.add(_to);
			}
			if (serverList!=null && serverList.size()>0) {
				query += " and server_name in "+prepareInStringValue(serverList);
			}
			query += " order by failure_at desc";
			// For a vendor other than Derby, Oracle or MySQL, nothing is appended and every
			// matching row is returned.
			if(isPaging){
				String vendor=ApplicareProperties.get("applicare.dbVendor");
				if(vendor.equalsIgnoreCase("derby")){
					query += " offset "+Integer.parseInt(min)+" rows fetch first "+Integer.parseInt(max)+" rows only";
				}else if(vendor.equalsIgnoreCase("oracle")){
					query="select * from (select a.*, rownum rnum from ("+query+") a where rownum <= "+(Integer.parseInt(min)+Integer.parseInt(max))+") where rnum > "+Integer.parseInt(min);
				}else if(vendor.equalsIgnoreCase("mysql")){
					query +=" limit "+Integer.parseInt(min)+", "+Integer.parseInt(max);
				}
			}
			jdbcTemplate.query(query, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rowcount)
						throws SQLException {
					// The queue name and stack are XML-escaped because they can hold quotes or
					// angle brackets. Dt is the failure time in epoch milliseconds.
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("queue_name")));
					sb.append("\" sn=\"").append(rs.getString("server_name"));
					sb.append("\" Dt=\"").append(rs.getTimestamp("failure_at").getTime());
					sb.append("\" er=\"").append(StringEscapeUtils.escapeXml(rs.getString("excep_stack")));
					sb.append("\"/>\n");
					return null;
				}
			});
		} catch (Exception e) {
			Log.error("Error while fetching SQL error details", e);
		}
		sb.append("</data>");
		return sb;
	}
	/**
	 * Both bounds are always bound, and "between" includes them; unlike in getSqlErrors, to is
	 * not optional. Returns zero if the query fails.
	 */
	public int getTotalRecordsCount(Date from, Date to,List<String> serverList) {
		final int[] count = new int[1];
		try {
			List<Date> params = new ArrayList<Date>();
			params.add(from);
			params.add(to);
			String sqlQuery = "select count(*) rl from jndi_errors where failure_at between ? and ?";
			if(serverList!=null && serverList.size()>0){
				sqlQuery += " and server_name IN "+prepareInStringValue(serverList);
			}
			jdbcTemplate.query(sqlQuery, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					count[0] = rs.getInt("rl");
					return null;
				}
			});
		} catch (Exception e) {
			Log.error("Error while getting jndi errors count", e);
		}
		return count[0];
	}
	/**
	 * Turns ["a", "b'c"] into "('a','b''c')" for an IN clause. A null or empty list gives an empty
	 * string, so callers append it only after their own non-empty check. A null element becomes
	 * the text 'null'.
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
	/**
	 * Returns a map from server name to error count, in the order the database yields the groups.
	 * A null end means up to now, and any failure returns an empty map.
	 */
	public Map<String, Integer>  getErrorDetails(Date from, Date to, List<String> serverList) {
		try {
			List<Date> params = new ArrayList<Date>();
			params.add(from);
			params.add(to==null?new Date():to);

			// The index hint goes inside the select for Oracle, after the table name for MySQL,
			// and into a Derby properties comment for Derby. The carriage return ends that
			// comment, so the where clause that follows is still read as SQL.
			String sql = "select " + 
					(vendor.equals("Oracle") ? "/*+ INDEX(jndi_errors jndi_errors_failure) */" : " ") +
					" COUNT(queue_name) toSysCount, server_name ServerName from jndi_errors ";
			if (vendor.equals("MySql")) {
				sql += " USE INDEX (jndi_errors_failure) ";
			} else if (vendor.equals("Derby")) {
				sql += " -- DERBY-PROPERTIES index = jndi_errors_failure \r";
			}
			sql += 
					" where failure_at >= ? and failure_at <= ? ";
			if(serverList!=null && serverList.size()>0){
				sql += "and server_name IN "+prepareInStringValue(serverList);
			}
			sql += " group by server_name";
			final Map<String, Integer> errorMap = new LinkedHashMap<String, Integer>();
			List<JNDIServiceCall> query = jdbcTemplate.query(sql, params.toArray(),	
					new RowMapper<JNDIServiceCall>() {
						private String lastType = null;
						private int i = 0;

						public JNDIServiceCall mapRow(ResultSet rs, int c) throws SQLException {
							JNDIServiceCall jndiServiceCall = new JNDIServiceCall();
							jndiServiceCall.setFromSys(rs.getString("ServerName"));
							jndiServiceCall.setToSysGroupCount(rs.getInt("toSysCount"));
							return jndiServiceCall;
						}
			});
			// The group by yields one row per server, so each put adds a new key.
			if(query != null ) {
				for (JNDIServiceCall jndiServiceCall : query) {
					errorMap.put(jndiServiceCall.getFromSys(),jndiServiceCall.getToSysGroupCount());
				}
				return errorMap;
			}
			return errorMap;
		} catch (Exception e) {
			e.printStackTrace();
			return new LinkedHashMap<String, Integer>();
		}
	}
}
