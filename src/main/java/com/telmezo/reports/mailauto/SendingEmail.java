/*
 * Builds and sends SMTP mail through JavaMail, using server settings taken from a configuration
 * DAO or passed in directly. The port and SSL switch come from application properties, which are
 * set to 25 and false when missing. Callers first set per-message state on an instance (HTML
 * switch, comma-separated CC list, attachment path, attach flag). They then call postMail,
 * postMultiPartMail or postmailnew, whose subject and body replace the stored ones. Each call
 * builds a fresh Session from the stored settings, assembles recipients and content, and sends.
 * Most failures are logged rather than thrown. A finally block always deletes the file at
 * fileLocation, so an attachment file is used up by a single send attempt.
 */
package com.telmezo.reports.mailauto;

import com.telmezo.config.dao.SMTPConfig;
import com.telmezo.config.dao.SMTPConfigDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.testmail.SendTestMail;
import com.telmezo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Holds both connection settings and per-message fields. Message fields stay set between sends, so
 * a reused instance sends the previous CC list and attachment setting unless the setters are
 * called again.
 */
public class SendingEmail {

    private String SMTP_HOST_NAME;

    private String SMTP_AUTH_USER;

    private String SMTP_AUTH_PWD;

    private String emailMsgTxt;

    private String emailSubjectTxt;

    private String emailFromAddress;

    private String fileLocation;

    /**
     * Unboxed by every send method before its try block, so it must be non-null before sending or
     * a NullPointerException reaches the caller unlogged.
     */
    private Boolean noAuth;
    /**
     * When true, the send methods add both STARTTLS and an SSL socket factory bound to the same
     * port.
     */
    private Boolean SSLTLS = false;
    /**
     * Starting value only; every constructor except the int one overwrites it.
     */
    private int port = 25;
    String ccField;

    String bccField;

    /**
     * True by default, so every send attaches the file at fileLocation unless setFlag(false) is
     * called first.
     */
    boolean flag = true;

    /**
     * Selects text/html or text/plain (both utf-8) for the body in postMail and postmailnew; it
     * has no effect once an attachment replaces the content.
     */
    boolean isHTML = false;

    private String[] emailListToAddress;

    /**
     * Loads host, user, password, no-auth switch and sender through getConfig(). It then reads
     * port and SSL from the application properties. Missing keys are written with defaults and
     * flushed before being read, so later constructors see the same values.
     */
    public SendingEmail() {
    	SMTPConfigDaoImpl smtpConfigDao = new SMTPConfigDaoImpl();
		SendTestMail config = smtpConfigDao.getConfig();
        this.setSMTP_HOST_NAME(config.getHostname());
        this.setSMTP_AUTH_USER(config.getUserID());
        this.setSMTP_AUTH_PWD(config.getPassword());
        this.setNoAuth(config.getNoAuth());
        this.setEmailFromAddress(config.getMailFrom());
        // Writing the default before reading guarantees the parse below never sees null; for
        // example, a missing port key is stored as "25" and port becomes 25.
        if (ApplicareProperties.get("applicare.SMTPPort") == null) {
            ApplicareProperties.set("applicare.SMTPPort", "25");
            ApplicareProperties.flushChanges();
        }
        if (ApplicareProperties.get("applicare.SMTPSSL") == null) {
            ApplicareProperties.set("applicare.SMTPSSL", "false");
            ApplicareProperties.flushChanges();
        }
        // Boolean(String) yields true only for "true" in any letter case; any other stored text,
        // such as "yes", gives false.
        this.setSSLTLS(new Boolean(ApplicareProperties.get("applicare.SMTPSSL")));
        // Integer(String) throws NumberFormatException for a stored value that is not a plain
        // decimal number, so a bad property makes construction fail.
        this.setPort(new Integer(ApplicareProperties.get("applicare.SMTPPort")));
        this.setEmailFromAddress(config.getMailFrom());
    }

