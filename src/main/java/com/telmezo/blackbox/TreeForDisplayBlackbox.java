/*
 * Applet showing the tree of MBean types and names of one stored black box, for the server,
 * session and date given in the server_name, session_id and date_time parameters.
 */
package com.telmezo.blackbox;

import javax.swing.JApplet;

public class TreeForDisplayBlackbox extends JApplet {

	String serverName = null;
	String sessionId = null;
	String dateTime = null;


	public void init() {
		serverName = getParameter("server_name");
		sessionId = getParameter("session_id");
		dateTime = getParameter("date_time");
		setContentPane(new GetMBeanTreeForDisplayBlackbox(this));
	}


}
