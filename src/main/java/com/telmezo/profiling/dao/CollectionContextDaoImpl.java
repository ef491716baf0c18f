/*
 * Records and reads collection-growth events in the collections_info table, using the JdbcTemplate
 * inherited from BaseHSQLDBDao. insertCollection writes one row from a CollectionsContext,
 * deriving the reference label and current size from its weak reference. getCollections turns
 * matching rows into an XML fragment, optionally preceded by a row count, and pages the select
 * with vendor-specific SQL. The helpers prepareInPlaceholders and prepareInStringValue build the
 * SQL IN list for the server filter.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.shared.CollectionsContext;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;

public class CollectionContextDaoImpl extends BaseHSQLDBDao implements CollectionContextDao {
	
	/**
	 * Formats reached_at in each XML row, for example "03/05/24 14:07:09".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	
	/**
	 * Filled by the count query's row mapper and read afterwards to decide on forced paging;
	 * getCollections resets it to 0 on every call.
	 */
	private int totalRecords = 0;

	@Override
	public void insertCollection(CollectionsContext collectionsContext, String serverName) {
		try {
			jdbcTemplate.update("insert into collections_info (dt, server_name, reference_name, reached_at, reached_size, " +
					"current_size, call_stack, started_at) values(?,?,?,?,?,?,?,?)", new Object[]{new Date(System.currentTimeMillis()), 
					serverName, getReferenceWithHashCode(collectionsContext),
					new Date(collectionsContext.getTime()), collectionsContext.getSize(),
					getCurrentSize(collectionsContext.getWeakReference()), collectionsContext.getStackTrace(),
					new Date(collectionsContext.getStarted_at())});
		} catch (Throwable th) {
			Log.error("Error while inserting collection details", th);
		}		
	}

	/**
	 * Returns "<data>", then an optional "<rc Nrows=.../>", then one "<i .../>" per row, newest
	 * first, then "</data>". On any exception the error is logged and whatever was appended so far
	 * is still closed and returned.
	 */
	public StringBuilder getCollections(
			Date start, Date end, List<String> servers, String startVal, String limitVal, boolean isCountRequired, boolean paging) {
		final StringBuilder sb = new StringBuilder("<data>\n");
		List<Object> params = new ArrayList<Object>();
		totalRecords = 0;
		try {
			// The count runs when asked for, or when no paging was requested, so the forced-paging
			// check below has a total. With paging on and no count wanted, this query is skipped.
			if (isCountRequired || !paging) {
				String query = "select count(id) rc from collections_info" + 
						" where dt >= ?";
				params.add(start);
				if (end != null) {
					query += " and dt <= ?";
					params.add(end);
				}	
				if (servers != null && servers.size() > 0) {
					query += " and server_name in " + prepareInPlaceholders(servers, params);
				}
				jdbcTemplate.query(query, params.toArray(), new RowMapper<Object>() {						
					public Object mapRow(ResultSet rs, int rno) throws SQLException {
						totalRecords = rs.getInt("rc");
						sb.append("<rc Nrows=\"").append(totalRecords).append("\" />\n");
						return null;
					}
				});
				// For example, 1500 matching rows with paging off becomes the first page from
				// offset 0. A missing limitVal then takes the same 1000 as the page size; any other
				// limitVal must parse as an int, or the NumberFormatException lands in the catch below.
				if (!paging && totalRecords > 1000) { //Force paging when there are more than 1000 records
					startVal = "0";
					if (limitVal == null || limitVal.trim().length() == 0) {
						limitVal = "1000";
					}
					paging = true;
				}
			}
			
			// The count query already used the earlier list, so the select gets a fresh one. The
			// filters are added in the same order as the placeholders are appended.
			params = new ArrayList<Object>();
			String sql = "select * from collections_info where dt >= ?";
			params.add(start);
			if (end != null) {
				sql += " and dt <= ?";
				params.add(end);
			}
			if (servers != null && servers.size() > 0) {
				sql += " and server_name in " + prepareInPlaceholders(servers, params);
			}
			sql += " order by dt desc";
			
			if (paging) {
				final String dbVendor = ApplicareProperties.get("applicare.dbVendor");
				// Paging SQL exists only for derby, oracle and mysql. Any other vendor gets the
				// full ordered result.
				if (dbVendor.equalsIgnoreCase("derby")) {
					sql += " offset " + Integer.parseInt(startVal) + " rows fetch first " + Integer.parseInt(limitVal) + " rows only";
				} else if (dbVendor.equalsIgnoreCase("oracle")) {
					// For example, startVal 20 and limitVal 10 keep rownum <= 30 in the inner
					// query and rnum > 20 outside, giving rows 21 to 30.
					sql = "select * from (select a.*, rownum rnum from (" + sql + 
							") a where rownum <= " + (Integer.parseInt(startVal) + Integer.parseInt(limitVal)) + 
							") where rnum > " + Integer.parseInt(startVal);
				} else if (dbVendor.equalsIgnoreCase("mysql")) {
					sql += " limit " + Integer.parseInt(startVal) + ", " + Integer.parseInt(limitVal);
				}
			}
			jdbcTemplate.query(sql, params.toArray(), new RowMapper<Object>() {						
				public Object mapRow(ResultSet rs, int rno) throws SQLException {
					sb.append("<i Dt=\"").append(rs.getTimestamp("dt").getTime());
					sb.append("\" s=\"").append(StringEscapeUtils.escapeXml(rs.getString("server_name")));
					sb.append("\" uri=\"").append(StringEscapeUtils.escapeXml(rs.getString("reference_name")));
					// N_et is the gap in milliseconds between insert time and start time. For
					// example, started_at 1000 and dt 4000 give 3000. A null started_at writes
					// "-".
					sb.append("\" N_et=\"").append(rs.getTimestamp("started_at") != null ? rs.getTimestamp("dt").getTime() - rs.getTimestamp("started_at").getTime() : "-");
					sb.append("\" sc=\"" + new StringBuilder("reached size of ").append(rs.getInt("reached_size")).append(" (elements) at ").append(
							dateFormat.format(new Date(rs.getTimestamp("reached_at").getTime()))).toString());
					sb.append("\" current=\"").append(rs.getString("current_size"));
					sb.append("\" e=\"").append(StringEscapeUtils.escapeXml(rs.getString("call_stack")));
					sb.append("\"/>\n");
					return null;
				}
			});			
		} catch (Exception e) {
			Log.error("Error while fetching collection details", e);
		}
		
		sb.append("</data>");
		return sb;
	}
	
	/**
	 * Returns the referent's current size as text for a Map or Collection, "unknown" for any other
	 * type, and "Object gc'ed" once the referent is cleared. "--" is returned only when an
	 * exception is caught.
	 */
	private String getCurrentSize(WeakReference<Object> weakReference) {
		try {
			if (weakReference.get() == null) {
				return "Object gc'ed";
			} else {
				Object referent = weakReference.get();
				return referent instanceof Map ? ((Map)referent).size() + "" : referent instanceof Collection ? ((Collection)referent).size() + "" : "unknown";				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "--";
	}
	
	/**
	 * Builds "reference:identityHashCode", so separate instances under the same reference name can
	 * be told apart. A cleared referent gives 0, because System.identityHashCode(null) is 0.
	 */
	private String getReferenceWithHashCode(CollectionsContext collectionsContext) {
		return new StringBuilder(collectionsContext.getReference() + ":")
				.append(System.identityHashCode(collectionsContext.getWeakReference().get())).toString();
	}
	
	/**
	 * Appends one '?' per value and adds each value to params in the same order. For example,
	 * ["a","b"] gives "(?,?)" and adds both. Callers pass only non-empty lists.
	 */
	private String prepareInPlaceholders(List<String> values, List<Object> params) {
		StringBuilder in = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				in.append(',');
			}
			in.append('?');
			params.add(values.get(i));
		}
		return in.append(')').toString();
	}
	
	/**
	 * Builds a literal IN list instead of placeholders. For example, ["x","o'k"] gives
	 * "('x','o''k')". A null or empty list gives an empty string, and a null element becomes
	 * 'null'.
	 */
	public String prepareInStringValue(List<String> serverList) {
		String inString = "";
		if (serverList != null && serverList.size() > 0) {
			inString = "(";
			int i = 0;
			for (String id : serverList) {
				// Single quotes are doubled so the value stays a SQL string literal
				String escaped = String.valueOf(id).replace("'", "''");
				if (i == 0) {
					i++;
					inString += "'" + escaped + "'";
					continue;
				}
				inString += ",'" + escaped + "'";
			}
			inString += ")";
		}
		return inString;
	}
}
