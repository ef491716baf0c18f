/*
 * Prints a batch of alerts to standard output under a banner: a fixed subject, then one block per
 * alert giving the observed attribute, MBean type, name, location and trigger value.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.Alert;

import java.util.List;

public class ConsoleNotifier implements Notifier {

	
	public void sendNotifications(List<Alert> alerts) {
		String subject;
		String message;
		
		subject = getSubject(alerts);
		message = getMessage(alerts);
		
		System.out.println("!!!!!!!!!!!!!!!!!!!! Alert Message !!!!!!!!!!!!!!\n");
		System.out.println(subject);
		System.out.println(message);
	}
	
	
	/**
	 * Ignores the alerts, so the subject is the same for every batch.
	 */
	private String getSubject(List<Alert> alerts) {
		String subject = "Applicare Alert";
		return subject;
	}
	
	
	private String getMessage(List<Alert> alerts) {
		String msg = "";
		String nextLine = "\n";
		
		msg += "Applicare Alert(s)" + nextLine + nextLine;
		
		msg += "Following alert thresholds have been reached:" + nextLine + nextLine;
		// An empty list yields only the two header lines; each block ends with three extra
		// newlines.
		for (Alert alert : alerts) {
			msg += "Observed Attribute: " + alert.getAttribute() + nextLine;
			msg += "Observed Object: Type = " + alert.getMbeanType() + " Name = " + alert.getMbeanName() + " Location = " + alert.getLocation() + nextLine;
			msg += "Trigger value: " + alert.getTriggeredVal() + nextLine;
			msg += nextLine + nextLine + nextLine;
		}
		
		return msg;
	}

}
