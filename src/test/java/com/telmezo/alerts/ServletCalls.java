/*
 * Runs one GET request through a servlet in the tests: the request carries only the given
 * parameters, and the body written to the response's output stream is returned.
 */
package com.telmezo.alerts;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCalls {

	public static byte[] call(HttpServlet servlet, String... params) throws Exception {
		final Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(ServletCalls.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getParameter")) {
							return map.get(args[0]);
						} else if (method.getName().equals("getParameterNames")) {
							return Collections.enumeration(map.keySet());
						} else if (method.getName().equals("getMethod")) {
							return "GET";
						}
						return null;
					}
				});
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}
			public boolean isReady() {
				return true;
			}
			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(ServletCalls.class.getClassLoader(),
				new Class[] { HttpServletResponse.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getOutputStream") ? out : null;
					}
				});
		servlet.service(req, res);
		return body.toByteArray();
	}
}
