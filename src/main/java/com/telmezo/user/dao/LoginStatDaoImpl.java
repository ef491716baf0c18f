/*
 * Stores and reads login_stat rows through the inherited jdbcTemplate. Reads return the newest
 * rows first and are bounded by a date and a row count.
 */
package com.telmezo.user.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.user.domain.LoginStat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class LoginStatDaoImpl extends BaseSpringJDBCDao  implements LoginStatDao{
	public List<LoginStat> getLoginStats(Date date,int limit) {
		// The date is bound as a parameter, but the limit is joined into the SQL text. Only rows
		// strictly later than the date are returned, in descending time order.
		String query = new StringBuilder("select * from login_stat where login_time > ? order by login_time desc fetch first ").append(limit).append(" rows only").toString(); 
		return jdbcTemplate.query(query, new Object[]{date},new RowMapper(){

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				LoginStat stat = new LoginStat();
				// The user_id column fills the email property, and save writes the email back into
				// USER_ID.
				stat.setEmail(rs.getString("user_id"));
				stat.setIp(rs.getString("ip"));
				stat.setStatus(rs.getString("status"));
				stat.setTime(new Date(rs.getTimestamp("LOGIN_TIME").getTime()));
				return stat;
			}});
	}

	@Override
	public void save(LoginStat stat) {
		// LOGIN_TIME is stamped with the time of the insert, not read from the stat.
		jdbcTemplate.update("INSERT INTO login_stat(USER_ID,IP,STATUS,LOGIN_TIME) values(?,?,?,?)", 
			new Object[]{stat.getEmail(),stat.getIp(),stat.getStatus(),new Date()});
	}
}
