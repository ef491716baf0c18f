/*
 * A range of IP addresses (as numbers, from and to inclusive) placed by hand in a country,
 * state and city, which the beacon uses before the GeoIP database. Row of custom_ip_location.
 */
package com.telmezo.rem.domain;

public class CustomIPLocation {
	private int id;
	private long fromIP;
	private long toIP;
	private String country;
	private String state;
	private String city;
	public CustomIPLocation() {
	}
	public CustomIPLocation(long fromIP, long toIP, String country, String state, String city) {
		this.fromIP = fromIP;
		this.toIP = toIP;
		this.country = country;
		this.state = state;
		this.city = city;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getFromIP() {
		return fromIP;
	}
	public void setFromIP(long fromIP) {
		this.fromIP = fromIP;
	}
	public long getToIP() {
		return toIP;
	}
	public void setToIP(long toIP) {
		this.toIP = toIP;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
