/*
 * Small request/response fakes for driving servlets and controllers in tests: a request with
 * the given parameters and session attributes, and a response whose body (stream or writer) lands
 * in a byte buffer and whose error status and redirect are recorded, and a request body read from
 * bytes. Methods the controllers do not use answer null (or 0/false).
 */
package com.telmezo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class FakeHttp
{
	public static HttpServletRequest request(final Map<String, String> params, final Map<String, Object> session)
	{
		final HttpSession s = (HttpSession) proxy(HttpSession.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				if (m.getName().equals("getAttribute")) return session.get(a[0]);
				if (m.getName().equals("setAttribute")) return session.put((String) a[0], a[1]);
				if (m.getName().equals("removeAttribute")) return session.remove(a[0]);
				if (m.getName().equals("getId")) return "test-session";
				return defaultValue(m);
			}
		});
		return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				if (m.getName().equals("getParameter")) return params.get(a[0]);
				if (m.getName().equals("getParameterNames")) return Collections.enumeration(params.keySet());
				if (m.getName().equals("getParameterMap")) return new HashMap<String, String>(params);
				if (m.getName().equals("getSession")) return s;
				if (m.getName().equals("getMethod")) return "GET";
				if (m.getName().equals("getScheme")) return "http";
				if (m.getName().equals("getServerName")) return "127.0.0.1";
				if (m.getName().equals("getContextPath")) return "/applicare_agent";
				if (m.getName().equals("getServletPath")) return "/dashboard";
				return defaultValue(m);
			}
		});
	}

	public static HttpServletResponse response(final ByteArrayOutputStream out)
	{
		return response(out, new HashMap<String, Object>());
	}

	/**
	 * @param sent receives the status of sendError/setStatus under "status" and the target of
	 *            sendRedirect under "redirect"
	 */
	public static HttpServletResponse response(final ByteArrayOutputStream out, final Map<String, Object> sent)
	{
		final ServletOutputStream sos = new ServletOutputStream()
		{
			public void write(int b)
			{
				out.write(b);
			}

			public boolean isReady()
			{
				return true;
			}

			public void setWriteListener(WriteListener l)
			{
			}
		};
		final PrintWriter writer = new PrintWriter(sos, true);
		return (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				if (m.getName().equals("getOutputStream")) return sos;
				if (m.getName().equals("getWriter")) return writer;
				if (m.getName().equals("sendError") || m.getName().equals("setStatus")) sent.put("status", a[0]);
				if (m.getName().equals("sendRedirect")) sent.put("redirect", a[0]);
				return defaultValue(m);
			}
		});
	}

	/**
	 * @return the body written so far, after flushing the writer
	 */
	public static String body(HttpServletResponse res, ByteArrayOutputStream out) throws Exception
	{
		res.getWriter().flush();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * Runs one request with the given parameters (key, value, ...) through the servlet.
	 * @return the body it wrote
	 */
	public static byte[] call(HttpServlet servlet, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = response(out);
		servlet.service(request(params(params), new HashMap<String, Object>()), res);
		res.getWriter().flush();
		return out.toByteArray();
	}

	/** A request body that reads the given bytes. */
	public static ServletInputStream input(byte[] bytes)
	{
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		return new ServletInputStream()
		{
			public int read()
			{
				return in.read();
			}

			public boolean isFinished()
			{
				return in.available() == 0;
			}

			public boolean isReady()
			{
				return true;
			}

			public void setReadListener(ReadListener l)
			{
			}
		};
	}

	public static Map<String, String> params(String... keysAndValues)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Object proxy(Class<?> type, InvocationHandler h)
	{
		return Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class<?>[] { type }, h);
	}

	private static Object defaultValue(Method m)
	{
		Class<?> t = m.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		return null;
	}
}
