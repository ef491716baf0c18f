/*
 * Declares storage for recent alerts: insert, read unnotified or by time range, and mark notified.
 */
package com.telmezo.alerts.dao;

import com.telmezo.alerts.domain.Alert;

import java.util.List;

public interface RecentAlertsDao {

	List<Alert> getUnNotifiedAlerts();

	List<Alert> getAlerts(long from, long to, int max);

	void updateNotified(List<Alert> alerts);

	void insert(String type, String name, String attribute, String url, String value, long trigTime);
}
