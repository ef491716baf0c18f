/*
 * Stores LDAP failures per server in ldap_errors and reads them back as XML, counts or per-server
 * totals. getSqlErrors can run a count and a page query in one call; a per-call count holder links
 * its count mapper to its paging decision. Time filters use failure_at, and server filters use an
 * IN list built by prepareInStringValue. Database errors are logged or printed, and the methods
 * return whatever they built, an empty map or zero.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.LDAPContext;
import com.telmezo.aop.shared.LDAPServiceCall;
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

/**
 * Inserts and reads LDAP error details.
 */
public class LDAPExceptionContextDaoImpl extends BaseHSQLDBDao implements LDAPExceptionContextDao 
{
	private String vendor = ApplicareProperties.get("applicare.dbVendor");

	public void insertExceptionDetails(final LDAPContext exceptionContext,
			final String serverName) 
	{
		try {
			// The context's key is stored in queue_name and its exception text in excep_stack.
			jdbcTemplate.update(
							"insert into ldap_errors (server_name, excep_stack, failure_at, queue_name) values(?,?,?,?)",
							new Object[] {
									serverName,
									exceptionContext.getException(),
									exceptionContext.getDate(),
									exceptionContext.getKey(),
									});

		} catch (Throwable e) {
			e.printStackTrace();
			Log.error("Error while inserting LDAP error details", e);
		}
	}

