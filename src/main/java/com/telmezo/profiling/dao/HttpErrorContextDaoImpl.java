/*
 * Records HTTP errors and responses in the http_errors table through the inherited jdbcTemplate,
 * and reads them back as HttpErrorContext lists, a row count, a <data> XML fragment or per-minute
 * chart lines. Each read method builds its SQL by appending filter clauses while pushing bind
 * values onto a list in the same order as their placeholders. The applicare.dbVendor property
 * picks the Derby, MySQL or Oracle variant for time conversion and paging. Merged reads union
 * http_errors rows with http_response rows whose code is not 500, with both sides turned into
 * millisecond timestamps. Counts pass through a local one-element array, and every method
 * catches its own exceptions, logs them and returns null, 0 or whatever it had built.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.HttpErrorContext;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.aop.shared.WebServiceErrorContext;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

/**
 * Uses the jdbcTemplate inherited from BaseHSQLDBDao for every statement. Each public method opens
 * its own try block, so a database failure only reaches callers as a logged error plus a null,
 * zero or partial result.
 */
public class HttpErrorContextDaoImpl extends BaseHSQLDBDao implements HttpErrorContextDao {
	/**
	 * Reused by getFormattedStartDate, which sets it to time 0 on every call before formatting. It
	 * carries the default time zone, so the formatted start point is the epoch in local time.
	 */
	Calendar cal = Calendar.getInstance(); 
	/**
	 * Layout matched by Derby's timestamp() literal in the merged Derby queries.
	 */
	SimpleDateFormat df_derby =new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
	/**
	 * Layout matched by the 'DD-MM-YYYY HH24:MI:SS' to_date mask in the merged Oracle queries.
	 */
	SimpleDateFormat df_oracle =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	/**
	 * All five columns are bound with explicit SQL types, so a null exception message or ip is
	 * written as a typed VARCHAR null rather than left to the driver to infer. Failures are logged
	 * and swallowed, so callers never see an insert error.
	 */
	public void insertErrorDetails(HttpErrorContext errorContext, String serverName) {
		try {
			jdbcTemplate.update("insert into http_errors (server_name, uri, started, exception_msg , ip) values(?,?,?,?,?)",
					new Object[] {serverName, errorContext.getUri(), new Timestamp(errorContext.getTimeInMillis()),
							errorContext.getException(), errorContext.getIp()},
					new int[] { Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR,Types.VARCHAR });
		} catch (Throwable e) {
			Log.error("Error while inserting http error details", e);
		}
	}
	/**
	 * Writes into http_errors as well, but sets code in place of exception_msg. The merged readers
	 * filter on that code column. No SQL types are given here, so the driver infers them from the
	 * bound values.
	 */
	public void insertResponseDetails(HttpResponseContext errorContext, String serverName) {
		try {
			jdbcTemplate.update("insert into http_errors (server_name, uri, started, ip, code) values(?,?,?,?,?)",
					new Object[] {serverName, errorContext.getUri(), new Date(errorContext.getTime()), errorContext.getIp(), errorContext.getCode()});
		} catch (Throwable e) {
			Log.error("Error while inserting http response details into http errors table", e);
		}
	}
	/**
	 * Get the error details from db.
	 */
	public List<HttpErrorContext> getErrorDetails(String serverName, Date [] dates) {
		try {
			// The filters are added to this base text one at a time. Each placeholder's value goes
			// into args at the same moment, which keeps the placeholders and bound values in the
			// same order.
			String sql = "select server_name, uri, started, exception_msg , ip from http_errors";
			List<Object> args = new ArrayList<Object>();
			if (null != serverName) {
				sql+= " where server_name = ?";
				args.add(serverName);
			}
			// The range applies only when both ends are given. The bounds are exclusive, and the
			// connector depends on whether a server filter came first: with serverName "s1" and
			// two dates the text ends "where server_name = ? and started > ? and started < ?".
			if (null != dates && dates.length ==2 && null != dates[0] && null != dates[1]) {
				Timestamp timestamp = new Timestamp(dates[0].getTime());
				args.add(timestamp);
				Timestamp timestampEnd = new Timestamp(dates[1].getTime());
				args.add(timestampEnd);
				if (null != serverName) {
					sql+=" and ";
				} else {
					sql+=" where";
				}
				sql+=" started > ? and started < ?";
			}
			sql+=" order by started desc ";
			// Every row becomes a new HttpErrorContext. With no matching rows the method returns
			// an empty list; null is returned only when the query or the mapping throws.
			return jdbcTemplate.query(sql,  args.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int count) throws SQLException {
					HttpErrorContext errorContext = new HttpErrorContext();
					errorContext.setServer(rs.getString("server_name"));
					errorContext.setUri(rs.getString("uri"));
					errorContext.setTimeInMillis(rs.getTimestamp("started").getTime());
					errorContext.setException(rs.getString("exception_msg"));
					errorContext.setIp(rs.getString("ip"));
					return errorContext;
				}
			});
		} catch(Throwable e) {
			Log.error("Error while getting http error details", e);
		}
		return null;
	}
	
	/**
	 * Counts http_errors rows in an exclusive time range, optionally narrowed by servers and uri.
	 * If dates is null or incomplete, sqlQuery stays null, the query call throws, and the method
	 * logs the error and returns 0.
	 */
	public int getTotalRecordsCount(List<String> servers ,Date [] dates ,String uri,String errorCode) {
		try{
			// Starts at 0 because the row mapper only writes the slot when a row comes back.
			final int[] records = {0};
			String sqlQuery = null;
			List<Object> params = new ArrayList<Object>();
			// A missing property leaves vendor null, and the equals calls below then throw. That
			// lands in the catch block and the method returns 0.
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			if(null != dates && dates.length == 2 && null != dates[0] && null != dates[1]){
				
				Timestamp from = new Timestamp(dates[0].getTime());
				Timestamp to = new Timestamp(dates[1].getTime());
			
				sqlQuery = "select count(*) rl from http_errors where started > ? and started < ?";
				params.add(from);
				params.add(to);
				
				// Server names go into the SQL text as a quoted IN list rather than as bind
				// values, so params still holds only the two timestamps and possibly uri.
				if(servers != null && servers.size() > 0){
					sqlQuery += " and server_name IN " +prepareInStringValue(servers) ;
				}
				// In effect, a uri filter is added whenever uri is non-null and errorCode is null
				// or contains "500". A non-null uri with a code such as "404" adds nothing. The
				// errorCode never becomes a filter of its own, and for vendors other than Derby an
				// order by clause is also appended.
				if((uri != null) && (errorCode != null) && (errorCode == "500")){
					if(vendor.equals("Derby")){
						sqlQuery += " and uri =?";
					}else{
						sqlQuery += " and uri =? order by started desc";
					}
					params.add(uri);
				}else if((uri == null) || (errorCode == null) || (errorCode.contains("500"))){
					if(uri != null){
						if(vendor.equals("Derby")){
							sqlQuery += " and uri =?";
						}else{
							sqlQuery += " and uri =? order by started desc";
						}
						params.add(uri);
					}else{
						if((errorCode != null) && (errorCode.contains("500"))){
							if(!vendor.equals("Derby")){
								sqlQuery += " order by started desc";
							}
							
						}else if((errorCode == null) || (errorCode.contains("500"))){
							if(!vendor.equals("Derby")){
								sqlQuery += " order by started desc";
							}
						}
					}
					
				}
				
			}
			
			// The array keeps the order in which placeholders were appended: from, to, then uri if
			// it was added.
			Object [] array = params.toArray(new Object[params.size()]);
			jdbcTemplate.query(sqlQuery, array , new RowMapper() {
				 public Object mapRow(ResultSet rs, int count) throws SQLException {
					 records[0] = rs.getInt("rl");
					return null;
				 }				 
			}); 
			// COUNT(*) returns one row, so the mapper has already copied its rl value into
			// records by this point.
			return records[0];
		}catch (Exception e) {
			Log.error("Error while getting http error Count", e);
			return 0;
		}
	}
	
	/**
	 * Builds a literal IN list with every quote doubled, for example ["a", "b'c"] becomes
	 * ('a','b''c'). A null or empty list gives an empty string, so every caller first checks that
	 * the list is non-empty before appending " IN ".
	 */
	public String prepareInStringValue(List<String> serverList)
	{
		String inString ="";
		// The i flag only separates the first element, which gets no leading comma, from the rest.
		if(serverList != null && serverList.size() >0){
			inString += "(";
			int i=0;
			for(String s: serverList) {
				if(i==0){
					i++;
					inString +="'"+escapeQuotes(s)+"'";
					continue;
				}
				inString += ",'"+escapeQuotes(s)+"'";
			}
			inString += ")";
			return inString;
		}		
		return inString;
	}
	
	// doubles single quotes so the value stays inside an SQL string literal
	private String escapeQuotes(String value) {
		// A null value passes through and is concatenated into the list as the text null between
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns one page of http_errors rows inside an exclusive time range. The page is given as a
	 * start offset and a row count, for example startVal 20 and limitVal 10 for the third page of
	 * ten. It returns null when dates are incomplete or anything throws.
	 */
	public List<HttpErrorContext> getPagedErrorDetails(List<String> servers ,Date [] dates ,int startVal, int limitVal,String uri,String errorCode) {
		try{
			String sqlQuery = null;
			List<Object> params = new ArrayList<Object>();
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			if(null != dates && dates.length == 2 && null != dates[0] && null != dates[1]){
				
				Timestamp from = new Timestamp(dates[0].getTime());
				Timestamp to = new Timestamp(dates[1].getTime());
			
				sqlQuery = "select server_name, uri, started, exception_msg , ip from http_errors ";
				// For Derby the bounds are written into the SQL as Timestamp.toString() literals,
				// and uri is inlined later with quotes doubled. Those values are still added to
				// params here, but the list is discarded further down.
				if (vendor.equals("Derby")) {
					sqlQuery += "where started > '" + from + "' and started < '" + to + "'";
				} else {
					sqlQuery += "where started > ? and started < ?";
				}
				params.add(from);
				params.add(to);
				
				if(servers != null && servers.size() > 0){
					sqlQuery += " and server_name IN " +prepareInStringValue(servers) ;
				}
				// The net effect matches getTotalRecordsCount: a uri filter appears only when uri
				// is non-null and errorCode is null or contains "500". The remaining branches are
				// empty, so errorCode never filters rows here.
				if((uri != null) && (errorCode != null) && (errorCode == "500")){
					if(vendor.equals("Derby")){
						sqlQuery += " and uri ='"+escapeQuotes(uri)+"'";
					}else{
						sqlQuery += " and uri =?";
					}
					params.add(uri);
				}else if((uri == null) || (errorCode == null) || (errorCode.contains("500"))){
					if(uri != null){
				    	if(vendor.equals("Derby")){
				    		sqlQuery += " and uri ='"+escapeQuotes(uri)+"'";
				    	}else{
				    		sqlQuery += " and uri =?";
				    	}
						
						params.add(uri);
					}else{
						if((errorCode != null) && (errorCode.contains("500"))){
							
						}else if((errorCode == null) || (errorCode.contains("500"))){
							
						}
					}
					
				}
				
				// Paging syntax depends on the vendor. For any vendor other than these three, no
				// order or paging clause is added, and every matching row comes back in database
				// order.
				if (vendor.equals("Derby")) {
					sqlQuery += " order by started desc offset " + startVal + " rows fetch first " + limitVal + " rows only";
					params.add(startVal);
					params.add(limitVal);
					// Derby gets an empty list because its values are already written into the SQL
					// text. The query therefore runs with no bind values, and the two adds above
					// have no effect.
					params = new ArrayList<Object>();
				} else if (vendor.equals("Oracle")) {
					sqlQuery += " order by started desc";
					// Oracle pages by wrapping the sorted query, limiting it to rownum <=
					// startVal+limitVal and then keeping rnum > startVal. With 20 and 10 that
					// keeps sorted rows 21 to 30. The bind order (limit, then startVal) follows
					// the order of the two placeholders in the wrapper.
					sqlQuery = "select * from (select a.*, rownum rnum from (" + sqlQuery + ") a where rownum <= ?) where rnum > ?"; 
					int limit = startVal + limitVal;
					params.add(limit);
					params.add(startVal);
				} else if (vendor.equalsIgnoreCase("MySql")) {
					// For MySQL, limit ?,? takes the offset first and then the row count, which is
					// why startVal is added before limitVal.
					sqlQuery += " order by started desc limit ?,?";
					params.add(startVal);
					params.add(limitVal);
				}
			}

			// For every vendor except Derby, this array holds the bounds, the optional uri and the
			// paging values, in placeholder order.
			Object [] array = params.toArray(new Object[params.size()]);
			return jdbcTemplate.query(sqlQuery, array , new RowMapper() {
				 public Object mapRow(ResultSet rs, int count) throws SQLException {
					 HttpErrorContext errorContext = new HttpErrorContext();
					errorContext.setServer(rs.getString("server_name"));
					errorContext.setUri(rs.getString("uri"));
					errorContext.setTimeInMillis(rs.getTimestamp("started").getTime());
					errorContext.setException(rs.getString("exception_msg"));
					errorContext.setIp(rs.getString("ip"));
					return errorContext;
				 }				 
			}); 
		}catch (Throwable e) {
			Log.error("Error while getting http error details", e);
			return null;
		}
		
	}
	/**
	 * Builds the <data> XML for the merged error view. When a count is requested or paging is off,
	 * an <rc Nrows> element comes first, and then the vendor-specific method appends one <i>
	 * element per row. startVal and limitVal must parse as integers whenever paging ends up on; if
	 * they don't, the vendor method logs the error and adds no rows.
	 */
	public StringBuilder getMergedErrorDetails(Date start, Date end, List<String> servers,String startVal, String limitVal,String uri,String errorCode, boolean isCountRequired,boolean paging){
	       StringBuilder sb = new StringBuilder("<data>\n");
	       List<Object> params = new ArrayList<Object>();
	       String vendor = ApplicareProperties.get("applicare.dbVendor");
	       // Starts at 0 because the two count queries below add their results together in this
	       // local slot.
	       final int[] total = {0};
	       try{
	    	   // Without paging, the total is always computed so the method can decide below
	    	   // whether to force paging.
	    	   if(isCountRequired || !paging){

	    		   // The range here is inclusive at both ends, and end is optional. uri and
	    		   // errorCode are matched as substrings, so errorCode "50" also matches codes 500
	    		   // and 503.
	    		   String query ="select count(id) rc from http_errors where started >= ?";
		    	   params.add(start);
		    	   if(end != null){
		    		   query+=" and started <= ?";
		    		   params.add(end);		    		
		    	   }
		    	   if(servers != null && servers.size() > 0){
		    		   query+=" and server_name in "+prepareInStringValue(servers); 
		    	   } 
		    	   if(uri != null){
		    		   query+=" and uri like ?";
		    		   params.add("%"+uri+"%");
		    	   } 
		    	   if(errorCode != null){
		    		   query+=" and code like ?";
		    		   params.add("%"+errorCode+"%");
		    	   } 
		    	 //count http_errors
		    	   jdbcTemplate.query(query,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	total[0] =rs.getInt("rc");
	    			    	return null;
	    			    }
	    		   });
	    		   
		    	   
				   // The second count binds its own values, so the list is replaced rather than
				   // added to.
				   params = new ArrayList<Object>();
		    	  
		    	   // Oracle needs the column name time in quotes, while the other vendors use it
		    	   // bare. In both cases the bounds are bound as epoch milliseconds, since
		    	   // http_response.time is compared to Date.getTime() values.
		    	   if(vendor.equalsIgnoreCase("oracle") ){
		    		   query = "select count(id) rc from http_response where \"time\" >= ?";
		 	    	   params.add(start.getTime());
		 	    	   if(end != null){
		 	    		   query+=" and \"time\" <= ?";
		 	    		   params.add(end.getTime());		    		
		 	    	   }
		    	   }else{
		    		   query = "select count(id) rc from http_response where time >= ?";
			    	   params.add(start.getTime());
			    	   if(end != null){
			    		   query+=" and time <= ?";
			    		   params.add(end.getTime());		    		
			    	   } 
		    	   }
		    	   
		    	   // Response rows with code 500 are left out, so a failure already recorded in
		    	   // http_errors is not counted twice.
		    	   query+=" and code <> 500";
		    	   if(servers != null && servers.size() > 0){
		    		   query+=" and server_name in "+prepareInStringValue(servers); 
		    	   } 
		    	   if(uri != null){
		    		   query+=" and uri like ?";
		    		   params.add("%"+uri+"%");
		    	   } 
		    	   if(errorCode != null){
		    		   query+=" and code like ?";
		    		   params.add("%"+errorCode+"%");
		    	   } 
		    	   jdbcTemplate.query(query,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	total[0] +=rs.getInt("rc");
	    			    	return null;
	    			    }
	    		   });
		    	   // Nrows is the sum of both counts. It is written before any row elements, so
		    	   // readers of the XML see the total first.
		    	   sb.append("<rc Nrows=\"").append(total[0]).append("\" />\n");
		    	   //If total records > 1000, then enable paging by default
		    	   if(!paging && total[0] > 1000){
		    		   startVal = "0";
		    		   paging = true;
		    	   }
	    	   }
	    	   // An unmatched or null vendor adds no rows. A null vendor throws here and is
	    	   // logged, but the closing </data> tag is still appended.
	    	   if(vendor.equalsIgnoreCase("derby")){
	    		   sb.append(getMergedErrorDetailsFromDerby(start, end, servers, startVal,limitVal, uri, errorCode, paging));
	    	   }else if(vendor.equalsIgnoreCase("mysql")){
	    		   sb.append(getMergedErrorDetailsFromMySql(start, end, servers, startVal, limitVal, uri, errorCode, paging));
	    	   }else if(vendor.equalsIgnoreCase("oracle")){
	    		   sb.append(getMergedErrorDetailsFromOracle(start, end, servers, startVal, limitVal, uri, errorCode, paging));
	    	   }
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       sb.append("</data>");
	   	   return sb;
	}
	/**
	 * Derby variant of the merged row listing. It returns the <i> elements only, and the caller
	 * wraps them in <data>.
	 */
	public StringBuilder getMergedErrorDetailsFromDerby(Date start, Date end, List<String> servers,String startVal, String limitVal,String uri,String errorCode,boolean paging) {
	       StringBuilder sb =new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{ 
		    	   // Converts started into milliseconds since the epoch by dividing Derby's
		    	   // fractional-second difference from the formatted epoch by 1,000,000. This puts
		    	   // both union branches on the same scale as http_response.time, so the combined
		    	   // sort and the Dt values line up.
		    	   String innerSql1 = "select {fn timestampdiff(SQL_TSI_FRAC_SECOND, timestamp('"+getFormattedStartDate(true)+"'), started)}/1000000 started,"
	    	   								+" server_name, uri, code, ip, exception_msg"
	    	   								+" from http_errors where started >= ?" ;
		    	   params.add(start);
		    	   if(end != null){
		    		   innerSql1+=" and started <= ?";
		    		   params.add(end);		    		
		    	   }
		    	   if(servers != null && servers.size() > 0){
		    		   innerSql1+=" and server_name in "+prepareInStringValue(servers); 
		    	   } 
		    	   if(uri != null){
		    		   innerSql1+=" and uri like ?";
		    		   params.add("%"+uri+"%");
		    	   } 
		    	   if(errorCode != null){
		    		   innerSql1+=" and code like ?";
		    		   params.add("%"+errorCode+"%");
		    	   } 
		    	   // The second branch renames client to ip and time to started, so both branches
		    	   // of the union expose the same six columns in the same order.
		    	   String innerSql2 = "select time started, server_name, uri, code, client ip, exception_msg" 
		    			   				+" from http_response where time >= ?";
		    	   params.add(start.getTime());
		    	   if(end != null){
		    		   innerSql2+=" and time <= ?";
		    		   params.add(end.getTime());		    		
		    	   }
		    	   innerSql2+=" and code <> 500";
		    	   if(servers != null && servers.size() > 0){
		    		   innerSql2+=" and server_name in "+prepareInStringValue(servers); 
		    	   } 
		    	   if(uri != null){
		    		   innerSql2+=" and uri like ?";
		    		   params.add("%"+uri+"%");
		    	   } 
		    	   if(errorCode != null){
		    		   innerSql2+=" and code like ?";
		    		   params.add("%"+errorCode+"%");
		    	   } 
		    	   // The order of values in params is all of innerSql1's values followed by all of
		    	   // innerSql2's, which matches the placeholder order in the union.
		    	   String sql = "select a.started, a.server_name, a.uri, a.code, a.ip, a.exception_msg from (";
		    	   sql+=innerSql1;
		    	   sql+=" union all ";
		    	   sql +=innerSql2;
		    	   sql +=") a order by started desc";
		    	   // Derby paging uses offset and fetch first. With "20" and "10" it skips 20
		    	   // sorted rows and returns the next 10.
		    	   if(paging){
		    		   sql+=" offset "+Integer.parseInt(startVal)+" rows fetch first "+Integer.parseInt(limitVal)+" rows only";
		    	   }
	    		   // Each row is appended to sb as one self-closing <i> element. Server, exception
	    		   // and uri values are XML-escaped, and a null exception or ip becomes an empty
	    		   // attribute.
	    		   jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	 sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
			                 sb.append("\" Dt=\"").append(rs.getLong("started"));
			                 sb.append("\" e=\"").append(StringEscapeUtils.escapeXml(rs.getString("exception_msg")==null ? "" : rs.getString("exception_msg")));
			                 sb.append("\" uri=\"").append(StringEscapeUtils.escapeXml(rs.getString("uri")));
			                 sb.append("\" ip=\"").append(rs.getString("ip")==null ? "" : rs.getString("ip"));
			                 // getInt gives 0 for a null code, as in rows written by
			                 // insertErrorDetails. Any code of 400 or below therefore produces an
			                 // empty sc attribute.
			                 sb.append("\" sc=\"").append((rs.getInt("code") > 400) ? rs.getInt("code"): "");
			                 sb.append("\"/>" + "\n");
			                 return null;
	    			    }
	    		   });
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * MySQL variant of the merged row listing. Its filters and output format are the same as the
	 * Derby one.
	 */
	public StringBuilder getMergedErrorDetailsFromMySql(Date start, Date end, List<String> servers,String startVal, String limitVal,String uri,String errorCode,boolean paging) {
	       StringBuilder sb =new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{
	    	   // unix_timestamp returns seconds since the epoch, so multiplying by 1000 gives the
	    	   // millisecond scale of http_response.time.
	    	   String innerSql1 = "select unix_timestamp(started)*1000 started,"
 								+" server_name, uri, code, ip, exception_msg"
 								+" from http_errors where started >= ?" ;
	    	   params.add(start);
	    	   if(end != null){
	    		   innerSql1+=" and started <= ?";
	    		   params.add(end);		    		
	    	   }
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql1+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql1+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql1+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   } 
	    	   String innerSql2 = "select time started, server_name, uri, code, client ip, exception_msg" 
	    			   				+" from http_response where time >= ?";
	    	   params.add(start.getTime());
	    	   if(end != null){
	    		   innerSql2+=" and time <= ?";
	    		   params.add(end.getTime());		    		
	    	   }
	    	   innerSql2+=" and code <> 500";
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql2+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql2+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql2+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   } 
	    	   String sql = "select a.started, a.server_name, a.uri, a.code, a.ip, a.exception_msg from (";
	    	   sql+=innerSql1;
	    	   sql+=" union all ";
	    	   sql +=innerSql2;
	    	   sql +=") a order by started desc";
	    	   // MySQL paging uses limit offset, count. With "20" and "10" it returns sorted rows
	    	   // 21 to 30.
	    	   if(paging){
	    		   sql+=" limit "+Integer.parseInt(startVal)+", "+Integer.parseInt(limitVal);
	    	   }
	    	   jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	 sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
			                 sb.append("\" Dt=\"").append(rs.getLong("started"));
			                 sb.append("\" e=\"").append(StringEscapeUtils.escapeXml(rs.getString("exception_msg")==null ? "" : rs.getString("exception_msg")));
			                 sb.append("\" uri=\"").append(StringEscapeUtils.escapeXml(rs.getString("uri")));
			                 sb.append("\" ip=\"").append(rs.getString("ip")==null ? "" : rs.getString("ip"));
			                 sb.append("\" sc=\"").append((rs.getInt("code") > 400) ? rs.getInt("code"): "");
			                 sb.append("\"/>" + "\n");
			                 return null;
	    			    }
	    		   });	          
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * Oracle variant of the merged row listing. Its filters and output format are the same as the
	 * Derby and MySQL ones.
	 */
	public StringBuilder getMergedErrorDetailsFromOracle(Date start, Date end, List<String> servers,String startVal, String limitVal,String uri,String errorCode,boolean paging) {
	       StringBuilder sb = new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{
	    	   	// Subtracting two Oracle DATE values gives days, and multiplying by 86400000 turns
	    	   	// that into milliseconds since the formatted epoch. Casting to DATE drops
	    	   	// fractional seconds, so these values are whole seconds.
	    	   	String innerSql1 = "select (cast(started as date) - cast(to_date ('"+getFormattedStartDate(false)+"', 'DD-MM-YYYY HH24:MI:SS') as date))*86400000 started,"
                                +" server_name, uri, code, ip, exception_msg"
                                +" from http_errors where started >= ?" ;
	    	   params.add(start);
	    	   if(end != null){
	    		   innerSql1+=" and started <= ?";
	    		   params.add(end);		    		
	    	   }
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql1+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql1+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql1+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   } 
	    	   // On Oracle, time is quoted both as a selected column and in the filters, the same
	    	   // way as in the count query.
	    	   String innerSql2 = "select \"time\" started, server_name, uri, code, client ip, exception_msg" 
	    			   			+" from http_response where \"time\" >= ?";
	    	   params.add(start.getTime());
	    	   if(end != null){
	    		   innerSql2+=" and \"time\" <= ?";
	    		   params.add(end.getTime());		    		
	    	   }
	    	   innerSql2+=" and code <> 500";
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql2+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql2+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql2+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   } 
	    	   String sql = "select a.started, a.server_name, a.uri, a.code, a.ip, a.exception_msg from (";
	    	   sql+=innerSql1;
	    	   sql+=" union all ";
	    	   sql +=innerSql2;
	    	   sql +=") a order by started desc";
	    	   if(paging){
	    		    // Wraps the sorted union in rownum bounds. With startVal "20" and limitVal
	    		    // "10" it keeps rows where rownum <= 30 and rnum > 20, which is rows 21 to 30.
	    		    // startVal is written into the text as given.
	    		    sql="select * from (select a.*, rownum rnum from ("+sql+") a where rownum <= "+(Integer.parseInt(startVal)+Integer.parseInt(limitVal))+") where rnum > "+startVal;
	    	   }
	    	   jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	 sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
			                 sb.append("\" Dt=\"").append(rs.getLong("started"));
			                 sb.append("\" e=\"").append(StringEscapeUtils.escapeXml(rs.getString("exception_msg")==null ? "" : rs.getString("exception_msg")));
			                 sb.append("\" uri=\"").append(StringEscapeUtils.escapeXml(rs.getString("uri")));
			                 sb.append("\" ip=\"").append(rs.getString("ip")==null ? "" : rs.getString("ip"));
			                 sb.append("\" sc=\"").append((rs.getInt("code") > 400) ? rs.getInt("code"): "");
			                 sb.append("\"/>" + "\n");
			                 return null;
	    			    }
	    		   });
	          
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * Sends the request to the vendor-specific chart builder. Each line of the result is
	 * "bucketStartMillis,count". An unmatched vendor gives an empty result.
	 */
	public StringBuilder getMergedChartData(Date start, Date end, List<String> servers,String uri,String errorCode){
	       StringBuilder sb =new StringBuilder();
	       String vendor = ApplicareProperties.get("applicare.dbVendor");
	       try{
			       if(vendor.equalsIgnoreCase("derby")){
			    	   sb.append(getMergedChartDataFromDerby(start,end,servers,uri,errorCode));
			       }else if(vendor.equalsIgnoreCase("mysql")){
			    	   sb.append(getMergedChartDataFromMySql(start,end,servers,uri,errorCode));
			       }else if(vendor.equalsIgnoreCase("oracle")){
			    	   sb.append(getMergedChartDataFromOracle(start,end,servers,uri,errorCode));
			       }
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * Derby chart data. It uses the same time conversion and filters as
	 * getMergedErrorDetailsFromDerby but selects only the millisecond time of each row.
	 */
	public StringBuilder getMergedChartDataFromDerby(Date start, Date end, List<String> servers,String uri,String errorCode){
	       StringBuilder sb =new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{
	       		String innerSql1 = "select {fn timestampdiff(SQL_TSI_FRAC_SECOND, timestamp('"+getFormattedStartDate(true)+"'), started)}/1000000 started"
	    	   			+" from http_errors where started >= ?" ;
	    	   params.add(start);
	    	   if(end != null){
	    		   innerSql1+=" and started <= ?";
	    		   params.add(end);		    		
	    	   }
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql1+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql1+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql1+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   } 
	    	   String innerSql2 = "select time started from http_response where time >= ?";
	    	   params.add(start.getTime());
	    	   if(end != null){
	    		   innerSql2+=" and time <= ?";
	    		   params.add(end.getTime());		    		
	    	   }
	    	   innerSql2+=" and code <> 500";
	    	   if(servers != null && servers.size() > 0){
	    		   innerSql2+=" and server_name in "+prepareInStringValue(servers); 
	    	   } 
	    	   if(uri != null){
	    		   innerSql2+=" and uri like ?";
	    		   params.add("%"+uri+"%");
	    	   } 
	    	   if(errorCode != null){
	    		   innerSql2+=" and code like ?";
	    		   params.add("%"+errorCode+"%");
	    	   }
	    	   // Rounds each time down to the start of its minute and counts rows per minute. For
	    	   // example, 125000 becomes 125000 - 5000 = 120000. There is no order by clause, so
	    	   // the buckets come back in whatever order the database groups them.
	    	   String sql ="select a.started-mod(a.started,60000) dt, count(a.started-mod(a.started,60000)) count from (";
	    	   sql+=innerSql1;
	    	   sql+=" union all ";
	    	   sql +=innerSql2;
	    	   sql +=") a group by a.started-mod(a.started,60000)";
	    	   jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
	    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
	    			    	 sb.append(rs.getLong("dt")).append(",").append(rs.getInt("count"));
			                 sb.append("\n");
			                 return null;
	    			    }
	    		   });
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * MySQL chart data. It converts http_errors.started with unix_timestamp*1000, the same way as
	 * the MySQL row listing.
	 */
	public StringBuilder getMergedChartDataFromMySql(Date start, Date end, List<String> servers,String uri,String errorCode){
	       StringBuilder sb = new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{
	    	   String innerSql1 = "select unix_timestamp(started)*1000 started"
						+" from http_errors where started >= ?" ;
			   params.add(start);
			   if(end != null){
				   innerSql1+=" and started <= ?";
				   params.add(end);		    		
			   }
			   if(servers != null && servers.size() > 0){
				   innerSql1+=" and server_name in "+prepareInStringValue(servers); 
			   } 
			   if(uri != null){
				   innerSql1+=" and uri like ?";
				   params.add("%"+uri+"%");
			   } 
			   if(errorCode != null){
				   innerSql1+=" and code like ?";
				   params.add("%"+errorCode+"%");
			   } 
			   String innerSql2 = "select time started from http_response where time >= ?";
			   params.add(start.getTime());
			   if(end != null){
				   innerSql2+=" and time <= ?";
				   params.add(end.getTime());		    		
			   }
			   innerSql2+=" and code <> 500";
			   if(servers != null && servers.size() > 0){
				   innerSql2+=" and server_name in "+prepareInStringValue(servers); 
			   } 
			   if(uri != null){
				   innerSql2+=" and uri like ?";
				   params.add("%"+uri+"%");
			   } 
			   if(errorCode != null){
				   innerSql2+=" and code like ?";
				   params.add("%"+errorCode+"%");
			   }
			   // Uses the same per-minute bucketing as the Derby chart. A group with no matching
			   // rows produces no line, so empty minutes are absent and are not written as zero.
			   String sql ="select a.started-mod(a.started,60000) dt, count(a.started-mod(a.started,60000)) count from (";
			   sql+=innerSql1;
			   sql+=" union all ";
			   sql +=innerSql2;
			   sql +=") a group by a.started-mod(a.started,60000)";
			   jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
			    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
			    			    	 sb.append(rs.getLong("dt")).append(",").append(rs.getInt("count"));
					                 sb.append("\n");
					                 return null;
			    			    }
			    		   });
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * Oracle chart data. It uses the DATE-difference conversion, so error times from http_errors
	 * are whole seconds before bucketing.
	 */
	public StringBuilder getMergedChartDataFromOracle(Date start, Date end, List<String> servers,String uri,String errorCode){
	       StringBuilder sb =new StringBuilder();
	       List<Object> params = new ArrayList<Object>();
	       try{
	    	   String innerSql1 = "select (cast(started as date) - cast(to_date ('"+getFormattedStartDate(false)+"', 'DD-MM-YYYY HH24:MI:SS') as date))*86400000 started"
			           +" from http_errors where started >= ?" ;
				params.add(start);
				if(end != null){
					innerSql1+=" and started <= ?";
					params.add(end);		    		
				}
				if(servers != null && servers.size() > 0){
					innerSql1+=" and server_name in "+prepareInStringValue(servers); 
				} 
				if(uri != null){
					innerSql1+=" and uri like ?";
					params.add("%"+uri+"%");
				} 
				if(errorCode != null){
					innerSql1+=" and code like ?";
					params.add("%"+errorCode+"%");
				} 
				String innerSql2 = "select \"time\" started from http_response where \"time\" >= ?";
				params.add(start.getTime());
				if(end != null){
					innerSql2+=" and \"time\" <= ?";
					params.add(end.getTime());		    		
				}
				innerSql2+=" and code <> 500";
				if(servers != null && servers.size() > 0){
					innerSql2+=" and server_name in "+prepareInStringValue(servers); 
				} 
				if(uri != null){
					innerSql2+=" and uri like ?";
					params.add("%"+uri+"%");
				} 
				if(errorCode != null){
					innerSql2+=" and code like ?";
					params.add("%"+errorCode+"%");
				}
				// Per-minute grouping, identical to the other vendors. The mod() arithmetic works
				// on the millisecond values that both union branches produce.
				String sql ="select a.started-mod(a.started,60000) dt, count(a.started-mod(a.started,60000)) count from (";
				sql+=innerSql1;
				sql+=" union all ";
				sql +=innerSql2;
				sql +=") a group by a.started-mod(a.started,60000)";
				jdbcTemplate.query(sql,params.toArray(), new RowMapper(){
			    			    public Object mapRow(ResultSet rs, int rno) throws SQLException {
			    			    	 sb.append(rs.getLong("dt")).append(",").append(rs.getInt("count"));
					                 sb.append("\n");
					                 return null;
			    			    }
			    		   });
	       }catch(Exception e){
	    	   Log.error("Error while fetching http error details", e);
	       }
	       return sb;
	}
	/**
	 * Overload for WebServiceErrorContext. It writes the same columns with the same explicit types
	 * as the HttpErrorContext version, and failures are likewise logged and swallowed.
	 */
	public void insertErrorDetails(WebServiceErrorContext errorContext, String serverName) {
		try {
			jdbcTemplate.update("insert into http_errors (server_name, uri, started, exception_msg , ip) values(?,?,?,?,?)",
					new Object[] {serverName, errorContext.getUri(), new Timestamp(errorContext.getTimeInMillis()),
							errorContext.getException(), errorContext.getIp()},
					new int[] { Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR,Types.VARCHAR });
		} catch (Throwable e) {
			Log.error("Error while inserting http error details", e);
		}	  
	}
	/**
	 * Formats time 0 in the default time zone, in the layout needed by Derby's timestamp() or
	 * Oracle's to_date mask. The merged queries measure row times from this point, so the Derby
	 * and Oracle results are milliseconds since the epoch in local time.
	 */
	private String getFormattedStartDate(boolean isDerby) {
		cal.setTimeInMillis(0);
		if (isDerby) {
			return df_derby.format(cal.getTime());
		}else{
			return df_oracle.format(cal.getTime());
		}
	}
}
