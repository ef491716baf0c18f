/*
 * Times HTTP requests by reflecting on request and response objects, so any class with
 * servlet-style methods works. getContext and endInvocation bracket a request on the cflow
 * thread-local. The first tracked call on a thread becomes the main context, and later calls for
 * other URIs on the same thread are timed as nested entries under ":"-prefixed keys. A separate
 * path, getArtContext with endArtInvocation or endWithError, uses artCflow to build static
 * average-response-time counters and error records. Per-URI HttpContext objects live in the shared
 * cache, and the blocks that touch it lock on the class.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.util.BeanUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

public class HttpContextManager extends BaseContextManager {
  /**
   * Argument arrays are reused on every reflective call so that no new array is built per request.
   */
  private static Class<?>[] EMPTY_CLASS_ARR = new Class<?>[] {};
  private static Class<?>[] STRING_CLASS_ARR = new Class<?>[] {String.class};
  private static Object[] EMPTY_OBJECT_ARR = new Object[] {};
	private static final int MAX_CACHE_SIZE = 5000;
  /**
   * Written by the ART path: count and responseTime feed getART, errors is read and reset by
   * getHttpErrors, and httpErrorCode is the lowest status that endInvocation reports.
   */
  public static int count = 0;
  public static long responseTime = 0;
  public static int errors = 0;
  public static int httpErrorCode = 0;
  // Access-ordered map that evicts the least recently used context once
  // the cache grows beyond its maximum size
  public static Map<String, BaseContext> cache = Collections
      .synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_CACHE_SIZE, 0.75f,
          true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, BaseContext> eldest) {
          // Because the map is access-ordered, both get and put count as use; a put that raises
          // the size to 5001 drops one least-recently-used entry.
          if (size() > MAX_CACHE_SIZE) {
            return true;
          }
          return false;

        }
      });

  /**
   * Each error handled by endWithError adds a separate record to both lists, so the two lists can
   * be drained or copied independently.
   */
  public static List<HttpErrorContext> errorCache = Collections
      .synchronizedList(new ArrayList<HttpErrorContext>());
  public static List<HttpErrorContext> realExceptionCache = Collections
      .synchronizedList(new ArrayList<HttpErrorContext>());

  /**
   * Set by enableErrorCodes and disableErrorCodes; gates status-code reporting in endInvocation.
   */
  private static boolean errorCodeEnabled = false;
  /**
   * Per-thread state for the profiling path; initialValue gives each thread its own empty holder
   * on first use.
   */
  private static final ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
    @Override
    protected ContextHolder initialValue() {
      return new ContextHolder();
    }
  };

  /**
   * Kept apart from cflow so the ART path's startTime and errorContext never overwrite the
   * profiling path's values.
   */
  private static final ThreadLocal<ContextHolder> artCflow = new ThreadLocal<ContextHolder>() {
    @Override
    protected ContextHolder initialValue() {
      return new ContextHolder();
    }
  };

  /**
   * Starts timing for a request. ref identifies the calling frame, and endInvocation must later be
   * called with the same ref to close the timing.
   */
  public static void getContext(Object req, Object res, Object ref) {
    Log.print(2, "Entering getContext on HTTPAnalyzer");
    try {
      ContextHolder holder = null;
      holder = cflow.get();
      String uri = getURIWithMethod(req);
      // The whole URI must match the regex for the request to be skipped.
      if (Config.httpFilter != null && uri.matches(Config.httpFilter))
        return;
      // The agent's own endpoints are ignored unless internal HTTP tracking is turned on.
      if (!Config.enableInternalHttp
          && uri.startsWith("/applicare_agent/")) {
				return;
      }
      int testPerApp = testOnPerApp(uri);
      // Only the first tracked call on a thread records its ref. endInvocation finishes the main
      // context only for that same ref, and the WeakReference does not keep ref alive.
      if ( ( holder.mainHolder == null ) && (testPerApp > 0) ) {
        holder.mainHolder = new WeakReference<Object>(ref);
      }
      // A context is already open on this thread, so this call is nested: re-entry with the same
      // URI is ignored, and other URIs are timed as sub-entries.
      if ( holder.context != null) {
        if ( uri == null )
          return;
        if ( uri.equals( holder.context.getKey() ) )
          return;
        if ( testPerApp < 1 )
        	return; 
        synchronized (HttpContextManager.class) {
        	// The ":" prefix keeps a nested entry apart from the top-level entry for the same URI,
        	// so "/a" and ":/a" are stored as two separate cache entries.
        	uri = new StringBuilder(":").append(uri).toString();
          HttpContext context = (HttpContext) cache.get( uri );
          if ( context == null ) {
            context = (HttpContext) cache.get( uri );
            if ( context == null ) {
              context = new HttpContext(uri);
              cache.put( uri, context);
              Log.print( 2, new StringBuilder( "Added URI: " ).append( uri).append( "to cache" ).append( cache ).toString() );
            }
          }
        }
        // The start time and ref are pushed as a pair; endInvocation pops both together, so the
        // two stacks must stay the same depth.
        holder.callTimes.push(new Long(System.currentTimeMillis()));
        holder.references.push(new WeakReference<Object>(ref));
        BusinessTxnContextManager.startTrace( uri );
        DiagnosticContextManager.start(uri);
        
        return;
      }

      Log.print(2, new StringBuilder("got URI").append(uri).toString());
      if (uri == null)
        return;
      if (Agent.config.isRumEnabled()) {
        RUMManager.setURL( uri );
        Log.print(2, new StringBuilder("RUMManager URL set: ").append(uri).toString());
      }

      // Top-level path: the URI passed the per-app check, so a main context is opened for it.
      if ( testPerApp > 0) {
        HttpContext context = null;

        synchronized (HttpContextManager.class) {

          context = (HttpContext) cache.get(uri);
          if (context == null) {
            context = (HttpContext) cache.get(uri);
            if (context == null) {
              context = new HttpContext(uri);
              cache.put(uri, context);
              Log.print(2, new StringBuilder("Added URI: ").append(uri).append("to cache").append(cache).toString());
            }
          }
        }

        ServerSpecificHooks.start(1, uri);

        Method pmethod = req.getClass().getMethod("getParameterMap",EMPTY_CLASS_ARR);
      
        pmethod.setAccessible(true);
        Map params = (Map) pmethod.invoke(req,EMPTY_OBJECT_ARR);
        // Parameters are copied into a mutable map, so the trace id and tags are added to the copy
        // and never to the request's own map.
        params = new LinkedHashMap(params);
        Method hmethod = req.getClass().getMethod("getHeader",STRING_CLASS_ARR);
        hmethod.setAccessible(true);

        // A missing trace-id header is replaced by a random UUID with its dashes stripped, which
        // leaves 32 hex characters.
        String ap_trace_id = (String) hmethod.invoke(req, "_ap_trace_id");
        
        Map<String, String> httpCustTagsVals = new HashMap<String, String>();
        // Each configured tag maps a name to a property that BeanUtil reads from the request; tags
        // whose value is null are left out.
        for (Map.Entry<String, String> e : Agent.config.getAopConfig().getHttpCustTags().entrySet()) {
					Object val = BeanUtil.getValue(req, e.getValue());
					if (val != null) {
        		httpCustTagsVals.put(e.getKey(), val.toString());
					}
				}
        
        if (ap_trace_id == null)
          ap_trace_id = UUID.randomUUID().toString().replaceAll("-", "");
        // With RUM on, the trace id is also stored as a request attribute so later code handling
        // the same request can read it.
        if (Agent.config.isRumEnabled()) {
          Method methodSetAttribute = req.getClass().getMethod("setAttribute",String.class, Object.class);
          methodSetAttribute.setAccessible(true);
          methodSetAttribute.invoke(req, "_ap_trace_id", ap_trace_id);
        }
        // ap_trace_id is non-null at this point, so the id is always added. Values are one-element
        // arrays to match the String[] values of getParameterMap.
        if ((ap_trace_id != null) || (httpCustTagsVals.size() > 0)) {
          Log.print(2, new StringBuilder("Applicare trace id:").append(ap_trace_id).toString());
          if (ap_trace_id != null)
          	params.put("_ap_trace_id", new String[] { ap_trace_id });
          for (Map.Entry<String, String> e : httpCustTagsVals.entrySet()) {
            params.put(e.getKey(), new String[] { e.getValue() });
          }
        }
        String ap_apache_id = (String) hmethod.invoke(req, "_ap_apache_id");
        Log.print(2, new StringBuilder("ap_apache_id in HTTPCpntext: ").append(ap_apache_id).toString());
        // This overwrites the apache id on the shared per-URI context; endInvocation uses it as
        // the counter name instead of "Users".
        if (ap_apache_id != null) {
          context.setApacheId(ap_apache_id);
        }

        Log.print(2, new StringBuilder("Btx has definitions: ").append(ApplicareAopManager.getInstance().getBusinessTxnContextManager().haveDefinitions()).toString());
        
        if (ApplicareAopManager.getInstance().getBusinessTxnContextManager().haveDefinitions()) {
          List<BusinessTxnContext> contexts = BusinessTxnContextManager.getContexts(uri, params);
          // Cookies are merged into params only when some business transaction matches this URI
          // and these parameters, so that start can see them.
          if ((contexts != null) && (contexts.size() > 0)) {
            Map<String, String[]> cookies = getCookies(req);
            params.putAll(cookies);
          }
          BusinessTxnContextManager.start(uri, params);
        }
	      // Setting context marks the thread as inside a request, which sends later getContext
	      // calls down the nested branch; startTime is what endInvocation subtracts from.
	      holder.context = context;
        holder.startTime = System.currentTimeMillis();
        DiagnosticContextManager.start( new StringBuilder("URL: ").append(uri).toString(), params);

        return;
      }
    } catch (Throwable e) {
      Logger.log("HTTP Profiling error", e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.print(1, sw.toString());
    }
  }

  /**
   * Used to determine whether to track a request based on the APP NAME defined in the configuration.
   * This check is performed if the Config.perAppInstEnabled property is set to true, then check if any
   * of the defined application names are part of the URI.
   *  
   * @param uri the request URI
   * @return a positive number to continue the request tracking, 0 to skip it
   */
  private static int testOnPerApp(String uri) {
  	// Counts how many configured app names appear in the URI, ignoring case. For example, apps
  	// "shop" and "Admin" with "/SHOP/admin/x" give 2. A null app list while the check is enabled
  	// gives 0.
  	int toContinue = 0;
    if( Config.perAppInstEnabled ) {
      if ( Config.perAppInstApps != null ) {
        for ( String s : Config.perAppInstApps) {
          if ( uri.toLowerCase().contains( s.toLowerCase() )) {
    				toContinue++;
    			}
    		}
      }
    } else {
    	toContinue = 1;
    }
    return toContinue;
  }

  private static String toString(String[] perAppInstApps) {
	// Joins names with a trailing separator: ["a","b"] gives "a , b , ".
	String ret = "";
	for (String app: perAppInstApps) {
		ret += app + " , ";
	}
	return ret;
}

/**
 * Builds a name-to-value map from the request's cookies. It returns an empty map if getCookies is
 * missing, fails or returns null.
 */
private static Map<String, String[]> getCookies(Object request) {
	Method method;
	try {
		method = request.getClass().getMethod("getCookies", EMPTY_CLASS_ARR);
	} catch (NoSuchMethodException e) {
		return Collections.emptyMap();
	}
    method.setAccessible(true);
    Object[] cookieObjects = null;
    try {
      cookieObjects = (Object[]) method.invoke(request, EMPTY_OBJECT_ARR);
    } catch (IllegalArgumentException e) {
      return Collections.emptyMap();
    } catch (IllegalAccessException e) {
      return Collections.emptyMap();
    } catch (InvocationTargetException e) {
      return Collections.emptyMap();
    } catch (Exception e) {
      return Collections.emptyMap();
    }

    Map<String, String[]> map = new LinkedHashMap<String, String[]>();
    if (cookieObjects != null) {
      // Marker entry that heads the cookie block inside the merged params.
      map.put("Cookies:", new String[] { " " });
      // A cookie whose getName or getValue is missing makes getMethod return null; the exception
      // that follows is caught and only that cookie is skipped. A repeated name keeps the later
      // value.
      for (int i = 0; i < cookieObjects.length; i++) {
    	try {
			Method methodName = getMethod(cookieObjects[i],"getName");
			method.setAccessible(true);
			try {
				String name = (String) methodName.invoke(cookieObjects[i], EMPTY_OBJECT_ARR);
				Method methodValue = getMethod(cookieObjects[i],"getValue");
				method.setAccessible(true);
				String value = (String) methodValue.invoke(cookieObjects[i], EMPTY_OBJECT_ARR);
				map.put(name, new String[] { value });
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				//ignore
			}
    	} catch (SecurityException e){
    			//ignore
    	} catch (Exception e){
		        //ignore
		}	  
      }
      return map;
    } else
      return map;
 }

/**
 * Returns null when the public no-argument method is absent or access is refused.
 */
private static Method getMethod(Object cookie, String methodName) {
	Method method = null;
	try {
		method = cookie.getClass().getMethod(methodName, EMPTY_CLASS_ARR);
	} catch (SecurityException e) {
		//ignore
	} catch (NoSuchMethodException e) {
		//ignore
	} 
	return method;
}

/**
 * Returns null when the request has no getRequestURI; exceptions thrown by the call itself reach
 * the caller.
 */
public static String getURI(Object request) throws IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
	Method method;
	try {
		method = request.getClass().getMethod("getRequestURI", EMPTY_CLASS_ARR);
	} catch (NoSuchMethodException e) {
		return null;
	}
    method.setAccessible(true);
    String uri = (String) method.invoke(request, EMPTY_OBJECT_ARR);

    Log.print(2, new StringBuilder("got URI").append(uri).toString());
    return uri;
 }

  /**
   * Reads the same getRequestURI value as getURI, with no HTTP method added.
   */
  private static String getURIWithMethod(Object request)
      throws IllegalArgumentException, IllegalAccessException,
      InvocationTargetException {
	Method method;
	try {
		method = request.getClass().getMethod("getRequestURI", EMPTY_CLASS_ARR);
	} catch (NoSuchMethodException e) {
		return null;
	}
    method.setAccessible(true);
    String uri = (String) method.invoke(request, EMPTY_OBJECT_ARR);
    Log.print(2, new StringBuilder("got URI").append(uri).toString());
    return uri;
  }

  /**
   * Opens one ART record per thread. While an earlier record is still open, later calls are
   * ignored until endArtInvocation or endWithError clears it.
   */
  public static void getArtContext(Object req, Object res) {
    Log.print(2, "Entering getArtContext on HTTPAnalyzer");
    try {

      ContextHolder holder = artCflow.get();
      if ( holder.errorContext != null ) {
        return;
      }
      holder.artOrHttpEnded = false;
      String uri = getURI(req);

      if (uri == null)
        return;

      HttpErrorContext errorContext = new HttpErrorContext();
      errorContext.setUri(uri);
      
      // A failed IP lookup still leaves the record in place, just without an IP.
      try {
       	String ip = HttpResponseManager.getIp(req);
      	if (ip != null) {
     			errorContext.setIp(ip);
      	}
      } catch ( Exception ignore ) {
      }
      
      holder.errorContext = errorContext;
      holder.startTime = System.currentTimeMillis();

    } catch (Throwable e) {
      Logger.log("HTTP ART calculation error", e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.print(1, sw.toString());
    }
  }

  /**
   * Applies the same filters as getContext, so both ends agree on which requests are tracked.
   */
  public static void endInvocation(Object req, Object res, Object ref) {
    try {
    	
      String uri = getURIWithMethod(req);
      if (Config.httpFilter != null && uri.matches(Config.httpFilter))
        return;
      if (!Config.enableInternalHttp
          && uri.startsWith("/applicare_agent/"))
        return;
      if ( testOnPerApp(uri) < 1 )
    	  return; 
      int code = 200;
      boolean status = true;
      // If there is no getStatus method, code stays 200. status is true only for exactly 200, so
      // 201 or 304 count as not OK for the counter.
      try {
        Method method = res.getClass().getMethod("getStatus");
        method.setAccessible(true);
        code = (Integer) method.invoke(res);
        status = code == 200;
      } catch (NoSuchMethodException nsme) {
        Log.print(3, "Error on get status code at HttpContextManager.endInvocation", nsme);
      }

      Log.print(2, new StringBuilder( "Entering  end invocation : " ).append( uri ).toString() );
      ContextHolder holder = cflow.get();
      HttpContext context = holder.context;
      // Only the call carrying the ref recorded as mainHolder finishes the main context; if the
      // referent has been collected, get returns null and there is no match.
      if ( ( holder.mainHolder != null ) && (holder.mainHolder.get() == ref) ) {
        if (context == null) {
          Log.print( 2, new StringBuilder( "main context is null for uri : " ).append( uri ).toString() );
          return;        
        }
        ServerSpecificHooks.end(1, uri);
        long time = System.currentTimeMillis() - holder.startTime;
        context.addInvocation(time);
        DiagnosticContextManager.end( new StringBuilder( "URL: " ).append( context.getKey() ).toString() );
        String ip = HttpResponseManager.getIp(req);
				BusinessTxnContextManager.endWeb(context.getKey(), ip);
        // With httpErrorCode left at 0, every status code meets the threshold.
        if (errorCodeEnabled) {
          try {
            if (code >= httpErrorCode) {
							HttpResponseManager.setRequest(res, req, code, uri);
           }
          } catch (Exception e) {
            Log.print(2, "error getting error code", e);
          }
        }
        SystemCallCounterManager.getInstance().addCounter(
            context.getApacheId() == null ? "Users" : context.getApacheId(),
            Config.serverName, "H", time, status);
	      // Clearing the holder ends the thread's request, so the next getContext opens a new main
	      // context; leftover nested start times are dropped.
	      holder.context = null;
	      holder.mainHolder = null;
        holder.callTimes.clear();
      }
      
      // After the main context closes, the local context still holds it, and its key equals uri,
      // so the return below ends that call.
      if (context == null)
        return;
      if (context.getKey().equals(uri))
        return;

      HttpContext ctx = null;

      // Nested ends must come in reverse order of their starts: a ref that does not match the top
      // of the stack leaves both stacks untouched.
      if ( holder.references.isEmpty() ) {
        return;
      }
      WeakReference<Object> reference = holder.references.peek();
      if ( ( reference == null ) || ( reference.get() != ref ) ) {
        return;
      }
      holder.references.pop();
      if ( holder.callTimes.empty() ) {
        return;
      }
      // Rebuilds the ":"-prefixed key that getContext used for the nested entry.
      String key = new StringBuilder( ":" ).append( uri ).toString();
      synchronized (HttpContextManager.class) {
        ctx = (HttpContext) cache.get( key );
      }
      long start = holder.callTimes.pop().longValue();
      if ( ctx != null ) {
        long time = System.currentTimeMillis() - start;
        ctx.addInvocation( time );
        BusinessTxnContextManager.endTrace( key );
        DiagnosticContextManager.end(key);
      }

    } catch (Throwable e) {
      Logger.log("HTTP Profiling error", e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.print(1, sw.toString());
    }

  }

  /**
   * Passes the exception on to the web-service tracking when a profiling context is open, then
   * stores its text on the open ART record. Only the first exception is kept.
   */
  public static void setException(Exception exception) {
    ContextHolder httpHolder = cflow.get();
    HttpContext httpContext = httpHolder.context;
    if (httpContext != null) {
      WebServiceManager.endWithErrorNew(httpContext, exception);
    }
    
    ContextHolder holder = artCflow.get();
    HttpErrorContext context = holder.errorContext;
    if (context == null)
      return;
    if (("".equals(context.getException())) || (context.getException() == null)) {
    	StringBuilder sb = new StringBuilder();
    	ExceptionsHelper.printException(exception, sb);
      context.setException(sb.toString());
    }
  }
  
  /**
   * Closes the thread's ART record as a failure. Only Exception instances create error records,
   * but errors is incremented whenever a record was open.
   */
  public static void endWithError(String method, Object exception) {
    try {
      ContextHolder holder = artCflow.get();
      HttpErrorContext context = holder.errorContext;

      if (context == null) {
        return;
      }
      Throwable ex = null;
      if (exception != null && exception instanceof Exception) {
        ex = (Throwable)exception;
      }
      if (ex != null) {
        HttpErrorContext errorContext = new HttpErrorContext();
        if (("".equals(context.getException()))
            || (context.getException() == null)) {
          StringBuilder sb = new StringBuilder();
          ExceptionsHelper.printException(ex, sb);
          context.setException(sb.toString());
        }
        errorContext.setUri(context.getUri());
        errorContext.setIp(context.getIp());
        errorContext.setException(context.getException());
        long currentTimeMillis = System.currentTimeMillis();
        // Rounds the time down to a 10 ms step, so 1234567 becomes 1234560.
        errorContext.setTimeInMillis(10 * (currentTimeMillis / 10));
        errorCache.add(errorContext);

        HttpErrorContext realtimeContext = new HttpErrorContext();
        realtimeContext.setException(context.getException());
        realtimeContext.setUri(context.getUri());
        realtimeContext.setIp(context.getIp());
        realtimeContext.setTimeInMillis(10 * (currentTimeMillis / 10));
        if (realExceptionCache.size() > MAX_CACHE_SIZE) {
          realExceptionCache.clear();
        }
        realExceptionCache.add(realtimeContext);

      }

      synchronized (HttpContextManager.class) {
        errors++;
      }
      // Because the record is cleared, a later endArtInvocation for the same request returns early
      // and adds no response time.
      holder.errorContext = null;
      if (holder.artOrHttpEnded) {
        holder.artOrHttpEnded = false;
      } else {
        holder.artOrHttpEnded = true;
      }
    } catch (Throwable e) {
      Logger.log("HTTP error tracking error", e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.print(1, sw.toString());
    }

  }

  /**
   * Adds this request's elapsed milliseconds to the static totals, but only when the URI matches
   * the record opened by getArtContext.
   */
  public static void endArtInvocation(Object req, Object res) {
    try {

      ContextHolder holder = artCflow.get();
      HttpErrorContext context = holder.errorContext;
      String uri = getURI(req);

      if (context == null)
        return;
      if (!context.getUri().equals(uri))
        return;
      long time = System.currentTimeMillis() - holder.startTime;
      synchronized (HttpContextManager.class) {
        count++;
        responseTime = responseTime + time;
      }

      holder.errorContext = null;

      if (holder.artOrHttpEnded) {
        holder.artOrHttpEnded = false;
      } else {
        holder.artOrHttpEnded = true;
      }
    } catch (Throwable e) {
      Logger.log("HTTP ART calculation error", e);
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.print(1, sw.toString());
    }
  }

  /**
   * Returns a snapshot of all per-URI contexts, nested ":" entries included.
   */
  public synchronized HttpContext[] getCollection() {
    HttpContext[] ret = cache.values().toArray(
        new HttpContext[] {});
    return ret;
  }
  /**
   * Returns a separate list of the current error records. The clear and addAll put the same
   * entries back, so errorCache keeps its contents.
   */
  public static synchronized List<HttpErrorContext> getErrorCollection() {
    List<HttpErrorContext> aux = new ArrayList<HttpErrorContext>();
    aux.addAll(errorCache);
    errorCache.clear();
    errorCache.addAll(aux);
    return aux;
  }
  @Override
  public String getName() {
    return "HTTPProfiling";
  }

  /**
   * Empties only the per-URI contexts; the static counters and error lists are not touched.
   */
  public void clearData() {
    synchronized (HttpContextManager.class) {
      cache.clear();
    }
  }

  /**
   * Per-thread request state. context, startTime, the two stacks and mainHolder belong to cflow,
   * while errorContext, startTime and artOrHttpEnded are used through artCflow.
   */
  private static class ContextHolder {
    HttpContext context;
    private HttpErrorContext errorContext;
    long startTime;
    Stack<Long> callTimes = new Stack<Long>();
    Stack<WeakReference<Object>> references = new Stack<WeakReference<Object>>();
    boolean artOrHttpEnded;
    WeakReference<Object> mainHolder = null;
  }

  /**
   * Average milliseconds rounded to two decimals: 1000 ms over 3 requests gives 333.333, then
   * round(33333.3) = 33333, which gives 333.33. Counters are not reset.
   */
  public static final double getART() {
    if (count > 0) {
      double t = (double) responseTime / count;
      return (double) Math.round(t * 100) / 100;
    } else {
      return 0;
    }
  }

  /**
   * The same average as text, or "0" when no request has been counted.
   */
  public static final String getARTWithoutInitialize() {
    if (count > 0) {
      double d = (double) responseTime / count;
      return "" + ((double) Math.round(d * 100) / 100);
    } else {
      return "0";
    }
  }

  /**
   * Read-and-reset: returns the errors counted since the previous call and sets the counter to
   * zero.
   */
  public static final int getHttpErrors() {
    synchronized (HttpContextManager.class) {
      int errorCount = errors;
      errors = 0;
      return errorCount;
    }
  }

  /**
   * Returns the number of entries in HttpResponseManager's collection as text, not the errors
   * counter.
   */
  public static final String getHttpErrorsWithoutInitialize() {
    HttpResponseContext[] codes = (HttpResponseContext[]) HttpResponseManager.getInstnace()
        .getCollection();
    int errorCount = codes.length;
    return errorCount + "";
  }

  public static void enableErrorCodes() {
    errorCodeEnabled = true;

  }
  public static void disableErrorCodes() {
    errorCodeEnabled = false;
  }

  /**
   * Returns a copy of the records and leaves realExceptionCache as it is.
   */
  public static synchronized List<HttpErrorContext> getRealErrorCollection() {
    List<HttpErrorContext> aux = new ArrayList<HttpErrorContext>();
    aux.addAll(realExceptionCache);
    return aux;
  }

}
