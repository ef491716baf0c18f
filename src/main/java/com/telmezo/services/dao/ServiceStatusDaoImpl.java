/*
 * Keeps one service_status row per job id and server: insertOrUpdate overwrites the row's status,
 * message and last_executed (now) or inserts it when there is none yet; findAll reads every row.
 */
package com.telmezo.services.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.services.domain.ServiceStatus;
import com.telmezo.services.domain.ServiceStatusDisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Runs the update first and inserts only when that update matched no row, through the jdbcTemplate
 * it inherits; findAll maps each row into a ServiceStatusDisplay and leaves its displayStatus
 * unset.
 */
public class ServiceStatusDaoImpl extends BaseSpringJDBCDao implements ServiceStatusDao {

	@Override
	public void insertOrUpdate(ServiceStatus serviceStatus) {
		// One timestamp is taken before both statements, so the update and the fallback insert
		// store the same time; the lastExecuted already on the passed object is ignored.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int updated = jdbcTemplate.update("update service_status set status = ?, message = ?, last_executed = ? where job_id = ? and server = ?",
				new Object[] { serviceStatus.getStatus(), serviceStatus.getMessage(), now, serviceStatus.getJobId(), serviceStatus.getServer() });
		// The update returns the number of rows it changed, so 0 means no row exists yet for this
		// job and server pair; a second call for the same pair then finds the row and updates it
		// instead of inserting a duplicate.
		if (updated == 0) {
			jdbcTemplate.update("insert into service_status (job_id, server, status, message, last_executed) values (?, ?, ?, ?, ?)",
					new Object[] { serviceStatus.getJobId(), serviceStatus.getServer(), serviceStatus.getStatus(), serviceStatus.getMessage(), now });
		}
	}

	@Override
	public List<ServiceStatusDisplay> findAll() {
		return jdbcTemplate.query("select job_id, server, status, message, last_executed from service_status",
				new RowMapper<ServiceStatusDisplay>() {
					@Override
					public ServiceStatusDisplay mapRow(ResultSet rs, int rowNum) throws SQLException {
						ServiceStatusDisplay display = new ServiceStatusDisplay();
						display.setJobId(rs.getString("job_id"));
						display.setServer(rs.getString("server"));
						display.setStatus(rs.getString("status"));
						display.setMessage(rs.getString("message"));
						display.setLastExecuted(rs.getTimestamp("last_executed"));
						return display;
					}
				});
	}
}
