/*
 * Stores settings definitions as BLOBs in generic_settings, keyed by id and type, and builds
 * per-name lists of average call times from int_profiling_hist. A save deletes the row with the
 * same id and type and then inserts, so the new definition replaces the old one. The report puts
 * the time range straight into the SQL in a vendor-specific text form and binds the optional key
 * type and server filters as parameters. Rows are gathered by a mapper that fills a shared map
 * instead of returning values.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.domain.GenericSettings;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class GenericSettingsDaoImpl extends BaseSpringJDBCDao implements GenericSettingsDao {

	public void insert(GenericSettings s) {
		// Deleting first makes insert replace any existing definition with the same id and type.
		delete(s.getId(), s.getType());
		// The definition is bound as a BLOB through SqlLobValue; getSettings turns the blob's
		// bytes back into a String.
		jdbcTemplate.update("INSERT INTO generic_settings(ID, S_TYPE,DEFINITION) VALUES(?,?,?)",
				new Object [] {s.getId(), s.getType(), new SqlLobValue(s.getDefinition())}, 
				new int[] {Types.VARCHAR, Types.VARCHAR, Types.BLOB});
	}

	public void delete(String id, String type) {
		jdbcTemplate.update("delete from generic_settings where id = ? and s_type = ?",
    			new Object [] {id, type} );
	}

	public List<GenericSettings> getSettings(String type) {
		// Returns every row of the given type; an unknown type gives an empty list.
		return jdbcTemplate.query("select * from generic_settings where s_type = ?", 
				new Object[] {type},
        		new RowMapper() {
    				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    					GenericSettings gs = new GenericSettings();
    					gs.setId(rs.getString("id"));
    					gs.setType(rs.getString("s_type"));
    					Blob b = rs.getBlob("definition");
    					// Blob positions start at 1, so this reads the whole value; new String
    					// decodes it with the platform default charset.
    					gs.setDefinition(new String(b.getBytes(1, (int)b.length())));
                        return gs;
    				}
    			});
	}

	public Map<String, ArrayList<Double>> getReportPercentile(Timestamp fromTimestamp, 
			Timestamp toTimestamp, String keyType, String serverName) {
		
		// Holds each escaped name with its per-row averages; the row mapper below fills it.
		final Map<String, ArrayList<Double>> averageTimes = new HashMap<String, ArrayList<Double>>();
		
		String vendor = ApplicareProperties.get("applicare.dbVendor");

		// Three-letter month names by Calendar.MONTH index, 0 for JAN, used only in the Oracle
		// date text.
		Map<Integer, String> months = new HashMap<Integer, String>();
		months.put(0, "JAN");
		months.put(1, "FEB");
		months.put(2, "MAR");
		months.put(3, "APR");
		months.put(4, "MAY");
		months.put(5, "JUN");
		months.put(6, "JUL");
		months.put(7, "AUG");
		months.put(8, "SEP");
		months.put(9, "OCT");
		months.put(10, "NOV");
		months.put(11, "DEC");
		
		long fromMillis = fromTimestamp.getTime();
		long toMillis = toTimestamp.getTime();
		
		Calendar fromCalendar = Calendar.getInstance();
		Calendar toCalendar = Calendar.getInstance();
		fromCalendar.setTimeInMillis(fromMillis);
		toCalendar.setTimeInMillis(toMillis);
		
		int fromYear = fromCalendar.get(Calendar.YEAR);
		int toYear = toCalendar.get(Calendar.YEAR);
		
		int fromMonth = fromCalendar.get(Calendar.MONTH);
		int toMonth = toCalendar.get(Calendar.MONTH);
		
		int fromDay = fromCalendar.get(Calendar.DATE);
		int toDay = toCalendar.get(Calendar.DATE);
		
		// Calendar.HOUR uses the 12-hour clock from 0 to 11, so the checks below turn 0 into 12:
		// 00:15 becomes 12 AM and 12:15 becomes 12 PM.
		int fromHour = fromCalendar.get(Calendar.HOUR);
		int toHour = toCalendar.get(Calendar.HOUR);
		
		int fromMinute = fromCalendar.get(Calendar.MINUTE);
		int toMinute = toCalendar.get(Calendar.MINUTE);
		
		int fromSecond = fromCalendar.get(Calendar.SECOND);
		int toSecond = toCalendar.get(Calendar.SECOND);
		
		if (fromHour == 0)
			fromHour = 12;
		
		if (toHour == 0)
			toHour = 12;
		
		String amPmFrom = "";
        String amPmTo = "";
		
		// Calendar.AM_PM is 1 for PM and 0 for AM.
		if (fromCalendar.get(Calendar.AM_PM) == 1)
			amPmFrom = "PM";
		else
			amPmFrom = "AM";
		
		if (toCalendar.get(Calendar.AM_PM) == 1)
			amPmTo = "PM";
		else
			amPmTo = "AM";
		
		// Fields are not zero-padded, e.g. day 5, month index 2, 14:07:09 gives 5-MAR-<year>
		// 2:7:9.000 PM.
		String oracleFromDate = 
			new StringBuilder(String.valueOf(fromDay)).append("-")
			.append(months.get(fromMonth)).append("-")
			.append(fromYear).append(" ")
			.append(fromHour).append(":")
			.append(fromMinute).append(":")
			.append(fromSecond)
			.append(".")
			.append("000")
			.append(" ")
			.append(amPmFrom)
			.toString();
		
		String oracleToDate = 
				new StringBuilder(String.valueOf(toDay)).append("-")
				.append(months.get(toMonth)).append("-")
				.append(toYear).append(" ")
				.append(toHour).append(":")
				.append(toMinute).append(":")
				.append(toSecond)
				.append(".")
				.append("000")
				.append(" ")
				.append(amPmTo)
				.toString();
		
		String sql = null;
		
		// Derby and MySql get the Timestamp's toString text inside quotes; the MySql match ignores
		// case, while Derby and Oracle must match exactly.
		if(vendor.equals("Derby") || vendor.equalsIgnoreCase("MySql")){
			sql = 
				new StringBuilder("SELECT name name, key_type type, invocations, ")
					.append("total_time FROM int_profiling_hist WHERE from_time >= '")
					.append(fromTimestamp)
					.append("' AND to_time <= '")
					.append(toTimestamp)
					.append("' ")
					.append(keyType != null ? "AND key_type = ? " : "")
					.append(serverName != null ? "AND server = ? " : "")
					.append("ORDER BY name, total_time DESC")
					.toString();
		}
		
		else if(vendor.equals("Oracle")){
			// Oracle gets the day-month-year text built above; any other vendor leaves sql null.
			sql = 
				new StringBuilder("SELECT name name, key_type type, invocations, ")
					.append("total_time FROM int_profiling_hist WHERE from_time >= '")
					.append(oracleFromDate)
					.append("' AND to_time <= '")
					.append(oracleToDate)
					.append("' ")
					.append(keyType != null ? "AND key_type = ? " : "")
					.append(serverName != null ? "AND server = ? " : "")
					.append("ORDER BY name, total_time DESC")
					.toString();			
		}

		// bind the optional filters in the order they appear in the query
		List<Object> args = new ArrayList<Object>();
		// key_type is appended to the SQL before server, so it must also be bound first.
		if (keyType != null)
			args.add(keyType);
		if (serverName != null)
			args.add(serverName);
		
		// The mapper returns null for each row; the results are collected in averageTimes instead.
		jdbcTemplate.query(sql, args.toArray(),
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// Names are XML-escaped before they become keys, e.g. a&b becomes a&amp;b.
						String name = StringEscapeUtils.escapeXml(rs.getString("name"));
						int totalTime = rs.getInt("total_time");
						int invocation = rs.getInt("invocations");
						
						// Rows come sorted by name and then by total_time descending, so each list
						// runs from the row with the largest total time down.
						boolean present = averageTimes.get(name) != null;
						
						if (!present){
							averageTimes.put(name, new ArrayList<Double>());
							// The average is total_time / invocations in floating point, e.g. 900
							// / 4 = 225.0; zero invocations gives Infinity or NaN, not an
							// exception.
							averageTimes.get(name).add((double) totalTime / invocation);
						}
						else
							averageTimes.get(name).add((double) totalTime / invocation);
							
						return null;
				}
		});
		
		// Keys come out in HashMap order, not the query's name order.
		return averageTimes;
		
	}

}
