/*
 * Records HTTP response samples into two static lists capped at 1000 entries each: status code,
 * URI, client IP and a timestamp. The two-argument setRequest unwraps a wrapped request by
 * reflection and records only when it is called from a WebLogic SelfTuningWorkManager thread. The
 * URI-taking overloads take the request and URI directly and can supply their own time. getIp
 * resolves the client address for both paths. collections is the profiling view that getCollection
 * reads and clearData empties, while realCollections is read only through copies from
 * getRealErrorCollection and is never cleared here.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.util.MethodInvoker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class HttpResponseManager extends BaseContextManager{
	
	public static LinkedList<HttpResponseContext> collections = new LinkedList<HttpResponseContext>();
	public static LinkedList<HttpResponseContext> realCollections = new LinkedList<HttpResponseContext>();
	
	/**
	 * The lists are static, so every caller of getInstnace sees the same data whatever instance it
	 * holds.
	 */
	private static HttpResponseManager instance = new HttpResponseManager();
	private static final String SELF_TUNING_WORK_MANAGER = "weblogic.work.SelfTuningWorkManager";	

	public static HttpResponseManager getInstnace() {
		return instance;
	}
	
	public static void setRequest(Object request, int code) {
		try {
			HttpResponseContext context = null;
			boolean selfTuningManager = false;
			// A fresh Throwable captures the current call stack. Any frame whose class name
			// contains the work manager name marks the call as running on a server work thread;
			// otherwise the method returns and nothing is recorded.
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
	        for (StackTraceElement stackTraceElement : stackTrace) {
	            if (stackTraceElement.getClassName().contains(SELF_TUNING_WORK_MANAGER)) {
	            	selfTuningManager = true;
	            	break;
	            }
	        }
	        if (!selfTuningManager) {
	        	return;
	        }
			context = new HttpResponseContext("K");
			Method method = null;
			Field f = null;
			String ip = "";
				// The argument must hold a declared field named "request" whose value has a public
				// getRequestURI. A missing field or method throws, and the outer catch swallows
				// it, so no sample is added.
				f = request.getClass().getDeclaredField("request");
				f.setAccessible(true);
				Object object = f.get(request);
				method = object.getClass().getMethod("getRequestURI");
				Object uri = method.invoke(object);
				ip = getIp(object);
				context.setCode(code);
				context.setUri(uri+"");
				context.setIp(ip);
				context.setTime(System.currentTimeMillis());
				synchronized (HttpResponseManager.class) {
				collections.add(context);
				// Checked after every add, so the list never holds more than 1000 entries once the
				// call returns.
				if (collections.size()>1000) {
					collections.removeFirst();
				}

				HttpResponseContext realContext = new HttpResponseContext("K");
				realContext.setCode(code);
				realContext.setUri(uri+"");
				realContext.setIp(ip);
				realContext.setTime(System.currentTimeMillis());
				realCollections.add(context);
				if (realCollections.size()>1000) {
					realCollections.removeFirst();
				}
				}
			} catch (Exception e) {
			}
	}

	public static void setRequest(Object response, Object request, int code, String uri) {
		// Stamps the sample with the current time; the five-argument overload lets callers pass an
		// earlier time.
		setRequest(response, request, code, uri, System.currentTimeMillis());
	}
	
	public static void setRequest(Object response, Object request, int code, String uri, long time) {
		try {
			String ip = "";
				ip = getIp(request);
				HttpResponseContext context = new HttpResponseContext("K");
				context.setCode(code);
				context.setUri(uri+"");
				context.setIp(ip);
				context.setTime(time);
				synchronized (HttpResponseManager.class) {
				collections.add(context);
				if (collections.size()>1000) {
					collections.removeFirst();
				}

				HttpResponseContext realContext = new HttpResponseContext("K");
				realContext.setCode(code);
				realContext.setUri(uri+"");
				realContext.setIp(ip);
				realContext.setTime(time);
				realCollections.add(context);
				if (realCollections.size()>1000) {
					realCollections.removeFirst();
				}
				}
			} catch (Exception e) {
			}
	}

	public static String getIp(Object req) {
		String ip = null;
		try {
			// Header names are compared case-insensitively. Each matching header overwrites ip, so
			// when several X-Forwarded-For headers are present, the last one enumerated wins.
			Enumeration<String> headerNames = (Enumeration<String>) MethodInvoker.invoke(req, "getHeaderNames",
							MethodInvoker.EMPTY_CLASS_ARR, MethodInvoker.EMPTY_OBJECT_ARR);
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if (headerName.equalsIgnoreCase("X-Forwarded-For")){
            	ip = RUMManager.getIPfromXFFHeader((String)MethodInvoker.invoke(req, "getHeader",
        				new Class[] { String.class }, new String[] { headerName }));            	
            }           
       	}
		} catch ( Exception e )
		{
			// no-op
		}
		// Example: with no X-Forwarded-For header, ip is still null and getRemoteAddr supplies it.
		// A header that resolves to "unknown", "null" or an empty string takes the same fallback.
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip) || "null".equalsIgnoreCase(ip)) {
	           try {
				ip = (String)MethodInvoker.invoke(req, "getRemoteAddr", 
						MethodInvoker.EMPTY_CLASS_ARR, MethodInvoker.EMPTY_OBJECT_ARR);
			} catch (Exception e) {
				// no-op
			}
	       }
		// The result is never null: it is trimmed, or "" when neither source gave a value.
		if (ip != null) {
			ip = ip.trim(); 
		} else {
			ip = "";
		}
		return ip;
	}
	
	/**
	 * Only collections is emptied; realCollections keeps its entries.
	 */
	public void clearData() {
		synchronized (HttpResponseManager.class) {
			collections.clear();
		}
	}
	
	public synchronized Context[] getCollection() {
		synchronized (HttpResponseManager.class) {
			return collections.toArray(new HttpResponseContext[0]);
		}
	}

	@Override
	public String getName() {
		return "HttpResponseProfiling";
	}
	
	@Override
	public void setStatus(boolean status) {
		super.setStatus(status);
	}
	
	/**
	 * Returns a copy, so callers can iterate without touching the live list. This locks on the
	 * class, the same lock the writers, clearData and getCollection take.
	 */
	public static synchronized List<HttpResponseContext> getRealErrorCollection() {
		List<HttpResponseContext> aux = new ArrayList<HttpResponseContext>();
		aux.addAll(realCollections);
		return aux;
	}
}
