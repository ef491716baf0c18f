/*
 * Stores and reads blackbox records, their detail rows and scheduler entries through the inherited
 * jdbcTemplate. A record is keyed by session timestamp, record timestamp and server name.
 * insertBlackBox returns the record's rl, which insertBlackBoxDetail stores as bb_id and
 * getBlackBoxAttributes joins back on. The two single-value readers pass their result out through
 * a local holder rather than through the row mapper's return value.
 */
package com.telmezo.blackbox.dao;

import com.telmezo.dao.BaseHSQLDBDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class BlackBoxDaoImpl extends BaseHSQLDBDao implements BlackBoxDao{
	
	public boolean insert (Timestamp sessionId, Timestamp dt, String srvr, String info) {
    	// The explicit type array binds info as a CLOB via SqlLobValue, while insertBlackBox binds
    	// the same column as a plain value.
    	jdbcTemplate.update("insert into blackbox(session_id,dt,server_name_id,info) values(?,?,?,?)", new Object[]{sessionId, dt, srvr, new SqlLobValue(info)}, 
    			new int[]{Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR,Types.CLOB});
		return false;
	}
	
	public int insertBlackBox (Timestamp sessionId, Timestamp dt, String srvr, String info) {
		jdbcTemplate.update("insert into blackbox(session_id,dt,server_name_id,info) values(?,?,?,?)",sessionId, dt, srvr, info);
		// Reads back the rl of the row just written, using the same three values; queryForInt
		// throws if that lookup finds no row or more than one.
		return jdbcTemplate.queryForInt("select rl from blackbox where dt = ? and session_id = ? and server_name_id = ?",dt, sessionId, srvr);
	}
	
	public void insertBlackBoxDetail (int bbId, String beanType, String info) {
		jdbcTemplate.update("insert into blackbox_detail(bb_id,bean_type,info) values(?,?,?)",bbId, beanType, info);
	}
	
	public void insertBlackBoxScheduler (String server, String frequency, String expression) {
		jdbcTemplate.update("insert into blackbox_scheduler(server, frequency, cronexpression) values(?,?,?)",server, frequency, expression);
	}
	
	public StringBuilder getSchedules () {
		// Produces markup such as <item><i id="3" s="srv1" f="daily" /></item>; server and
		// frequency are XML-escaped, while the integer id needs no escaping.
		final StringBuilder sb = new StringBuilder("<item>");
		try {
			jdbcTemplate.query("select * from blackbox_scheduler", new RowMapper() {
				public Object mapRow(ResultSet rs, int rNum) throws SQLException {
					sb.append("<i id=\"")
					.append(rs.getInt("rl")).append("\" s=\"")
					.append(StringEscapeUtils.escapeXml(rs.getString("server"))).append("\" f=\"")
					.append(StringEscapeUtils.escapeXml(rs.getString("frequency"))).append("\" />");
					// Rows are collected into sb, so the mapper's result is not used.
					return null;
				}				
			});
		}catch(Exception ex) {
			Log.error("Error on fetching blackbox scheduler data - "+ex.getMessage());
		}
		// Appended after the catch so the result is always closed, even when the query failed part
		// way and only some rows, or none, were written.
		sb.append("</item>");
		return sb;
	}
	
	
	public String getBlackBoxInfo(Date sessionId, Date date, String serverName) {
		String sql = "select info from blackbox where dt = ? and session_id = ? and server_name_id = ?";
		ArrayList<Object> params = new ArrayList<Object>();
		// Bound in the SQL's order: dt, then session_id, then server_name_id.
		params.add(date);params.add(sessionId);params.add(serverName);
		final String[] result = new String[1];
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rNum) throws SQLException {
				result[0] = rs.getString("info");
				return null;
			}
		});
		return result[0];

	}
	
	public String getBlackBoxAttributes(Date sessionId, Date date, String serverName, String type) {
		String sql = "select bd.info info from blackbox b, blackbox_detail bd where b.rl = bd.bb_id and b.dt = ? and b.session_id = ? and b.server_name_id = ? and bd.bean_type = ?";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(date);params.add(sessionId);params.add(serverName);params.add(type);
		final String[] result = new String[1];
		jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rNum) throws SQLException {
				result[0] = rs.getString("info");
				return null;
			}
		});
		return result[0];
	}
	/**
	 * Groups record times by session, all as epoch milliseconds. For example, rows (s1,t3),
	 * (s1,t1), (s2,t2), read newest first, give {s1:[t3,t1], s2:[t2]}. A null to or serverName
	 * drops that filter; any failure is logged and the map is returned as filled so far.
	 */
	public Map<Long, List<Long>> getBBSessionsAndDates(Date from, Date to, final String serverName) {
		final Map<Long, List<Long>> map = new HashMap<Long, List<Long>>();
		try {
			String sql = "select session_id, dt from blackbox where dt >= ?";
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(from);
			if (to != null) {
				sql += " and dt <= ?";
				params.add(to);
			}
			if (serverName != null) {
				sql += " and server_name_id = ?";
				params.add(serverName);
			}
			// Descending order makes each session's list newest first.
			sql += " order by dt desc";
			jdbcTemplate.query(sql, params.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rNum) throws SQLException {
					Long l = rs.getTimestamp("session_id").getTime();
					if (map.get(l) == null) {
						map.put(l, new ArrayList<Long>());
						map.get(l).add(rs.getTimestamp("dt").getTime());
					}else 
						map.get(l).add(rs.getTimestamp("dt").getTime());  					
					return null;
				}
			});
		} catch (Exception e) {
			Log.error("Error on fetching blackbox details - "+e.getMessage());
		}
		return map;
	}
	
	public void deleteSchedules (String deleteSchedulers[]) {
		// A null or empty array deletes nothing.
		if ( deleteSchedulers!= null && deleteSchedulers.length>0) {
			// one bind placeholder per id
			StringBuilder placeholders = new StringBuilder("(");
			for (int i = 0; i < deleteSchedulers.length; i++) {
				if (i > 0)
					placeholders.append(",");
				placeholders.append("?");
			}
			placeholders.append(")");
			// For three ids this runs "delete from blackbox_scheduler where rl in (?,?,?)" with
			// the strings as bind values.
			jdbcTemplate.update("delete from blackbox_scheduler where rl in " + placeholders, (Object[]) deleteSchedulers);
		}
	}
	
	
	
	public String prepareInStringValue(List<String> serverList){
		String inString = "";
        if( serverList!= null && serverList.size()>0)
        {
            inString="(";
            int i=0;
            for(String s: serverList){
                    if(i==0)
                    {
                            i++;
                            inString = inString+"'"+s+"'";
                    }
                    else{
                            inString = inString+",'"+s+"'";
                    }
            }
            inString= inString+")";
        }
        return inString;
	}
	
	public String prepareIntegerValue(String[] arr){
		String inString = "";
        if( arr!= null && arr.length>0)
        {
            inString="(";
            int i=0;
            for(String s: arr){
                    if(i==0)
                    {
                            i++;
                            inString = inString+s;
                    }
                    else{
                            inString = inString+","+s;
                    }
            }
            inString= inString+")";
        }
        return inString;
}
	
}
