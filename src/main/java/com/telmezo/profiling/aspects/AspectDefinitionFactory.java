/*
 * Maps a display name to a new AspectDefinition whose getAspectDefinition output describes that
 * kind of profiling. The public constants are the only names it recognises, and matching is an
 * exact, case-sensitive String.equals test, so callers should pass these constants rather than
 * retyped text. Each call builds a fresh object, so no state is shared between callers. Subclasses
 * that carry an expression come back with it unset.
 */
package com.telmezo.profiling.aspects;

public class AspectDefinitionFactory {	
	
	/**
	 * These display names are the lookup keys, so changing a value changes which input string
	 * selects that aspect.
	 */
	public static final String METHOD_PROFILING = "Method Profiling";
	public static final String JDBC_PROFILING = "SQL Profiling";
	public static final String JDBC_CONNECTION_PROFILING = "JDBC Connection Profiling";
	public static final String HTTP_PROFILING = "HTTP Profiling";
	public static final String JAVA_BUSINESS_TXNS = "Java Business Transactions";
	public static final String INTELLITRACE_PROFILING = "IntelliTrace Profiling";
	public static final String INTELLITRACE_EXTENDED_PROFILING = "IntelliTrace Extended Profiling";
	public static final String REMOTE_PROFILING = "Remote Profiling";
	public static final String NETWORK_CONNECTION_PROFILING = "Network Connection Profiling";
	public static final String EUM_PROFILING = "End User Experience Profiling";
	public static final String WEB_SERVICE_PROFILING = "External WebServices";
	public static final String HTTP_RESPONSE_PROFILING = "HTTP Error Code Profiling";
	public static final String BUSINESS_TRANSACTIONS = "Business Transactions";
	public static final String JMS_PROFILING = "External JMS messages";
	public static final String JNDI_PROFILING = "JNDI lookup";
	public static final String COLLECTIONS_PROFILING = "Collections Monitoring";
	public static final String MAIL_PROFILING = "Mail Monitoring";
	public static final String HEAP_TRACKER = "Heap Tracker (BETA)";
	public static final String LDAP_PROFILING = "LDAP Calls Profiling";
	
	/**
	 * Tests each constant in turn with constant.equals(aspect), so a null aspect matches nothing
	 * and falls through to null instead of throwing. For example, "SQL Profiling" yields a
	 * JDBCProfilingAspect, while "sql profiling" yields null.
	 */
	public static AspectDefinition getAspectDefinition(String aspect) {
		
		if(METHOD_PROFILING.equals(aspect)) {
			// Returned with no expression set, so the caller must call setExpression before asking
			// for the definition.
			return new MethodProfilingAspect();
		}
		else if(JDBC_PROFILING.equals(aspect)) {
			return new JDBCProfilingAspect();
		}
		else if(JDBC_CONNECTION_PROFILING.equals(aspect)) {
			return new JdbcConnectionProfilingAspect();
		}
		else if(HTTP_PROFILING.equals(aspect)) {
			return new HttpProfilingAspect();
		}
		else if(JAVA_BUSINESS_TXNS.equals(aspect)) {
			return new JavaBusinessTxnAspect();
		}
		else if(INTELLITRACE_PROFILING.equals(aspect)) {
			return new IntelliTraceAspect();
		}
		else if(REMOTE_PROFILING.equals(aspect)) {
			return new RemoteMethodAspect();
		}
		else if(NETWORK_CONNECTION_PROFILING.equals(aspect)) {
			return new NetworkConnectionProfilingAspect();
		}
		else if(INTELLITRACE_EXTENDED_PROFILING.equals(aspect)) {
			return new IntelliTraceExtendedAspect();
		}
		else if(EUM_PROFILING.equals(aspect)) {
			return new RUMProfilingAspect();
		}
		else if(WEB_SERVICE_PROFILING.equals(aspect)) {
			return new WebServiceProfilingAspect();
		}
		else if(HTTP_RESPONSE_PROFILING.equals(aspect)) {
			return new HTTPResponseProfilingAspect();
		}
		else if(BUSINESS_TRANSACTIONS.equals(aspect)) {
			return new BusinessTransactionAspect();
		}
		else if(JMS_PROFILING.equals(aspect)) {
			return new JMSProfilingAspect();
		}
		else if(JNDI_PROFILING.equals(aspect)) {
			return new JNDIProfilingAspect();
		}
		else if(COLLECTIONS_PROFILING.equals(aspect)) {
			return new CollectionsProfilingAspect();
		}
		else if(HEAP_TRACKER.equals(aspect)) {
			return new HeapTrackerAspect(); 
		}
		else if(MAIL_PROFILING.equals(aspect)) {
			return new MailAspect();
		}
		else if(LDAP_PROFILING.equals(aspect)) {
			return new LDAPProfilingAspect();
		}
		
		// Reached for null or unrecognised names, so callers must check the result for null.
		return null;
	}
}
