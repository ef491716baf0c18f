/*
 * Times naming lookups per thread and keeps per-target statistics and lookup failures. startLookup
 * stores a Descriptor in a thread-local, keyed by provider URL, name and value. endLookup or
 * endWithException later reads that descriptor on the same thread, to record elapsed time in the
 * bounded ldapCache or to add a formatted stack trace to both error lists. getErrorCollection
 * drains the failures it returns, while getRealErrorCollection only copies them.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LDAPManager extends BaseContextManager {
	private static final int MAX_SIZE = 1000;
	private static boolean enabled = true;
	private static final ThreadLocal<Descriptor> ldapCflow = new ThreadLocal<Descriptor>() {
		protected Descriptor initialValue() {
			return null;
		}
	};
	
	
	 
	/**
	 * Access-ordered with removeEldestEntry, so it holds at most 1000 entries and drops the least
	 * recently used one when a put goes past that.
	 */
	static Map<String,BaseContext> ldapCache = Collections.synchronizedMap( new LinkedHashMap<String, BaseContext>(MAX_SIZE, .75F, true)
    {

		// This method is called just after a new entry has been added
        protected boolean removeEldestEntry(Map.Entry<String,BaseContext> eldest)
        {
            if (size() > MAX_SIZE) {
                return true;
            }
            return false;
        }

    });
	
	
	public static List<LDAPContext> ldapExceptionCache = Collections.synchronizedList( new ArrayList<LDAPContext>());
	/**
	 * Copy of ldapExceptionCache that getErrorCollection does not drain; endWithException empties
	 * it once it holds more than 1000 entries.
	 */
	public static List<LDAPContext> realLdapExceptionCache = Collections.synchronizedList( new ArrayList<LDAPContext>());

	/**
	 * Per-thread state of one lookup; hasLookup and hasError let each end method record it at most
	 * once.
	 */
	private static class Descriptor {
		private long startTime;
		private String ldapName;
		private boolean hasLookup;
		private boolean hasError;
	}

	/**
	 * Starts profiling for naming lookup
	 * @param myProps naming properties
	 * @param name name
	 * @param value object
	 */
	public static void startLookup(Hashtable<Object,Object> myProps, String name, Object value){
		if (name == null || name.length() == 0)
			return;
		// Lookups without a provider URL are not timed, and a skipped start leaves any earlier
		// descriptor of this thread in place.
		if (myProps == null || myProps.get("java.naming.provider.url") == null)
			return;
		
		Descriptor descriptor = new Descriptor();
		descriptor.startTime = System.currentTimeMillis();
		// Key is provider URL, name and quoted value, e.g. name cn=a with value 5 appends
		// cn=a("5",...); a null value appears unquoted as null.
		descriptor.ldapName = myProps.get("java.naming.provider.url") + name +"("+ (value == null ? "null" : "\"" + value.toString() + "\"") +",...)";
		ldapCflow.set(descriptor);
		
	}
	
	
	
	/**
	 * Stops profiling for lookup exception
	 * @param method
	 * @param throwable
	 * @param o
	 */
	public static void endWithException(String method, Object throwable,Object o) {
		String ex = "";
		if (!enabled) {
			return;
		}
		Descriptor descriptor = ldapCflow.get();
		// Only the first failure of a lookup is recorded.
		if (descriptor == null || descriptor.ldapName == null || descriptor.hasError)
			return;
		// A non-Throwable argument still records the failure, with an empty trace text.
		if (throwable != null && throwable instanceof Throwable) {
			
			Throwable t = (Throwable) throwable;

			
			StringBuilder sb = new StringBuilder();
			sb.append(t.getClass().getName())
			.append(": ")
			.append(t.getMessage()).append("\n");
			
			final StackTraceElement[] trace = t.getStackTrace();
			for (int i = 0; i < trace.length; i++) {
				sb.append(trace[i]).append("\n");
			}
			ex = sb.toString();
			
		}
		
		if (realLdapExceptionCache.size() > MAX_SIZE){
			Log.print(1,"LDAP Lookup queue exceeded size limit.");
			realLdapExceptionCache.clear();
		}
		
		ldapExceptionCache.add(new LDAPContext(descriptor.ldapName, ex));
		realLdapExceptionCache.add(new LDAPContext(descriptor.ldapName, ex));
		// The failed lookup also gets its timing recorded, unless endLookup already ran for this
		// descriptor.
		endLookup(descriptor.ldapName);
		descriptor.hasError = true;
		
	}
	
	
	
	
	public static void endLookup(String lookupName){
		if (!enabled) {
			return;
		}
		Descriptor descriptor = ldapCflow.get();
		if (descriptor == null)
			return;
		

		// hasLookup keeps a second end call from counting the same lookup twice; a new startLookup
		// resets it by replacing the descriptor.
		if (descriptor == null || descriptor.ldapName == null || descriptor.hasLookup)
			return;

		
		LDAPContext ldapContext =null;
		
		ldapContext = (LDAPContext)ldapCache.get(descriptor.ldapName);
		if (ldapContext == null) {
			ldapContext = new LDAPContext(descriptor.ldapName);
			ldapCache.put(descriptor.ldapName,ldapContext);
		}
		
		long time = System.currentTimeMillis() - descriptor.startTime;
		ldapContext.addInvocation(time);
		descriptor.hasLookup = true;	
	}
	/**
	 * Clears any existing data
	 */
	public void clearData() {
		if (ldapCache != null)
			ldapCache.clear();
	}

	public Context[] getCollection() {
		LDAPContext[] ret = ldapCache.values().toArray(new LDAPContext[0]);
		return ret;
	}

	public synchronized static List<LDAPContext> getErrorCollection() {
		List<LDAPContext> aux = new ArrayList<LDAPContext>();
		synchronized (ldapExceptionCache) {
			aux.addAll(ldapExceptionCache);
			// Each failure is returned here once, while getRealErrorCollection keeps returning it
			// until the size cap clears that list.
			ldapExceptionCache.clear();
		}
		return aux;
	}

	public synchronized static List<LDAPContext> getRealErrorCollection() {
		List<LDAPContext> aux = new ArrayList<LDAPContext>();
		aux.addAll(realLdapExceptionCache);
		return aux;
	}

	public String getName() {
		return "LDAPProfiling"; //$NON-NLS-1$
	}
	
	public static void enableLDAPProfilling(boolean enable){
		enabled = enable;
	}
}
