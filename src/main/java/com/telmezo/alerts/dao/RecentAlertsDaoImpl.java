/*
 * Keeps recent alerts in the recent_alert table, each row mapped to an Alert with the same
 * column-to-field mapping in both readers. Rows are inserted with sent_alert left null;
 * getUnNotifiedAlerts reads those rows, and updateNotified then sets sent_alert on the rows that
 * were read, so a row inserted in between stays unnotified.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.domain.Alert;
import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class RecentAlertsDaoImpl extends BaseSpringJDBCDao implements RecentAlertsDao {

	public List<Alert> getUnNotifiedAlerts() {
		String sql = "select * from recent_alert where sent_alert is null order by curtime desc";
		List<Alert> alerts = jdbcTemplate.query(sql,new RowMapper () {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Alert object = new Alert();
				object.setRl(rs.getLong("rl"));
				object.setMbeanName(rs.getString("mbeanname"));
				object.setMbeanType(rs.getString("mbeantype"));
				object.setAttribute(rs.getString("obserattri"));
				object.setLocation(rs.getString("location"));
				object.setTriggeredVal(rs.getString("trival"));
				object.setTriggerTime(rs.getLong("curtime"));
				return object;
			}
		});
		return alerts;
	}

	/**
	 * Reads alerts with curtime in [fromDate, toDate), newest first, keeping at most max. The
	 * mapper returns null once the zero-based rowNum reaches max and those nulls are dropped
	 * below, so max 5 keeps rows 0 to 4 while the remaining rows are still fetched and skipped.
	 */
	public List<Alert> getAlerts(long fromDate, long toDate, final int max) {
		String sql = "select * from recent_alert where curtime >= ?  and curtime < ? order by curtime desc";
		List<Alert> list = jdbcTemplate.query(sql, new Object [] { fromDate, toDate },new RowMapper () {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				if(rowNum >= max) {
					return null;
				}
				Alert object = new Alert();
				object.setRl(rs.getLong("rl"));
				object.setMbeanName(rs.getString("mbeanname"));
				object.setMbeanType(rs.getString("mbeantype"));
				object.setAttribute(rs.getString("obserattri"));
				object.setLocation(rs.getString("location"));
				object.setTriggeredVal(rs.getString("trival"));
				object.setTriggerTime(rs.getLong("curtime"));
				return object;

			}
		});

		List<Alert> result = new LinkedList();
		for(Alert alert : list){
			if(alert != null){
				result.add(alert);
			}

		}

		return result;

	}

	public void updateNotified(List<Alert> alerts) {
		for (Alert alert : alerts) {
			jdbcTemplate.update("update recent_alert set sent_alert = '1' where rl = ?", new Object[] { alert.getRl() });
		}
	}

	/**
	 * curtime stores the given timestamp as a long, the value getAlerts compares against its
	 * bounds; sent_alert stays null so the row counts as unnotified.
	 */
	public void insert(String mBeanType, String mBeanName, String attribute,
			String location, String trival, long timestamp) {
		jdbcTemplate.update(
				"insert into recent_alert(mbeantype,mbeanname,obserattri,location,trival,curtime) values(?,?,?,?,?,?)",
				new Object []{mBeanType, mBeanName, attribute, location, trival, timestamp});		
	}

}
