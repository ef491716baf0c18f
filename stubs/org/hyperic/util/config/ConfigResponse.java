/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.util.config.ConfigResponse (hq-util, served by no
 * public registry): a set of named configuration values that a plugin's metric templates are
 * resolved against. Only the members the program calls are here.
 */
package org.hyperic.util.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigResponse
{
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public ConfigResponse()
	{
	}

	public void setValue(String key, String value)
	{
		values.put(key, value);
	}

	public String getValue(String key)
	{
		return values.get(key);
	}

	public String toString()
	{
		return values.toString();
	}
}
