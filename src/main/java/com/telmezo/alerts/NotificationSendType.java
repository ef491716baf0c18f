/*
 * Defines a single callback for sending out a JMX notification.
 */
package com.telmezo.alerts;

import javax.management.Notification;

public interface NotificationSendType
{

	public void sendNotification(Notification ntfs);
  
}
