/*
 * Builds and sends notification emails for queued alerts. processAlert checks the global alert
 * switch, builds the subject with getSubject and the body with getMessage, collects recipients,
 * and posts a multipart mail with an HTML part from htmlPart and a plain-text part from textPart.
 * Recipients can come from the alert's user, the alert definition's stored XML recipient list, and
 * the availability-alerts configuration. While getMessage runs it may call setReportContent, which
 * fills static report fields that htmlPart and textPart then append. getMessage must therefore run
 * before both parts are built, and the one-argument processAlert clears the static fields
 * afterwards.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.AlertsConfiguration;
import com.telmezo.alerts.AlertsConfigurationBean;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.dashboard.dao.ThreadDumpDaoImpl;
import com.telmezo.intellicheck.domain.MessageConstructor;
import com.telmezo.processesSnapsServices.ProcessesSnapServicesController;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.reports.mailauto.SendingEmail;
import com.telmezo.synthtxn.dao.SyntheticTxnDaoImpl;
import com.telmezo.user.UserService;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.ObjectInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends one email per alert. The instance fields shape the console link and the version checks.
 * The static report fields are shared by every instance and carry state from getMessage to the
 * body builders.
 */
public class EmailAction implements AlertAction {
    private static final String SUBJECT_STD = "Applicare Alert";

    /**
     * Each flag/text pair is used only when the flag is true and the text is non-empty.
     * setReportContent only ever sets them to true or to a report. Only the processAlert
     * overloads set them back to false and "".
     */
    private static boolean includeReport = false;
    private static String cpuReport = "";
    
    private static boolean includeSynthReport = false;
    private static String synthReport = "";
    
    private static boolean includeStuckReport = false;
    private static String stuckReport = "";
    
    private static boolean includeHttpErrorsReport = false;
    private static String httpErrorsReport = "";
    /**
     * appName defaults to an empty string. subSystem and server stay null unless the
     * three-argument constructor is used. generateUrlToConsole concatenates them as they are, so a
     * null field appears as the text "null" in the link. server is also the value that
     * setReportContent passes to the version comparison.
     */
    private String appName = "";
    private String subSystem;
    private String server;

    public EmailAction() {

    }

    public EmailAction(String appName) {
        this.appName = appName;
    }

