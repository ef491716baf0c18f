/*
 * Holds the two counts, the per-type count map and the message of one run as plain fields that
 * XStream writes on one side and rebuilds on the other. The counts start at zero and the map
 * starts empty rather than null.
 */
package com.telmezo.detection.service;

import java.util.HashMap;

/**
 * Summary of a detector run, passed as XStream XML from the
 * RunDetectorService servlet to the page that displays the results.
 */

public class DetectorSummeryBean {

	/**
	 * Values are counts held as decimal text, because the reading side parses each one with
	 * Integer.parseInt.
	 */
	private HashMap<String,String> summeryCountMap = new HashMap<String,String>();

	private int examinedAspectsCount = 0;

	private int problemCount = 0;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getExaminedAspectsCount() {
		return examinedAspectsCount;
	}

	public void setExaminedAspectsCount(int examinedAspectsCount) {
		this.examinedAspectsCount = examinedAspectsCount;
	}

	public int getProblemCount() {
		return problemCount;
	}

	public void setProblemCount(int problemCount) {
		this.problemCount = problemCount;
	}
	
	public HashMap<String, String> getSummeryCountMap() {
		return summeryCountMap;
	}

	public void setSummeryCountMap(HashMap<String, String> summeryCountMap) {
		this.summeryCountMap = summeryCountMap;
	}

}
