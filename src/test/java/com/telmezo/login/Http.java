/*
 * Test stand-ins for a servlet container's request, response and session, built as dynamic proxies:
 * a request with a method, URI, parameters and a session; a response that records status,
 * redirect and written text; a session with attributes that can be invalidated.
 */
package com.telmezo.login;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Static factories and holder classes only; each proxy answers the methods it handles and falls
 * back to defaultValue for the rest.
 */
public final class Http
{
	/**
	 * A URI starting with this prefix gets it as its context path and the rest as its servlet
	 * path. "/applicare/login.jsp" gives "/applicare" and "/login.jsp"; "/x.jsp" gives "" and
	 * "/x.jsp".
	 */
	public static final String CONTEXT = "/applicare";

	/** Session attributes, shared by the proxy; invalidated tells whether invalidate() ran. */
	public static class Session
	{
		public final Map<String, Object> attributes = new HashMap<String, Object>();
		public boolean invalidated = false;
		/**
		 * Hex of System.nanoTime, so sessions made at different moments get different ids.
		 */
		public final String id = Long.toHexString(System.nanoTime());
		public final HttpSession proxy = (HttpSession) Proxy.newProxyInstance(Http.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						String n = m.getName();
						if (n.equals("getAttribute")) return attributes.get(a[0]);
						// Setting null removes the attribute, as the Servlet API specifies for
						// setAttribute.
						if (n.equals("setAttribute")) { if (a[1] == null) attributes.remove(a[0]); else attributes.put((String) a[0], a[1]); return null; }
						if (n.equals("removeAttribute")) { attributes.remove(a[0]); return null; }
						if (n.equals("getAttributeNames")) return Collections.enumeration(attributes.keySet());
						// Clears the attributes and records the call. Afterwards the proxy still
						// answers, returning null for every attribute instead of throwing
						// IllegalStateException.
						if (n.equals("invalidate")) { invalidated = true; attributes.clear(); return null; }
						if (n.equals("getId")) return id;
						// Creation and last-access times are both just the current time at each
						// call.
						if (n.equals("getCreationTime") || n.equals("getLastAccessedTime")) return System.currentTimeMillis();
						return defaultValue(m);
					}
				});
	}

	/** Response: status, redirect location and body as the code left them. */
	public static class Response
	{
		/**
		 * Stays 200 unless setStatus, sendError or sendRedirect changes it.
		 */
		public int status = 200;
		public String redirect;
		public boolean committed = false;
		public final StringWriter text = new StringWriter();
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		public final HttpServletResponse proxy = (HttpServletResponse) Proxy.newProxyInstance(Http.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						String n = m.getName();
						if (n.equals("sendRedirect"))
						{
							// A second sendRedirect or sendError after commit throws, as a
							// container would, so code that writes a response twice is caught.
							if (committed) throw new IllegalStateException("response already committed");
							// A redirect sets status 302 and marks the response committed.
							redirect = (String) a[0]; status = 302; committed = true; return null;
						}
						if (n.equals("sendError"))
						{
							if (committed) throw new IllegalStateException("response already committed");
							status = (Integer) a[0]; committed = true; return null;
						}
						// Unlike sendError, setStatus does not commit, so a redirect or error may
						// still follow it.
						if (n.equals("setStatus")) { status = (Integer) a[0]; return null; }
						if (n.equals("getStatus")) return status;
						if (n.equals("isCommitted")) return committed;
						// encodeURL, encodeRedirectURL and the other encode methods return their
						// argument unchanged.
						if (n.startsWith("encode")) return a[0];
						// Each call makes a new auto-flushing PrintWriter over the same
						// StringWriter, so output from several calls adds up in text without a
						// flush or close.
						if (n.equals("getWriter")) return new PrintWriter(text, true);
						// Bytes written through the stream land in bytes, separate from text
						// written through getWriter.
						if (n.equals("getOutputStream")) return new ServletOutputStream()
						{
							public void write(int b) { bytes.write(b); }
							public boolean isReady() { return true; }
							public void setWriteListener(WriteListener l) { }
						};
						return defaultValue(m);
					}
				});
	}

	/**
	 * Parameters hold one value per name. A null params map becomes an empty one; otherwise the
	 * caller's own map is used, so later changes to it show in the request.
	 */
	public static HttpServletRequest request(final String method, final String uri, Map<String, String> params, final Session session)
	{
		final Map<String, String> parameters = params == null ? new LinkedHashMap<String, String>() : params;
		// Request attributes live only as long as this proxy.
		final Map<String, Object> attributes = new HashMap<String, Object>();
		final String context = uri.startsWith(CONTEXT) ? CONTEXT : "";
		return (HttpServletRequest) Proxy.newProxyInstance(Http.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						String n = m.getName();
						if (n.equals("getMethod")) return method;
						if (n.equals("getRequestURI")) return uri;
						if (n.equals("getContextPath")) return context;
						// The servlet path is the URI minus the context part worked out above.
						if (n.equals("getServletPath")) return uri.substring(context.length());
						if (n.equals("getRequestURL")) return new StringBuffer("http://127.0.0.1:8080" + uri);
						// Always null, even when parameters are set; they are reached only through
						// the parameter methods.
						if (n.equals("getQueryString")) return null;
						if (n.equals("getParameter")) return parameters.get(a[0]);
						if (n.equals("getParameterNames")) return Collections.enumeration(parameters.keySet());
						if (n.equals("getParameterMap"))
						{
							Map<String, String[]> map = new LinkedHashMap<String, String[]>();
							// A new map is built on each call, every value wrapped in a
							// one-element array.
							for (Map.Entry<String, String> e : parameters.entrySet()) map.put(e.getKey(), new String[] { e.getValue() });
							return map;
						}
						if (n.equals("getParameterValues")) return parameters.containsKey(a[0]) ? new String[] { parameters.get(a[0]) } : null;
						// With or without a create flag, every getSession call returns the same
						// session proxy, or null when none was given.
						if (n.equals("getSession")) return session == null ? null : session.proxy;
						if (n.equals("getRequestedSessionId")) return session == null ? null : session.id;
						if (n.equals("getAttribute")) return attributes.get(a[0]);
						if (n.equals("setAttribute")) { attributes.put((String) a[0], a[1]); return null; }
						if (n.equals("removeAttribute")) { attributes.remove(a[0]); return null; }
						if (n.equals("getAttributeNames")) return Collections.enumeration(attributes.keySet());
						// Header names, header values and locales come back as empty enumerations
						// rather than null.
						if (n.equals("getHeaders") || n.equals("getHeaderNames") || n.equals("getLocales")) return Collections.enumeration(Collections.emptyList());
						if (n.equals("getScheme")) return "http";
						if (n.equals("getServerName") || n.equals("getLocalAddr") || n.equals("getRemoteAddr")) return "127.0.0.1";
						if (n.equals("getServerPort") || n.equals("getLocalPort")) return 8080;
						return defaultValue(m);
					}
				});
	}

	/**
	 * A proxy method whose return type is primitive cannot return null, because unboxing it would
	 * throw NullPointerException. boolean, int and long therefore get false, 0 and 0L, and every
	 * other type gets null.
	 */
	static Object defaultValue(Method m)
	{
		Class<?> t = m.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == long.class) return 0L;
		return null;
	}
}