    /**
     * Constructor for configuring Mail. It uses DAO to get hold of the
     * SMTP configuration. The boolean parameter is there to
     * differentiate it from the formal constructor
     * 
     * @param smtpConfig --This param is not used.
     */
    public SendingEmail(boolean smtpConfig) {
    	SMTPConfigDaoImpl smtpConfigDao = new SMTPConfigDaoImpl();
    	// Same steps as the no-argument constructor, except that the settings come from
    	// getSMTPConfig() as an SMTPConfig instead of getConfig().
    	SMTPConfig config = smtpConfigDao.getSMTPConfig();
        this.setSMTP_HOST_NAME(config.getHostname());
        this.setSMTP_AUTH_USER(config.getUserID());
        this.setSMTP_AUTH_PWD(config.getPassword());
        this.setNoAuth(config.getNoAuth());
        this.setEmailFromAddress(config.getMailFrom());
        if (ApplicareProperties.get("applicare.SMTPPort") == null) {
            ApplicareProperties.set("applicare.SMTPPort", "25");
            ApplicareProperties.flushChanges();
        }
        if (ApplicareProperties.get("applicare.SMTPSSL") == null) {
            ApplicareProperties.set("applicare.SMTPSSL", "false");
            ApplicareProperties.flushChanges();
        }
        this.setSSLTLS(new Boolean(ApplicareProperties.get("applicare.SMTPSSL")));
        this.setPort(new Integer(ApplicareProperties.get("applicare.SMTPPort")));
        this.setEmailFromAddress(config.getMailFrom());
    }

    /**
     * Takes every setting directly and touches neither the DAO nor the properties store. NoAuth
     * and ssl are unboxed at send time, so both must be non-null.
     */
    public SendingEmail(String host, String user, String password, String fromEmail, Boolean NoAuth, Boolean ssl, int port) {
        this.setSMTP_HOST_NAME(host);
        this.setSMTP_AUTH_USER(user);
        this.setSMTP_AUTH_PWD(password);
        this.setEmailFromAddress(fromEmail);
        this.setNoAuth(NoAuth);
        this.setSSLTLS(ssl);
        this.setPort(port);
    }

    /**
     * Sets the SMTP Host name of the mail server
     */
    private void setSMTP_HOST_NAME(String SMTP_HOST_NAME) {
        this.SMTP_HOST_NAME = SMTP_HOST_NAME;
    }

    /**
     * gets the SMTP Host name of the mail server
     */
    public String getSMTP_HOST_NAME() {
        return SMTP_HOST_NAME;
    }

    /**
     * Set the SMTP server username
     */
    private void setSMTP_AUTH_USER(String SMTP_AUTH_USER) {
        this.SMTP_AUTH_USER = SMTP_AUTH_USER;
    }

    /**
     * gets the SMTP server username
     */
    public String getSMTP_AUTH_USER() {
        return SMTP_AUTH_USER;
    }

    /**
     * sets the SMTP server password
     * 
     * @param String
     */
    private void setSMTP_AUTH_PWD(String SMTP_AUTH_PWD) {
        this.SMTP_AUTH_PWD = SMTP_AUTH_PWD;
    }

    /**
     * gets the SMTP server password
     */
    public String getSMTP_AUTH_PWD() {
        return SMTP_AUTH_PWD;
    }

    /**
     * sets the mail message text
     * 
     * @param String
     *            emailMsgTxt
     */
    public void setEmailMsgTxt(String emailMsgTxt) {
        this.emailMsgTxt = emailMsgTxt;
    }

    /**
     * gets the mail message text
     */
    public String getEmailMsgTxt() {
        return emailMsgTxt;
    }

    /**
     * sets the subject text
     * 
     * @param String
     *            emailSubjectTxt
     */
    public void setEmailSubjectTxt(String emailSubjectTxt) {

        // Strips CR and LF so the subject cannot continue onto a second header line, e.g.
        // "Daily\r\nReport" becomes "DailyReport". A null argument throws NullPointerException.
        this.emailSubjectTxt = emailSubjectTxt.replaceAll("\n", "").replaceAll("\r", "");
    }

    /**
     * gets the mail subject text
     */
    public String getEmailSubjectTxt() {
        return emailSubjectTxt;
    }

    /**
     * sets the email from address
     * 
     * @param String
     *            emailFromAddress
     */
    private void setEmailFromAddress(String emailFromAddress) {
        this.emailFromAddress = emailFromAddress;
    }

    /**
     * gets the from address
     */
    public String getEmailFromAddress() {
        return emailFromAddress;
    }

    /**
     * sets an array of recepients as TO address
     * 
     * @param String[]
     *            emailListToAddress
     */
    public void setEmailListToAddress(String[] emailListToAddress) {
        this.emailListToAddress = emailListToAddress;
    }

