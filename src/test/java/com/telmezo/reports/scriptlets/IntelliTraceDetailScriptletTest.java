/*
 * The Code versus Database chart of the detailed IntelliTrace report (IntelliTraceDetailScriptlet):
 * over a group's rows, SQL time counts as Database only and the two slices add up.
 */
package com.telmezo.reports.scriptlets;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IntelliTraceDetailScriptletTest
{
	@Test
	public void codeAndDatabaseSlicesAddUpOverTheGroup() throws Exception
	{
		final Map<String, Object> row = new HashMap<String, Object>();
		IntelliTraceDetailScriptlet scriptlet = new IntelliTraceDetailScriptlet()
		{
			public Object getFieldValue(String name)
			{
				return row.get(name);
			}
		};
		scriptlet.beforeGroupInit("Group");
		row.put("method", "SQL:select");
		row.put("count", 3);
		row.put("tim", 120);
		scriptlet.afterDetailEval();
		row.put("method", "doWork");
		row.put("count", 1);
		row.put("tim", 80);
		scriptlet.afterDetailEval();

		assertEquals(80L, scriptlet.dataset3.getValue("Code").longValue());
		assertEquals(120L, scriptlet.dataset3.getValue("Database").longValue());
	}
}
