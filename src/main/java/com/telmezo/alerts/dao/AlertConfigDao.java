/*
 * Declares storage for alert thresholds keyed by server name, MBean name and attribute, with
 * lookups by server, by server and MBean or for all, plus upsert, delete and flag update.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.domain.AlertConfig;

import java.util.List;

public interface AlertConfigDao {

    List<AlertConfig> getAlertConfigs(String serverName);

    List<AlertConfig> getAlertConfigs(String serverName, String mbeanName);

    List<AlertConfig> getAllAlertConfigs();

    void insertUpdate(AlertConfig config);

    void deleteAlert(String serverName, String mbeanName, String attribute);

    void updateFlag(String serverName, String mbeanName, String attribute, String flag);

}
