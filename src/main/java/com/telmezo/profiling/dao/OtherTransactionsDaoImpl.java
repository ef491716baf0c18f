/*
 * Saves per-server counts of other transactions and sums them over a time window. The reader
 * returns the sum as a "total,0" string, filtered by an optional server list that
 * prepareInStringValue quotes into an IN clause.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.profiling.domain.OtherTransactions;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class OtherTransactionsDaoImpl extends BaseSpringJDBCDao implements OtherTansactionsDao {

	/**
	 * timeStamp is in epoch milliseconds, and the explicit SQL types set how each value is bound.
	 * Errors propagate to the caller.
	 */
	public void saveOtherTransactionCount(final String server, final int count,final long timeStamp) {
		jdbcTemplate.update("insert into other_transactions (server_name, count, started) VALUES (?,?,?)",
				new Object[]{server,count,new Timestamp(timeStamp)},
				new int[]{Types.VARCHAR,Types.INTEGER,Types.TIMESTAMP});
	}

	/**
	 * start is truncated to the minute, so 10:15:42.300 becomes 10:15:00.000. Both bounds are
	 * exclusive, and a null end leaves the window open. A sum over no rows is NULL, which getLong
	 * reads as 0, giving "0,0".
	 */
	public String getOtherTxnCountsBasedOnUserAccess(final Date _start, Date end, List<String> serverList){
		Calendar c = Calendar.getInstance();
		c.setTime(_start);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		Date start = c.getTime();
		List<Date> params= new ArrayList<Date>();
		params.add(start);
		final Map<String,String> map=new LinkedHashMap<String, String>();
		String sql ="select sum(count) as val from other_transactions where started > ? ";
		if(end!=null){
			sql+="and started < ? ";
			params.add(end);
		}
		if(serverList!=null && serverList.size()>0){
			sql+="and server_name IN "+prepareInStringValue(serverList)+" ";
		}
		// The aggregate yields a single row; the map only carries its value out of the anonymous
		// class.
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int c) throws SQLException {
				map.put("OthersCount", rs.getLong("val")+",0");
				return null;
			}
		});
		return map.get("OthersCount");
	}

	/**
	 * ["a", "b'c"] becomes "('a','b''c')", and an empty or null list gives "".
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
	private static class OtherTransactionsRowMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int i) throws SQLException {
			OtherTransactions otherTransactions=new OtherTransactions();
			otherTransactions.setCount(rs.getInt("count"));
			otherTransactions.setServerName(rs.getString("serverName"));
			otherTransactions.setStarted(rs.getTimestamp("started").getTime());
			return otherTransactions;
		}
	}
}
