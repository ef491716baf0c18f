/*
 * Stores error records of three kinds, SQL ('S'), JNDI ('L') and HTTP ('H'), as rows of the
 * intellitrace_errors table through the inherited jdbcTemplate, then reads them back for a time
 * window with optional server and type filters. Reads return an XML fragment of rows, nested or
 * per-minute count maps, or CSV chart lines written to a stream. The paging read and the chart
 * each run a count query first and keep its result in an instance field (totalRecords, finMod)
 * that the following query reads, so concurrent calls on one instance share those values. Every
 * filter value is bound as a parameter, and a server list is expanded into one placeholder per
 * server.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.aop.shared.JNDIContext;
import com.telmezo.aop.shared.SQLExceptionContext;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

public class IntellitraceErrorsDaoImpl extends BaseHSQLDBDao implements IntellitraceErrorsDao {
	/**
	 * Sampling step for getErrorsChartData: its count query sets it and its data query reads it.
	 * It starts at 1, which keeps every row.
	 */
	private long finMod = 1L;
	/**
	 * Row count from the latest getErrors count query; it is reset to 0 on each call, so a skipped
	 * or failed count never carries over.
	 */
	private int totalRecords = 0;

	/**
	 * Writes one 'S' row and cuts the reason to its first 999 characters, so a 1200-character
	 * reason keeps characters 0 to 998. A null reason is stored as null, because null + "" is the
	 * four-letter "null", which is under the limit. Any failure, including a null context, is
	 * logged and swallowed, so the caller never sees it.
	 */
	public void insertSqlErrors(final SQLExceptionContext e, String serverName) {
		try {
			String insertQuery = "insert into intellitrace_errors " +
					"(error_type, server_name, excep_stack, excep_count, excep_reason, excep_sql_state, code, excep_at, name) " +
					"values(?,?,?,?,?,?,?,?,?)";
			Object args[] = new Object[]{
					"S",
					serverName,
					e.getException(),
					e.getExcepCount(),
					(e.getReason() + "").length() > 999 ? (e.getReason() + "").substring(0, 999) : e.getReason(),
					e.getSqlState(),
					e.getVendorCode(),
					e.getLastErrorAt(),
					e.getKey()};
			jdbcTemplate.update(insertQuery, args);
		} catch (Throwable e1) {
			Log.error("Error while inserting SQL error details", e1);
		}
	}


	/**
	 * Writes one 'L' row holding only the stack, time and key; the SQL-specific columns are left
	 * out. Failures are printed and logged, never rethrown.
	 */
	public void insertJndiErrors(JNDIContext exceptionContext, String serverName) {
		try {
			String insertQuery = "insert into intellitrace_errors " +
					"(error_type, server_name, excep_stack, excep_at, name) " +
					"values(?,?,?,?,?)";
			Object args[] = new Object[]{
					"L",
					serverName,
					exceptionContext.getException(),
					exceptionContext.getDate(),
					exceptionContext.getKey()};
			jdbcTemplate.update(insertQuery, args);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Error while inserting JNDI error details", e);
		}
	}

	/**
	 * Records an HTTP request that raised an exception: the URI goes into name, the time in millis
	 * becomes a SQL timestamp, and code is always stored as 500.
	 */
	public void insertHttpError(final HttpErrorContext errorContext, String serverName) {
		try {
			String insertQuery = "insert into intellitrace_errors " +
					"(error_type, server_name," +
					" name, excep_at , excep_stack , ip, " +
					" code) values(?,?,?,?,?,?,?)";

			Object args1[] = new Object[]{
					"H",
					serverName,
					errorContext.getUri(),
					new java.sql.Timestamp(errorContext.getTimeInMillis()),
					errorContext.getException(),
					errorContext.getIp(),
					500,};

			jdbcTemplate.update(insertQuery, args1);
		} catch (Throwable e) {
			Log.error("Error while inserting http error details", e);
		}
	}

	/**
	 * Overload for a completed response: it stores the response's own status code, puts the IP in
	 * the client column rather than ip, and has no stack.
	 */
	public void insertHttpError(HttpResponseContext detail,
			String serverName) {
		try {
			String insertQuery = "INSERT INTO intellitrace_errors" +
					"(error_type, server_name, excep_at, code, name, client) " +
					"VALUES(?,?,?,?,?,?)";
			Object args[] = new Object[]{
					"H",
					serverName,
					new java.sql.Timestamp(detail.getTime()),
					detail.getCode(),
					detail.getUri(),
					detail.getIp()
			};
			jdbcTemplate.update(insertQuery, args);
		} catch (Throwable e) {
			Log.error("Error while inserting http error details", e);
		}  		
	}

	 
	/**
	 * Builds a <data> fragment with an optional <rc Nrows> count element and one <i> element per
	 * matching row, newest first. startVal and limitVal are parsed as integers only when paging
	 * applies. If a value is not numeric, the read fails and is logged, and the fragment is closed
	 * without rows.
	 */
	public StringBuilder getErrors(Date start, Date end, List<String> servers, final String type,
	        String startVal, String limitVal, boolean isCountRequired, boolean paging) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<data>\n");		 

		String query = "";		
		ArrayList<Object> params = new ArrayList<Object>();
		 
		totalRecords = 0;
		try{
		// The count uses the same filters as the row query, so its total matches the rows that can
		// be listed.
		if(isCountRequired || !paging){
			query = "select count(id) rc from intellitrace_errors where excep_at >= ?";        
			params.add(start);

			if(end != null){
				query += " and excep_at <= ?";
				params.add(end);
			}

			if(servers!= null && servers.size()>0){
				query += " and server_name in "+prepareInPlaceholders(servers);   
				params.addAll(servers);
			}
			if(type != null){
				query += " and error_type = ?";
				params.add(type);
			}

			jdbcTemplate.query(query, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs,int rno) throws SQLException {
					totalRecords = rs.getInt("rc");
					sb.append("<rc Nrows=\"").append(totalRecords).append("\" />\n");
					return null;
				}});  
			
			// An unpaged request over more than 1000 rows is switched to paging from offset 0. For
			// example, 2500 matches with limitVal "100" return only the newest 100; a missing
			// limitVal takes 1000, and any other must then be numeric.
			if(!paging && totalRecords > 1000){
				startVal = "0";
				if(limitVal == null || limitVal.trim().length() == 0){
					limitVal = "1000";
				}
				paging = true;
			}
		}
		
		   
		// A fresh list: the values must follow the order the placeholders are appended, which is
		// start, end, servers, then type.
		params = new ArrayList<Object>();
		query = "select * from intellitrace_errors where excep_at >= ?";        
		params.add(start);
		if(end != null){
			query += " and excep_at <= ?";
			params.add(end);
		}
		if(servers!= null && servers.size()>0){
			query += " and server_name in "+prepareInPlaceholders(servers);  
			params.addAll(servers);
		}
		if(type != null){
			query += " and error_type = ?";
			params.add(type);
		}
		query += " order by excep_at desc";
		
		// Vendor-specific row window; a vendor that matches none of the three gets no window, and
		// every row is returned.
		if(paging){
			String vendor = ApplicareProperties.get("applicare.dbVendor");;
			if(vendor.equalsIgnoreCase("derby")){
				query += " offset "+Integer.parseInt(startVal)+" rows fetch first "+Integer.parseInt(limitVal)+" rows only";
			}else if(vendor.equalsIgnoreCase("oracle")){	
				// Oracle wraps the ordered query with rownum. For startVal 20 and limitVal 10, the
				// inner bound keeps rownum <= 30 and the outer filter rnum > 20 keeps rows 21 to
				// 30.
				query ="select * from (select a.*, rownum rnum from (" + query + ") a where rownum <= " +(Integer.parseInt(startVal)+Integer.parseInt(limitVal))+") where rnum > "+Integer.parseInt(startVal); 
			}else if(vendor.equalsIgnoreCase("mysql")){
				query += " limit "+Integer.parseInt(startVal)+", "+Integer.parseInt(limitVal);
			}
		}
		 
		jdbcTemplate.query(query, params.toArray(), new RowMapper() {			 
			public Object mapRow(ResultSet rs,int rno) throws SQLException {
				// Free-text columns are XML-escaped. The attributes are s for name, sn for server,
				// Dt for time in epoch millis, er for reason, c for code, ip, t for type, ss for
				// SQL state and es for stack.
				sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("name")));
				sb.append("\" sn=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
				sb.append("\" Dt=\"").append(rs.getTimestamp("excep_at").getTime());              

				sb.append("\" er=\"").append(StringEscapeUtils.escapeXml((rs.getString("excep_reason")==null)?"":rs.getString("excep_reason")));
				// getInt returns 0 for SQL NULL, so both a missing code and a zero code are
				// written as an empty attribute.
				sb.append("\" c=\"").append(rs.getInt("code")==0?"":rs.getInt("code"));
				sb.append("\" ip=\"").append(rs.getString("ip")==null?"":rs.getString("ip"));
				sb.append("\" t=\"").append(rs.getString("error_type"));
				sb.append("\" ss=\"").append((rs.getString("excep_sql_state")==null)?"":rs.getString("excep_sql_state"));
				sb.append("\" es=\"").append(StringEscapeUtils.escapeXml(rs.getString("excep_stack")));

				sb.append("\"/>\n");
				return null;
			}});  } catch(Exception e) {
				Log.error("Error while fetching SQL error details", e);
			}
		sb.append("</data>");
		return sb;
	}


	/**
	 * Counts errors per type and name in the window, returning type -> name -> count; two 'H' rows
	 * for "/a" give {H={/a=2}}. Grouping yields each pair once, and if a pair repeated, the first
	 * count would be kept. If the query fails, the message is logged and the map keeps the rows
	 * read so far.
	 */
	public Map<String,Map<String,Integer>> getErrorsCount(Date start, Date end, List<String> servers, String errorType){						 
		final Map<String,Map<String,Integer>> map = new HashMap<String,Map<String,Integer>>();
		String query = "select error_type, name, count(*) ecount from  intellitrace_errors where excep_at >= ?";        
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);

		if(end != null){
			query += " and excep_at <= ?";
			params.add(end);
		}

		if(errorType != null){
			query += " and error_type = ?";
			params.add(errorType);
		}

		if(servers!= null && servers.size()>0){
			query += " and server_name in "+prepareInPlaceholders(servers);
			params.addAll(servers);
		}

		query += " group by error_type, name";

		try{
			jdbcTemplate.query(query,params.toArray(),new RowMapper() {
				public Object mapRow(ResultSet rs, int rno) throws SQLException {
					String type = rs.getString("error_type");
					String name = rs.getString("name");
					int count = rs.getInt("ecount");
					if(map.get(type) == null)
						map.put(type, new HashMap<String,Integer>());
					if(map.get(type).get(name) == null)
						map.get(type).put(name,count);
					return null;
				}});
		}catch(Exception e){
			Log.error("Error at getting errors count - " +e.getMessage());
		}  
		return map;
	}


	/**
	 * Counts errors per minute for the filters, keyed by the start of that minute in epoch millis.
	 * Each vendor formats excep_at to 16 characters, "yyyy-MM-dd HH:mm", which drops the seconds
	 * so rows in the same minute group together. DateRangeUtil then parses that text back into a
	 * date.
	 */
	public Map<Long,Integer> getErrorsCount(Date start, Date end, List<String> servers, String errorType, String name){						 
		final Map<Long,Integer> map = new HashMap<Long,Integer>();
		String query ="";  		
		String vendor = ApplicareProperties.get("applicare.dbVendor"); 
		if(vendor.equals("Derby")){
			query = "select substr(varchar(excep_at),1,16) excep_at";
		}else if(vendor.equals("Oracle")){			
			query = "select TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI') excep_at";
		}else if(vendor.equals("MySql")){
			query = "select DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i') excep_at";
		}
		// The select expression and the group-by below must use the same per-vendor expression,
		// otherwise the selected column would not be a grouped one.
		query += ", count(*) ecount from intellitrace_errors where excep_at >= ?";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);

		if(end != null){
			query += " and excep_at <= ?";
			params.add(end);
		}

		if(errorType != null){
			query += " and error_type = ?";
			params.add(errorType);
		}

		if(name != null){
			query += " and name = ?";
			params.add(name);
		}

		if(servers!= null && servers.size()>0){
			query += " and server_name in "+prepareInPlaceholders(servers);
			params.addAll(servers);
		}

		if(vendor.equals("Derby")){
			query += " group by substr(varchar(excep_at),1,16)";
		}else if(vendor.equals("Oracle")){			
			query += " group by TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI')";
		}else if(vendor.equals("MySql")){
			query += " group by DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i')";
		}			

		try{
			jdbcTemplate.query(query,params.toArray(),new RowMapper() {
				public Object mapRow(ResultSet rs, int rno) throws SQLException {
					long time = DateRangeUtil.getDateFromString(rs.getString("excep_at")).getTime();					
					int count =  rs.getInt("ecount");						 
					map.put(time, count);					
					return null;
				}});
		}catch(Exception e){
			Log.error("Error at getting errors count - " +e.getMessage());
		}  
		return map;
	}


	/**
	 * Writes CSV lines of the form millis,hcount,scount,lcount, one per sampled minute, to out.
	 * The first query counts the distinct minutes in the window to set finMod. The second buckets
	 * the same rows by minute with a sum per type and keeps every finMod-th row. Both queries bind
	 * the one params list, so their placeholders must appear in the same order.
	 */
	public void getErrorsChartData(Date start, Date end, List<String> servers, OutputStream out) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(start);

		final StringBuffer sb = new StringBuffer("");            
		String query="";
		String vendor = ApplicareProperties.get("applicare.dbVendor");;
		if(vendor.equals("Derby")){
			query = "SELECT count(*) rl FROM (select substr(varchar(excep_at),1,16)";
		}else if(vendor.equals("Oracle")){
			query = "SELECT count(*) rl FROM (select TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI')";
		}else if(vendor.equals("MySql")){
			query = "SELECT count(*) rl FROM (select DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i')";
		}
		query += " excep_at from intellitrace_errors where excep_at >= ?";           				
		if(end != null){
			query += " and excep_at <= ?";
			params.add(end);
		}
		if(servers!= null && servers.size()>0){
			query += " and server_name in "+prepareInPlaceholders(servers);
			params.addAll(servers);
		}
		if(vendor.equals("Derby")){
			query += " group by substr(varchar(excep_at),1,16)) table1";
		}else if(vendor.equals("Oracle")){			
			query += " group by TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI')) table1";
		}else if(vendor.equals("MySql")){
			query += " group by DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i')) table1";
		}
		// keep every finMod-th minute so the chart holds at most 720 points
		 jdbcTemplate.query(query,params.toArray(),new RowMapper(){
			 // This count query sits outside any try block, so its failures reach the caller,
			 // unlike those of the data query below.
			 public Object mapRow(ResultSet rs, int c) throws SQLException {
				 long rl  = rs.getLong("rl");				 
				 // finMod is the ceiling of rl/720. For 1500 minutes, (1500+719)/720 = 3, which
				 // keeps about 500 rows; at 720 minutes or fewer, every row is kept.
				 long dv = 720;
				 if(rl > dv)
					 finMod=(rl+dv-1)/dv;
				 else
					 finMod=1;
				 return null;
			 }});
		      

		query = "";
		if(vendor.equals("Derby")){
			query = "select substr(varchar(excep_at),1,16) excep_at";
		}else if(vendor.equals("Oracle")){			
			query = "select TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI') excep_at";
		}else if(vendor.equals("MySql")){
			query = "select DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i') excep_at";
		}

		// Conditional sums give one column per error type from a single pass over each minute's
		// rows.
		query += ", sum(case when error_type='H' then 1 else 0 end) hcount, sum(case when error_type='S' then 1 else 0 end) scount"
			+", sum(case when error_type='L' then 1 else 0 end) lcount from intellitrace_errors where excep_at >= ?";            
		if(end != null){
			query += " and excep_at <= ?";
		}
		if(servers!= null && servers.size()>0){
			query += " and server_name in "+prepareInPlaceholders(servers);
		}
		if(vendor.equals("Derby")){
			query += " group by substr(varchar(excep_at),1,16)";
		}else if(vendor.equals("Oracle")){			
			query += " group by TO_CHAR(excep_at,'yyyy-MM-dd HH24:MI')";
		}else if(vendor.equals("MySql")){
			query += " group by DATE_FORMAT(excep_at, '%Y-%m-%d %H:%i')";
		}			
		try{
			jdbcTemplate.query(query, params.toArray(),new RowMapper() {
				public Object mapRow(ResultSet rs,int rno) throws SQLException {
					// rno is the zero-based row index, so the first minute is always kept,
					// followed by every finMod-th one.
					if(rno%finMod == 0){
						long time = DateRangeUtil.getDateFromString(rs.getString("excep_at")).getTime();
						sb.append(time);
						sb.append(",").append(rs.getInt("hcount"));
						sb.append(",").append(rs.getInt("scount"));
						sb.append(",").append(rs.getInt("lcount"));
						sb.append("\n");
					}
					return null;
				}});
		} catch(Exception e){
			Log.error("Error at getting errors count - " +e.getMessage());
		}
		sb.append("");
		// The writer is flushed but not closed, so out stays open for the caller to close.
		PrintWriter writer = new PrintWriter(out);
		writer.print(sb.toString());
		writer.flush();
	}


	/**
	 * Builds a quoted list such as ('a','b') from the names, or an empty string for a null or
	 * empty list.
	 */
	public String prepareInStringValue(List<String> serverList){
		String inString = "";
		if(serverList != null && serverList.size()>0){
			inString= "(";
			int i=0;
			for(String s : serverList){
				if(i==0){
					i++;
					inString= inString+"'"+s+"'";
				}else
					inString= inString+",'"+s+"'";
			}
			inString= inString+")";		
		}
		return inString;
	}

	// builds "(?,?,...)" with one bind placeholder per server
	private String prepareInPlaceholders(List<String> serverList){
		// Callers only pass a non-empty list: three servers give "(?,?,?)", while an empty list
		// would give "()".
		StringBuilder inString = new StringBuilder("(");
		for(int i=0;i<serverList.size();i++){
			inString.append(i==0?"?":",?");
		}
		return inString.append(")").toString();
	}

	/**
	 * Counts the errors raised between from and to (now when null) whose name or reason contains the search
	 * text, on the given servers (all servers when null).
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search) {
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM intellitrace_errors WHERE excep_at >= ? AND excep_at <= ? AND (name LIKE ? OR excep_reason LIKE ?) ";
		args.add(from);
		args.add(to == null ? new Date() : to);
		args.add("%" + search + "%");
		args.add("%" + search + "%");
		if (servers != null) {
			if (servers.isEmpty()) {
				return 0;
			}
			sql += " AND server_name IN " + prepareInPlaceholders(servers);
			args.addAll(servers);
		}
		return jdbcTemplate.queryForLong(sql, args.toArray());
	}

	/**
	 * HTML table of the server's ten latest HTTP errors (type H rows), for the mail of an HTTP
	 * error alert: "" when there are none, "failed" when they cannot be read.
	 */
	public String getHttpErrorDetailsReport(String server) {
		try {
			final StringBuilder rows = new StringBuilder();
			jdbcTemplate.query("SELECT name, excep_at, code, ip, client FROM intellitrace_errors WHERE error_type = ? AND server_name = ? ORDER BY excep_at DESC LIMIT 10",
					new Object[] { "H", server }, new RowMapper<Object>() {
				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					String ip = rs.getString("ip") != null ? rs.getString("ip") : rs.getString("client");
					rows.append("<tr><td>").append(rs.getTimestamp("excep_at"));
					rows.append("</td><td>").append(rs.getInt("code"));
					rows.append("</td><td>").append(StringEscapeUtils.escapeHtml(rs.getString("name")));
					rows.append("</td><td>").append(ip == null ? "" : StringEscapeUtils.escapeHtml(ip));
					rows.append("</td></tr>\n");
					return null;
				}
			});
			if (rows.length() == 0) {
				return "";
			}
			return "<table border=\"1\"><tr><th colspan=\"4\">Latest HTTP errors on " + StringEscapeUtils.escapeHtml(server)
					+ "</th></tr>\n<tr><th>Time</th><th>Code</th><th>URI</th><th>Client</th></tr>\n" + rows + "</table>";
		} catch (Exception e) {
			Log.error("Error while reading http error details of " + server, e);
			return "failed";
		}
	}
}
