/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.MeasurementPluginManager (served by no
 * public registry). It resolves metric templates and reads their values. A template is
 * "domain:properties|expression"; translate replaces each %key% with the caller's config value.
 * The domain this stand-in serves is "sql": properties "jdbcUrl=..;jdbcUser=..;jdbcPassword=.."
 * (optionally jdbcDriver=..) and an SQL query whose first column of the first row is the value.
 */
package org.hyperic.hq.product;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hyperic.util.config.ConfigResponse;

public class MeasurementPluginManager
{
	private static final Pattern VAR = Pattern.compile("%([A-Za-z0-9_.]+)%");

	public String translate(String template, ConfigResponse config) throws PluginNotFoundException
	{
		if(template == null || template.indexOf(':') < 0)
		{
			throw new PluginNotFoundException("No plugin domain in template: " + template);
		}
		Matcher m = VAR.matcher(template);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			String value = config == null ? null : config.getValue(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public MetricValue getValue(String template) throws PluginException
	{
		int colon = template.indexOf(':');
		String domain = colon < 0 ? template : template.substring(0, colon);
		if(!domain.equals("sql"))
		{
			throw new PluginNotFoundException("No measurement plugin for domain " + domain);
		}
		String rest = template.substring(colon + 1);
		int bar = rest.indexOf('|');
		if(bar < 0)
		{
			throw new PluginException("No query in template: " + template);
		}
		Map<String, String> props = new HashMap<String, String>();
		for(String pair : rest.substring(0, bar).split(";"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
			{
				props.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		}
		Connection conn = null;
		try
		{
			if(props.get("jdbcDriver") != null && props.get("jdbcDriver").length() > 0)
			{
				try
				{
					Class.forName(props.get("jdbcDriver"));
				}
				catch(ClassNotFoundException e)
				{
					// a driver registered through the service loader can still serve the url
				}
			}
			conn = DriverManager.getConnection(props.get("jdbcUrl"), props.get("jdbcUser"), props.get("jdbcPassword"));
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(rest.substring(bar + 1));
			if(!rs.next())
			{
				return new MetricValue(MetricValue.VALUE_NONE);
			}
			double value = rs.getDouble(1);
			return new MetricValue(rs.wasNull() ? MetricValue.VALUE_NONE : value);
		}
		catch(Exception e)
		{
			throw new PluginException("Failed to read metric: " + e.getMessage(), e);
		}
		finally
		{
			if(conn != null)
			{
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
