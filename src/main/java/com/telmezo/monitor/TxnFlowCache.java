/*
 * Plain mutable holder that pairs an app name with a cached string, the date of that cache and six
 * category flags; it has no logic of its own and is visible only within this package.
 */
package com.telmezo.monitor;

import java.util.Date;

class TxnFlowCache {

	/**
	 * All six flags start false and change only through their setters.
	 */
	private boolean CATEGORY_WEBSERVICE;
	private boolean CATEGORY_JDBC;
	private boolean CATEGORY_HTTP;
	private boolean CATEGORY_JMS;
	private boolean CATEGORY_JNDI;
	private boolean CATEGORY_LDAP;
	private String app;
	/**
	 * cache and cacheDate are set separately, so one can change without the other; both start
	 * null.
	 */
	private String cache;
	private Date cacheDate;
	public boolean isCATEGORY_WEBSERVICE() {
		return CATEGORY_WEBSERVICE;
	}
	public void setCATEGORY_WEBSERVICE(boolean enabledWebService) {
		CATEGORY_WEBSERVICE = enabledWebService;
	}
	public boolean isCATEGORY_JDBC() {
		return CATEGORY_JDBC;
	}
	public void setCATEGORY_JDBC(boolean enabledJDBC) {
		CATEGORY_JDBC = enabledJDBC;
	}
	public boolean isCATEGORY_HTTP() {
		return CATEGORY_HTTP;
	}
	public void setCATEGORY_HTTP(boolean enabledHTTP) {
		CATEGORY_HTTP = enabledHTTP;
	}
	public boolean isCATEGORY_JMS() {
		return CATEGORY_JMS;
	}
	public void setCATEGORY_JMS(boolean enabledJms) {
		CATEGORY_JMS = enabledJms;
	}
	public boolean isCATEGORY_JNDI() {
		return CATEGORY_JNDI;
	}
	public void setCATEGORY_JNDI(boolean enabledJndi) {
		CATEGORY_JNDI = enabledJndi;
	}
	public boolean isCATEGORY_LDAP() {
		return CATEGORY_LDAP;
	}
	public void setCATEGORY_LDAP(boolean enabledLdap) {
		CATEGORY_LDAP = enabledLdap;
	}
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public String getCache() {
		return cache;
	}
	public void setCache(String cache) {
		this.cache = cache;
	}
	public Date getCacheDate() {
		return cacheDate;
	}
	public void setCacheDate(Date cacheDate) {
		this.cacheDate = cacheDate;
	}	
}
