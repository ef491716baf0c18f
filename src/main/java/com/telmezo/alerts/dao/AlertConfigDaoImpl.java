/*
 * Reads and writes rows of the jmx_alert_config table through the jdbcTemplate inherited from
 * BaseSpringJDBCDao. The three queries share DBRowMapper to turn each row into an AlertConfig.
 * Writes match a row by server name, MBean name and attribute together. insertUpdate counts
 * matching rows first and then either inserts a row or rewrites the limits.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.domain.AlertConfig;
import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public class AlertConfigDaoImpl extends BaseSpringJDBCDao implements AlertConfigDao {

    @SuppressWarnings("unchecked")
    public List<AlertConfig> getAlertConfigs(String serverName) {
        // Rows come back grouped by mbean_type, and an unknown server gives an empty list.
        String sql = "select * from  jmx_alert_config where server_name= ? order by mbean_type";
        return jdbcTemplate.query(sql, new Object[]{serverName}, new DBRowMapper());
    }

    @SuppressWarnings("unchecked")
    public List<AlertConfig> getAlertConfigs(String serverName, String mbeanName) {
        String sql = "select * from  jmx_alert_config where server_name= ? and mbean_name = ?";
        return jdbcTemplate.query(sql, new Object[]{serverName, mbeanName}, new DBRowMapper());
    }

    @SuppressWarnings("unchecked")
    public List<AlertConfig> getAllAlertConfigs() {
        String sql = "select * from  jmx_alert_config";
        return jdbcTemplate.query(sql, new DBRowMapper());
    }

    /**
     * This is a raw RowMapper, which is why the query methods suppress unchecked warnings. Every
     * column is read as a String, so limit values stay as text and a NULL column becomes null.
     */
    private static class DBRowMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            AlertConfig alertConfig = new AlertConfig();
            alertConfig.setMbeanName(rs.getString("mbean_name"));
            alertConfig.setMbeanType(rs.getString("mbean_type"));
            alertConfig.setAttribute(rs.getString("mbean_attribute"));
            alertConfig.setActionFlag(rs.getString("action_flag"));
            alertConfig.setServerName(rs.getString("server_name"));
            alertConfig.setLowerValue(rs.getString("prop_value_lower"));
            alertConfig.setUpperValue(rs.getString("prop_value_upper"));
            return alertConfig;
        }
    }

    @SuppressWarnings("unchecked")
    public void insertUpdate(AlertConfig config) {
        // The count on the three key columns decides the branch: 0 inserts, and any other count
        // updates every matching row.
        int count = jdbcTemplate.queryForInt("select count(*) from jmx_alert_config where server_name = ? and mbean_name = ? and mbean_attribute = ?",
                new Object[]{config.getServerName(), config.getMbeanName(), config.getAttribute()});

        if (count == 0) {
            // A new row gets no ACTION_FLAG value here; updateFlag sets it separately.
            jdbcTemplate.update("insert into jmx_alert_config (SERVER_NAME, MBEAN_NAME, MBEAN_TYPE, MBEAN_ATTRIBUTE, PROP_VALUE_LOWER, PROP_VALUE_UPPER) VALUES (?,?,?,?,?,?)",
                    new Object[]{config.getServerName(), config.getMbeanName(), config.getMbeanType(), config.getAttribute(), config.getLowerValue(), config.getUpperValue()});
        } else {
            // Only the two limits change, and the existing row keeps its MBEAN_TYPE and
            // ACTION_FLAG.
            jdbcTemplate.update("update jmx_alert_config set PROP_VALUE_LOWER = ?, PROP_VALUE_UPPER= ? where SERVER_NAME = ? and MBEAN_NAME = ? and MBEAN_ATTRIBUTE = ?",
                    new Object[]{config.getLowerValue(), config.getUpperValue(), config.getServerName(), config.getMbeanName(), config.getAttribute()});
        }
    }

    @SuppressWarnings("unchecked")
    public void deleteAlert(String serverName, String mbeanName, String attribute) {
        // Deleting a key with no matching row affects nothing and raises no error.
        jdbcTemplate.update("delete from jmx_alert_config where server_name = ? and mbean_name = ? and mbean_attribute = ?",
                new Object[]{serverName, mbeanName, attribute});
    }

    @SuppressWarnings("unchecked")
    public void updateFlag(String serverName, String mbeanName, String attribute, String flag) {
        jdbcTemplate.update("update jmx_alert_config set ACTION_FLAG = ? where SERVER_NAME = ? and MBEAN_NAME = ? and MBEAN_ATTRIBUTE = ?",
                new Object[]{flag, serverName, mbeanName, attribute});
    }
}
