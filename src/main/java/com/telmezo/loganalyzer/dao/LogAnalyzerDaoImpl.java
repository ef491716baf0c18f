/*
 * Stores log-file records in the log_file table through the inherited jdbcTemplate. Reads map each
 * row to a LogFile with the shared row mapper. Inserts pick their own id. Deletes either remove a
 * single row or mark a row and its children as deleted.
 */
package com.telmezo.loganalyzer.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.loganalyzer.domain.LogFile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class LogAnalyzerDaoImpl extends BaseSpringJDBCDao implements LogAnalyzerDao {
	
	@Override
	public List<LogFile> getLogs(final String server) {
		return jdbcTemplate.query(
				"select * from log_file where server = ?",
				new Object[] { server }, new MapperClass());
	}

	@Override
	public List<LogFile> getLogs() {
		return jdbcTemplate.query(
				"select * from log_file",
				new MapperClass());
	}
	
	@Override
	public void insert(final LogFile l) {
		int i = 0;
		try{
			// The new id is the current maximum plus one, so an empty or failing lookup gives id
			// 1. Two inserts running at once could read the same maximum.
			i = jdbcTemplate.queryForInt("select max(id) from log_file");
		}catch(DataAccessException e){
			// no usable max id: numbering starts at 1
		}
		
		i++;
		// Every new record starts with status "active", whatever status the LogFile carries.
		jdbcTemplate.update("insert into log_file(id,path,name,server,type,parent,status,pattern) values(?,?,?,?,?,?,?,?)", 
				new Object[] {i,l.getPath(),l.getName(), l.getServer(), l.getType(), l.getParent(), "active", l.getPattern()}, 
				new int[] {Types.INTEGER, Types.VARCHAR,  Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR});
	}

	@Override
	public void delete(int id) {
		jdbcTemplate.update("delete from log_file where id = ? ", 
				new Object[] {id});
	}

	@Override
	public void updateAsDeleted(int id) {		
		// Soft delete marks both the record itself and every record whose parent column equals id.
		jdbcTemplate.update("update log_file set status = 'deleted' where id = ? or parent = ?", 
				new Object[] {id,id});
	}

	private static class MapperClass implements RowMapper {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			LogFile file = new LogFile();
			file.setId(rs.getInt("id"));
			file.setPath(rs.getString("path"));
			file.setServer(rs.getString("server"));
			file.setName(rs.getString("name"));
			file.setType(rs.getString("type"));
			// For a SQL NULL parent, getInt returns 0.
			file.setParent(rs.getInt("parent"));
			file.setStatus(rs.getString("status"));
			file.setPattern(rs.getString("pattern"));
			return file;
		}
	}

}
