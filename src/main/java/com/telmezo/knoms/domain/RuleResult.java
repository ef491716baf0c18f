/*
 * Outcome of one knom rule fired on one MBean: the info map names the MBean type, MBean name and
 * server the rule was run on, and result holds the recommendation text the rule's perform part set
 * (null when the rule's conditions did not hold).
 */
package com.telmezo.knoms.domain;

import java.util.HashMap;
import java.util.Map;

public class RuleResult {

	private Map<String, String> info = new HashMap<String, String>();

	private String result;

	public Map<String, String> getInfo() {
		return info;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
