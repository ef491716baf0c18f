/*
 * Builds one email that summarises a batch of SNMP alerts and sends it to the recipients set in
 * the applicare.sendMailTo property. sendNotifications first renders a fixed subject and a body
 * from the alerts and the OID-keyed description map. It then splits the comma-separated recipient
 * property and passes recipients, subject and body to SendingEmail. The shared dateFormat formats
 * each alert's trigger time.
 */
package com.telmezo.snmp.alerts.notifications;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.snmp.proto.SnmpAlertProto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

/**
 * Notifier that sends notifications via email
 * 
 */
public class EmailNotifier implements Notifier
{
	/**
	 * Formats epoch-millisecond alert timestamps as month/day/year with a 24-hour clock, down to
	 * seconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	@Override
	public void sendNotifications(List<SnmpAlertProto.SnmpAlert> alerts, Map<String, String> descriptions)
	{	
		String subject = getSubject(alerts);
		String message = getMessage(alerts, descriptions);

		String emailToAddress = null;
		boolean flag = false;
		SendingEmail smtpMailSender = new SendingEmail();

		// No report file goes with an SNMP alert mail.
		smtpMailSender.setFlag(flag);
		emailToAddress = ApplicareProperties.get("applicare.sendMailTo");

		// A value such as "a@x,b@x" yields two recipients; split does not trim, so spaces around
		// commas stay part of the addresses.
		String []emailToAdd = emailToAddress.split(",");
		smtpMailSender.setEmailListToAddress(emailToAdd);
		smtpMailSender.setEmailSubjectTxt(subject);
		smtpMailSender.setEmailMsgTxt(message);
		try {
			smtpMailSender.postMail( emailToAdd, subject, message );
		}
		catch (MessagingException e){
			// A send failure is printed and then rethrown unchecked, so the caller sees that
			// delivery failed.
			e.printStackTrace();
			throw new IllegalStateException("Sending SNMP alert notification email failed", e);
		}
	}

	/**
	 * The same subject is returned whatever alerts are passed in.
	 */
	private String getSubject(List<SnmpAlertProto.SnmpAlert> alerts)
	{
        String subject = "Applicare SNMP Alert";

		return subject;
	}

	private String getMessage(List<SnmpAlertProto.SnmpAlert> alerts, Map<String, String> descriptions)
	{

		String msg = "";
		String nextLine = "\n";

		msg += "Applicare Alert(s)" + nextLine + nextLine;
		msg += "Following alert thresholds have been reached:" + nextLine + nextLine;

		// Each alert becomes five lines followed by blank lines, and alerts appear in the order of
		// the list.
		for (SnmpAlertProto.SnmpAlert alert : alerts)
		{

			msg += "Device Category: " + alert.getDeviceCategory()
					+ ", Device Name: " + alert.getDeviceName()
					+ nextLine;

			msg += "Observed Attribute: " + alert.getObjectName()
					+ nextLine;

			msg += "Trigger Value: " + alert.getTriggerValue()
					+ nextLine;

			msg += "Trigger Time: " + dateFormat.format(new Date(alert.getTimestamp()))
					+ nextLine;


			// The description is looked up by the alert's OID, not by its object name.
			msg += "Description: " + descriptions.get(alert.getOid())
					+ nextLine;

			msg += nextLine + nextLine + nextLine;
		}

		return msg;

	}

}
