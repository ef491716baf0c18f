/*
 * Stores and reads monitor messages in the intelli_check_message table through the jdbcTemplate
 * inherited from BaseSpringJDBCDao. insert writes the type, the attribute string and the creation
 * time. getMessages returns messages created from `from` up to but not including `to`, newest
 * first.
 */
package com.telmezo.intellicheck.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.intellicheck.domain.Message;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class IntelliCheckMessageDaoImpl extends BaseSpringJDBCDao implements IntelliCheckMessageDao {

	@Override
	public void insert(final Message message) {
		String query = "insert into intelli_check_message (TYPE,ATTRIBUTES,CREATED) VALUES(?, ?, ?)";
		jdbcTemplate.update(query, new Object[] { message.getType(),message.getAttributes(),message.getCreated()
		});
	}

	@Override
	public List<Message> getMessages(final Date from, final Date to, final int max) {
		
		List<Message> messages = jdbcTemplate.query(
				"select * from intelli_check_message where created >= ? and created < ? order by created desc",
				new Object[]{from, to},new RowMapper() {

					@Override
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// rowNum counts from 0, so rows 0 to max-1 are mapped and each later row
						// maps to null, which is dropped below. With max 2 and 5 matching rows, the
						// list holds 2 messages.
						if (rowNum >= max) {
							return null;
						}
						Message message = new Message();
						message.setType(rs.getString("type"));
						message.setAttributes(rs.getString("attributes"));
						message.setCreated(rs.getTimestamp("created"));
						
						System.out.println("*********** intelli_check_message [rs.getString(\"attributes\")] = " + rs.getString("attributes"));
						return message;
					}
					
				});
		messages.removeAll(Collections.singleton(null));
		return messages;
	}


}
