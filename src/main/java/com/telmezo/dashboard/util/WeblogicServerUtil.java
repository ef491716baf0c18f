/*
 * Reads a WebLogic domain through the JMX connector of its administration server (plain JMX over
 * RMI, service:jmx:rmi:///jndi/rmi://ip:port/jmxrmi, with the domain's user and password): the
 * domain runtime service MBean names the domain's configuration MBean, whose Name is the domain
 * name and whose Servers are the configured servers with their listen address and port.
 * initConnection opens the connection, close releases it; getServers does both around its reads.
 */
package com.telmezo.dashboard.util;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class WeblogicServerUtil {

	/**
	 * The domain runtime service MBean of a WebLogic administration server.
	 */
	public static final String DOMAIN_RUNTIME_SERVICE = "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";

	private JMXConnector connector;
	private MBeanServerConnection connection;

	/**
	 * Opens the JMX connection to the administration server at ip:port.
	 */
	public void initConnection(String ip, String port, String user, String pwd) throws Exception {
		close();
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + ip + ":" + port + "/jmxrmi");
		Map<String, Object> env = new HashMap<String, Object>();
		if (user != null && user.length() > 0) {
			env.put(JMXConnector.CREDENTIALS, new String[] { user, pwd });
		}
		connector = JMXConnectorFactory.connect(url, env);
		connection = connector.getMBeanServerConnection();
	}

	/**
	 * @return the name of the connected domain, null if it cannot be read
	 */
	public String getDomainName() {
		try {
			return (String) connection.getAttribute(getDomainConfiguration(), "Name");
		} catch (Exception e) {
			Log.error("Failed to read the WebLogic domain name", e);
			return null;
		}
	}

	/**
	 * @return the servers of the domain whose administration server is at ip:port (name, address,
	 *         port and protocol), null if the domain cannot be read
	 */
	public List<ServerInfo> getServers(String ip, String port, String user, String pwd) {
		try {
			initConnection(ip, port, user, pwd);
			List<ServerInfo> servers = new ArrayList<ServerInfo>();
			ObjectName[] names = (ObjectName[]) connection.getAttribute(getDomainConfiguration(), "Servers");
			for (ObjectName name : names) {
				ServerInfo s = new ServerInfo();
				s.setName((String) connection.getAttribute(name, "Name"));
				String address = (String) connection.getAttribute(name, "ListenAddress");
				// A server listening on all addresses is reached at its administration server's host
				s.setAddress(address == null || address.length() == 0 ? ip : address);
				s.setPort(((Number) connection.getAttribute(name, "ListenPort")).intValue());
				s.setProtocol("http");
				servers.add(s);
			}
			return servers;
		} catch (Exception e) {
			Log.error("Failed to read the servers of the WebLogic domain at " + ip + ":" + port, e);
			return null;
		} finally {
			close();
		}
	}

	public void close() {
		try {
			if (connector != null) {
				connector.close();
			}
		} catch (Exception e) {
			Log.error("Failed to close the WebLogic JMX connection", e);
		}
		connector = null;
		connection = null;
	}

	private ObjectName getDomainConfiguration() throws Exception {
		return (ObjectName) connection.getAttribute(new ObjectName(DOMAIN_RUNTIME_SERVICE), "DomainConfiguration");
	}
}
