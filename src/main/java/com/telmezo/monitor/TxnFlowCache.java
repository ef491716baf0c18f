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
	public void setCATEGORY_WEBSERVICE(boolean cATEGORY_WEBSERVICE) {
		CATEGORY_WEBSERVICE = cATEGORY_WEBSERVICE;
	}
	public boolean isCATEGORY_JDBC() {
		return CATEGORY_JDBC;
	}
	public void setCATEGORY_JDBC(boolean cATEGORY_JDBC) {
		CATEGORY_JDBC = cATEGORY_JDBC;
	}
	public boolean isCATEGORY_HTTP() {
		return CATEGORY_HTTP;
	}
	public void setCATEGORY_HTTP(boolean cATEGORY_HTTP) {
		CATEGORY_HTTP = cATEGORY_HTTP;
	}
	public boolean isCATEGORY_JMS() {
		return CATEGORY_JMS;
	}
	public void setCATEGORY_JMS(boolean cATEGORY_JMS) {
		CATEGORY_JMS = cATEGORY_JMS;
	}
	public boolean isCATEGORY_JNDI() {
		return CATEGORY_JNDI;
	}
	public void setCATEGORY_JNDI(boolean cATEGORY_JNDI) {
		CATEGORY_JNDI = cATEGORY_JNDI;
	}
	public boolean isCATEGORY_LDAP() {
		return CATEGORY_LDAP;
	}
	public void setCATEGORY_LDAP(boolean cATEGORY_LDAP) {
		CATEGORY_LDAP = cATEGORY_LDAP;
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
