/*
 * Keeps JMX chart definitions in dashboard_jmx_charts through the inherited jdbcTemplate and turns
 * each row into a JMXChart when reading.
 */
package com.telmezo.dashboard.charts.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.dashboard.charts.domain.BaseDashboardChart;
import com.telmezo.dashboard.charts.domain.JMXChart;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class DashboardJmxDaoImpl extends BaseSpringJDBCDao implements DashboardJmxDao {
	
	public List<BaseDashboardChart> getAll() {
		return jdbcTemplate.query("select * from dashboard_jmx_charts",
				new Object[] {},
        		new RowMapper() {
    				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
    					JMXChart chart = new JMXChart();
    					chart.setServer(rs.getString("server"));
    					chart.setName(rs.getString("name"));
    					// The table's type column fills the chart's MBean type, and the condition
    					// comes from val_condition.
    					chart.setMbeanType(rs.getString("type"));
    					chart.setProperty(rs.getString("property"));
    					chart.setDashboard(rs.getString("dashboard"));
    					chart.setCondition(rs.getString("val_condition"));
    					// The rl column is read as a string and becomes the chart id that delete
    					// takes back.
    					chart.setId(rs.getString("rl"));
                        return chart;
    				}
    			});
	}
	
	public void insert(String server, String type, String name, String property, String condition, String dashboard) {
		// rl is left out of the column list, so its value comes from the database; getAll reads it
		// back as the id.
		jdbcTemplate.update("INSERT INTO dashboard_jmx_charts (SERVER,TYPE,NAME,PROPERTY, VAL_CONDITION, DASHBOARD) VALUES (?,?,?,?,?,?)", 
    			new Object [] {server, type, name, property, condition, dashboard}
    	);
	}

	public void delete(String id) {
		// The id goes through new Integer, so an id such as "abc" throws NumberFormatException
		// before any SQL runs; an id matching no row deletes nothing.
		jdbcTemplate.update("delete from dashboard_jmx_charts where rl = ?",
    			new Object [] {new Integer(id)} );
		
	}

}
