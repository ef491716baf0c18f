package com.telmezo.profiling.dao;

import java.util.Date;

public class TxnReportChart {

	private String session;

	private Date dt;
	
	private int successCont;
	
	private int errorcount;

	private int slowCount;
	
	private String city;

	/**
	 * @return the session
	 */
	public String getSession() {
		return session;
	}

	/**
	 * @param session
	 *            the session to set
	 */
	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * @return the dt
	 */
	public Date getDt() {
		return dt;
	}

	/**
	 * @param dt
	 *            the dt to set
	 */
	public void setDt(Date dt) {
		this.dt = dt;
	}

	/**
	 * @return the successCont
	 */
	public int getSuccessCont() {
		return successCont;
	}

	/**
	 * @param successCont
	 *            the successCont to set
	 */
	public void setSuccessCont(int successCont) {
		this.successCont = successCont;
	}

	/**
	 * @return the errorcount
	 */
	public int getErrorcount() {
		return errorcount;
	}

	/**
	 * @param errorcount
	 *            the errorcount to set
	 */
	public void setErrorcount(int errorcount) {
		this.errorcount = errorcount;
	}

	/**
	 * @return the slowCount
	 */
	public int getSlowCount() {
		return slowCount;
	}

	/**
	 * @param slowCount
	 *            the slowCount to set
	 */
	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	

}