    /**
     * @return an array of recepients as TO address
     */
    public String[] getEmailListToAddress() {
        return emailListToAddress;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public String getFileLocation() {
        return fileLocation;
    }
    public void setCcField(String ccField) {
		this.ccField = ccField;
	}

	public String getCcField() {
		return ccField;
	}

	public void setBccField(String bccField) {
		this.bccField = bccField;
	}

	public String getBccField() {
		return bccField;
	}
	public void setFlag(boolean flag)
	{
		this.flag=flag;
	}
	
	public boolean isHTML() {
		return isHTML;
	}

	public void setHTML(boolean isHTML) {
		this.isHTML = isHTML;
	}
	
    /**
     * @return a boolean as whether the SMTP Authentication should be skipped or not
     */
    public Boolean getNoAuth() {
        return noAuth;
    }
    
    /**
     * Sets a boolean as whether the SMTP Authentication should be skipped or not
     */
    private void setNoAuth(Boolean noAuth) {
        this.noAuth = noAuth;
    }

    /**
     * Builds an instance with the no-argument constructor, which loads the configured server
     * settings, and calls postMail with an empty recipient array. Any MessagingException is printed.
     */
    public static void main(String[] args) {
        String recipients[] = {};
        try {
            new SendingEmail().postMail(recipients, null, null);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets nothing, leaving fields at their declared values: SSLTLS false, port 25, flag true,
     * isHTML false, everything else null.
     */
    public SendingEmail(int unused) {
    }

    /**
     * This method is to send plain text or html mails.
     * 
     * @param toEmailArr
     *            : (TO) Recipient Email-ID
     * @param subject
     *            : Subject of Email
     * @param message
     *            : Message to be sent.
     * @throws MessagingException 
     */
    public void postMail( String toEmailArr[], String subject, String message) throws MessagingException {
        // Removes exact-string duplicates through a HashSet, which also loses the caller's order.
        // For example {"a@x","b@x","a@x"} becomes two entries in unspecified order; addresses
        // differing only in case are both kept.
        if (toEmailArr != null && toEmailArr.length > 0) {
            Set<String> recipientsWithoutDuplicate = new HashSet<String>(Arrays.asList(toEmailArr));
            Log.info("sendingemail.postMail() : " + recipientsWithoutDuplicate);
            toEmailArr = recipientsWithoutDuplicate.toArray(new String[recipientsWithoutDuplicate.size()]);
        }
        // Reads the configuration again only to log it; the session below uses the fields set at
        // construction.
        Log.info("configured mail is : "+new SMTPConfigDaoImpl().getConfig());
        MessagingException sendFailure = null;
        // Properties are rebuilt on every call, so changes to host, port, SSL or credentials
        // between sends take effect on the next send.
        Properties props = new Properties();
    	props.put("mail.smtp.host", SMTP_HOST_NAME);
    	Session session = null;
    	if (SSLTLS) {
    		props.put("mail.smtp.starttls.enable", "true");
    		props.put("mail.smtp.socketFactory.port", port+"");
    		props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
    	}
    	// Set in both cases; JavaMail reads the port property as a string, hence port+"".
    	props.put("mail.smtp.port", port+"");
        // Get session
    	if (noAuth) {
    		props.put("mail.smtp.auth", "false");
            session = Session.getInstance(props, null);
        } else {
        	props.put("mail.smtp.auth", "true");
            // The authenticator reads the user and password fields when the server asks for
            // credentials, not when the session is created.
            session = Session.getInstance(props, new javax.mail.Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(SMTP_AUTH_USER, SMTP_AUTH_PWD);
                }
            });
        }
        
        Message msg = null;

        try {
             setEmailSubjectTxt(subject);
             setEmailMsgTxt(message);
             msg = new MimeMessage(session);
            // Set message attributes
            msg.setFrom(new InternetAddress(emailFromAddress));
            // A null toEmailArr throws NullPointerException here, which the final catch logs; an
            // empty array produces a message with no TO addresses.
            InternetAddress[] address = new InternetAddress[toEmailArr.length];
            for (int i = 0; i < toEmailArr.length; i++) {
                // InternetAddress throws AddressException for malformed text in the From, TO or CC
                // strings; the AddressException catch below logs it as unconfigured SMTP details.
                address[i] = new InternetAddress(toEmailArr[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);

            // The two branches differ only in adding CC recipients and in their log text; subject,
            // body, attachment and send steps are the same.
            if (this.ccField != null) {
                Log.logMessage("When Cc field is also there. ", Log.DEBUG);
                String[] ccFieldArr = ccField.split(",");
                InternetAddress[] ccAddress = new InternetAddress[ccFieldArr.length];
                for (int j = 0; j < ccFieldArr.length; j++) {
                    ccAddress[j] = new InternetAddress(ccFieldArr[j]);
                }
                msg.setRecipients(Message.RecipientType.CC, ccAddress);                         
                      // The subject and body come from emailSubjectTxt and emailMsgTxt, set from
                      // the subject and message arguments.
                      msg.setSubject(emailSubjectTxt);
                    if(!isHTML){
                        msg.setContent(emailMsgTxt, "text/plain; charset=utf-8");
                    }else{
                        msg.setContent(emailMsgTxt, "text/html; charset=utf-8");
                 }
                // With flag set, setFileAsAttachment replaces the content just set with a
                // plain-text part plus the file, so an HTML body is sent as text in that case.
                if(flag) {
                    Log.logMessage("When Cc field there and ready for attach the file. ", Log.DEBUG);
                    setFileAsAttachment(msg, fileLocation);
                    // Recomputes headers such as Content-Type so they match the new multipart
                    // content.
                    msg.saveChanges();
               } else {
                    Log.logMessage("When   Cc field there and there is no file for attach. ", Log.DEBUG);
               }
               try {
                    // Send failures, including authentication failures raised while sending, are
                    // logged here and passed on to the caller after the finally block runs.
                    Transport.send(msg);
               } catch (Exception e) {
                   Log.error("error sending email", e);
                   sendFailure = new MessagingException("error sending email", e);
              }
            } else
            {
                Log.logMessage("When No Cc field is there. ", Log.DEBUG);
                msg.setSubject(emailSubjectTxt);
                    if(!isHTML){
                        msg.setContent(emailMsgTxt, "text/plain; charset=utf-8");
                 }else{
                        msg.setContent(emailMsgTxt, "text/html; charset=utf-8");
                 }
                
                if(flag) {
                    Log.logMessage("When No Cc field there and ready for attach the file. ", Log.DEBUG);
                    setFileAsAttachment(msg, fileLocation);
                    msg.saveChanges();
               } else  {
                    Log.logMessage("When No Cc field there and there is no file for attach. ", Log.DEBUG);
               }            
               
               try {
                    Transport.send(msg);
               } catch (Exception e) {
                   Log.error("error sending email", e);
                   // Without any recipient there is no delivery to report as failed.
                   if (toEmailArr.length > 0)
                       sendFailure = new MessagingException("error sending email", e);
               }
            }
            
        } catch (AuthenticationFailedException ae) {
            Log.logMessage("Exception while Authenticating  user for sending it by email: Report Scheduler can't send your report."
                    + ae.getMessage(), Log.ERROR);
        } catch (AddressException addrExcep) {
            // AddressException and AuthenticationFailedException are subclasses of
            // MessagingException, so they must be caught before the general MessagingException
            // handler to get their own messages.
            Log.logMessage("SMTP Server details are not configured. Alert emails will not be sent until it is configured. You can add those in \"Configuration -> SMTP Configuration\"."+addrExcep.getMessage(), Log.INFO);
        } catch (MessagingException e) {
            Log.error("error sending email : MessagingException ", e);
            // Walks the chain of next exceptions, logging the next link on each pass and
            // stopping at a null or non-Messaging link. For a chain A→B→IOException, the logs show
            // A (above), then B and the IOException here.
            MessagingException mex = e;
            do {
                if (mex.getNextException() == null)
                    break;
                Exception ex = mex.getNextException();
                Log.error("error sending email : MessagingException ", ex);
                if (!(ex instanceof MessagingException))
                    break;
                mex = (MessagingException) ex;
            } while (true);

        } catch (Exception e) {
            // Catches anything else, such as the NullPointerException from null recipients or a
            // null attachment path; the method then returns normally.
            Log.logMessage("Exception while creating message and sending email : in sendingemail.java "
                    + e.getMessage(), Log.ERROR);
        } finally{
        	// Runs whether or not a file was attached or the send succeeded. A failed delete
        	// returns false and is not logged.
        	try {
                if(fileLocation != null) {
                        File file = new File(fileLocation);
                        if(file.exists()) {
                                if(file.delete()) {
                                    Log.logMessage("Generated report is deleted.", Log.DEBUG);
                            }
                        }
                }
                
        } catch (Exception e) {
                Log.logMessage("Exception while deleting report " + e.getMessage(),
                                Log.ERROR);
            }
        }
        if (sendFailure != null) {
            throw sendFailure;
        }
    }

    /**
     * This method is to send multipart mails.
     * 
     * @param toEmailArr
     *            : (TO) Recipient Email-ID
     * @param subject
     *            : Subject of Email
     * @param htmlPart
     *            : HTML Message to be sent.
     * @param textPart
     *            : Text Message to be sent.
     * @throws MessagingException 
     */
    public void postMultiPartMail(String toEmailArr[], String subject, String htmlPart, String textPart) throws MessagingException {
        // Same duplicate removal as postMail; order is lost and only exact string matches are
        // merged.
        if (toEmailArr != null && toEmailArr.length > 0) {
            Set<String> recipientsWithoutDuplicate = new HashSet<String>(Arrays.asList(toEmailArr));
            Log.info("sendingemail.postMail() : " + recipientsWithoutDuplicate);
            toEmailArr = recipientsWithoutDuplicate.toArray(new String[recipientsWithoutDuplicate.size()]);
        }
        // Logs getSMTPConfig() rather than getConfig(); as in postMail, the session uses the
        // instance fields.
        Log.info("configured mail is : "+new SMTPConfigDaoImpl().getSMTPConfig());
        MessagingException sendFailure = null;
        Properties props = new Properties();
    	props.put("mail.smtp.host", SMTP_HOST_NAME);
    	Session session = null;
    	if (SSLTLS) {
    		props.put("mail.smtp.starttls.enable", "true");
    		props.put("mail.smtp.socketFactory.port", port+"");
    		props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
    	}
    	props.put("mail.smtp.port", port+"");
        // Get session
    	if (noAuth) {
    		props.put("mail.smtp.auth", "false");
            session = Session.getInstance(props, null);
        } else {
        	props.put("mail.smtp.auth", "true");
            session = Session.getInstance(props, new javax.mail.Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(SMTP_AUTH_USER, SMTP_AUTH_PWD);
                }
            });
        }
        Message msg = null;

        try {
             setEmailSubjectTxt(subject);
             msg = new MimeMessage(session);
             // An "alternative" multipart lets mail readers show one of the parts. Readers prefer
             // the last part they can render, so text goes first and HTML last.
             Multipart multiPart = new MimeMultipart("alternative");
            // Set message attributes
            msg.setFrom(new InternetAddress(emailFromAddress));
            InternetAddress[] address = new InternetAddress[toEmailArr.length];
            for (int i = 0; i < toEmailArr.length; i++) {
                address[i] = new InternetAddress(toEmailArr[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);

            if (this.ccField != null) {
                Log.logMessage("When Cc field is also there. ", Log.DEBUG);
                String[] ccFieldArr = ccField.split(",");
                InternetAddress[] ccAddress = new InternetAddress[ccFieldArr.length];
                for (int j = 0; j < ccFieldArr.length; j++) {
                    ccAddress[j] = new InternetAddress(ccFieldArr[j]);
                }
                msg.setRecipients(Message.RecipientType.CC, ccAddress);     
                msg.setSubject(emailSubjectTxt);                      
                  MimeBodyPart mimetextPart = new MimeBodyPart();
                  // textPart and htmlPart must be non-null for the parts to be built; a failure
                  // here is logged by the outer catches.
                  mimetextPart.setText(textPart, "utf-8");
                  MimeBodyPart mimehtmlPart = new MimeBodyPart();
                  mimehtmlPart.setContent(htmlPart, "text/html; charset=utf-8");
                  multiPart.addBodyPart(mimetextPart);
                  multiPart.addBodyPart(mimehtmlPart);
                  msg.setContent(multiPart);

                  
                // With flag set, the alternative multipart is sent together with the file in a
                // mixed multipart.
                if(flag) {
                    Log.logMessage("When Cc field there and ready for attach the file. ", Log.DEBUG);
                    setFileAsAttachment(msg, multiPart, fileLocation);
                    msg.saveChanges();
               } else {
                    Log.logMessage("When   Cc field there and there is no file for attach. ", Log.DEBUG);
               }
               // Send errors are logged and passed on to the caller after the finally block runs.
               try {
                    Transport.send(msg);
               } catch (Exception e) {
                   Log.error("error sending email", e);
                   sendFailure = new MessagingException("error sending email", e);
              }
            } else

            {
                // Same steps as the CC branch, without the CC header.
                Log.logMessage("When No Cc field is there. ", Log.DEBUG);
                msg.setSubject(emailSubjectTxt);
                  MimeBodyPart mimetextPart = new MimeBodyPart();
                  mimetextPart.setText(textPart, "utf-8");
                  MimeBodyPart mimehtmlPart = new MimeBodyPart();
                  mimehtmlPart.setContent(htmlPart, "text/html; charset=utf-8");
                  multiPart.addBodyPart(mimetextPart);
                  multiPart.addBodyPart(mimehtmlPart);
                  msg.setContent(multiPart);
                          
                if(flag) {
                    Log.logMessage("When No Cc field there and ready for attach the file. ", Log.DEBUG);
                    setFileAsAttachment(msg, multiPart, fileLocation);
                    msg.saveChanges();
               } else  {
                    Log.logMessage("When No Cc field there and there is no file for attach. ", Log.DEBUG);
               }            
               
               try {
                    Transport.send(msg);
               } catch (Exception e) {
                   Log.error("error sending email", e);
                   if (toEmailArr.length > 0)
                       sendFailure = new MessagingException("error sending email", e);
               }
            }
            
        } catch (AuthenticationFailedException ae) {
            Log.logMessage("Exception while Authenticating  user for sending it by email: Report Scheduler can't send your report."
                    + ae.getMessage(), Log.ERROR);
        } catch (AddressException addrExcep) {
            Log.logMessage("SMTP Server details are not configured. Alert emails will not be sent until it is configured. You can add those in \"Configuration -> SMTP Configuration\"."+addrExcep.getMessage(), Log.INFO);
        } catch (MessagingException e) {
            Log.error("error sending email : MessagingException ", e);
            MessagingException mex = e;
            do {
                if (mex.getNextException() == null)
                    break;
                Exception ex = mex.getNextException();
                Log.error("error sending email : MessagingException ", ex);
                if (!(ex instanceof MessagingException))
                    break;
                mex = (MessagingException) ex;
            } while (true);

        } catch (Exception e) {
            Log.logMessage("Exception while creating message and sending email : in sendingemail.java "
                    + e.getMessage(), Log.ERROR);
        } finally {
            // Same cleanup as postMail: the file at fileLocation is deleted after every attempt.
            try {
                if (this.fileLocation != null) {
                    File file = new File(this.fileLocation);
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.logMessage("Generated report is deleted.",
                                    Log.DEBUG);
                        }
                    }
                }

            } catch (Exception e) {
                Log.logMessage("Exception while deleting report " + e.getMessage(), Log.ERROR);
            }
        }
        if (sendFailure != null) {
            throw sendFailure;
        }
    }

    /**
     * This method is to send mails as Html or PlainText.
     * 
     * @param toEmailArr
     *            : (TO) Recipient Email-ID
     * @param subject
     *            : Subject of Email
     * @param message
     *            : Message to be sent.
     * @return "Mail sent successfully" if the mail was sent, otherwise null
     */
    public String postmailnew(String toEmailArr[], String subject, String message) throws MessagingException {

        boolean debug = false;
        // Remains null unless Transport.send returns, so the return value is the only success
        // signal this method gives.
        String sendResult = null;
        Properties props = new Properties();
        Session session = null;
        // Session and authentication are set up the same way as in the other send methods; host,
        // port and SSL properties are added afterwards in this method.
        if (noAuth) { 
            props.put("mail.smtp.auth", "false");
            session = Session.getInstance(props, null);
        } else {
            props.put("mail.smtp.auth", "true");
            session = Session.getInstance(props, new javax.mail.Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(SMTP_AUTH_USER, SMTP_AUTH_PWD);
                }
            });
        }
    	
