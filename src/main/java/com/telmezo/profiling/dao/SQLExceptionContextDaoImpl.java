/*
 * Writes captured SQL exception details to the sql_errors table and reads them back as an XML
 * fragment for display. getSqlErrors can run a count query first, then runs a filtered,
 * newest-first select that may be paged with vendor-specific SQL. getTotalRecordsCount counts the
 * same rows over an inclusive range. Both build their server filter through prepareInStringValue.
 * Both pass their count out of anonymous RowMappers through a local one-element array, because
 * those callbacks cannot assign a local variable. Every database failure is logged and swallowed
 * rather than thrown.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.SQLExceptionContext;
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

public class SQLExceptionContextDaoImpl extends BaseHSQLDBDao implements SQLExceptionContextDao {

	
	public void insertExceptionDetails(SQLExceptionContext errorContext, String serverName) {
		try {
			// The reason is cut to its first 999 characters, so a 1500-character reason is stored
			// as 999. A null reason passes through as null, because the length check only sees the
			// string "null". Any failure is logged and the insert is skipped.
			jdbcTemplate.update("insert into sql_errors (server_name, excep_stack, excep_count, excep_reason, excep_sql_state, excep_vendorCode, excep_at, name) values(?,?,?,?,?,?,?,?)", 
					new Object[] { serverName,
					 errorContext.getException(), errorContext.getExcepCount(), 
					 (errorContext.getReason() + "").length() > 999 ? (errorContext.getReason() + "").substring(0, 999) : errorContext.getReason(), 
					 errorContext.getSqlState(), errorContext.getVendorCode(), errorContext.getLastErrorAt(), 
					 errorContext.getKey() });
		} catch (Throwable e) {
			Log.error("Error while inserting SQL error details", e);	
		}
	}
	
	/**
	 * Returns "<data>", then an optional "<rc Nrows=.../>" count element, then one "<i .../>"
	 * element per row. When a query fails, the closing tag is still appended, so callers always
	 * get the wrapper around whatever was built.
	 */
	public StringBuilder getSqlErrors(Date start,Date end,List<String> servers, String startVal, String limitVal,boolean isCountRequired,boolean paging){
		final StringBuilder sb=new StringBuilder("<data>\n");
		List<Object> params = new ArrayList<Object>();
		String query = "";
		
		final int[] count = {0};
		
		try {
			// The count runs when asked for, and also when paging is off, because an unpaged
			// request needs the size to decide whether to fall back to paging.
			if ( isCountRequired || !paging ){
				query = "select count(id) rc from sql_errors where excep_at >= ?";
				params.add(start);
				if ( end != null ){
					query += " and excep_at <= ?";
					params.add(end);
				}
				if ( servers != null && servers.size() > 0 ){
					query += " and server_name in " + prepareInStringValue(servers);
				}
				jdbcTemplate.query(query, params.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						count[0] = rs.getInt("rc");
						sb.append("<rc Nrows=\"").append(count[0]).append("\" />\n");
						return null;
					}
				});
				// Large unpaged results fall back to paging from the first row
				if ( !paging && count[0] > 1000 ){
					startVal = "0";
					if (limitVal == null || limitVal.trim().length() == 0) {
						limitVal = "1000";
					}
					paging = true;
				}
			}
			// The filters are rebuilt from scratch with the count query's bounds repeated, so the
			// counted rows and the listed rows match.
			params = new ArrayList<Object>();
			query = "select * from sql_errors where excep_at >= ?";
			params.add(start);
			if ( end != null ){
				query += " and excep_at <= ?";
				params.add(end);
			}
			if ( servers != null && servers.size() > 0 ){
				query += " and server_name in " + prepareInStringValue(servers);
			}
			
			query += " order by excep_at desc";
			// With startVal "20" and limitVal "10", MySQL gets "limit 20, 10" and Oracle keeps
			// rows with rownum up to 30 and rnum above 20. Vendors other than these three get no
			// paging clause and return every matching row.
			if ( paging ){
				String vendor = ApplicareProperties.get("applicare.dbVendor");
				if ( vendor.equalsIgnoreCase("derby") ){
					query += " offset " + Integer.parseInt(startVal) + " rows fetch first " + Integer.parseInt(limitVal) + " rows only";
				}else if ( vendor.equalsIgnoreCase("oracle")){
					query = "select * from (select a.*, rownum rnum from (" + query + ") a where rownum <= "
							+ (Integer.parseInt(startVal) + Integer.parseInt(limitVal)) + ") where rnum > " + startVal;
				}else if ( vendor.equalsIgnoreCase("mysql")){
					query += " limit " + Integer.parseInt(startVal) + ", " + Integer.parseInt(limitVal);
				}
			}
			
			jdbcTemplate.query(query, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					// Attribute values taken from free text are XML-escaped. Dt is the timestamp
					// in epoch milliseconds.
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("name")));
					sb.append("\" sn=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
					sb.append("\" Nc=\"").append(rs.getInt("excep_count"));
					sb.append("\" Dt=\"").append(rs.getTimestamp("excep_at").getTime());
					sb.append("\" er=\"").append(StringEscapeUtils.escapeXml(rs.getString("excep_reason")));
					sb.append("\" v=\"").append(rs.getInt("excep_vendorCode"));
					sb.append("\" ss=\"").append(rs.getString("excep_sql_state"));
					sb.append("\" es=\"").append(StringEscapeUtils.escapeXml(rs.getString("excep_stack")));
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
	  * Both bounds are inclusive through between. On any error the exception is logged and the
	  * result stays at 0.
	  */
	 public int getTotalRecordsCount(Date from, Date to, List<String> servers){
			final int[] count = {0};
			try{
				List<Object> params = new ArrayList<Object>();
				params.add(from);
				params.add(to);
				String sqlQuery = "select count(*) rl from sql_errors where excep_at between ? and ?";
				if(servers != null && servers.size()>0){
					sqlQuery += " and server_name IN " + prepareInStringValue(servers);
				}
				jdbcTemplate.query(sqlQuery, params.toArray(), new RowMapper(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						count[0] = rs.getInt("rl");
						return null;
					}
				});
			}catch(Exception e){
				Log.error("Error while getting sql errors count", e);
			}
			return count[0];
		}
		/**
		 * For ["a", "b"] this returns "('a','b')". A null element becomes 'null'. A null or empty
		 * list returns an empty string, so the callers here only append it after checking that the
		 * list is non-empty.
		 */
		public String prepareInStringValue(List<String> serverList){
			String inString = "";
			if(serverList != null && serverList.size()>0){
				inString = "(";
				int i=0;
				for(String s : serverList){
					// Quotes are doubled so a server name stays a single SQL literal
					String quoted = String.valueOf(s).replace("'", "''");
					if(i==0){
						i++;
						inString += "'" + quoted + "'";
					}else{
						inString += ",'" +  quoted + "'";
					}
				}
				inString += ")";
				return inString;
			}else{
				return inString;
			}
		}
}
