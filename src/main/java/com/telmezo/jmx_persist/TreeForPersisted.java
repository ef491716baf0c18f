package com.telmezo.jmx_persist;

import javax.swing.JApplet;

/*
 Applet showing the MBean tree for the server given in the server_name parameter.
 */
public class TreeForPersisted extends JApplet {

	String serverName = null;


	public void init() {
		serverName = getParameter("server_name");	 // getting the server name from the applet parameter.
		setContentPane(new GetMBeanTreeForPersisted(this));
	}


}
