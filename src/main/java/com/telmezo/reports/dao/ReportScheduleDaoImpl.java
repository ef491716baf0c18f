/*
 * Stores report schedules in the reports_schedule table through the inherited jdbcTemplate. The
 * base class's getBlob and getMap turn a schedule's definition to and from a BLOB. The private
 * Mapper turns each row into a ReportSchedule and is shared by every read.
 */
package com.telmezo.reports.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.reports.domain.ReportSchedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class ReportScheduleDaoImpl extends BaseSpringJDBCDao implements
		ReportScheduleDao {

	public void insert(ReportSchedule s) {
		// The new id is set on the passed object before the insert, so the caller holds the
		// generated key afterwards.
		s.setId(getUUID());
		// Each SQL type is given explicitly so the definition binds as a BLOB and null strings
		// still bind as VARCHAR.
		this.jdbcTemplate
				.update(
						"INSERT INTO reports_schedule(ID, USER_ID, NAME, DESCRIPTION, EMAIL, STATE, CRON, DEFINITION) VALUES(?,?,?,?,?,?,?,?)",
						new Object[] { s.getId(), s.getUserId(), s.getName(),
								s.getDesc(), s.getEmail(), s.getState(),
								s.getCron(), this.getBlob(s.getDefinition()) },
						new int[] { Types.VARCHAR, Types.VARCHAR,
								Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
								Types.VARCHAR, Types.VARCHAR, Types.BLOB });
	}

	public void delete(String id) {
		this.jdbcTemplate.update("delete from reports_schedule where id = ?",
				new Object[] { id });
	}

	public List<ReportSchedule> getSchedules(String userId) {
		List<ReportSchedule> reportSchedules = this.jdbcTemplate.query(
				"select * from reports_schedule where user_id = ?",
				new Object[] { userId }, new Mapper());
		return reportSchedules;

	}

	public List<ReportSchedule> getSchedules() {
		List<ReportSchedule> reportSchedules = this.jdbcTemplate.query(
				"select * from reports_schedule", new Mapper());
		return reportSchedules;

	}

	public ReportSchedule update(String id, String state) {
		// queryForObject throws unless exactly one row has this id, so an unknown id changes
		// nothing.
		ReportSchedule s = (ReportSchedule) this.jdbcTemplate.queryForObject(
				"select * from reports_schedule where id = ?",
				new Object[] { id }, new Mapper());
		s.setState(state);
		// A state of DELETE, in any letter case, removes the row instead of storing the state.
		// Either way the returned schedule, read before the change, carries the new state.
		if (state.equalsIgnoreCase("DELETE")) {
			this.jdbcTemplate.update(
					"delete from reports_schedule where id = ?",
					new Object[] { id });
		} else {
			this.jdbcTemplate.update(
					"update reports_schedule set state = ? where id = ?",
					new Object[] { state, id });
		}
		return s;

	}

	private class Mapper implements RowMapper {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			ReportSchedule s = new ReportSchedule();
			// Columns are read by name, so the select * queries above need these column names in
			// the table.
			s.setId(rs.getString("id"));
			s.setUserId(rs.getString("user_id"));
			s.setName(rs.getString("name"));
			s.setDesc(rs.getString("description"));
			s.setEmail(rs.getString("email"));
			s.setState(rs.getString("state"));
			s.setCron(rs.getString("cron"));
			s.setDefinition(ReportScheduleDaoImpl.this.getMap(rs
					.getBlob("definition")));
			return s;
		}
	}
}