    public EmailAction(String appName, String subSystem, String server) {
        this.appName = appName;
        this.subSystem = subSystem;
        this.server = server;
    }

    
    /**
     * Variant that takes recipients only from the availability-alerts configuration, keyed by the
     * alert definition's name. If that lookup returns null, nothing is sent. If the lookup throws,
     * the configured default address list is used instead. The notify argument is not read, and
     * this path resets the static report fields once both parts are built.
     */
    public void processAlert(AlertQueue alert,boolean notify) {
        String alertOn = ApplicareProperties.get("applicare.alertOn");
        // Only the value "1" enables sending. A missing property or any other value just logs that
        // alerts are off.
        if (alertOn != null && alertOn.equalsIgnoreCase("1")) {

            String authUser = null;
            String authpws = null;
            String smtphost = null;
            boolean flag = false;
            String emailToAdd[] = null;
              
            authUser = ApplicareProperties.get("applicare.smtp_auth_user");
            // Here the password is read through the encrypted getter. The one-argument overload
            // reads the same key with the plain getter.
            authpws = ApplicareProperties.getEncrypted("applicare.smtp_auth_pwd");
            smtphost = ApplicareProperties.get("applicare.smtp_host");

            try {
                String userId = alert.getUserId();

                String message = getMessage(alert);

                String emailToAddress = null;
                // A null user id throws at this point; the outer catch logs the exception and no
                // mail is sent.
                if (userId.equals(Utils.SUPERADMIN)) {
                    emailToAddress = ApplicareProperties.get("applicare.sendMailTo");

                } else {
                    User user = UserService.getInstance().getUser(userId);
                    // An unknown user, or a user without an email address, ends processing before
                    // any mail is built.
                    if (user == null || user.getEmail() == null) {
                        Log.error("Cannot find user or email address for user id" + userId);
                        clearReportContent();
                        return;
                    } else {
                        emailToAddress = user.getEmail();
                    }
                }

                Log.info("Sending alert email to user: " + userId + ", email: " + emailToAddress);
                com.telmezo.reports.mailauto.SendingEmail smtpMailSender = new com.telmezo.reports.mailauto.SendingEmail();
                smtpMailSender.setFlag(flag);
                String subject = getSubject(alert);
                // Failures inside this block are only printed, so emailToAdd stays null and the
                // fallback below takes over.
                try {
                    AlertsConfiguration alertsConfiguration = new AlertsConfiguration();
                    AlertDefinitionDaoImpl defDao = new AlertDefinitionDaoImpl();
                    List<String> list = alertsConfiguration.fetch("Server Availability Alerts", defDao.getName(alert.getDefinitionId()));

                    // A null configuration list stops the method without sending anything and
                    // without using the fallback address list.
                    if (list == null) {
                        clearReportContent();
                        return;
                    }
                    emailToAdd = new String[list.size()];

                    for (int i = 0; i < list.size(); i++) {
                        emailToAdd[i] = list.get(i);
                        Log.info(emailToAdd[i]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This branch is reached only when the configuration lookup threw before the array
                // was assigned. The configured default list is split on commas, so "a@x,b@y" gives
                // two recipients. The user address resolved above is only logged here, never
                // mailed.
                if (emailToAdd == null) {
                    emailToAddress = ApplicareProperties.get("applicare.sendMailTo");
                    emailToAdd = emailToAddress.split(",");
                }

                smtpMailSender.setEmailListToAddress(emailToAdd);

                smtpMailSender.setEmailSubjectTxt(subject);

                smtpMailSender.setHTML(false);
                // Both parts are built from the same message, and each reads the static report
                // fields at this moment.
                String htmlMessage = htmlPart(message);
                String txtMessage = textPart(message);
                clearReportContent();
                smtpMailSender.setEmailMsgTxt(message);
                smtpMailSender.postMultiPartMail(emailToAdd, subject, htmlMessage, txtMessage);
            } catch (Exception e1) {
                Log.error("Failed to send email alert", e1);
            }

        } else {
            Log.info("Email alerts are turned off.");
        }
    }

    /**
     * Appends the console link directly after the message, with no separator. It then collapses
     * every run of newlines into one, so "A\n\n\nB" becomes "A\nB". After that, each available
     * report is appended after a blank line. The reports are added after the collapse, so their
     * own blank lines survive.
     */
    private String textPart(String message) {
        message += "Click link for more details: " + generateUrlToConsole();
        message = message.replaceAll("\n+", "\n");
        if (includeReport && cpuReport.length() > 0) {
            message += "\n\n" + cpuReport; 
        }
        if (includeSynthReport && synthReport.length() > 0) {
            message += "\n\n" + synthReport; 
        }
        if (includeStuckReport && stuckReport.length() > 0) {
            message += "\n\n" + stuckReport; 
        }
        if (includeHttpErrorsReport && httpErrorsReport.length() > 0) {
            message += "\n\n" + httpErrorsReport; 
        }
        return message;
    }

    private static void clearReportContent() {
        includeReport = false;
        cpuReport = "";
        includeSynthReport = false;
        synthReport = "";
        includeStuckReport = false;
        stuckReport = "";
        includeHttpErrorsReport = false;
        httpErrorsReport = "";
    }

    /**
     * Appends the console link first, then turns every run of newlines into a single <br>. The
     * reports are appended afterwards, so their text is never converted. The report order is CPU,
     * synthetic, stuck threads, then HTTP errors.
     */
    private String htmlPart(String message) {
        message = addLinkToConsole(message);
        message = message.replaceAll("\n+", "<br>");
        if (includeReport && cpuReport.length() > 0) {
            message = addHTMLReport(message);
        }
        if (includeSynthReport && synthReport.length() > 0) {
            message = addHTMLSynthReport(message);
        }
        if (includeStuckReport && stuckReport.length() > 0) {
            message = addHTMLStuckReport(message);
        }
        if (includeHttpErrorsReport && httpErrorsReport.length() > 0) {
            message = addHTMLHttpErrorReport(message);
        }
        return message;
    }

    /**
     * Main path. A digest alert uses its stored message text unchanged and skips getMessage, so
     * setReportContent never runs for it. Other alerts get a generated body. Recipients are the
     * union of fetchEmailIdsFromXML and the availability-alerts configuration for the alert's
     * server name, with blanks removed and duplicates dropped.
     */
    @Override
    public void processAlert(AlertQueue alert) {
        String alertOn = ApplicareProperties.get("applicare.alertOn");
        if (alertOn != null && alertOn.equalsIgnoreCase("1")) {
            Log.info("EmailAction.processAlert()");
            String authUser = null;
            String authpws = null;
            String smtphost = null;
            boolean flag = false;
            String emailToAddress = null;
            String emailToAdd[] = null;

            authUser = ApplicareProperties.get("applicare.smtp_auth_user");
            // The password is read with the plain getter here, unlike the two-argument overload.
            authpws = ApplicareProperties.get("applicare.smtp_auth_pwd");
            smtphost = ApplicareProperties.get("applicare.smtp_host");
            try {
                String userId = alert.getUserId();
                String message = null;
                if (alert.isDigest()) {
                    message = alert.getMessage();
                } else {
                    message = getMessage(alert);
                }

                emailToAddress = null;
                // Same user resolution as the other overload. Here, however, the resolved address
                // is passed on to fetchEmailIdsFromXML and really is mailed.
                if (userId.equals(Utils.SUPERADMIN)) {
                    emailToAddress = ApplicareProperties.get("applicare.sendMailTo");

                } else {
                    User user = UserService.getInstance().getUser(userId);
                    if (user == null || user.getEmail() == null) {
                        Log.error("Cannot find user or email address for user id" + userId);
                        clearReportContent();
                        return;
                    } else {
                        emailToAddress = user.getEmail();
                    }
                }

                Log.info("Sending alert email to user: " + userId + ", email: " + emailToAddress);
                SendingEmail smtpMailSender = new SendingEmail();
                smtpMailSender.setFlag(flag);
                String subject = getSubject(alert);
                // Throws if the definition's XML cannot be read. The outer catch then logs the
                // exception and no email is sent.
                emailToAdd = fetchEmailIdsFromXML(userId, emailToAddress, alert);
                String name = alert.getServer();
                // Keeps what follows the first "->": for "app->srv1" the name becomes "srv1". A
                // null server throws here and ends up in the outer catch.
                if (name.contains("->")) {
                    name = name.substring(name.indexOf("->") + 2);
                }
                AlertsConfiguration alertsConfiguration = new AlertsConfiguration();
                List<String> list = alertsConfiguration.fetch("Server Availability Alerts", name);
                // The HashSet keeps only exact, case-sensitive duplicates out, and recipient order
                // is not preserved. Entries are checked but not trimmed, so " a@x" and "a@x" both
                // remain.
                Set<String> finalEmailListResult = new HashSet<String>();
                for (String s : emailToAdd) {
                    if (s != null && s.trim().length() > 0) {
                        finalEmailListResult.add(s);
                    }
                }
                // A null list only means no extra recipients; unlike the other overload, sending
                // still goes ahead.
                if (list != null) {
                    for (String s : list) {
                        if (s != null && s.trim().length() > 0) {
                            finalEmailListResult.add(s);
                        }
                    }

                }
                emailToAdd = finalEmailListResult.toArray(new String[0]);
                smtpMailSender.setEmailListToAddress(emailToAdd);
                smtpMailSender.setEmailSubjectTxt(subject);

                smtpMailSender.setHTML(false);
                String htmlMessage = htmlPart(message);
                String txtMessage = textPart(message);
                // The reset happens after both parts are built and before posting, so a failed
                // post still leaves the fields cleared. An exception earlier in the try skips this
                // reset, and the old report values stay for the next alert.
                clearReportContent();
                smtpMailSender.setEmailMsgTxt(message);
                smtpMailSender.postMultiPartMail(emailToAdd, subject, htmlMessage, txtMessage);
            } catch (Exception e1) {
                Log.error("Failed to send email alert", e1);
            }

        } else {
            Log.info("Email alerts are turned off.");
        }
    }

    /**
     * The console URL is inserted as an unquoted href value.
     */
    private String addLinkToConsole(String message) {
        message += "<br>Click link for more details:  <a href=" + generateUrlToConsole() + " > Applicare Console </a> ";
        return message;
    }

    /**
     * Each of these helpers appends its static report after two HTML line breaks. htmlPart calls
     * them only after checking the matching flag and length.
     */
    private String addHTMLReport(String message) {
        message += "<br><br>" + cpuReport;
        return message;
    }

    private String addHTMLSynthReport(String message) {
        message += "<br><br>" + synthReport;
        return message;
    }

    private String addHTMLStuckReport(String message) {
        message += "<br><br>" + stuckReport;
        return message;
    }

    private String addHTMLHttpErrorReport(String message) {
        message += "<br><br>" + httpErrorsReport;
        return message;
    }
    
    /**
     * Clears the stored process details for the server right after reading the report, whether or
     * not the report is usable. A result of "failed" (in any case) or an empty result becomes "",
     * which callers treat as no report.
     */
    private String getReport(String serverName) {
        ProcessesSnapServicesController snapService = ProcessesSnapServicesController.getInstance();
        String report = snapService.getProcessInfoReport(serverName);
        snapService.clearProcessDetails(serverName);
        if ("failed".equalsIgnoreCase(report) || report.length() == 0) {
            return "";
        } else {
            return report;
        }
    }
    
    /**
     * Same "failed"-or-empty rule as getReport, without clearing any stored state.
     */
    private String getSynthaticReport(String synthName) {
    	SyntheticTxnDaoImpl daoimp = new SyntheticTxnDaoImpl();
    	String report = daoimp.getSynthDetailsReport(synthName);
        if ("failed".equalsIgnoreCase(report) || report.length() == 0) {
            return "";
        } else {
            return report;
        }
    }
    /**
     * Same rule for the stuck-thread report of a server.
     */
    private String getStuckThreadReport(String serverName) {
    	ThreadDumpDaoImpl daoimp = new ThreadDumpDaoImpl();
    	String report = daoimp.getStuckThradDetailsReport(serverName);
    	if ("failed".equalsIgnoreCase(report) || report.length() == 0) {
    		return "";
    	} else {
    		return report;
    	}
    }
    
    /**
     * Same rule for the HTTP error report, except that a usable report is trimmed before it is
     * returned.
     */
    private String getHttpErrorReport(String serverName) {
    	IntellitraceErrorsDaoImpl daoimp = new IntellitraceErrorsDaoImpl();
    	String report = daoimp.getHttpErrorDetailsReport(serverName);
    	if ("failed".equalsIgnoreCase(report) || report.length() == 0) {
    		return "";
    	} else {
    		return report.trim();
    	}
    }

    /**
     * The scheme comes from a property, defaulting to "http", followed by the configured host and
     * port. Synthetic SLA and UEM alerts link to a monitor page with no query. All other alerts
     * link to the alerts view with app, subsystem and server as unencoded query parameters. For
     * example, appName "" with null fields yields "app=&subsystem=null&server=null".
     */
    private String generateUrlToConsole() {
        if (subSystem != null && ((subSystem.equals("SYNTHETIC_SLA_ALERT")) || (subSystem.equals("UEM_ALERT")))) {
            return (ApplicareProperties.get("applicare.serverSSL", "http") + "://" + ApplicareProperties.get("applicare.serverIP") + ":" + ApplicareProperties.get("applicare.serverPort") + "/applicare/dashboard/MonitorAnalyzer.do");
        } else {
            return (ApplicareProperties.get("applicare.serverSSL", "http") + "://" + ApplicareProperties.get("applicare.serverIP") + ":" + ApplicareProperties.get("applicare.serverPort") + "/applicare/dashboard/Dashboard.do?p=Alerts&app=" + appName
                    + "&subsystem=" + subSystem + "&server=" + server);
        }
    }

    /**
     * Uses the first definition found for the alert's definition id. When there is none, or its
     * name is empty, the result is just emailToAddress split on commas. Otherwise the result
     * starts with emailToAddress (if non-blank), then the selected email ids and the selected
     * users' emails decoded from the definition's XML, all joined with commas and split again.
     * With emailToAddress "x" and ids [a, b], the result is [x, a, b]. With a blank address and no
     * ids it is [""], which the caller's blank filter drops.
     */
    private String[] fetchEmailIdsFromXML(String userId, String emailToAddress, AlertQueue alert) throws Exception {
        StringBuffer sb = new StringBuffer();
        AlertDefinitionDaoImpl alertsDAO = new AlertDefinitionDaoImpl();
        List<AlertDefinition> alertDefinitions = alertsDAO.findByDefinitionId(alert.getDefinitionId());
        AlertDefinition alertDefinition = null;
        if(alertDefinitions.size() > 0 ){
        	alertDefinition = alertDefinitions.get(0);
        }
        
        UserDaoImpl usersDAO = new UserDaoImpl();

        XStream xStreamInstance = new XStream(new DomDriver());
        // Adding NoTypePermission.NONE first clears all permissions, so only the types allowed
        // after it can be deserialized: null, primitives, collections, maps, the configuration
        // bean and String. Anything else in the XML makes XStream throw.
        xStreamInstance.addPermission(NoTypePermission.NONE);
        xStreamInstance.addPermission(NullPermission.NULL);
        xStreamInstance.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStreamInstance.allowTypeHierarchy(Collection.class);
        xStreamInstance.allowTypeHierarchy(Map.class);
        xStreamInstance.allowTypes(new Class[] { AlertsConfigurationBean.class, String.class });
        AlertsConfigurationBean streamObj = new AlertsConfigurationBean();

        if (alertDefinition != null && alertDefinition.getName().length() > 0) {
            if (emailToAddress.trim().length() > 0) {
                sb.append(emailToAddress);
            }
            if (alertDefinition.getSendEmailIdsXML() != null && alertDefinition.getSendEmailIdsXML().trim().length() > 0) {
                StringReader reader = new StringReader(alertDefinition.getSendEmailIdsXML());
                // The XML must be in XStream's object-stream format. Only the first object is
                // read, and it must be an AlertsConfigurationBean or the cast throws.
                ObjectInputStream in = xStreamInstance.createObjectInputStream(reader);
                streamObj = (AlertsConfigurationBean) in.readObject();
                ArrayList<String> emailIds = streamObj.getSelectedEmailIds();
                Log.info("This alert is being sent to following emails "
                        + emailIds);
                ArrayList<String> users = streamObj.getSelectedUserIds();
                // Copying the user ids into a set means each user is looked up only once. The
                // order of that set is not defined.
                Set<String> usersWithoutDuplicate = new HashSet<String>(users);
                Log.info("This alert is for following users "
                        + usersWithoutDuplicate);
                Iterator<String> usersIterator = usersWithoutDuplicate.iterator();
                while (usersIterator.hasNext()) {
                    String selectedUserId = usersIterator.next();
                    if (selectedUserId != null) {
                        User user = usersDAO.getUser(selectedUserId);
                        // A user's email is added unless it equals the alerting user id (ignoring
                        // case). equalsIgnoreCase(null) is false, so a null email passes the first
                        // test and is then rejected by the second. Emails that repeat an entry
                        // already in emailIds are removed later by the caller's HashSet.
                        if (!userId.equalsIgnoreCase(user.getEmail())
                                && user.getEmail() != null) {
                            emailIds.add(user.getEmail());
                        }
                    }
                }
                for (int i = 0; i < emailIds.size(); i++) {
                    // The first id goes in without a leading comma only when the buffer is still
                    // empty, that is, when emailToAddress was blank. Every other id is prefixed
                    // with a comma.
                    if (i == 0 && emailToAddress.trim().length() == 0) {
                        sb.append(emailIds.get(i));
                    } else {
                        sb.append("," + emailIds.get(i));
                    }
                }
            }
            return sb.toString().split(",");
        } else {
            return emailToAddress.split(",");
        }
    }

    /**
     * Subsystem-specific subjects are checked in a fixed order. The slow-transaction and business
     * SLA subjects add an agent line and, when the host is known, a host line, each ending in a
     * newline. Any other subsystem uses the alert's own subject when present, otherwise the
     * standard subject constant.
     */
    public String getSubject(AlertQueue a) {
        StringBuffer msg = new StringBuffer();
        String server = a.getServer();
        String hostByServer = MessageConstructor.getHostByServer(server);
        if ("CLOUD_ALERT".equals(a.getSubsystem())) {
            return "Telmezo UEM Alert. Server: " + server;
        } else if ("INTELLISENSE_SLOW_TXN_ALERT".equals(a.getSubsystem())) {
            msg.append("Applicare IntelliSense Slow Transactions Alert: ");
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
            return msg.toString();
        } 
        else if ("UEM_SLOW_TXN_ALERT".equals(a.getSubsystem())) {
            msg.append("Applicare User Experience Manager Slow Transactions Alert: ");
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
            return msg.toString();
        } else if ("BUSINESS_TXN_ALERT_SLA_MAX".equals(a.getSubsystem())) {
            msg.append("Applicare Business Transactions Alert - SLA MAX: ");
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
            return msg.toString();
        } else if ("BUSINESS_TXN_ALERT_SLA_AVG".equals(a.getSubsystem())) {
            msg.append("Applicare Business Transactions Alert - SLA AVG: ");
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
            return msg.toString();
        } else if ("TUXEDO_SERVICE_ALERT".equals(a.getSubsystem())) {
            return "Tuxedo Service Alert : Tuxedo Service took higher than the set threashold \n";
        } else if ("TUXEDO_QUEUE_ALERT".equals(a.getSubsystem())) {
            return "Tuxedo Queue Alert \n";
        } else if (a.getSubject() != null) {
            return a.getSubject();
        }

        return SUBJECT_STD;
    }

    /**
     * Builds the body in two stages. A subsystem-specific header comes first, then the timing
     * lines and the alert's own message. A CLOUD_ALERT returns early with its complete body, so no
     * reports are collected for it. A cleared alert is recognised by an "N" anywhere in
     * getCleared(); a null value there throws.
     */
    public String getMessage(AlertQueue a) {
        String server = a.getServer();
        String hostByServer = MessageConstructor.getHostByServer(server);
        StringBuilder msg = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // UEM alerts get only a header line. The choice depends on whether the definition name
        // contains "SLA Failures". The agent and host lines are not added.
        if ("UEM_ALERT".equals(a.getSubsystem())) {
            AlertDefinitionDaoImpl alertDefinitionDao = new AlertDefinitionDaoImpl();
            String defName = alertDefinitionDao.getName(a.getDefinitionId());
            if (defName != null && defName.contains("SLA Failures")) {
                msg.append("Applicare Synthetic Transaction SLA Failure Alert\n\n");
            } else {
                msg.append("Telmezo User Experience Manager Alert\n\n");
            }

        } else if ("CLOUD_ALERT".equals(a.getSubsystem())) {
            msg.append("Telmezo User Experience Manager Alert\n\n");
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
            msg.append("Created at: ").append(dateFormat.format(a.getCreated())).append("\n\n");
            msg.append("Trigger: \n\n").append(a.getMessage()).append("\n\n\n");
            msg.append("Login to Telmezo UEM: \n").append("http://uem.example/applicare").append("\n\n\n");
            return msg.toString();
        } else if ("INTELLISENSE_SLOW_TXN_ALERT".equals(a.getSubsystem())) {
            // These headers mix <br> with \n. htmlPart later turns the \n into <br>, and textPart
            // keeps the <br> as literal text.
            msg.append("Applicare IntelliSense Slow Transactions Alert:<br>");
            msg.append("Agent: ").append(server).append("<br>");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
        } else if ("UEM_SLOW_TXN_ALERT".equals(a.getSubsystem())) {
            msg.append("Applicare User Experience Manager Slow Transactions Alert:<br>");
            msg.append("Agent: ").append(server).append("<br>");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
        } else if ("BUSINESS_TXN_ALERT_SLA_MAX".equals(a.getSubsystem())) {
            msg.append("Applicare Business Transactions Alert - SLA MAX:<br>");
            msg.append("Agent: ").append(server).append("<br>");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
        } else if ("BUSINESS_TXN_ALERT_SLA_AVG".equals(a.getSubsystem())) {
            msg.append("Applicare Business Transactions Alert - SLA AVG:<br>");
            msg.append("Agent: ").append(server).append("<br>");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
        } else {
            // This is the header for every subsystem not matched above. A cleared alert gets the
            // cleared title, otherwise the plain alert title.
            if (a.getCleared().indexOf("N") != -1) {
                msg.append("Applicare Alert Cleared\n\n");
            } else {
                msg.append("Applicare Alert\n\n");
            }
            msg.append("Agent: ").append(server).append("\n");
            if (hostByServer != null) {
                msg.append("Host: ").append(hostByServer).append("\n");
            }
        }
        // Slow-transaction and business SLA alerts get the timing lines and the message, but never
        // trigger report collection.
        if ("INTELLISENSE_SLOW_TXN_ALERT".equals(a.getSubsystem())
                || "UEM_SLOW_TXN_ALERT".equals(a.getSubsystem()) || "BUSINESS_TXN_ALERT_SLA_MAX".equals(a.getSubsystem())
                || "BUSINESS_TXN_ALERT_SLA_AVG".equals(a.getSubsystem())) {
            if (a.getCleared().indexOf("N") != -1) {
                msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
                msg.append("Cleared at: ").append(dateFormat.format(a.getProcessed())).append("\n");
                // The duration is derived from the processed time minus the generated time through
                // the alert's own helpers. The generated time is shown as "Created at" and the
                // processed time as "Cleared at".
                msg.append("Condition lasted for ").append(a.getElapsedTime(a.getDifference(a.getProcessed(), a.getGeneratedTime()))).append("<br>");
                msg.append(a.getMessage()).append("<br>");

            } else {
                msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("<br>");
                msg.append(a.getMessage()).append("<br>");
            }
        } else if ("JMX_AlERT".equals(a.getSubsystem()) || "PLATFORM_ALERT".equals(a.getSubsystem())) {
            if (a.getCleared().indexOf("N") != -1) {
                msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
                msg.append("Cleared at: ").append(dateFormat.format(a.getProcessed())).append("\n");
                msg.append("Condition lasted for ").append(a.getElapsedTime(a.getDifference(a.getProcessed(), a.getGeneratedTime())));
            } else {
                msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
            }
            msg.append(a.getMessage()).append("<br>");
            setReportContent(a);
        } else {
            if (a.getCleared().indexOf("N") != -1) {
                boolean flag = false;
                // For a cleared INTELLICHECK alert, the earlier queue entry for the same server,
                // definition and subsystem supplies the start time. This alert's generated time is
                // used as the cleared time. If no such entry is found, flag falls back to the
                // generic cleared lines.
                if (a.getSubsystem().equals("INTELLICHECK_ALERT")) { // generate the 'cleared' message for intellicheck alerts only.
                    AlertQueueDaoImpl alertQueueDao = new AlertQueueDaoImpl();
                    AlertQueue q = alertQueueDao.getAlertQueueByServerAndDefIdSubSys(a);
                    if (q != null) {
                        msg.append("Created at: ").append(dateFormat.format(q.getGeneratedTime())).append("\n");
                        msg.append("Cleared at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
                        msg.append("Condition lasted for ").append(a.getElapsedTime(a.getDifference(a.getGeneratedTime(), q.getGeneratedTime()))).append("\n");
                    } else {
                        flag = true;
                    }
                } else { // not an intellicheck alert.
                    flag = true;
                }

                // The generic cleared lines use this alert's generated and processed times, as in
                // the other branches.
                if (flag) { // the 'cleared' messge is to be generated for all the other alerts.
                    msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
                    msg.append("Cleared at: ").append(dateFormat.format(a.getProcessed())).append("\n");
                    msg.append("Condition lasted for ").append(a.getElapsedTime(a.getDifference(a.getProcessed(), a.getGeneratedTime()))).append("\n");
                }

            } else {
                msg.append("Created at: ").append(dateFormat.format(a.getGeneratedTime())).append("\n");
            }

            msg.append(a.getMessage()).append("<br>");
            // Report collection runs after the body text is complete. Its results only reach the
            // email through htmlPart and textPart.
            setReportContent(a);
        }

        return msg.toString();
    }

    /**
     * Collects extra reports only for alerts that are not cleared. The version gates compare the
     * instance's server field, not the alert's server, against fixed thresholds. The CPU report
     * needs a platform alert whose message contains both "cpu" and "usage" in any case, such as
     * "High CPU Usage". The other three reports share the second gate. A flag is set only when its
     * report is non-empty, and nothing here ever clears one.
     */
    private void setReportContent(AlertQueue a) {
        if ((ServerVersionUtils.compareServerVersion(server, "7.1.9") >= 0)
        		&& "PLATFORM_ALERT".equals(a.getSubsystem())
                && a.getCleared().indexOf("N") == -1) {
            if (a.getMessage() != null && a.getMessage().toLowerCase().indexOf("cpu") != -1
                    && a.getMessage().toLowerCase().indexOf("usage") != -1) {
                String report = getReport(a.getServer());
                if (report.length() > 0) {
                    includeReport = true;
                    cpuReport = report;
                }
            }
        }
        if((ServerVersionUtils.compareServerVersion(server, "7.2.3.1") >= 0) ){
        	
        	if (a.getSubsystem().equals("SYNTHETIC_SLA_ALERT")
        			&& a.getCleared().indexOf("N") == -1 ) {
        		// Without a synthetic monitor name, no synthetic report is fetched.
        		if (a.getSyntheticMonitorName() != null) {
        			String report = getSynthaticReport(a.getSyntheticMonitorName());
        			if (report.length() > 0) {
        				includeSynthReport = true;
        				synthReport = report;
        			}
        		}
        	}
        	
        	// The subject must contain "Stuck Threads" exactly, since the match is case-sensitive.
        	// An INTELLICHECK alert without a subject gets no stuck-thread report.
        	if(a.getSubsystem().equals("INTELLICHECK_ALERT") && a.getSubject() != null && a.getSubject().contains("Stuck Threads") 
        			&& a.getCleared().indexOf("N") == -1){
        		if(a.getServer() != null){
        			String report = getStuckThreadReport(a.getServer());
            		if(report.length() > 0){
            			includeStuckReport = true;
            			stuckReport = report;
            		}
        		}
        	}
        	
        	// The subject must contain the lowercase "http errors". The null check on the report
        	// cannot fire, because getHttpErrorReport already returns a string or throws.
        	if(a.getSubsystem().equals("HTTP_ERROR_ALERT") && a.getSubject().contains("http errors") 
        			&& a.getCleared().indexOf("N") == -1){
        		if(a.getServer() != null){
        			String report = getHttpErrorReport(a.getServer());
        			if(report != null && report.length() > 0){
        				includeHttpErrorsReport = true;
        				httpErrorsReport = report;
        			}
        		}
        	}
        }
    }
}
