/*
 * Holds one country's page count alongside its total, backend and rendering times; it only stores
 * and returns these values, with no checks or derived fields.
 */
package com.telmezo.rem.domain;

public class CountryDesc {
	private String countryCode;
	/**
	 * Four int fields are declared in one statement, and all stay zero until set.
	 */
	private int totalTime, backendTime, renderingTime, pages;
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public int getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	public int getBackendTime() {
		return backendTime;
	}
	public void setBackendTime(int backendTime) {
		this.backendTime = backendTime;
	}
	public int getRenderingTime() {
		return renderingTime;
	}
	public void setRenderingTime(int renderingTime) {
		this.renderingTime = renderingTime;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	private String city;
	private int failureCount, slowCount;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getFailureCount() {
		return failureCount;
	}
	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}
	public int getSlowCount() {
		return slowCount;
	}
	public void setSlowCount(int slowCount) {
		this.slowCount = slowCount;
	}
}
