/*
 * Keeps user-to-email pairs in the developer_email table through the inherited JdbcTemplate. Each
 * method is a single parameterized statement.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseHSQLDBDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class EmailDaoImpl extends BaseHSQLDBDao implements EmailDao {

	@Override
	public void insetEmail(String userId, String emailId) {
		// No existing pair is checked for, so repeating a call can store duplicates.
		jdbcTemplate.update("insert into developer_email(user_id, email_id) values(?,?)", 
				new Object[] { userId, emailId});	
	}
	
	/**
	 * Collects each row's email_id into a list, in the order the database returns them. A user
	 * with no rows gets an empty list, never null.
	 */
	public List<String> getEmails(String userId) {
		final List<String> list = new ArrayList<String>();
		jdbcTemplate.query("select email_id from developer_email where user_id = ?",
				new Object[] {userId}, 
				new RowMapper<Object>() {
					
					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						list.add(rs.getString("email_id"));
						return null;
					}
				});
		return list;
		
		
	}
	
	/**
	 * Removes every row matching both values, which also covers any duplicates.
	 */
	public void deleteEmail(final String userId, final String emailId) {
		jdbcTemplate.update("delete from developer_email where user_id = ? and email_id = ?", 
				new Object[] { userId, emailId});
		
						
	}

}
