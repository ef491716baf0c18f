/*
 * Declares one operation that takes a whole list of alerts at once.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.Alert;

import java.util.List;

/**
 * Sends notifications for the given alerts
 */
public interface Notifier
{
	public void sendNotifications(List<Alert> alerts);
}
