/*
 * SQL timing per thread (SqlContextManager): a statement whose connection metadata cannot be read
 * still ends its call, so the next statement on the thread is timed.
 */
package com.telmezo.aop.shared;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;

import org.junit.Test;

public class SqlContextManagerTest
{
	/** A statement whose driver gives no URL in the connection's metadata. */
	private static Statement statementWithoutUrl()
	{
		final Object md = proxy(DatabaseMetaData.class, null);
		final Object con = proxy(Connection.class, md);
		return (Statement) proxy(Statement.class, con);
	}

	private static Object proxy(Class<?> type, final Object answer)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				if (m.getName().equals("getDatabaseProductName")) return "DB";
				if (m.getName().equals("getDatabaseMajorVersion")) return 1;
				return answer;
			}
		});
	}

	private static long count(String sql)
	{
		for (Context c : new SqlContextManager().getCollection())
		{
			if (((SqlContext) c).getKey().equals(sql)) return ((SqlContext) c).getCount();
		}
		return 0;
	}

	@Test
	public void statementAfterUnreadableMetadataIsTimed() throws Exception
	{
		SqlContextManager.getContext("g1", "select 1 from sqlctx_first", statementWithoutUrl());
		SqlContextManager.endInvocation("g1");
		SqlContextManager.getContext("g2", "select 2 from sqlctx_second", statementWithoutUrl());
		SqlContextManager.endInvocation("g2");
		assertEquals(1, count("select 1 from sqlctx_first"));
		assertEquals(1, count("select 2 from sqlctx_second"));
	}
}
