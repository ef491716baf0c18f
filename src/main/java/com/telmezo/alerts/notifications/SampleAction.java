/*
 * Prints an alert's server, subsystem, priority, message, creation and processing times and host
 * to standard output. Both timestamps use the pattern year-month-day hour:minute:second.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.AlertQueue;

import java.text.SimpleDateFormat;

public class SampleAction implements AlertAction
{
	public void processAlert(AlertQueue alert)
	{
		System.out.println("Server: " + alert.getServer());
		System.out.println("Type: " + alert.getSubsystem());
		System.out.println("Priority: " + alert.getPriority());
		System.out.println("Message: " + alert.getMessage());

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		System.out.println("Created: " + dateFormat.format(alert.getCreated()));
		System.out.println("Processed: " + dateFormat.format(alert.getProcessed()));
		System.out.println("Host: " + alert.getHost());
	}
}
