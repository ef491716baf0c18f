/*
 * Declares storage for AlertQueue entries tied to alert definitions. It covers inserting them,
 * listing pending, unresolved or clearance-pending entries, and marking, clearing and deleting
 * them. It also covers counting them or filtering them by server, date, user and definition.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlertQueueDao {

    /**
     * Both insert variants return a String rather than void.
     */
    String insert(AlertQueue queue);

    String insertWithProcessTime(AlertQueue alertQueue);

    void updateProcessed(AlertQueue queue);

    List<AlertQueue> getPending();

    boolean shouldPause(AlertDefinition alertDef);

    List<AlertQueue> getUnresolved(String serverName);

    /**
     * Overload of getUnresolved that also takes a start date and an int limit.
     */
    List<AlertQueue> getUnresolved(String serverName, Date start, int limit);

    void markAlert(String alertQueueId, boolean sendEmail);

    void delete(Date fromDate);

    List<AlertQueue> getPendingClearance();

    AlertQueue getAlertToMarkForClearance(String serverName, String alertName, String user, String entitlement);

    void markForClearance(AlertQueue alertQueue);

    void markCleared(AlertQueue alertAction);

    /**
     * Returns a count of alerts across a set of filter parameters
     *
     * @param serverName server name
     * @param from       date range from
     * @param till       date range till
     * @param resolved   resolution status
     * @param cleared    clearance status
     * @return count of alerts
     */
    long getAlertsCount(String serverName, Date from, Date till, boolean resolved, boolean cleared);

    /**
     * These map-based queries take their filters as String keys mapped to Object values. The
     * accepted keys are not declared by the signature, so callers must use the keys the
     * implementing class reads.
     */
    List<AlertQueue> getUnresolvedAlertsByServerNames(Map<String, Object> paramsMap);


    List<AlertQueue> getAllUnresolvedAlerts();

    List<AlertQueue> getAllUnresolvedAlertsByDate(Map<String, Object> paramsMap);

    List<AlertQueue> getUncategorizedAlerts(Map<String, Object> paramsMap);

    AlertQueue getNewAlert(String user, String serverName, String alertName, String subSubSystem);

	AlertQueue getAlertToMarkForClearanceIntelliCheck(String serverName, String alertName, String ipaddress);

	public List<AlertQueue> getAlertByDefinition(AlertDefinition def);

	AlertQueue getAlertById(String alertQueueId);

	void markClearedOnly(AlertQueue alertQueue);

	/**
	 * Takes the same input as getAlertByDefinition, with the name stating an order by created
	 * time.
	 */
	List<AlertQueue> getAlertByDefinitionOrderByCreatedTime(
			AlertDefinition alertDef);

	List<AlertQueue> getAllAlertToMarkForClearance(String user,
			String serverName, String alertName, String subSubSystem);

	AlertQueue getAlertQueueByServerAndDefIdSubSys(AlertQueue alertQueue);

	long searchRows(Date from, Date to, List<String> servers, String search);
}
