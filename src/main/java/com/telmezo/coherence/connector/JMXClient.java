/*
 * Wraps one JMX connection to a service URL. connect opens it and sets the MBean server
 * connection, which getMbsc returns as null until connect succeeds. close releases the connection.
 */
package com.telmezo.coherence.connector;

import com.telmezo.utils.Log;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JMXClient {
	private String url;
	private JMXConnector jmxc;
	MBeanServerConnection mbsc;

    public JMXClient(String url) {
    	this.url = url;
	}

	public void connect() throws Exception {
		JMXServiceURL jurl = new JMXServiceURL(url);
        jmxc = JMXConnectorFactory.connect(jurl, null);
        mbsc = jmxc.getMBeanServerConnection();
	}

	public void close() {
		try {
			// Does nothing when connect never obtained a connector.
			if (jmxc != null) {
				jmxc.close();
			}
        } catch (IOException e) {
        	Log.error("Failed to connect JMX connection to " + this.url, e);
		}
	}

	public MBeanServerConnection getMbsc() {
		return mbsc;
	}
}
