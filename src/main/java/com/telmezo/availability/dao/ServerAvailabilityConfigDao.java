/*
 * Declares storage for server availability settings keyed by server name: listing all configs or
 * one app's server names, inserting a config and returning its new id, deleting by id or by
 * server, and reading or updating single columns of a server's row.
 */
package com.telmezo.availability.dao;

import com.telmezo.alerts.domain.AlertQueue;

import java.util.List;
import java.util.Map;

public interface ServerAvailabilityConfigDao {

    public List<ServerAvailabilityConfig> getServerAvailability();

    public List<String> getServerAvailabilityServersByApp(String appName);

    public String insertConfig(Integer serverId, String server, String ip,
            int port, boolean alert, int threshold, String app, String cmd_id);

    public void deleteConfig(String id);

    public void deleteConfigByServer(String server);

    public String getConfigIdByServer(String server);

    public int getThreshold(String server);

    public String getHost(String server);

    public int getAlert(String server);

    public List<AlertQueue> getId(String server);

    public Map<String, String> getIdsAndApps(String server);

    public void updateCommand(String server, String cmd_id);
}
