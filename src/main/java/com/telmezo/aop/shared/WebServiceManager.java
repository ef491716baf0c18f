/*
 * Times outbound web-service and HTTP client calls and keeps per-endpoint statistics and error
 * records for them. Start methods put a Descriptor in a per-thread slot, find or create a
 * WebServiceContext in the shared bounded cache, and open diagnostic and business-trace scopes
 * named "webservice:" plus the call key. The matching end methods check that the call being closed
 * is the open one, close the scopes, add the elapsed milliseconds to the context and clear the
 * slot. Separate slots keep operation-style calls (cflow), URI-based calls (jerseyCflow) and
 * message-context or raw HTTP calls (jaxwsCflow) apart, while wsErrorCflow carries the data that
 * endWithError copies into errorCache. On each thread a start must come before its end, and a
 * start made while a slot is already set is ignored, so the outermost call is the one timed.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.domain.AlertDef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebServiceManager extends BaseContextManager {
	/**
	 * Parameter types for the reflective lookups of getFirstHeader and getProperty, which each
	 * take one String.
	 */
	private static Class<?>[] STRING_CLASS_ARR = new Class[] {String.class};
	
	/**
	 * Property name that getEndPointAddress reads the endpoint from; the value is cut at its first
	 * '?'.
	 */
	private static String END_POINT_ADDRESS_KEY = "javax.xml.rpc.service.endpoint.address";

	/**
	 * Property name that getEndPointAddress reads the operation name from; both properties must be
	 * present before a call is timed.
	 */
	private static String OPERATION_NAME_KEY = "weblogic.wsee.ws.dispatch.client.OperationName";
	
	/**
	 * Upper bound on entries for each access-ordered map below; putting entry 5001 evicts the
	 * least recently used one.
	 */
	private static final int MAX_SIZE = 5000;
	/**
	 * Property name that getEndPoint scans for in message contexts that are not of the axis2 kind.
	 */
	private static final String TRANSPORT_URL = "transport.url";
	
	/**
	 * Increased by endWithError every time it finds an open error context, whether or not a
	 * Throwable was passed.
	 */
	public static int errors = 0;
	
	//web service alert defs are stored in this list
	private static List<AlertDef> webServiceAlertDefinitions = Collections.synchronizedList(new ArrayList<AlertDef>());
	
	//error alerts are kept in this list
	public static List<AlertDef> errorAlertList = Collections.synchronizedList(new ArrayList<AlertDef>());
	
	//clear alerts are kept in this list
	public static List<AlertDef> clearAlertList = Collections.synchronizedList(new ArrayList<AlertDef>());
	
	//web service alert defs are stored in this map. Needed for quick access of web service alert defs.
	static Map<String, AlertDef> webServiceAlertDefinitionMap = Collections.synchronizedMap(new LinkedHashMap<String, AlertDef>(MAX_SIZE, 0.75f, true) {

		private static final long serialVersionUID = 1L;


		// The map is built with accessOrder true, so eldest is the entry least recently read or
		// written, and the map works as an LRU cache capped at MAX_SIZE.
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, AlertDef> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}
	});
	
	
	/**
	 * Shared statistics store. Operation-style calls use the key "endpoint,operation" and URI or
	 * HTTP calls use the endpoint alone. Each get counts as an access and moves the entry to the
	 * young end, so frequently used endpoints survive eviction.
	 */
	static Map<String, BaseContext> cache = Collections.synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_SIZE, 0.75f, true) {

		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, BaseContext> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}
	});
	
	/**
	 * Per-call record kept in a thread-local from start to end. startTime is in milliseconds and
	 * gives the elapsed time at the end. methodName stays null on the URI path, and on the HTTP
	 * paths unless startHttp stores the payload scope name in it.
	 */
	private static class Descriptor {
		private long startTime;
		private String methodName;
		private String endPointAddress;
	}
	
	/**
	 * Raw ThreadLocal, so every read is cast to Descriptor; null means no operation-style call is
	 * open on this thread.
	 */
	private static final ThreadLocal cflow = new ThreadLocal() {		
		protected Object initialValue() {
			return null;		
		}
	};
	
	/**
	 * Each thread lazily gets its own holder, so a start can replace holder.context in place and
	 * endWithError can clear it.
	 */
	private static final ThreadLocal<ContextHolder> wsErrorCflow = new ThreadLocal<ContextHolder>() {		
		protected ContextHolder initialValue() {
			return new ContextHolder();		
		}
	};
	
	/**
	 * Filled by endWithError, one entry per ended call that carried a Throwable;
	 * getErrorCollection returns snapshots of it.
	 */
	public static List<WebServiceErrorContext> errorCache = Collections.synchronizedList(new ArrayList<WebServiceErrorContext>());

	/**
	 * The same error records for the dashboard's real-time view; emptied when it grows past
	 * MAX_SIZE.
	 */
	private static List<WebServiceErrorContext> realErrorCache = Collections.synchronizedList(new ArrayList<WebServiceErrorContext>());

	/**
	 * Set from the aspect configuration: whether errors of a running request are also recorded
	 * against the web-service call open on its thread.
	 */
	private static boolean enabled = false;
	
	/**
	 * Only records the name and start time in cflow. It creates no cache entry and opens no scope;
	 * only methodName is read.
	 */
	public static void getContext(Object methodName, Object unused1, Object unused2, Object unused3) {
		if (cflow.get() != null)
			return;
		
		Descriptor d = new Descriptor();
		d.methodName = methodName.toString();
		d.startTime = System.currentTimeMillis();
		cflow.set(d);
	}
	
	/**
	 * Keys the call as endpoint + ',' + method; for example, method "op" on endpoint "e" gives
	 * "e,op". endInvocation and endgetEndPointAddress rebuild the same key from the Descriptor.
	 */
	public static void getContext(Object methodName, Object endPointAddress) {
		if (cflow.get() != null)
			return;
		
		Descriptor d = new Descriptor();
		d.methodName = methodName.toString();
		d.endPointAddress = endPointAddress.toString();
		d.startTime = System.currentTimeMillis();
		cflow.set(d);
		
		String key = d.endPointAddress + ',' + d.methodName;
		WebServiceContext webServiceContext = null;
		webServiceContext = (WebServiceContext)cache.get(key);
		if (webServiceContext == null) {
			webServiceContext = new WebServiceContext(key);
			cache.put(key, webServiceContext);
		}
		// Scope names must match character for character the ones passed to end(), which all come
		// from the same key.
		DiagnosticContextManager.start("webservice:"+key);		
		
		// Opened after the diagnostic scope; every end path closes the two in the same order.
		BusinessTxnContextManager.startTrace("webservice:"+key);
		
		//when web service call is started the data is also put to the error cflow
		wsErrorCflow.get().context = new WebServiceErrorContext(d.methodName, Config.getServerName(), d.endPointAddress, d.startTime);
		
	}
	
	/**
	 * Separate slot, so a URI-based call can be open on the same thread as an operation-style or
	 * HTTP call without either blocking the other.
	 */
	private static final ThreadLocal<Descriptor> jerseyCflow = new ThreadLocal<Descriptor>() {		
		protected Descriptor initialValue() {
			return null;		
		}
	};
	
	/**
	 * Same start sequence as the two-argument getContext, but the key is the endpoint alone, built
	 * by getUrl; methodName stays null, including in the error context.
	 */
	public static void getJerseyContext(URI uri) {
		if (jerseyCflow.get() != null)
			return;
		
		Descriptor d = new Descriptor();
		//remove params
		String[] urlArr = getUrl(uri).split("\\?");
		// Keeps only the text before the first '?'. With host h, no explicit port and path /p, the
		// endpoint becomes "h:-1/p".
		d.endPointAddress = urlArr[0];	
		d.startTime = System.currentTimeMillis();
		jerseyCflow.set(d);
		
		
		WebServiceContext webServiceContext = null;
		webServiceContext = (WebServiceContext)cache.get(d.endPointAddress);
		if (webServiceContext == null) {
			webServiceContext = new WebServiceContext(d.endPointAddress);
			cache.put(d.endPointAddress, webServiceContext);
		}
		DiagnosticContextManager.start("webservice:"+d.endPointAddress);		
		
		BusinessTxnContextManager.startTrace("webservice:"+d.endPointAddress);
		
		//when web service call is started the data is also put to the error cflow
		wsErrorCflow.get().context = new WebServiceErrorContext(d.methodName, Config.getServerName(), d.endPointAddress, d.startTime);
		
		
	}
	
	/**
	 * Reads the URI from the request object by calling its public getURI() through reflection. If
	 * the object has no such method, it returns before any state is set.
	 */
	public static void getJerseyContext(Class c, Object clientReq) {
		if (jerseyCflow.get() != null) {
			return;
		}
		
		Method method = getMethod(clientReq);
		if (method == null) {
			return;
		}
		
		URI uri = null;
		uri = getURI(method, clientReq);
		
		Descriptor d = new Descriptor();
		//remove params
		String[] urlArr = getUrl(uri).split("\\?");
		d.endPointAddress = urlArr[0];	
		d.startTime = System.currentTimeMillis();
		jerseyCflow.set(d);
		
		
		WebServiceContext webServiceContext = null;
		webServiceContext = (WebServiceContext)cache.get(d.endPointAddress);
		if (webServiceContext == null) {
			webServiceContext = new WebServiceContext(d.endPointAddress);
			cache.put(d.endPointAddress, webServiceContext);
		}
		DiagnosticContextManager.start("webservice:"+d.endPointAddress);		
		
		BusinessTxnContextManager.startTrace("webservice:"+d.endPointAddress);
		
		//when web service call is started the data is also put to the error cflow
		wsErrorCflow.get().context = new WebServiceErrorContext(d.methodName, Config.getServerName(), d.endPointAddress, d.startTime);
		
		
	}
	
	/**
	 * Shared empty arrays, passed to every no-argument reflective lookup and call.
	 */
	private static Class<?>[] EMPTY_CLASS_ARR = new Class[0];
	private static Object[] EMPTY_OBJECT_ARR = new Object[0];
	/**
	 * Class.getMethod finds only public methods, including inherited ones; null means the request
	 * does not expose a request line.
	 */
	private static Method getRequestLineMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getRequestLine", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	/**
	 * Looks for getURI on the request object itself; a null result makes both Jersey start and end
	 * return early.
	 */
	private static Method getMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getURI", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	/**
	 * Looks for getUri, with a lowercase "ri", on the request-line object; unlike the other
	 * lookups it also prints the stack trace.
	 */
	private static Method getHttpURIMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getUri", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static Method getContentMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getContent", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	
	private static Method getEntityMethod(Object clientReq) {
		try {
			return clientReq.getClass().getMethod("getEntity", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	
	/**
	 * Invocation failures are logged at level 1 and turned into a null return. The cast result is
	 * the URI that getUrl turns into the endpoint key.
	 */
	private static URI getURI(Method method, Object clientReq) {
		URI uri = null;
		try {
			method.setAccessible(true);
			uri = (URI)method.invoke(clientReq, EMPTY_OBJECT_ARR);			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e); 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e);
		}
		return uri;
	}
	
	/**
	 * Works as a general no-argument invoker despite its name; getHttpEntity also uses it to call
	 * getEntity and isRepeatable.
	 */
	private static Object getRequestLineObject(Method method, Object clientReq) {
		Object requestLine = null;
		try {
			method.setAccessible(true);
			requestLine = method.invoke(clientReq, EMPTY_OBJECT_ARR);			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e); 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e);
		}
		return requestLine;
	}
	
	
	
	
	
	
	/**
	 * Shared by the message-context path and the raw HTTP path. It is set only through putCache
	 * and cleared only by clearContext.
	 */
	private static final ThreadLocal<Descriptor> jaxwsCflow = new ThreadLocal<Descriptor>() {		
		protected Descriptor initialValue() {
			return null;		
		}
	};
	
	/**
	 * Nested sends are ignored while a call is open. Otherwise getEndPoint resolves the address,
	 * putCache starts the timing, and both trace scopes open under that address.
	 */
	public static void getHttpSender(Object messageContext) throws NoSuchMethodException {
		if (jaxwsCflow.get() != null)
			return;
		
		String endPointAddress = null;
		
		endPointAddress = getEndPoint(messageContext);				
		
		if (endPointAddress == null) return;
		putCache(endPointAddress);
		
		
		DiagnosticContextManager.start("webservice:"+endPointAddress);		
		
		BusinessTxnContextManager.startTrace("webservice:"+endPointAddress);
		
	}
	
	/**
	 * Looks up getTo outside the try block, so a missing getTo reaches the caller as
	 * NoSuchMethodException. Failures inside the try, from getTo() or getAddress(), are logged at
	 * level 0 and give null.
	 */
	private static String getEndPoint2(Object messageContext) throws NoSuchMethodException {
		Object endPointReference = null;
		Method m = messageContext.getClass().getMethod("getTo");
		try {
			endPointReference = m.invoke(messageContext, EMPTY_OBJECT_ARR);
			m = endPointReference.getClass().getMethod("getAddress");
			return (String)m.invoke(endPointReference, EMPTY_OBJECT_ARR);
		} catch (Exception e) {
			Log.print(0, "Error getting reference", e);
		}
		return null;
	}

	/**
	 * Does nothing for a null address. Otherwise it always sets jaxwsCflow, replacing any
	 * Descriptor already there, and makes sure the cache holds a context for the address.
	 */
	private static void putCache(String endPointAddress) {
		if  (endPointAddress != null) {
			Descriptor d = new Descriptor();
			d.endPointAddress = endPointAddress;		
			d.startTime = System.currentTimeMillis();
			jaxwsCflow.set(d);
			
			WebServiceContext webServiceContext = null;
			webServiceContext = (WebServiceContext)cache.get(endPointAddress);
			if (webServiceContext == null) {
				webServiceContext = new WebServiceContext(endPointAddress);			
				cache.put(endPointAddress, webServiceContext);
			}
		}
	}

	/**
	 * Returns the string form of the first HOST header with its first six characters removed. Any
	 * reflection failure prints a stack trace and returns null.
	 */
	private static String getHost(Object httpReq) {
		Method header = null;
		try {
			header = httpReq.getClass().getMethod("getFirstHeader", STRING_CLASS_ARR);
			
			if (header == null) return null;
			header.setAccessible(true);
			String host = header.invoke(httpReq, "HOST").toString().substring(6);
			return host;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the address as host + path. For example, host "h" and request line URI "/a?b" give
	 * "h/a". The address is registered with putCache, then the scopes and the error context open.
	 * Unlike getHttpSender there is no nested-call guard, so every call restarts jaxwsCflow.
	 */
	public static void startHttp(Object httpRequest, Object httpClientConnection, Object httpContext) {
		String[] uri = getHttpURI(httpRequest).split("\\?");
		String uriStr = uri[0];
		
		String address = getHost(httpRequest) + uriStr;
		
		putCache(address);
		
		// A non-empty list means a business transaction is registered for this path, and only then
		// is a repeatable request body read.
		List<BusinessTxnContext> contexts = BusinessTxnContextManager.getContexts(uriStr, null);
		String input = "";
		if (contexts != null && contexts.size() > 0) {
			InputStream httpEntity = getHttpEntity(httpRequest);
			if (httpEntity != null) {
				input = getStringFromInputStream(httpEntity);
				// The body is appended after a fixed marker, so the scope names carry the payload.
				// The cache key was already registered without it by putCache.
				address += "$$$Trace$$$Payload:" + input;
				jaxwsCflow.get().methodName = address;
			}
		}
		
		DiagnosticContextManager.start("webservice:"+address);		
		
		BusinessTxnContextManager.startTrace("webservice:"+address);
		
		//when web service call is started the data is also put to the error cflow
		wsErrorCflow.get().context = new WebServiceErrorContext(uriStr, Config.getServerName(), address, System.currentTimeMillis());
		
	}
	
	/**
	 * Follows getRequestLine() and then getUri(), and keeps the text before '?'. It returns null
	 * when the request has no request line or it is null. If the getUri call fails, uri stays ""
	 * and "" is returned.
	 */
	private static String getHttpURI(Object httpReq) {
		Method method = getRequestLineMethod(httpReq);
		if (method == null) return null;
		Object requestLineObj = getRequestLineObject(method, httpReq);
		if (requestLineObj == null) return null;
		
		Method uriMethod = getHttpURIMethod(requestLineObj);
		
		String uri = "";
		try {
			uriMethod.setAccessible(true);
			uri = (String)uriMethod.invoke(requestLineObj, EMPTY_OBJECT_ARR);			
		} catch (IllegalArgumentException e) {
			Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e); 
		} catch (IllegalAccessException e) {
			Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e);
		} catch (InvocationTargetException e) {
			Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e);
		}
		
		String[] uriArr = uri.split("\\?");
		return uriArr[0];		
	}
	
	/**
	 * Follows getEntity() and then getContent(), and returns null at the first step that is
	 * missing or gives null, or when the entity is not repeatable: its one stream is the body the
	 * request has yet to send.
	 */
	private static InputStream getHttpEntity(Object httpReq) {
		Method method = getEntityMethod(httpReq);
		if (method == null) return null;
		Object entityObject = getRequestLineObject(method, httpReq);
		if (entityObject == null) return null;
		try {
			if (!Boolean.TRUE.equals(getRequestLineObject(entityObject.getClass().getMethod("isRepeatable", EMPTY_CLASS_ARR), entityObject))) return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
		
		Method contentMethod = getContentMethod(entityObject);
		if (contentMethod == null) return null;
		
		InputStream inputStream = null;
		try {
			contentMethod.setAccessible(true);
			inputStream = (InputStream)contentMethod.invoke(entityObject, EMPTY_OBJECT_ARR);			
		} catch (IllegalArgumentException e) {
			Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e); 
		} catch (IllegalAccessException e) {
			Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e);
		} catch (InvocationTargetException e) {
			Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e);
		}
		return inputStream;
	}
	
	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * dropped. It uses the platform default charset. An IOException keeps what was read so far,
	 * and the reader, along with the stream under it, is always closed.
	 */
	private static String getStringFromInputStream(InputStream is) {
		 
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
 
		String line;
		try {
 
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					//ignore close failure
				}
			}
		}
		return sb.toString();
 
	}
	
	/**
	 * Uses the thread's error context, which the last start on this thread set. A Throwable is
	 * turned into "Class: message" followed by one stack frame per line, stored on the context and
	 * added to errorCache. A non-Throwable argument records nothing but still counts. Any failure
	 * is caught and logged, so no exception reaches the instrumented caller.
	 */
	public static void endWithError(String method, Object exception) {
		try {
			ContextHolder holder = wsErrorCflow.get();
			WebServiceErrorContext context = holder.context;
			
			Log.logError("Ending with error " + (context == null?"":context.getUri()));
			if (context == null) return;

			Throwable ex = null;
			if (exception != null && exception instanceof Throwable) {
				ex = (Throwable)exception;
			}
				
			
			if (ex != null){
				StringBuilder sb = new StringBuilder();
				sb.append(ex.getClass().getName()).append(": ").append(ex.getMessage()).append("\n");
				StackTraceElement[] l = ex.getStackTrace();
				for (int i=0; i<l.length; i++) {
					sb.append(l[i]).append("\n");
				}
				context.setException(sb.toString());
				Log.logError(sb.toString());
				context.setUri(context.getUri());
				context.setIp(context.getIp());
				
				errorCache.add(context);
				if (realErrorCache.size() > MAX_SIZE) {
					realErrorCache.clear();
				}
				realErrorCache.add(context);
			}
			
			// Counted and cleared only when a context existed, so a second error on the same call
			// does not count again.
			synchronized (WebServiceManager.class) { errors++; }
			holder.context = null;
		} catch (Throwable e) {
			Logger.log("HTTP error tracking error", e);
			
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));			
			Log.print(1, sw.toString());
		}
	}
	
	/**
	 * Recomputes host + path from the request and closes the scopes under that name, or under the
	 * payload name recorded at start for the same address. Elapsed time
	 * is added only when clearContext finds it equal to the address recorded at start.
	 */
	public static void endHttp(Object httpReq, Object httpClientConnection, Object httpClientContext) throws NoSuchMethodException {
		String endPoint = null;
		Descriptor descriptor = jaxwsCflow.get();
		if (descriptor == null)	return;
		endPoint = getHttpURI(httpReq);
		
		String address = getHost(httpReq) + endPoint;
		clearContext(address, descriptor);
		if (descriptor.methodName != null && descriptor.endPointAddress.equals(address)) address = descriptor.methodName;
		DiagnosticContextManager.end("webservice:"+address);
		BusinessTxnContextManager.endTrace("webservice:"+address);
	}	
	
	/**
	 * Does nothing unless the given endpoint equals the one recorded at start. When they differ,
	 * jaxwsCflow stays set, and getHttpSender on this thread keeps returning early until a
	 * matching end. If the context has been evicted from cache, the slot is cleared untimed.
	 */
	private static void clearContext(String endPoint, Descriptor descriptor) {
		if (endPoint == null || descriptor.endPointAddress == null || !descriptor.endPointAddress.equals(endPoint)) return;
		
		WebServiceContext context = (WebServiceContext)cache.get(descriptor.endPointAddress);
		if (context == null) {
			jaxwsCflow.remove();
			return;
		}
		
		
		
		// Elapsed time in milliseconds: a start at 1000 and an end at 1250 add an invocation of
		// 250.
		long time = System.currentTimeMillis() - descriptor.startTime;
		context.addInvocation(time);
		jaxwsCflow.remove();
	}
	
	/**
	 * Returns when no call is open. Otherwise it resolves the endpoint again from the message
	 * context and passes it to clearContext, which records the time only when it matches.
	 */
	public static void endHttpSender(Object messageContext) {
		String endPoint = null;
		Descriptor descriptor = jaxwsCflow.get();
		if (descriptor == null)	return;
		endPoint = getEndPoint(messageContext);
		
		
		DiagnosticContextManager.end("webservice:"+endPoint);		
		
		BusinessTxnContextManager.endTrace("webservice:"+endPoint);
		
		clearContext(endPoint, descriptor);
	}
	
	/**
	 * Class names containing "axis2" go through getTo().getAddress(). Any other context is scanned
	 * through getPropertyNames() for TRANSPORT_URL. Reflection failures are logged and give null.
	 */
	private static String getEndPoint(Object messageContext) {
		try {
			if  (messageContext.getClass().getName().contains("axis2")){            	
            	return getEndPoint2(messageContext);            
			}
			Method method = messageContext.getClass().getMethod("getPropertyNames", EMPTY_CLASS_ARR);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);            
            Object iterator = method.invoke(messageContext, EMPTY_OBJECT_ARR);            
            if (iterator == null) {
                return null;
            }
            
            Iterator iteratorObject =  (Iterator)iterator;
            while (iteratorObject.hasNext()) {
                
                Object key = iteratorObject.next();
                if (key == null) {
                    continue;
                }
                // The first transport.url property with a non-null value wins; its text before '?'
                // is the endpoint.
                if (key.toString().equals(TRANSPORT_URL)) {
                    Method hmethod = messageContext.getClass().getMethod("getProperty", STRING_CLASS_ARR);
                    hmethod.setAccessible(true);
                    Object pair = hmethod.invoke(messageContext, key.toString());
                    if (pair != null) {
                        String[] pairArr = pair.toString().split("\\?");
                        return pairArr[0];
                    }
                }
            }
            
            
		} catch (SecurityException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager SecurityException,  WebService collection failed", e); 
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager NoSuchMethodException,  WebService collection failed", e);  
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e);  
		} catch (IllegalAccessException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e); 
		} catch (InvocationTargetException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e); 
		}
		return null;
	}
	
	/**
	 * Scans all property names first and starts timing only afterwards, so the order of the
	 * properties does not matter. A missing getPropertyNames is logged and ends the method; the
	 * later getProperty lookup can still throw NoSuchMethodException to the caller.
	 */
	public static void getEndPointAddress(Object messageContext) throws NoSuchMethodException {
		try {
		Method method;
		try {
			method = messageContext.getClass().getMethod("getPropertyNames", EMPTY_CLASS_ARR);
		} catch (NoSuchMethodException e) {
			Log.print(1, "WebServiceManager NoSuchMethodException, WebService collection failed", e);  
			return;
		}
		if (method == null) {
			return;
		}
		method.setAccessible(true);
		Object iterator = method.invoke(messageContext, EMPTY_OBJECT_ARR);
		if (iterator == null) {
			return;
		}
		Iterator iteratorObject =  (Iterator)iterator;
		String operationName = null;
		String endPointAddress = null;
		while (iteratorObject.hasNext()) {
			
			Object key = iteratorObject.next();
			// A null or non-String key ends the whole method, even if the two properties were
			// already found.
			if (key == null || !(key instanceof String)) {
				return;
			}
			if (key.toString().equals(END_POINT_ADDRESS_KEY)) {
				Method hmethod = messageContext.getClass().getMethod("getProperty", STRING_CLASS_ARR);
				hmethod.setAccessible(true);
				Object pair = hmethod.invoke(messageContext, key.toString());
				if (pair != null) {
					String[] pairArr = pair.toString().split("\\?");
					endPointAddress =  pairArr[0];
				}
			}
			else if (key.toString().equals(OPERATION_NAME_KEY)) {
				Method hmethod = messageContext.getClass().getMethod("getProperty", STRING_CLASS_ARR);
				hmethod.setAccessible(true);
				Object pair = hmethod.invoke(messageContext, key.toString());
				if (pair != null) {
					operationName= pair.toString();
				}				
			}				
		}
		// Both values are required. Operation-style calls use the same cflow slot and key format
		// as getContext, so endInvocation or endgetEndPointAddress can close them.
		if ((endPointAddress != null) && (operationName != null)) {
			// An open operation call on this thread takes precedence, and the inner one is not
			// timed.
			Descriptor descriptor = (Descriptor)cflow.get();
			if (descriptor != null)
				return;
			
			descriptor = new Descriptor();
			descriptor.methodName = operationName;
			descriptor.endPointAddress = endPointAddress;
			descriptor.startTime = System.currentTimeMillis();
			cflow.set(descriptor);
			
			WebServiceContext webServiceContext = null;
			String key = descriptor.endPointAddress + ',' + descriptor.methodName;
			webServiceContext = (WebServiceContext)cache.get(key);
			if (webServiceContext == null) {
				webServiceContext = new WebServiceContext(key);
				cache.put(key, webServiceContext);
			}
			DiagnosticContextManager.start("webservice:"+key);
			
			BusinessTxnContextManager.startTrace("webservice:"+key);			
		}
		return;
		} catch (SecurityException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager SecurityException, WebService collection failed", e); 
            return;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager IllegalArgumentException,  WebService collection failed", e); 
            return;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager IllegalAccessException,  WebService collection failed", e);  
            return;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
            Log.print(1, "WebServiceManager InvocationTargetException,  WebService collection failed", e); 
            return;
		}	
	}
	
	
	/**
	 * Closes the open operation-style call without reading the message context. The scopes always
	 * end; time is added only when the cached context still has this key, and a missing entry
	 * clears the slot untimed.
	 */
	public static void endgetEndPointAddress(Object MessageContext) {
		Descriptor descriptor = (Descriptor)cflow.get();
		if (descriptor == null)
			return;
			
		String key = descriptor.endPointAddress + ',' + descriptor.methodName;
		DiagnosticContextManager.end("webservice:"+key);
		
		BusinessTxnContextManager.endTrace("webservice:"+key);
		
		WebServiceContext context = (WebServiceContext)cache.get(key);
		if (context == null) {
			cflow.remove();
			return;
		}
		// Guards against a cache entry whose own key differs from the lookup key. On this path
		// cflow stays set.
		if (!context.getKey().equals(key)) {		
			return;
		}
		
		long time = System.currentTimeMillis() - descriptor.startTime;
		context.addInvocation(time);
		cflow.remove();
	}
	
	/**
	 * Called from pointcut after the web service method has been called
	 * @param methodName name of the invoked web service method
	 */
	public static void endInvocation(Object methodName, Object unused1, Object unused2, Object unused3) {
		// Closes the call only when the name matches the open Descriptor's methodName. For
		// example, a call opened by openStream has the name "" and is closed by closeConnection
		// passing "".
		String mName = methodName.toString();
		Descriptor d = (Descriptor)cflow.get();
		
		if (d==null)
			return;
		
		if (!mName.equals(d.methodName)) return;
		
		Descriptor descriptor = (Descriptor)cflow.get();
		String key = descriptor.endPointAddress + ',' + descriptor.methodName;
		DiagnosticContextManager.end("webservice:"+key);
		BusinessTxnContextManager.endTrace("webservice:"+key);
		WebServiceContext context = (WebServiceContext)cache.get(key);
		if (context == null) {
			cflow.remove();
			return;
		}
		
		if (!context.getKey().equals(key)) {			
			return;
		}
		
		long time = System.currentTimeMillis() - descriptor.startTime;
		context.addInvocation(time);
		cflow.remove();
	}
	
	/**
	 * Compares getUrl(uri) with the recorded endpoint. Because getUrl uses only host, port and
	 * path, the same URI normally matches what was stored at start. The scopes end before the
	 * cache check; the slot is cleared after a record, or untimed when the entry is missing.
	 */
	public static void endJerseyInvocation(URI uri) {
		if (jerseyCflow.get() == null) return;
		
		Descriptor d = jerseyCflow.get();
		
		String url = getUrl(uri);
		
		if (!url.equals(d.endPointAddress)) return;
		
		Descriptor descriptor = jerseyCflow.get();
		WebServiceContext context = (WebServiceContext)cache.get(descriptor.endPointAddress);
		DiagnosticContextManager.end("webservice:"+descriptor.endPointAddress);		
		BusinessTxnContextManager.endTrace("webservice:"+descriptor.endPointAddress);
		
		if (context == null) {
			jerseyCflow.remove();
			return;
		}
		
		if (!context.getKey().equals(descriptor.endPointAddress)) {		
			return;
		}
		
		long time = System.currentTimeMillis() - descriptor.startTime;
		context.addInvocation(time);
		jerseyCflow.remove();
		
	}
	
	/**
	 * Reads the URI from the request again through getURI(), so it can match the start made by the
	 * two-argument getJerseyContext.
	 */
	public static void endJerseyInvocation(Class c, Object clientReq) {
		if (jerseyCflow.get() == null) return;
		
		Descriptor d = jerseyCflow.get();
		
		Method method = getMethod(clientReq);
		if (method == null) {
			return;
		}
		URI uri = getURI(method, clientReq);
		String url = getUrl(uri);
		
		if (!url.equals(d.endPointAddress)) return;
		
		Descriptor descriptor = jerseyCflow.get();
		WebServiceContext context = (WebServiceContext)cache.get(descriptor.endPointAddress);
		DiagnosticContextManager.end("webservice:"+d.endPointAddress);		
		BusinessTxnContextManager.endTrace("webservice:"+d.endPointAddress);
		
		if (context == null) {
			jerseyCflow.remove();
			return;
		}
		
		if (!context.getKey().equals(descriptor.endPointAddress)) {		
			return;
		}
		
		long time = System.currentTimeMillis() - descriptor.startTime;
		context.addInvocation(time);
		jerseyCflow.remove();
		
	}
	
	/**
	 * Returns host + ':' + port + path. URI.getPort returns -1 when no port is given, and getPath
	 * leaves out the query and the fragment.
	 */
	private static String getUrl(URI uri) {
		return uri.getHost() + ':'+ uri.getPort() + (uri.getPath());
	}
	
	/**
	 * Accepts either an object whose class is org.apache.axis2.jaxws.util.WSDL4JWrapper, using its
	 * getWSDLLocation(), or a URLConnection, using its URL. Either one starts an operation-style
	 * call with the method name "", keyed "location,". All exceptions are swallowed, so the caller
	 * is never affected.
	 */
	public static void openStream(Object url) {
		try {
			if (url.getClass().getName().equals("org.apache.axis2.jaxws.util.WSDL4JWrapper")) {
				Method method=url.getClass().getMethod("getWSDLLocation");
				Object invoke = method.invoke(url);
				getContext("", invoke.toString());
				return;
			}
			if (url instanceof URLConnection) {
				getContext("",((URLConnection) url).getURL().toString());
			}
		}
		catch (Exception e) {
			// swallow
		}
	}
	/**
	 * For a WSDL4JWrapper or a URLConnection it ends the open operation-style call through
	 * endInvocation with the name "". Exceptions are swallowed.
	 */
	public static void closeConnection(Object url) {
		try {
			if (url.getClass().getName().equals("org.apache.axis2.jaxws.util.WSDL4JWrapper")) {
				Method method=url.getClass().getMethod("getWSDLLocation");
				Object invoke = method.invoke(url);
				endInvocation("", invoke.toString(), null, null);
				return;
			}
			if (url instanceof URLConnection) {
				endInvocation("",((URLConnection) url).getURL().toString(),null,null);
			}
		}
		catch (Exception e) {
			// swallow
		}
	}
	
	/**
	 * Removes any data in the manager cache
	 */
	public void clearData() {
		// Empties only the statistics cache. errorCache, the alert lists and the thread-local
		// slots are left as they are.
		if (cache!= null)
			cache.clear();
	}

	/**
	 * Retrieves manager data
	 */
	public Context[] getCollection() {
		// Every value put into cache by this class is a WebServiceContext, so the typed array
		// store succeeds.
		WebServiceContext[] ret = cache.values().toArray(new WebServiceContext[0]);
		return ret;
	}
	
	/**
	 * Bounded the same way as cache, with access order and at most MAX_SIZE entries. It maps
	 * String to Integer.
	 */
	static Map<String, Integer> list = Collections.synchronizedMap(new LinkedHashMap<String, Integer>(MAX_SIZE, 0.75f, true) {

		private static final long serialVersionUID = 1L;


		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<String, Integer> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}
	});


	/**
	 * Context Manager's name.
	 */
	@Override
	public String getName() {
		return "ExternalWebServices";
	}
	
	/**
	 * Returns a copy of {@link #errorCache}.
	 */
	public synchronized static List<WebServiceErrorContext> getErrorCollection(){
		// The snapshot is taken under the class lock; entries added later do not appear in the
		// returned list.
		List<WebServiceErrorContext> aux = new ArrayList<WebServiceErrorContext>();
		aux.addAll(errorCache);
		return aux;
		
	}
	
	/**
	 * The real-time error records whose endpoint address (without the "webservice:" prefix) is
	 * the given address.
	 */
	public static List<WebServiceErrorContext> getWSALLCollectionReal(String address) {
		List<WebServiceErrorContext> aux = new ArrayList<WebServiceErrorContext>();
		synchronized (realErrorCache) {
			for (WebServiceErrorContext context : realErrorCache) {
				if (context.getUri() != null && context.getUri().replace("webservice:", "").trim().equals(address)) {
					aux.add(context);
				}
			}
		}
		return aux;
	}

	/**
	 * An exception raised in the request running on this thread is recorded, as endWithError
	 * records a failing call, against the web-service call last opened on the thread.
	 */
	public static void endWithErrorNew(HttpContext httpContext, Exception exception) {
		if (!enabled || httpContext == null) {
			return;
		}
		endWithError(httpContext.getKey(), exception);
	}

	public static void enableWSProfilling(boolean enable) {
		enabled = enable;
	}

	/**
	 * Mutable box, so the per-thread holder object stays the same while its context is replaced or
	 * cleared.
	 */
	private static class ContextHolder {
		WebServiceErrorContext context;
	}

	/**
	 * @return the webServiceAlertDefinitions
	 */
	public static List<AlertDef> getWebServiceAlertDefinitions() {
		// Returns the live list, not a copy.
		return webServiceAlertDefinitions;
	}

	/**
	 * @param webServiceAlertDefinitions the webServiceAlertDefinitions to set
	 */
	public void setWebServiceAlertDefinitions(
			List<AlertDef> webServiceAlertDefinitions) {
		// Instance method that assigns a static field, so the new list applies to every caller of
		// the class.
		WebServiceManager.webServiceAlertDefinitions = webServiceAlertDefinitions;
	}

	/**
	 * @return the webServiceAlertDefinitionMap
	 */
	public static Map<String, AlertDef> getWebServiceAlertDefinitionMap() {
		// Returns the live map, so changes through it also change what this class holds.
		return webServiceAlertDefinitionMap;
	}

	/**
	 * @param webServiceAlertDefinitionMap the webServiceAlertDefinitionMap to set
	 */
	public static void setWebServiceAlertDefinitionMap(
			Map<String, AlertDef> webServiceAlertDefinitionMap) {
		// Replaces the map for all callers; the new map keeps whatever capacity and eviction rules
		// it was built with.
		WebServiceManager.webServiceAlertDefinitionMap = webServiceAlertDefinitionMap;
	}

	/**
	 * @return the errorAlertList
	 */
	public static List<AlertDef> getErrorAlertList() {
		// Returns the live list, not a copy.
		return errorAlertList;
	}

	/**
	 * @param errorAlertList the errorAlertList to set
	 */
	public static void setErrorAlertList(List<AlertDef> errorAlertList) {
		// Replaces the shared list for all readers of errorAlertList.
		WebServiceManager.errorAlertList = errorAlertList;
	}
	
}
