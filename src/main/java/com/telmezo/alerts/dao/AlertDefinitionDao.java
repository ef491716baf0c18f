/*
 * Declares persistence operations for AlertDefinition objects: saving, listing, and lookups by
 * user, subsystem, server, id or condition description. It also declares single-field updates of
 * status, counters, command and last-check time, keyed by alert id or by names. Only signatures
 * are defined here.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.AlertDefinition;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlertDefinitionDao {

    void save(AlertDefinition alertDef);

    List<AlertDefinition> getAll();

    List<AlertDefinition> getActiveBySubsystem(String subsystem);

    List<AlertDefinition> findByUser(String user);

    void updateStatus(String alertId, String status);

    void updateSuccessfulChecksValue(String alertId, Integer successfulChecksValue);

    void updateAutoclearCount(String alertId, Integer autoclearCount);

    AlertDefinition getSystemDef(String user, String subSystem, String subSubSystem);

    AlertDefinition getServerDef(String user, String subSystem, String subSubSystem);

    String getServer(String user, String serverName);

    List<AlertDefinition> getAlertsByServerNames(List<String> serverNames);

    List<AlertDefinition> getTuxQueueAlerts();

    List<AlertDefinition> getTuxServiceAlerts();

    AlertDefinition getAlertByNameUserSubSubSystem(String userName, String subSystem, String server);

    void updateCommand(String userName, String subSystem, String server);

    AlertDefinition getSystemDefWithConditionDesc(String user, String subSystem, String subSubSystem, String conditionDesc, String server);

    void updateLastCheck(String alertId, Date lastCheck);

    /**
     * Unlike save, this variant receives a newRecord flag from the caller.
     */
    void saveAlertDefinition(AlertDefinition alertDef, boolean newRecord);

    AlertDefinition getAlertById(String alertDefId);

    StringBuilder getAlertDefAndAction(List<String> alertDefIds);

    /**
     * Takes the action names, the ids they apply to and an int interval, and returns a String.
     */
    String updateAlertAction(String[] actions, List<String> alertDefIds, int interval);

    AlertDefinition getAlertDef(String alertDefId);

    /**
     * Overload of the lookup above with an extra isWebService flag; callers choose which variant
     * to use.
     */
    AlertDefinition getSystemDefWithConditionDesc(String user, String subSystem, String subSubSystem, String conditionDesc, String server, boolean isWebService);

    List<AlertDefinition> getAllExternalWebServiceAlerts();

    List<AlertDefinition> getAllSQLAlerts();

    /**
     * Default definitions are a user's saved definition templates (alert_default_definitions):
     * id to definition XML.
     */
    int saveDefaultDefinition(String userId, int id, String xml);

    int deleteDefaultDefinition(int id);

    Map<Integer, String> getDefaultDefinitions(String userId);
}
