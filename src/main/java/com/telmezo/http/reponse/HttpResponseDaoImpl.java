/*
 * Stores and queries HTTP response records in the http_response table through Spring's
 * JdbcTemplate, building SQL text to suit the configured database vendor. Oracle queries quote the
 * time column, Derby paging queries carry their values inline, and other vendors bind them as
 * parameters. Server filters go into an IN list built by prepareInStringValue, whose values pass
 * through escapeSql.
 */
package com.telmezo.http.reponse;

import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class HttpResponseDaoImpl extends BaseSpringJDBCDao implements HttpResponseDao {

	/**
	 * Written by the count query's row mapper and read back right after the query, so count calls
	 * on one instance share this value.
	 */
	private int totalRecords = 0;

	public List<HttpResponseDetail> getAll(Long from, Long to, String server_name) {
		String sqlQuery = null;
		new ApplicareProperties();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if ("Oracle".equals(vendor)) {
			sqlQuery = server_name == null ? "select * from http_response where \"time\" between ? and ?"
					: "select * from http_response where server_name=? and \"time\" between ? and ?";
		} else {
			sqlQuery = server_name == null ? "select * from http_response where time between ? and ?"
					: "select * from http_response where server_name=? and time between ? and ?";
		}

		// Binds two parameters when no server is given and three, server first, when one is; rows
		// map to details without a server name.
		return jdbcTemplate.query(sqlQuery,
				server_name == null ? new Object[] { from, to } : new Object[] { server_name, from, to },
				new ParameterizedRowMapper<HttpResponseDetail>() {
					@Override
					public HttpResponseDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
						HttpResponseDetail detail = new HttpResponseDetail();
						detail.setId(rs.getLong("id"));
						detail.setCode(rs.getInt("code"));
						detail.setClient(rs.getString("client"));
						detail.setTime(rs.getLong("time"));
						detail.setUri(rs.getString("uri"));

						return detail;
					}
				});
	}

	/*
	 * Get total record count of http responses other than code 500
	 */
	public int getTotalRecordsCount(Long from, Long to, List<String> servers, String uri, String errorCode) {
		try {
			totalRecords = 0;
			String sqlQuery = null;
			final List<Object> params = new ArrayList<Object>();

			String vendor = ApplicareProperties.get("applicare.dbVendor");

			if ("Oracle".equals(vendor)) {
				sqlQuery = "select count(*) rl from http_response where \"time\" between ? and ? and not(code=500)";
			} else {
				sqlQuery = "select count(*) rl from http_response where time between ? and ? and not(code=500)";
			}
			if (servers != null && servers.size() > 0) {
				sqlQuery += " and server_name IN " + prepareInStringValue(servers);
			}

			params.add(from);
			params.add(to);
			// uri and errorCode each add a filter when non-null, and both apply together when both
			// are set.
			if (uri != null && errorCode != null) {
				sqlQuery += " and uri =? and code=?";
				params.add(uri);
				params.add(errorCode);
			} else if (uri != null) {
				sqlQuery += " and uri =?";
				params.add(uri);
			} else if (errorCode != null) {
				sqlQuery += " and code =?";
				params.add(errorCode);
			}

			final Object[] array = params.toArray(new Object[params.size()]);

			// A count query returns a single row, so the mapper runs once and stores that count;
			// with no match the count is 0.
			jdbcTemplate.query(sqlQuery, array, new RowMapper() {
				@Override
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					totalRecords = rs.getInt("rl");
					return null;
				}
			}

			);
			return totalRecords;
		} catch (Exception e) {
			Log.error("Error while getting http response count", e);
			// Any failure is logged and reported as a count of 0.
			return 0;
		}
	}

	public List<HttpResponseDetail> getAllPagedData(Long from, Long to, List<String> servers, int startVal,
			int limitVal, String uri, String errorCode) {

		try {
			String sqlQuery = null;
			List<Object> params = new ArrayList<Object>();

			String vendor = ApplicareProperties.get("applicare.dbVendor");

			// A missing vendor setting throws here and, through the catch below, makes the method
			// return null.
			if (vendor.equals("Oracle")) {
				sqlQuery = "select * from http_response where \"time\" between ? and ?";
			} else if (vendor.equals("Derby")) {
				// Derby builds the time bounds into the text, so this query has no placeholders.
				sqlQuery = "select * from http_response where time between " + from + " and " + to;
			} else {
				sqlQuery = "select * from http_response where time between ? and ?";
			}
			params.add(from);
			params.add(to);

			if (servers != null && servers.size() > 0) {
				sqlQuery += " and server_name IN " + prepareInStringValue(servers);
			}

			// Derby queries carry the values inline, so quotes in them are escaped
			if (uri != null && errorCode != null) {
				if (vendor.equals("Derby")) {
					sqlQuery += " and uri='" + escapeSql(uri) + "' and code='" + escapeSql(errorCode) + "'";
				} else {
					sqlQuery += " and uri=? and code=?";
				}
				params.add(uri);
				params.add(errorCode);
			} else if (uri != null) {
				if (vendor.equals("Derby")) {
					sqlQuery += " and uri='" + escapeSql(uri) + "'";
				} else {
					sqlQuery += " and uri =?";
				}
				params.add(uri);
			} else if (errorCode != null) {
				if (vendor.equals("Derby")) {
					sqlQuery += " and code='" + escapeSql(errorCode) + "'";
				} else {
					sqlQuery += " and code =?";
				}
				params.add(errorCode);
			}

			if (vendor.equals("Derby")) {
				sqlQuery += " offset " + startVal + " rows fetch first " + limitVal + " rows only";
				params.add(startVal);
				params.add(limitVal);
				// Derby's query has every value inline, so the argument list is replaced by an
				// empty one and nothing is bound.
				params = new ArrayList<Object>();
			} else if (vendor.equals("Oracle")) {
				// Oracle pages by rownum: the inner query keeps rows up to startVal + limitVal and
				// the outer one drops the first startVal, so startVal 20 and limitVal 10 return
				// rows 21 to 30.
				sqlQuery = "select * from (select a.*, rownum rnum from (" + sqlQuery + ") a where rownum <= ?) "
						+ "where rnum > ?";
				int limit = startVal + limitVal;
				params.add(limit);
				params.add(startVal);
			} else if (vendor.equalsIgnoreCase("MySql")) {
				// MySQL takes offset then row count, so the bind order is startVal, limitVal.
				sqlQuery += " limit ?,?";
				params.add(startVal);
				params.add(limitVal);
			}

			// Vendors other than Derby, Oracle and MySql get no paging clause and receive every
			// matching row.
			Object[] array = params.toArray(new Object[params.size()]);
			return jdbcTemplate.query(sqlQuery, array, new ParameterizedRowMapper<HttpResponseDetail>() {
				@Override
				public HttpResponseDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
					HttpResponseDetail detail = new HttpResponseDetail();

					detail.setId(rs.getLong("id"));
					detail.setServerName(rs.getString("server_name"));
					detail.setCode(rs.getInt("code"));
					detail.setClient(rs.getString("client"));
					detail.setTime(rs.getLong("time"));
					detail.setUri(rs.getString("uri"));

					return detail;
				}
			});
		} catch (Exception e) {
			Log.error("Error while getting http response details", e);
			// Failures are logged and return null rather than an empty list.
			return null;
		}
	}

	public void insert(HttpResponseContext[] codes, String serverName) {
		String query = null;
		new ApplicareProperties();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if ("Oracle".equals(vendor)) {
			query = "INSERT INTO http_response(server_name,\"time\",code,uri,client) "
					+ "VALUES\t(?,?,?,?,?)";
		} else {
			query = "INSERT INTO http_response(server_name,time,code,uri,client) "
					+ "VALUES\t(?,?,?,?,?)";
		}
		// One update per context, so each row is written separately; null slots in the array are
		// skipped, and the context's IP goes to the client column.
		for (HttpResponseContext detail : codes) {
			if (detail != null) {
				jdbcTemplate.update(query, new Object[] { serverName, detail.getTime(), detail.getCode(),
						detail.getUri(), detail.getIp() });
			}
		}
	}

	/**
	 * Builds a quoted IN list, so [a, b'c] becomes ('a','b''c'); a null or empty list gives an
	 * empty string, which the callers here never append because they check for a non-empty list
	 * first.
	 */
	public String prepareInStringValue(List<String> serverList) {
		String inString = "";
		if (serverList != null && serverList.size() > 0) {
			inString = "(";
			int i = 0;
			for (String s : serverList) {
				if (i == 0) {
					i++;
					inString = inString + "'" + escapeSql(s) + "'";
				} else {
					inString = inString + "," + "'" + escapeSql(s) + "'";
				}
			}
			inString = inString + ")";
		} else {
			return inString;
		}
		return inString;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
