/*
 * Times JNDI lookups per thread and totals the durations per lookup name, and records failed
 * lookups with their stack text. startLookup stores a thread-local descriptor, and endLookup or
 * endWithException closes it. Failures go to two lists: one handed out by getErrorCollection and
 * one by getRealErrorCollection.
 */
package com.telmezo.aop.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JNDIManager extends BaseContextManager{

	private static final int MAX_SIZE = 5000;

	/**
	 * JNDI classes are woven whether or not JNDI profiling is configured, so lookups are only
	 * recorded while the configuration enables it.
	 */
	private static boolean enabled = false;

	private static final ThreadLocal<Descriptor> jdniCflow=new ThreadLocal<Descriptor>() {
		protected Descriptor initialValue() {
			return null;
		}
	};

	static Map<String,BaseContext> jdniCache =
			Collections.synchronizedMap(new LinkedHashMap<String,BaseContext>(MAX_SIZE,.75F, true){
				protected boolean removeEldestEntry(Map.Entry<String,BaseContext> eldest){
					if(size() > MAX_SIZE)
						return true;
					return false;
				}
			});

	public static List<JNDIContext> jdniExceptionCache = Collections.synchronizedList(new ArrayList<JNDIContext>());
	public static List<JNDIContext> realJdniExceptionCache = Collections.synchronizedList(new ArrayList<JNDIContext>());

	private static class Descriptor {		
		private long startTime;
		private String jdniName;
	}

	public static void startLookup(String name){
		if (!enabled) {
			return;
		}
		// Null or empty names are not timed.
		if(name == null || name.length() <=0) {
			return;
		}
		if (jdniCflow.get() != null){
			return;
		}
		final Descriptor d = new Descriptor();
		d.startTime = System.currentTimeMillis();
		d.jdniName = name;
		jdniCflow.set(d);
	}
	
	/**
	 * A null or non-Throwable exception is recorded with empty text. The descriptor is cleared
	 * whatever name failed.
	 */
	public static void endWithException(String method,Object exception, String name) {
		if (!enabled) {
			jdniCflow.remove();
			return;
		}
		String ex = "";  

		if(exception != null && exception instanceof Throwable) {

			Throwable t = (Throwable) exception;
			StringBuilder sb = new StringBuilder();
			// The text is the class name and message, then one stack frame per line.
			sb.append(t.getClass().getName()).append(": ").append(t.getMessage()).append("\n");
			StackTraceElement [] l = t.getStackTrace();
			for(int i=0;i<l.length;i++){			
				sb.append(l[i]).append("\n");							
			}	
			ex = sb.toString();
		}
		
		if (realJdniExceptionCache.size() > MAX_SIZE) {
			realJdniExceptionCache.clear();
		}
		jdniExceptionCache.add(new JNDIContext(name,ex));
		realJdniExceptionCache.add(new JNDIContext(name,ex));
		
		jdniCflow.remove();
	}

	public static void endLookup(String lookupName) {
		Descriptor descriptor =jdniCflow.get();
		// If the name differs from the one started, this returns without clearing the descriptor,
		// so the pending lookup stays open.
		if (descriptor == null || !descriptor.jdniName.equals(lookupName.toString())){
			return;			
		}
		WebServiceContext webServiceContext = null;
		synchronized (jdniCache) {
		webServiceContext = (WebServiceContext) jdniCache.get(lookupName);
		if (webServiceContext == null) {
			webServiceContext = new WebServiceContext(lookupName);
			jdniCache.put(lookupName, webServiceContext);
		} 		
		}
		long time = (System.currentTimeMillis() - descriptor.startTime);
		webServiceContext.addInvocation(time);
		jdniCflow.remove();
	}

	public void clearData() {		
		if(jdniCache != null) {
			jdniCache.clear();
		}
	}

	public Context[] getCollection() {
		WebServiceContext[] ret = jdniCache.values().toArray(new WebServiceContext[0]);
		return ret;
	}
	
	/**
	 * Returns a snapshot copy; clearing the list and re-adding the same items leaves its contents
	 * unchanged.
	 */
	public static synchronized List<JNDIContext> getErrorCollection() {
		List<JNDIContext> aux = new ArrayList<JNDIContext>();
		aux.addAll(jdniExceptionCache);		
		jdniExceptionCache.clear();		
		jdniExceptionCache.addAll(aux);
		return aux;
	}

	public static synchronized List<JNDIContext> getRealErrorCollection() {
		List<JNDIContext> aux = new ArrayList<JNDIContext>();
		aux.addAll(realJdniExceptionCache);					
		return aux;
	}
	
	@Override
	public String getName() {
		return "JNDIProfiling";
	}

	public static void enableJNDIProfilling(boolean enable) {
		enabled = enable;
	}
}
