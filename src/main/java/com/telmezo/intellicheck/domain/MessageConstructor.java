/*
 * Turns a stored message type and its attribute string into readable alert text. toMessage parses
 * the attributes with getAttributeMap, resolves the Server attribute to a host name with
 * getHostByServer, and then fills the template chosen by the type. An unknown type returns the
 * attribute string unchanged. getHostByServer looks the server up in the configuration store and
 * then does a DNS lookup on its address, so each call does both database and network work.
 */
package com.telmezo.intellicheck.domain;

import com.telmezo.aop.agent.Log;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageConstructor {

	/**
	 * Synchronized on the class, so calls run one at a time. A missing attribute appears as "null"
	 * in the text, because the map returns null and string concatenation prints it that way. type
	 * must not be null, or equals throws NullPointerException.
	 */
	public static synchronized String toMessage(String type, String attrString) {
		// attributes are comma-separated key=value pairs, e.g. Server=server1,Count=10
		String message;
		Map<String,String> map = getAttributeMap(attrString);
		
		String hostName=null;
		String serverName = map.get("Server");
		// This lookup runs for every type, including the fallback, so the server and DNS work
		// happens even when the host name goes unused.
		hostName = getHostByServer(serverName);
		
		if (type.equals(MessageConstants.TYPE_STUCK_THREADS)) {
			message = "Detected " + map.get("Count") + " stuck thread(s) on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			// DumpId is optional, and the dump sentence is added only when that attribute is
			// present.
			if (map.get("DumpId")!=null) {
				message = message + ". A thread dump was created with id " + map.get("DumpId");
			}
		}
		else if (type.equals(MessageConstants.TYPE_JDBC_WAITING_FOR_CONNECTION_HIGH)) {
			message = "There have been " + map.get("Count") + " concurrent requests waiting for connections to the datasource " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName + ".";
			}
		}
		else if (type.equals(MessageConstants.TYPE_JDBC_LEAK)) {
			message = "There have been " + map.get("Count") + " leaked connection(s) in datasource " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName + ".";
			}
		}
		else if (type.equals(MessageConstants.TYPE_JDBC_FAILED_RES_REQ)) {
			message = "There have been " + map.get("Count") + " failures to get a connection from datasource " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + ". This might be due to connection pool running out of connections as a  result of connection leaks or maximum number of connections configured in the pool too low to handle the load.";
		}
		else if (type.equals(MessageConstants.TYPE_JDBC_STATE)) {
			message = "State of datasource " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + " changed to " + map.get("State") + " state.";
		}
		
		else if (type.equals(MessageConstants.TYPE_TXN_ROLLBACK_SYSTEM)) {
			message = "Detected a total of " + map.get("Count") + " transactions rolled back due to" + " internal system errors on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + " at " + map.get("TransactionName");
		}
		else if (type.equals(MessageConstants.TYPE_TXN_ROLLBACK_TIMEOUT)) {
			// Unlike the other types, the timeout text never includes the host name.
			message = "Detected a total of " + map.get("Count") + " transactions rolled back due to" + 
			" timeout expiration on app server " + map.get("Server") + " at " + map.get("TransactionName");
		}
		else if (type.equals(MessageConstants.TYPE_TXN_ROLLBACK_RESOURCE)) {
			message = "Detected a total of " + map.get("Count") + " transactions rolled back due to" + " resource errors on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + " at " + map.get("TransactionName");
		}
		else if (type.equals(MessageConstants.TYPE_TXN_ROLLBACK_APP)) {
			message = "Detected a total of " + map.get("Count") + " transactions rolled back at " + map.get("TransactionName") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
		}
		else if (type.equals(MessageConstants.TYPE_THREAD_POOL_BUSY_PERCENTAGE)) {
			// Percentage, Busy and Max are inserted as given, and nothing here computes the
			// percentage.
			message = "Number of busy threads reached  " + map.get("Percentage") + "% of the configured max theads in pool " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + ". Current busy thread count is " + map.get("Busy") + " and the configured max is " + map.get("Max");
		}
		else if (type.equals(MessageConstants.TYPE_JDBC_POOL_BUSY_PERCENTAGE)) {
			message = "Number of active connections reached  " + map.get("Percentage") + "% of the configured max connections in pool " + map.get("Name") + " on app server " + map.get("Server");
			if (hostName != null) {
				message = message + " @ " + hostName;
			}
			message = message + ". Current active connection count is " + map.get("Busy") + " and the configured max is " + map.get("Max");
		}
		
		else {
			message = attrString;
		}
		
		return message;

	}
	
	/**
	 * Returns null when serverName is null, when the server is not found, or when its address
	 * cannot be resolved. A new ServerDaoImpl is built on every call.
	 */
	public static String getHostByServer(String serverName) {
		InetAddress addr;
		String hostName = null;
		ServerDao serverDao = new ServerDaoImpl();
		ServerInfo serverInfo = null;
		if (serverName != null) {
			serverInfo = serverDao.findServer(serverName);
		}
		try {
			if (serverInfo != null) {
				addr = InetAddress.getByName(serverInfo.getAddress());
				// getHostName does a reverse lookup, and if no name is found it returns the
				// address text itself.
				hostName = addr.getHostName();
			}
		} catch (UnknownHostException ex) {
			Log.print(	0,"Unknown host exception for ip:"
							+ serverInfo.getAddress());
		}
		return hostName;
	}
	
	/**
	 * Splits on commas, then splits each piece at its first '='. Pieces without '=' are skipped, a
	 * later duplicate key overwrites an earlier one, and keys and values are not trimmed. For
	 * example, "Server=s1,Count=10,junk,Url=a=b" gives Server→s1, Count→10 and Url→a=b. A null
	 * input yields an empty map.
	 */
	public static Map<String,String> getAttributeMap(String attrString) {
		Map<String,String> attrMap = new ConcurrentHashMap<String,String>();
		if (attrString == null) {
			return attrMap;
		}
		String[] nvArray = attrString.split(",");
		for (int i=0;i<nvArray.length;i++) {
			if (nvArray[i].indexOf("=") > -1) {
				String key = nvArray[i].substring(0, nvArray[i].indexOf("="));
				String value = nvArray[i].substring(nvArray[i].indexOf("=") + 1, nvArray[i].length());
				attrMap.put(key, value);
			}
		}
		
		return attrMap;
	}
	
	
	/**
	 * Builds a sample attribute string and parses it, and the result is discarded.
	 */
	public static void main(String[] args) {
		
		String name = "name";
		String server = "server";
		String count = "count";
		String attrString = "Name=" + name + "," +"Server=" + server + "," + "Count=" + count;

		getAttributeMap(attrString);
	}
		
		
	
}
