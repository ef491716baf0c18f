/*
 * Builds the subject and body text for a queued alert, choosing a layout from its subsystem
 * string. Both methods look up the host for the alert's server and add a Host line only when that
 * lookup returns non-null. Cloud alerts and the four slow-transaction and SLA kinds get their own
 * layouts, and all other subsystems share a generic one.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.intellicheck.domain.MessageConstructor;

import java.text.SimpleDateFormat;

public class AlertMessageFormatter {
	
	/**
	 * Used only when no subsystem rule matches and the alert carries no subject of its own.
	 */
	private static final String SUBJECT_STD = "Applicare Alert";
	
	/**
	 * Tests the subsystem against fixed names in order and returns at the first match; the
	 * literal's equals is used, so a null subsystem matches nothing and reaches the fallback.
	 */
	public static String getSubject(AlertQueue alert) {
		StringBuffer msg = new StringBuffer();
		
		String server = alert.getServer();
		// Looked up before any branch, so it also runs for cloud alerts, whose subject never uses
		// it.
		String host = MessageConstructor.getHostByServer(server);	
		
		if ("CLOUD_ALERT".equals(alert.getSubsystem()))
			return new StringBuilder("Telmezo UEM Alert. Server: ").append(server).toString();
		
		// Multi-line subject: server s1 with host h1 gives the title, then Agent: s1, then Host:
		// h1, each ending in a newline.
		if ("INTELLISENSE_SLOW_TXN_ALERT".equals(alert.getSubsystem())) {
			msg.append("Applicare IntelliSense Slow Transactions Alert: ");
			msg.append("Agent: ").append(server).append("\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
			
			return msg.toString();
		}
		
		if ("UEM_SLOW_TXN_ALERT".equals(alert.getSubsystem())) {
			msg.append("Applicare User Experience Manager Slow Transactions Alert: ");
			msg.append("Agent: ").append(server).append("\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
			
			return msg.toString();
		}
		
		if ("BUSINESS_TXN_ALERT_SLA_MAX".equals(alert.getSubsystem())) {
			msg.append("Applicare Business Transactions Alert - SLA MAX: ");
			msg.append("Agent: ").append(server).append("\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
			
			return msg.toString();
		}
		
		if ("BUSINESS_TXN_ALERT_SLA_AVG".equals(alert.getSubsystem())) {
			msg.append("Applicare Business Transactions Alert - SLA AVG: ");
			msg.append("Agent: ").append(server).append("\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
			
			return msg.toString();
		}
		
		if (alert.getSubject() != null)
			return alert.getSubject();
			
		return SUBJECT_STD;
	}
	
	
	/**
	 * Cloud alerts return early with a complete body; every other subsystem gets a header here,
	 * then the shared Created at and message tail below.
	 */
	public static String getMessage(AlertQueue alert) {
		String server = alert.getServer();
		String type;
		
		StringBuilder msg = new StringBuilder();
		String host = MessageConstructor.getHostByServer(server);
		
		// A new formatter per call, since SimpleDateFormat holds mutable state and is not meant to
		// be shared across threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// UEM alerts get only a banner, with no Agent or Host line, before the common tail.
		if ("UEM_ALERT".equals(alert.getSubsystem())) {
			msg.append("Telmezo User Experience Manager Alert\n\n\n");
		} else {
			
		//overwrite in case of CLOUD alerts
		if ("CLOUD_ALERT".equals(alert.getSubsystem())) {
			msg.append("Telmezo User Experience Manager Alert\n\n\n");
			msg.append("Agent: ").append(server).append("\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
			
			msg.append("Created at: ").append(dateFormat.format(alert.getCreated())).append("\n\n");
			msg.append("Trigger: \n\n").append(alert.getMessage()).append("\n\n\n");
			
			msg.append("Login to Telmezo UEM: \n").append("http://uem.vendor.example/applicare").append("\n\n\n");
			
			return msg.toString();
		}
			
		String nextLine = "<br>";

		// The four slow-transaction and SLA kinds end their header and tail lines with <br>.
		if ("INTELLISENSE_SLOW_TXN_ALERT".equals(alert.getSubsystem())) {
			
			msg.append("Telmezo Applicare IntelliSense Slow Transactions Alert:<br>");
			msg.append("Agent: ").append(server).append("<br>");
			if (host != null)
				msg.append("Host: ").append(host).append(nextLine);
			
		} else if ("UEM_SLOW_TXN_ALERT".equals(alert.getSubsystem())) {
				
			msg.append("Telmezo Applicare User Experience Manager Slow Transactions Alert:<br>");
			msg.append("Agent: ").append(server).append("<br>");
			if (host != null)
				msg.append("Host: ").append(host).append(nextLine);
			
		} else if ("BUSINESS_TXN_ALERT_SLA_MAX".equals(alert.getSubsystem())) {
			
			msg.append("Telmezo Applicare Business Transactions Alert - SLA MAX:<br>");
			msg.append("Agent: ").append(server).append("<br>");
			if (host != null)
				msg.append("Host: ").append(host).append(nextLine);
			
		} else if ("BUSINESS_TXN_ALERT_SLA_AVG".equals(alert.getSubsystem())) {
			
			msg.append("Telmezo Applicare Business Transactions Alert - SLA AVG:<br>");
			msg.append("Agent: ").append(server).append("<br>");
			if (host != null)
				msg.append("Host: ").append(host).append(nextLine);
			
		} else {
			
			// Generic header: server s1 and subsystem DISK give Applicare Alert (s1 -> DISK), a
			// blank line, Agent: s1, then another blank line.
			type = alert.getSubsystem();
			msg.append(new StringBuilder("Applicare Alert (").append(server).append(" -> ").append(type).append(")\n\n").toString());
						
			msg.append("Agent: ").append(server).append("\n\n");
			if (host != null)
				msg.append("Host: ").append(host).append("\n");
		}
		}
		
		// Repeats the four names tested above, so those kinds get the <br> tail and all others,
		// UEM_ALERT included, get the plain-text tail.
		if (!"INTELLISENSE_SLOW_TXN_ALERT".equals(alert.getSubsystem()) && !"UEM_SLOW_TXN_ALERT".equals(alert.getSubsystem())
				 && !"BUSINESS_TXN_ALERT_SLA_MAX".equals(alert.getSubsystem()) && !"BUSINESS_TXN_ALERT_SLA_AVG".equals(alert.getSubsystem())) {
				 
			// jmx alerts - keep legacy format 
			if (!"JMX_AlERT".equals(alert.getSubsystem()) && !"PLATFORM_ALERT".equals(alert.getSubsystem())) {
				msg.append("Created at: ").append(dateFormat.format(alert.getCreated())).append("\n\n");
			} else {
				msg.append("Created at: ").append(dateFormat.format(alert.getCreated()));
			}
			msg.append(alert.getMessage()).append("\n\n\n");
		
		} else {
				
			msg.append("Created at: ").append(dateFormat.format(alert.getCreated())).append("<br>");
			msg.append(alert.getMessage()).append("<br>");
		}
		
		
		return msg.toString();
	}
}
