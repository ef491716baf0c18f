/*
 * Mails a plain-text summary of alerts through SendingEmail to the recipients configured in
 * applicare.sendMailTo. The subject is fixed, and the body lists each alert's attribute, observed
 * object and trigger value after a shared header.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.Alert;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.reports.mailauto.SendingEmail;

import java.util.List;

import javax.mail.MessagingException;

/**
 * A service that sends notifications for alerts
 * 
 */
public class EmailNotifier implements Notifier {
    @Override
    public void sendNotifications(List<Alert> alerts)  {
        String subject = getSubject(alerts);
        String message = getMessage(alerts);

        String emailToAddress = null;
        boolean flag;
        SendingEmail smtpMailSender = new SendingEmail();
        flag = false;
        String authUser = null;
        String authpws = null;
        String smtphost = null;
        
        smtpMailSender.setFlag(flag);        

        emailToAddress = ApplicareProperties.get("applicare.sendMailTo");// this
                                                                            // may
                                                                            // be
                                                                            // a
                                                                            // raw
                                                                            // list!

        String[] emailToAdd = emailToAddress.split(",");

        // Recipients come from splitting the property on commas with no trimming, so a space after
        // a comma stays at the start of the next address.
        smtpMailSender.setEmailListToAddress(emailToAdd);
        smtpMailSender.setEmailSubjectTxt(subject);
        smtpMailSender.setEmailMsgTxt(message);
        try {
			// A MessagingException is printed to standard error and then rethrown unchecked, so the
			// caller sees that sending failed.
			smtpMailSender.postMail(emailToAdd, subject, message);
		} catch (MessagingException e) {
			
			e.printStackTrace();
			throw new IllegalStateException("Sending alert notification email failed", e);
		}
    }

    private String getSubject(List<Alert> alerts) {

        String subject = "Applicare Alert";

        return subject;
    }

    private String getMessage(List<Alert> alerts) {

        String msg = "";
        final String nextLine = "\n";
        
        // An empty list produces just the header lines.
        msg += "Applicare Alert(s)"+ nextLine + nextLine + "Following alert thresholds have been reached:" + nextLine + nextLine;
        
        for (Alert alert : alerts) {
            msg += "Observed Attribute: " + alert.getAttribute() + nextLine ;
            msg += "Observed Object: Type = " + alert.getMbeanType() + ", Name = " + alert.getMbeanName() + ", Location = " + alert.getLocation() + nextLine;
            // Unlike ConsoleNotifier, the trigger line is left out entirely when the value is
            // null.
            msg += alert.getTriggeredVal() == null ? "" : "Trigger value: " + alert.getTriggeredVal() + nextLine;
            msg += nextLine + nextLine + nextLine;
        }
		return msg;
        
    }

}
