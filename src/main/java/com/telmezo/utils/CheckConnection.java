/*
 * Tests whether an SMTP server accepts a connection: connects with javax.mail (over SSL when asked,
 * with the user and password unless noAuth), closes again, and answers "true" or "false".
 */
package com.telmezo.utils;

import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;

public class CheckConnection {

	public String test_connection(String host, String user, String pwd, Boolean noAuth, Boolean ssl, int port) {
		boolean auth = noAuth == null || !noAuth.booleanValue();
		boolean useSsl = ssl != null && ssl.booleanValue();
		String protocol = useSsl ? "smtps" : "smtp";
		Properties props = new Properties();
		props.put("mail." + protocol + ".host", host);
		props.put("mail." + protocol + ".port", String.valueOf(port));
		props.put("mail." + protocol + ".auth", String.valueOf(auth));
		props.put("mail." + protocol + ".connectiontimeout", "15000");
		props.put("mail." + protocol + ".timeout", "15000");
		Transport transport = null;
		try {
			Session session = Session.getInstance(props);
			transport = session.getTransport(protocol);
			if (auth) {
				transport.connect(host, port, user, pwd);
			} else {
				transport.connect(host, port, null, null);
			}
			return "true";
		} catch (Exception e) {
			Log.error("SMTP connection test to " + host + ":" + port + " failed: " + e.getMessage());
			return "false";
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception e) {
					Log.printStacktrace(e);
				}
			}
		}
	}
}
