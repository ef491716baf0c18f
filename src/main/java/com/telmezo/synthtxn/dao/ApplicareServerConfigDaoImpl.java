/*
 * Keeps one applicare_server row per user id, through the jdbcTemplate inherited from
 * BaseSpringJDBCDao. getConfig maps that row to an ApplicareServerConfig and returns null when no
 * single row matches. insert calls getConfig first, both to choose between INSERT and UPDATE and
 * to decide whether the incoming password still needs encrypting.
 */
package com.telmezo.synthtxn.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.synthtxn.domain.ApplicareServerConfig;
import com.telmezo.utils.Encrypter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ApplicareServerConfigDaoImpl extends BaseSpringJDBCDao implements ApplicareServerConfigDao {

	public ApplicareServerConfig getConfig(String userId){
			
			try{
			
				return (ApplicareServerConfig)jdbcTemplate.queryForObject("select * from applicare_server where user_id = ? ", new Object[]{userId}, 
						new RowMapper(){
							@Override
							public Object mapRow(ResultSet rs, int rowNum)
									throws SQLException {
								ApplicareServerConfig s = new ApplicareServerConfig();
								s.setUserId(rs.getString("user_id"));
								s.setUrl(rs.getString("url"));
								s.setUsername(rs.getString("username"));
								s.setPassword(rs.getString("password"));
								return s;
							}
						});
			
			}catch(IncorrectResultSizeDataAccessException e){
				// Zero matching rows, or more than one, come back as null rather than an
				// exception, and insert relies on this to recognise a new user.
				return null;
			}
		}
	
		public void insert(final ApplicareServerConfig s){
			
			ApplicareServerConfig storedConfig = getConfig(s.getUserId());
			
			String password = s.getPassword();
			try {
				if(storedConfig == null){
					password = Encrypter.encryptString(password);
					jdbcTemplate.update("INSERT INTO applicare_server (USER_ID,URL,USERNAME,PASSWORD) VALUES(?,?,?,?)", 
							new Object[]{s.getUserId(), s.getUrl(), s.getUsername(), password});
				}
				else{
					String orgPassword = storedConfig.getPassword();
					// The stored password is already encrypted, so an incoming value equal to it
					// is kept as is, and any other value is treated as a new plain password and
					// encrypted. A null stored password ends in a NullPointerException, which the
					// catch below wraps.
					if(!orgPassword.equals(password))
						password = Encrypter.encryptString(password);
					jdbcTemplate.update("update applicare_server set URL = ?, USERNAME = ? , PASSWORD = ? where USER_ID = ?", 
							new Object[]{s.getUrl(), s.getUsername(), password, s.getUserId()});
				}
			} catch (Exception e) {
				// Any failure, from Encrypter or from the database, is rethrown unchecked, so the
				// interface method needs no throws clause.
				throw new RuntimeException(e);
			}
		}
}