        Message msg = null;
        if (SSLTLS) {
    		props.put("mail.smtp.starttls.enable", "true");
    		props.put("mail.smtp.socketFactory.port", port+"");
    		props.put("mail.smtp.socketFactory.class",
    				"javax.net.ssl.SSLSocketFactory");
    	}
        props.put("mail.smtp.host", SMTP_HOST_NAME);
    	props.put("mail.smtp.port", port+"");

        try {
             setEmailSubjectTxt(subject);
             setEmailMsgTxt(message);
             msg = new MimeMessage(session);
            // Set message attributes
            msg.setFrom(new InternetAddress(emailFromAddress));
            // Unlike the other send methods, recipients are not de-duplicated here, so a repeated
            // address appears twice in TO.
            InternetAddress[] address = new InternetAddress[toEmailArr.length];
            for (int i = 0; i < toEmailArr.length; i++) {
                address[i] = new InternetAddress(toEmailArr[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);

            if (this.ccField != null) {
                Log.logMessage("When Cc field is also there. ", Log.DEBUG);
                String[] ccFieldArr = ccField.split(",");
                InternetAddress[] ccAddress = new InternetAddress[ccFieldArr.length];
                for (int j = 0; j < ccFieldArr.length; j++) {
                    ccAddress[j] = new InternetAddress(ccFieldArr[j]);
                }
                msg.setRecipients(Message.RecipientType.CC, ccAddress);                 
                
                  msg.setSubject(emailSubjectTxt);
                    if(!isHTML){
                        msg.setContent(emailMsgTxt, "text/plain; charset=utf-8");
                 }else{
                        msg.setContent(emailMsgTxt, "text/html; charset=utf-8");
                 }
                     // Fixes the headers for the text or HTML body; it is called again after an
                     // attachment replaces the content.
                     msg.saveChanges();
                
                if(flag) {
                    Log.logMessage("When Cc field there and ready for attach the file. ", Log.DEBUG);
                    setFileAsAttachment(msg, fileLocation);
                    msg.saveChanges();
               } else {
                    Log.logMessage("When   Cc field there and there is no file for attach. ", Log.DEBUG);
               }
               
                try {
                    Transport.send(msg);
                    // Reached only when Transport.send returns without throwing.
                    sendResult="Mail sent successfully";
                } catch (Exception e) {
                    Log.error("Error sending email", e);
                }
            } else

            {
                Log.logMessage("When No Cc field is there. ", Log.DEBUG);
               msg.setSubject(emailSubjectTxt);
                    if(!isHTML){
                        msg.setContent(emailMsgTxt, "text/plain; charset=utf-8");
                 }else{
                        msg.setContent(emailMsgTxt, "text/html; charset=utf-8");
                    }
                msg.saveChanges();
                if(flag) {
                        Log.logMessage("When No Cc field there and ready for attach the file. ", Log.DEBUG);
                        setFileAsAttachment(msg, fileLocation);
                        msg.saveChanges();
                   } else {
                        Log.logMessage("When No Cc field there and there is no file for attach. ", Log.DEBUG);
                   }

                try {
                     
                    Transport.send(msg);
                    sendResult="Mail sent successfully";
                } catch (Exception e) {
                    Log.error("Error sending email", e);
                }
            }
            
        } catch (AuthenticationFailedException ae) {
            Log.logMessage("Exception while Authenticating  user for sending it by email: Report Scheduler can't send your report."
                    + ae.getMessage(), Log.ERROR);
        } catch (MessagingException e) {
            Log.logMessage("Exception while creating message and sending email : in sendingemail.java "
                    + e.getMessage(), Log.ERROR);
            MessagingException mex = e;
            // Prints the stack trace of each chained next exception, following the chain while
            // links are MessagingExceptions.
            do {
                if (mex.getNextException() == null)
                    break;
                Exception ex = mex.getNextException();
                ex.printStackTrace();
                if (!(ex instanceof MessagingException))
                    break;
                mex = (MessagingException) ex;
            } while (true);

        } catch (Exception e) {
            // Logs the same message at levels 0 and 4, then prints the stack trace.
            Log.logMessage("Exception while creating message and sending email : in sendingemail.java "
                    + e.getMessage(), Log.DEBUG);
            Log.logMessage("Exception while creating message and sending email : in sendingemail.java "
                    + e.getMessage(), Log.FATAL);
            e.printStackTrace();
        } finally {
            try {
               // Deletes the attachment file whether or not the send succeeded; delete errors are
               // logged at level 4.
               if (this.fileLocation != null) {
                    File file = new File(this.fileLocation);
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.logMessage("Generated report is deleted.",
                                    Log.DEBUG);
                        }
                    }
                }

            } catch (Exception e) {
                Log.logMessage("Exception while deleting report " + e.getMessage(), Log.FATAL);
            }
        }
        
