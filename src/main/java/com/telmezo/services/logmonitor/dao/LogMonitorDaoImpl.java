/*
 * Stores log messages in the log_monitor table and reads them back through the jdbcTemplate
 * inherited from BaseSpringJDBCDao. insert trims oversized text before writing, and getMessages
 * runs one filtered query and maps each row to a LogMessage.
 */
package com.telmezo.services.logmonitor.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.services.logmonitor.domain.LogMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class LogMonitorDaoImpl extends BaseSpringJDBCDao implements LogMonitorDao{
	
	@SuppressWarnings("unchecked")
	public void insert(LogMessage message) {
		// Text over 499 characters is cut to its first 499 in the caller's own message object, so
		// a 600-character message is stored as 499 characters.
		if(message.getMessage().length() > 499){
			message.setMessage(message.getMessage().substring(0, 499));
		}
		String sql = "INSERT INTO log_monitor(SERVER, MODULE, MESSAGE, LOGGED_TIME) VALUES (?,?,?,?)";
		this.jdbcTemplate.update(sql, new Object[] {message.getServer(), message.getModule(), message.getMessage(), message.getLoggedTime()});
	}

	public List<LogMessage> getMessages(Date fromDate, Date toDate, String server, String logMessage, final int max) {
		// The time window is half-open: fromDate is inclusive and toDate exclusive. logMessage is
		// used as a LIKE pattern exactly as given, so the caller supplies any % wildcards.
		String sql = "SELECT * FROM log_monitor WHERE logged_time >= ? AND logged_time < ? AND server = ? AND message LIKE ? ORDER BY logged_time DESC";

		  final Object [] params = new Object[] { fromDate, toDate, server, logMessage};
		  Collection<LogMessage> messages=jdbcTemplate.query(sql, params, new RowMapper() {
		                public Object mapRow(ResultSet rs, int rowNum)
		                        throws SQLException {
		                // rows beyond the limit are mapped to null and skipped by the caller
		                if(rowNum >= max){
		                	// rowNum starts at 0, so max 10 maps rows 0 to 9 and returns null for
		                	// the rest, and a max of 0 or less gives only nulls.
		                	return null;
		                }
		                LogMessage message = new LogMessage();
		                message.setServer(rs.getString("server"));
		                message.setModule(rs.getString("module"));
		                message.setMessage(rs.getString("message"));
		                message.setLoggedTime(rs.getTimestamp("logged_time"));
		                
		                return message;
		            }
		      });
		  
		  return (List<LogMessage>) messages;
	}

}
