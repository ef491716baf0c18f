/*
 * Declares storage for filtering IP addresses, filtering texts, and parameters to mask per server,
 * with listing, insertion and deletion for each.
 */
package com.telmezo.rem.dao;

import java.util.List;
import java.util.Map;

public interface REMConfigDao {
	public Map<Integer, String> getFilteringIPAddresses();
	
	public Map<Integer, String> getFilteringText();

	public void insertIP(String ip);

	public void insertText(String text);

	public void deleteIP(String ip);

	public void deleteText(String text);
	
	List<ParameterToMask> getParameterToMask();

	String insertParameterToMask(String parameter, String server);

	void deleteParameterToMask(String id);
}