	 /**
	  * Returns a data element holding an optional rc count element followed by i rows: s is the
	  * escaped queue_name, sn the server, Dt is failure_at in ms and er the escaped stack. The
	  * count runs when getTotalRecords is set or getData is false. startRow is an offset and
	  * stopRow a row count, and both are parsed as integers only when paging.
	  */
	 public StringBuilder getSqlErrors(Date start,Date endTime,List<String> servers, String startRow, String stopRow, boolean getTotalRecords, boolean getData)
	    {
		 final StringBuilder sb = new StringBuilder("<data>\n");
		 	ArrayList<Object> params = new ArrayList<Object>();
		 	final int[] count = {0};
			try {
				if (getTotalRecords || !getData) {
					String query = "select count(id) rc from ldap_errors where failure_at >= ?";
					params.add(start);
					
					if (endTime != null) {
						query += " and failure_at <= ?";
						params.add(endTime);
					}
					
					if (servers != null && servers.size() > 0){
						query +=  " and server_name in "+prepareInStringValue(servers);
					}

					jdbcTemplate.query(query, params.toArray(), new RowMapper (){
						public Object mapRow(ResultSet rs, int rno) throws SQLException {
						count[0] = rs.getInt("rc");
						sb.append("<rc Nrows=\"").append(count[0]).append("\" />\n");
						return null; 
						}				 
					});
					
					// too many rows to return unpaged: switch to paging from the first row
					if (!getData && count[0] > 50) {
						// Paging then uses stopRow as the page size; with 120 matching rows and
						// stopRow 50, rows 1 to 50 are returned.
						startRow = "0";
						getData = true;
					}
				}
				
				// A fresh list is needed because params still holds the count query's values, and
				// the data query binds the same values again in the same order.
				params = new ArrayList<Object>();
				String sql = "select * from ldap_errors where failure_at >= ?";
				params.add(start);
				
				if (endTime != null) {
					sql += " and failure_at <= ?";
					params.add(endTime);
				}
				
				if (servers != null && servers.size() > 0){
					sql +=  " and server_name in "+prepareInStringValue(servers);
				}
				sql += " order by failure_at desc";
				// When getData is still false here, the count was at most 50, so the whole
				// filtered list is read unpaged.
				if (getData) {
					 String vendor = ApplicareProperties.get("applicare.dbVendor");
					 int startIndex = Integer.parseInt(startRow);
					 int rowCount = Integer.parseInt(stopRow);
					 // Vendors other than derby, oracle and mysql get no paging clause and return
					 // every matching row.
					 if(vendor.equalsIgnoreCase("derby")){
				    	 sql = sql + " offset " + startIndex + " rows fetch first " + rowCount + " rows only";
				     } else if(vendor.equalsIgnoreCase("oracle")){
				    	 // Oracle paging nests rownum: with startIndex 20 and rowCount 10, the
				    	 // inner query keeps 30 rows and the outer filter keeps rnum 21 to 30.
				    	 sql = "select * from (select a.*, rownum rnum from (" + sql +") a where rownum <= "+(startIndex+rowCount)+") where rnum > "+startIndex+"";
				     } else if (vendor.equalsIgnoreCase("mysql")) {
				    	 // MySQL's limit takes the offset first and then the count, matching
				    	 // startRow and stopRow.
				    	 sql += " limit " + startIndex + ", " + rowCount;
				     }
				}
				jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rno) throws SQLException{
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
		 // The closing tag is appended even after an error, so callers always receive a closed
		 // data element.
		 sb.append("</data>");
	      return sb;
	    }

	 /**
	  * Counts errors with failure_at between from and to, both ends inclusive as SQL BETWEEN is,
	  * optionally limited to servers; returns 0 on error.
	  */
	 public int getTotalRecordsCount(Date from, Date to, List<String> servers)
		{
			final int[] count = {0};
			try {
				ArrayList<Object> params = new ArrayList<Object>();
                params.add(from);
                params.add(to);
				String sqlQuery = "select count(*) rl from ldap_errors where failure_at between ? and ?";
				if(servers != null && servers.size() > 0)
					sqlQuery += " and server_name IN "+prepareInStringValue(servers);
				jdbcTemplate.query(sqlQuery, params.toArray(), new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						count[0] = rs.getInt("rl"); 
						return null;
					}

				});
			} catch (Exception e) {
				Log.error("Error while getting ldap errors count", e);
			}
			return count[0];
		}
	 /**
	  * Turns a list into a quoted SQL IN list; for example, [s1, o'x] becomes ('s1','o''x')
	  * through escapeSql. Null or empty input gives an empty string, so callers append it only
	  * after checking that the list is non-empty.
	  */
	 public String prepareInStringValue(List<String> serverList) {
			String inString = "";
			if (serverList != null && serverList.size() > 0) {
				inString = "(";
				
				int i = 0;
				for (String s : serverList) {
					if (i == 0) {
						i++;
						inString = inString + "'" + StringEscapeUtils.escapeSql(s) + "'";
					} else {
						inString = inString + "," + "'" + StringEscapeUtils.escapeSql(s) + "'";
					}
				}
				inString += ")";
				return inString;
			}
			return inString;
		}

		/**
		 * Maps each server name to its error count for failure_at within start and end, where a
		 * null end means now. The LinkedHashMap keeps the order in which the grouped rows arrive,
		 * and any error yields an empty map.
		 */
		public Map<String, Integer> getErrorDetails(Date start, Date end,List<String> servers)
		{
			
			try{
				
				ArrayList<Object> params = new ArrayList<Object>();
				params.add(start);
				params.add(end==null ? new Date() : end);
				
				// COUNT(queue_name) counts only rows whose queue_name is not null.
				String sql= "select  COUNT(queue_name) toSysCount, server_name ServerName from ldap_errors ";
				sql+=" where failure_at >= ? and failure_at <= ? ";
				if(servers != null && servers.size() > 0)
					sql+="and server_name IN "+prepareInStringValue(servers);
			
				sql+=" group by server_name";
				
				final Map<String,Integer> errorMap=new LinkedHashMap<String,Integer>();	
				
				List<LDAPServiceCall>query = jdbcTemplate.query(sql, params.toArray(),
						new RowMapper<LDAPServiceCall>()
						{
									private String lastType = null;
									private int i=0;
								 
							public LDAPServiceCall mapRow(
									ResultSet rs, int c) throws SQLException {

								// Each grouped row becomes an LDAPServiceCall carrying the server
								// and its count, which the loop below copies into errorMap.
								LDAPServiceCall ldapServiceCall = new LDAPServiceCall();
								
								ldapServiceCall.setFromSys(rs.getString("ServerName"));
								ldapServiceCall.setToSysGroupCount(rs.getInt("toSysCount"));
								
								
								return ldapServiceCall;
							}

						});
				if(query!=null )
				{
					for(LDAPServiceCall ldapServiceCall :query) {
						
						errorMap.put(ldapServiceCall.getFromSys(),ldapServiceCall.getToSysGroupCount());
						}
					return errorMap;
				}
				return errorMap;

			}
			catch(Exception e)
		{
				e.printStackTrace();
				return new LinkedHashMap<String,Integer>();
			}				
              
        }
}
