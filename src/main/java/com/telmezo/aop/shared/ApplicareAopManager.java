/*
 * Holds one process-wide instance that owns a manager object for each profiling area. It also
 * keeps a registry of named profiling types with on/off flags, and side tables that attach SQL
 * text and bound parameters to prepared statements. Callers obtain it through getInstance, call
 * registerAspects so the types exist, then toggle them with setProfilingEnabled, which also writes
 * the flag through ApplicationSettings. isProfilingEnabled reports false for any type never
 * registered. setSql and setSqlParam fill the SQL tables; getSql and getSqlParams read them back,
 * each under a lock on its own map.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.collections.map.ReferenceIdentityMap;
import com.telmezo.aop.shared.domain.AspectStatus;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ApplicareAopManager {
	/**
	 * Created eagerly when the class is loaded, so the private constructor, and with it
	 * ApplicationSettings.getInstance, runs once on first use of this class.
	 */
	private static ApplicareAopManager instance = new ApplicareAopManager();
	private ContextManager sqlContextManager = new SqlContextManager();
	private ContextManager sqlExceptionManager = new SQLExceptionManager();
	private ContextManager httpContextManager = new HttpContextManager();
	private WebServiceManager webServiceManager = new WebServiceManager();
	private ContextManager jmsManager = new JMSManager();
	private ContextManager mailContextManager = new MailMonitorManager();
	private ContextManager jndiManager = new JNDIManager();
	private ContextManager ldapManager = new LDAPManager();
	private ContextManager httpResponseContextManager = new HttpResponseManager();
	private ContextManager CollectionsContextManager = new CollectionsContextManager();
	private BusinessTxnContextManager businessTxnContextManager = new BusinessTxnContextManager();
	private MethodContextManager methodContextManager = new MethodContextManager();
	private DiagnosticContextManager diagnosticContextManager = new DiagnosticContextManager();
	private HeapTrackerAspectManager heapTrackerAspectManager = new HeapTrackerAspectManager();
	private BIContextManager biContextManager = new BIContextManager();
	private JdbcConnectionContextManger jdbcConnectionContextManger = new JdbcConnectionContextManger();
	/**
	 * Maps each prepared statement to the SQL text recorded for it; every read and write
	 * synchronizes on this map itself.
	 */
	private Map<PreparedStatement, String> sqlMap = new ReferenceIdentityMap(2, 0, true);
	/**
	 * For each statement, a map from parameter index to the bound value as text; the inner TreeMap
	 * keeps the indexes in ascending order.
	 */
	private Map<PreparedStatement, Map<Integer, String>> sqlParamMap = new ReferenceIdentityMap(2, 0, true);
	
	private ApplicationSettings settings;

	public static final String JDBC_PROFILING = "JDBCProfiling";

	public static final String JDBC_CONNECTION_PROFILING = "JDBCConnectionProfiling";
	
	public static final String HTTP_PROFILING = "HTTPProfiling";
	
	public static final String BUSINESS_TXN_PROFILING = "BusinessTxnProfiling";
	
	public static final String METHOD_PROFILING = "MethodProfiling";

	public static final String INTELLITRACE_PROFILING = "IntelliTraceProfiling";

	public static final String WEB_SERVICE_PROFILING = "ExternalWebServices";

	public static final String HTTP_RESPONSE_PROFILING = "HttpResponseProfiling";
	
	public static final String BI_PROFILING = "BIProfiling";

	public static final String JMS_PROFILING = "JMSProfiling";
	
	public static final String JNDI_PROFILING = "JNDIProfiling";
	
	public static final String COLLECTIONS_PROFILING = "CollectionsProfiling";

	public static final String MAIL_PROFILING = "MailProfiling";

	public static final String HEAP_PROFILING = "HeapTracker";
	
	/**
	 * Registry of profiling types keyed by the constants above; a type absent here counts as not
	 * configured and as disabled.
	 */
	private Map<String, AspectStatus> aspects = Collections.synchronizedMap(new HashMap<String, AspectStatus>());

	private ApplicareAopManager() {
		settings = ApplicationSettings.getInstance();
	}

	/**
	 * Adds the type switched off and stamped with the current time; for a type already present
	 * nothing changes, so its enabled flag and start time survive repeated registration.
	 */
	public void registerAspect(String type) {
		if (aspects.containsKey(type) == false) {
			AspectStatus status = new AspectStatus();
			status.setType(type);
			status.setEnabled(false);
			status.setStartTime(new Date());
			aspects.put(type, status);
		}
	}

	/**
	 * Registers every known type as disabled; calling it again leaves types that are already
	 * present as they were.
	 */
	public void registerAspects() {
		registerAspect(HTTP_PROFILING);
		registerAspect(INTELLITRACE_PROFILING);
		registerAspect(JDBC_PROFILING);
		registerAspect(JDBC_CONNECTION_PROFILING);
		registerAspect(BUSINESS_TXN_PROFILING);
		registerAspect(METHOD_PROFILING);	
		registerAspect(WEB_SERVICE_PROFILING);
		registerAspect(HTTP_RESPONSE_PROFILING);
		registerAspect(BI_PROFILING);
		registerAspect(JMS_PROFILING);
		registerAspect(JNDI_PROFILING);
		registerAspect(COLLECTIONS_PROFILING);
		registerAspect(MAIL_PROFILING);
		registerAspect(HEAP_PROFILING);
	}

	public static ApplicareAopManager getInstance() {
		return instance;
	}

	public boolean isConfigured(String type) {
		return aspects.containsKey(type);
	}

	public ContextManager getSqlContextManager() {
		return sqlContextManager;
	}

	public ContextManager getHttpContextManager() {
		return httpContextManager;
	}

	/**
	 * Returns false both for an unregistered type and for a registered one that is switched off.
	 */
	public boolean isProfilingEnabled(String type) {
		AspectStatus status = aspects.get(type);

		if (status != null) {
			return status.isEnabled();
		} else {
			return false;
		}
	}
	
	public AspectStatus getAspectStatus(String type) {
		return aspects.get(type);
	}
	
	/**
	 * Builds a new list on every call, in a fixed order; HEAP_PROFILING, though registered by
	 * registerAspects, is not in it.
	 */
	public List<String> getAspectList(){
		List<String> aspectsList = new ArrayList<String>();
		
		aspectsList.add(HTTP_PROFILING);
		aspectsList.add(INTELLITRACE_PROFILING);
		aspectsList.add(JDBC_PROFILING);
		aspectsList.add(JDBC_CONNECTION_PROFILING);
		aspectsList.add(BUSINESS_TXN_PROFILING);
		aspectsList.add(METHOD_PROFILING);	
		aspectsList.add(WEB_SERVICE_PROFILING);
		aspectsList.add(HTTP_RESPONSE_PROFILING);
		aspectsList.add(BI_PROFILING);
		aspectsList.add(JMS_PROFILING);
		aspectsList.add(JNDI_PROFILING);
		aspectsList.add(COLLECTIONS_PROFILING);
		aspectsList.add(MAIL_PROFILING);
		
		return aspectsList;
	}

	/**
	 * Acts only on registered types; an unknown type is ignored and nothing is written. Each call
	 * resets the start time even when the flag is unchanged, and stores the flag under the type
	 * name as the text "true" or "false".
	 */
	public void setProfilingEnabled(String type, boolean enabled) {
		AspectStatus status = aspects.get(type);

		if (status != null) {
			status.setEnabled(enabled);
			status.setStartTime(new Date());
			
			settings.setValue(type, (enabled ? "true" : "false"));
		}
	}

	/**
	 * Null for an unregistered type; otherwise the time of registration or of the most recent
	 * setProfilingEnabled call.
	 */
	public Date getStartTime(String type) {
		AspectStatus status = aspects.get(type);

		if (status != null) {
			return status.getStartTime();
		} else {
			return null;
		}
	}
	
	public void setSql(PreparedStatement statement, String sql) {
		synchronized(sqlMap) {
			sqlMap.put(statement, sql);
		}
	}
	
	public String getSql(PreparedStatement statement) {
		synchronized(sqlMap) {
			return sqlMap.get(statement);
		}
	}
	
	/**
	 * Expects arr as {index, value}; an array whose length is not two, or whose first element is
	 * not an Integer, is dropped silently. A null value is stored as the text "null", and binding
	 * the same index twice keeps the later value. For example, {1, 42} then {2, null} yields
	 * {1="42", 2="null"}. Any error, including a null arr, is logged instead of thrown.
	 */
	public void setSqlParam(PreparedStatement statement, Object[] arr) {
		try {
			if (arr.length != 2)
				return;
			
			if (arr[0] instanceof Integer == false)
				return;
			
			synchronized(sqlParamMap) {
				Map<Integer, String> map = sqlParamMap.get(statement);
				
				if (map == null) {
					map = new TreeMap<Integer, String>();
					sqlParamMap.put(statement, map);
				}
			
				map.put((Integer) arr[0], (arr[1] == null ? "null" : arr[1].toString()) );
			}
		} catch(Throwable e) {
			Log.print(1, "Error in setting sql params", e);
		}	
	}

	/**
	 * Returns the inner map object that setSqlParam keeps filling, or null when no parameter was
	 * recorded for the statement.
	 */
	public Map<Integer, String> getSqlParams(PreparedStatement statement) {
		synchronized(sqlParamMap) {
			return sqlParamMap.get(statement);
		}
	}
	
	public MethodContextManager getMethodContextManager() {
		return methodContextManager;
	}
	
	public JdbcConnectionContextManger getJdbcConnectionContextManger() {
      return jdbcConnectionContextManger;
   }
	
	public BusinessTxnContextManager getBusinessTxnContextManager() {
		return businessTxnContextManager;
	}
	
	public DiagnosticContextManager getDiagnosticContextManager() {
		return diagnosticContextManager;
	}
	
	public ContextManager getSqlExceptionManager() {
		return sqlExceptionManager;
	}
	
	public WebServiceManager getWebServiceManager() {
		return webServiceManager;
	}
	
	public ContextManager getJNDIManager() {
		return jndiManager;
	}

	public ContextManager getLdapManager() {
		return ldapManager;
	}

	public ContextManager getJMSManager() {
		return jmsManager;
	}
	
	public ContextManager getMailMonitorManager() {
		return mailContextManager;
	}

	public ContextManager getHttpResponseContextManager() {
		return httpResponseContextManager;
	}

	public BIContextManager getBiContextManager() {
		return biContextManager;
	}

	/**
	 * Replaces the instance returned by getBiContextManager from now on; callers that already hold
	 * the old instance keep it.
	 */
	public void setBiContextManager(BIContextManager biContextManager) {
		this.biContextManager = biContextManager;
	}

	public ContextManager getCollectionsContextManager() {
		return CollectionsContextManager;
	}

	public void setCollectionsContextManager(ContextManager collectionsContextManager) {
		CollectionsContextManager = collectionsContextManager;
	}
	
	public HeapTrackerAspectManager getHeapTrackerAspectManager() {
		return heapTrackerAspectManager;
	}
	
	public void setHeapTrackerAspectManager(HeapTrackerAspectManager heapTrackerAspectManager) {
		this.heapTrackerAspectManager = heapTrackerAspectManager;
	}

}
