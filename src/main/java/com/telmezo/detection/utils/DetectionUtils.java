/*
 * Maps a runtime MBean type name to a readable subsystem label. The type is compared
 * case-insensitively against a fixed list of known names, each with its own label. Any other
 * non-null name gets "Subsystem" in place of its first "Runtime". main only prints the label for
 * one sample type.
 */
package com.telmezo.detection.utils;

public class DetectionUtils {
	/**
	 * A null type skips every branch and returns null; each branch repeats the null check so the
	 * fallback below never dereferences null.
	 */
	public String getProperSubSystemName(String mbeanType) {	
		String subSystemName = null;		
		
		if(mbeanType!=null && mbeanType.equalsIgnoreCase("ServletRuntime")) {
			subSystemName = "Servlet Subsystem";
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("EJBPoolRuntime")) {
			subSystemName = "EJB Subsystem";
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("JDBCConnectionPoolRuntime")) {
			subSystemName = "JDBC ConnectionPool Subsystem";									
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("JDBCDataSourceRuntime")) {
			subSystemName = "JDBC DataSource Subsystem";
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("TransactionNameRuntime")) {
			subSystemName = "Transaction Name Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("JMSRuntime")) {
			subSystemName = "JMS Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("ExecuteQueueRuntime")) {
			subSystemName = "Execute Queue Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("ServerRuntime")) {
			subSystemName = "Server Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("WebAppComponentRuntime")) {
			subSystemName = "Servlet Component (Servlet Context) Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("EJBCacheRuntime")) {
			subSystemName = "EJB Cache Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("EJBLockingRuntime")) {
			subSystemName = "EJB Locking Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("JMSConnectionRuntime")) {
			subSystemName = "JMS Connection Subsystem";															
		} else if(mbeanType!=null && mbeanType.equalsIgnoreCase("EJBTransactionRuntimeMBean")) {
			subSystemName = "EJB Transaction Subsystem";															
		} else if(mbeanType!=null) {
			subSystemName = mbeanType.replaceFirst("Runtime", "Subsystem");
		}
		
		return subSystemName;
	}
	public static void main(String[] args) {	
		DetectionUtils obj = new DetectionUtils();
		System.out.println(obj.getProperSubSystemName("ServletRuntime"));
	}
}
