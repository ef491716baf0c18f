/*
 * Holds five int counters named http, jndi, ldap, sql and webservice, each starting at zero. There
 * is no increment method, so callers read a count and set the new value.
 */
package com.telmezo.utils;

public class ErrorsModel {
	private int http = 0;
	private int jndi = 0;
	private int ldap = 0;
	private int sql = 0;
	private int webservice = 0;
	public int getHttp() {
		return http;
	}
	public void setHttp(int http) {
		this.http = http;
	}
	public int getJndi() {
		return jndi;
	}
	public void setJndi(int jndi) {
		this.jndi = jndi;
	}
	public int getLdap() {
		return ldap;
	}
	public void setLdap(int ldap) {
		this.ldap = ldap;
	}
	public int getSql() {
		return sql;
	}
	public void setSql(int sql) {
		this.sql = sql;
	}
	public int getWebservice() {
		return webservice;
	}
	public void setWebservice(int webservice) {
		this.webservice = webservice;
	}
	
}
