/*
 * Collects SQL exceptions by key into contexts kept in two places: an access-ordered map bounded
 * at 5000 entries and an unbounded set. getContext finds or creates the context, records the
 * exception, and makes sure the set holds it. clearData empties only the map, and
 * getExceptionCollection returns a copy of the set.
 */
package com.telmezo.aop.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLExceptionManager extends BaseContextManager {
	static Map<String, BaseContext> cache = 
			Collections.synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_SIZE,0.75F,true) {
				private static final long serialVersionUID = 1L;

				protected boolean removeEldestEntry(Map.Entry<String, BaseContext> eldest)
	            {
	                // Access order plus this check evicts the least recently used key once a put
	                // makes the map exceed 5000 entries.
	                return size() > MAX_SIZE;
	            }
			});
	public static Set<SQLExceptionContext> exceptionCache = Collections.synchronizedSet(new HashSet<SQLExceptionContext>());
	
	public Context[] getCollection() {
		SQLExceptionContext[] ret = cache.values().toArray(new SQLExceptionContext[0]);
		return ret;
	}
	
	public static synchronized List<SQLExceptionContext> getExceptionCollection() 
	{
		List<SQLExceptionContext> aux = new ArrayList<SQLExceptionContext>();
		aux.addAll(exceptionCache);
		return aux;
	}
	
	
	public static void getContext(String key, Throwable ex) throws Exception {
		SQLExceptionContext context = null;
		context = (SQLExceptionContext) cache.get(key);
		if (context == null) {
			synchronized (cache) {
				context = (SQLExceptionContext) cache.get(key);
				if (context == null) {
					context = new SQLExceptionContext(key);
					// New contexts go into both the map and the set.
					cache.put(key, context);
					exceptionCache.add(context);
				}
			}
		}
		context.setValues(ex);
		
		if (context != null) {
			// A context still in the map but no longer in the set restarts its exception count at
			// 1 before being added back.
			if (!exceptionCache.contains(context)) {
				context.setExcepCount(1);
			}
			exceptionCache.add(context);
		}
	}
	
	public void clearData() {
		cache.clear();
	}

	public String getName() {
		return "JDBCConnectionProfiling";
	}
}