        // Returns "Mail sent successfully" only after a send without error; any failure yields
        // null.
        return sendResult;
    }

	/*
	 * Sets the mail message text as plain text content of the mail
	 */

    /**
     * @param msg
     */
    public void setTextContent(Message msg) throws MessagingException {
        String mytxt = "This is a test of sending a " + "plain text e-mail through Java.\n" + "Here is line 2.";
        // Both calls use emailMsgTxt. The later setContent decides the final content, typed
        // text/plain with no charset parameter.
        msg.setText(emailMsgTxt);
        // If the desired charset is known, you can use
        // setText(text, charset)

        msg.setContent(emailMsgTxt, "text/plain");
    }

    /*
     * For sending two plain text parts in the body of
     * mail.Multi-Part-Content
     */
    /**
     * @param msg
     */
    public static void setMultipartContent(Message msg) throws MessagingException {
        // Create and fill first part
        MimeBodyPart p1 = new MimeBodyPart();
        // Fills the message with fixed sample text: part one uses the default charset, part two
        // explicitly us-ascii.
        p1.setText("This is part one of a test multipart e-mail.");

        // Create and fill second part
        MimeBodyPart p2 = new MimeBodyPart();
        // Here we use setText(text, charset), to show how it's done
        // if you need to use a different charset.
        p2.setText("This is the second part", "us-ascii");

        // Create the Multipart. Add BodyParts to it.
        Multipart mp = new MimeMultipart();
        // MimeMultipart() defaults to the mixed subtype, so both parts are shown in order.
        mp.addBodyPart(p1);
        mp.addBodyPart(p2);

        // Set Multipart as the message's content
        msg.setContent(mp);
    }

    /*
     * Sends a file as attachment in the mail
     */
    /**
     * @param msg
     */
    public void setFileAsAttachment(Message msg, String filename) throws MessagingException {
        // create and fill the first message part
        MimeBodyPart p1 = new MimeBodyPart();
        // Puts emailMsgTxt as the plain-text first part; any earlier content set on msg, including
        // HTML, is replaced by the multipart below.
        p1.setText(emailMsgTxt);
        // create the second message part
        MimeBodyPart p2 = new MimeBodyPart();
        // FileDataSource reads the file only when the message is written, so the file must exist
        // until Transport.send finishes; the send methods delete it only in finally. A null
        // filename throws NullPointerException.
        FileDataSource fds = new FileDataSource(filename);
        p2.setDataHandler(new DataHandler(fds));
        // the attachment gets the same name as the underlying file
        p2.setFileName(fds.getName());

        // create the Multipart and add its parts to it
        Multipart mp = new MimeMultipart();
        // The body comes first and the file second, so mail readers show the text before the
        // attachment.
        mp.addBodyPart(p1);
        mp.addBodyPart(p2);

        // add the Multipart to the message
        msg.setContent(mp);
    }

    private void setFileAsAttachment(Message msg, Multipart body, String filename) throws MessagingException {
        MimeBodyPart p1 = new MimeBodyPart();
        p1.setContent(body);
        MimeBodyPart p2 = new MimeBodyPart();
        FileDataSource fds = new FileDataSource(filename);
        p2.setDataHandler(new DataHandler(fds));
        p2.setFileName(fds.getName());
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(p1);
        mp.addBodyPart(p2);
        msg.setContent(mp);
    }

    /*
     * This Nested class used for sending html content.
     */
    static class HTMLDataSource implements DataSource {
        /**
         * A read-only DataSource for HTML text, with a fixed HTML content type and name.
         */
        private String html; // HTML String to Send

        // Constructor when we have a String with HTML
        public HTMLDataSource(String htmlString) {
            html = htmlString;
        }

        // Return html string in an InputStream.
        // A new stream must be returned each time.
        public InputStream getInputStream() throws IOException {
            // Each call returns a fresh stream, so the data can be read more than once; a null
            // string throws IOException instead of returning an empty body.
            if (html == null)
                throw new IOException("Null HTML");
            return new ByteArrayInputStream(html.getBytes("utf-8"));
        }

        /**
         * Writing is not supported; the source only serves its fixed string.
         */
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("This DataHandler cannot write HTML");
        }

        public String getContentType() {
            return "text/html; charset=utf-8";
        }

        public String getName() {
            return "JAF text/html dataSource to send e-mail only";
        }
    }

    /*
     * This is a nested class, used to access the authentication credentials
     * from the private data field of the outer class object
     */
    public class SMTPAuthenticator extends javax.mail.Authenticator {
        /**
         * Reads the user and password fields at call time, giving the same credentials as the
         * anonymous authenticators in the send methods.
         */
        public PasswordAuthentication getPasswordAuthentication() {
            String username = SMTP_AUTH_USER;
            String password = SMTP_AUTH_PWD;
            return new PasswordAuthentication(username, password);
        }
    }

	/**
	 * @return true if SSL or TLS is selected
	 */
	public Boolean getSSLTLS() {
		return SSLTLS;
	}

	/**
	 * @param sSLTLS true if SSL or TLS needs to be selected
	 */
	public void setSSLTLS(Boolean sSLTLS) {
		// Accepts null, but every send method unboxes SSLTLS, so it must be non-null before
		// sending.
		SSLTLS = sSLTLS;
	}

	/**
	 * @return the SMTP port number
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the SMTP port number to set
	 */
	public void setPort(int port) {
		// No range check; the value is passed to JavaMail as text in mail.smtp.port and, when SSL
		// is on, in the socket factory port.
		this.port = port;
	}

}
