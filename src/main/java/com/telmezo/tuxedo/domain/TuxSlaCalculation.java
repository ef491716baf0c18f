/*
 * Collects response times for one service and reports count, minimum, maximum and rounded
 * percentiles, all read by position in the list.
 */
package com.telmezo.tuxedo.domain;

import java.util.ArrayList;

public class TuxSlaCalculation {
	
	private int sid;
	private String name; // service name
	/**
	 * The getters read by position, so values must be added in ascending order and at least one
	 * must be added; on an empty list they throw IndexOutOfBoundsException.
	 */
	private ArrayList<Integer> values = new ArrayList<Integer>();
	
	/**
	 * @return the sid
	 */
	public int getSid() {
		return sid;
	}

	/**
	 * @param sid the sid to set
	 */
	public void setSid(int sid) {
		this.sid = sid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return values.size();
	}
	
	public int getMinTime() {
		return values.get(0);
	}

	public int getMaxTime() {
		return values.get(values.size()-1);
	}

	public int getTime50() {
		int ind = (int)Math.round(values.size() * 0.5);
		return values.get(Math.max(0, ind-1));
	}

	public int getTime90() {
		// With 10 values, 90% rounds to 9 and reads index 8, and 99% rounds 9.9 to 10 and reads
		// index 9.
		int ind = (int)Math.round(values.size() * 0.9);
		return values.get(ind-1);
	}

	public int getTime99() {
		int ind = (int)Math.round(values.size() * 0.99);
		return values.get(ind-1);
	}
	
	public void addValue(int val) {
		values.add(val);
	}
	
}
