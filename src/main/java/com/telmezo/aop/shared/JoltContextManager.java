/*
 * Times Jolt calls per thread and keeps per-name totals in a bounded cache. getContext reads the
 * call name and inputs reflectively and finds or creates the SqlContext for that name. It reports
 * the start to the diagnostic and business-transaction managers, then stores the context, calling
 * object and start time in the thread's holder. endInvocation must follow on the same thread with
 * the same object: it clears the holder, adds the elapsed time and reports the end to those
 * managers and to the system-call counter.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used by the agents to collect statistics about 
 * the jolt calls made. 
 *
 */
public class JoltContextManager extends BaseContextManager { 
	private static Class<?> EMPTY_CLASS_ARR[] = new Class[0];
	private static Object EMPTY_OBJECT_ARR[] = new Object[0];
	
	/**
	 * The map is access-ordered, so each get refreshes a name, and adding a 5001st name evicts the
	 * least recently used one.
	 */
	static Map<String, BaseContext> cache = Collections
	.synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_SIZE, 0.75f, true) {
		private static final long serialVersionUID = 1;
	
		protected boolean removeEldestEntry(Map.Entry<String, BaseContext> eldest) {
			if (size() > MAX_SIZE) {
				return true;
			}
			return false;
		}
	});

	private static class ContextHolder {
		SqlContext context;
		Object gid; //General holder for any object 
		long startTime;
	}

	private final static ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
		protected ContextHolder initialValue() {
			return new ContextHolder();
		}
	};
	

	public static void getContext(Object o) {
		try {
			ContextHolder holder = cflow.get();
			SqlContext context = holder.context;
			// Only the outermost call on a thread is measured; nested calls return here until
			// endInvocation clears the holder.
			if (context != null) {
				//Already inside a jolt call
				return;
			}
			Method method;
			try {
				method = o.getClass().getMethod("getName",EMPTY_CLASS_ARR);
			} catch (NoSuchMethodException e) {
				// Objects without a public no-argument getName are not profiled.
				return;
			}
			method.setAccessible(true); //set accessible
			String name = (String)method.invoke(o, EMPTY_OBJECT_ARR); //get the name of the jolt call
			
			String extraInfo = null;
			try {
				method = o.getClass().getMethod("getInputs",EMPTY_CLASS_ARR);
				Object jmessage = method.invoke(o, EMPTY_OBJECT_ARR); //get the jolt call inputs
				// Inputs are optional: if reading them fails, the call is still timed, with null
				// extra info.
				extraInfo = new StringBuilder("\nParams: ").append(jmessage.toString()).toString();
			} catch (Throwable e) {
				Logger.log("Error in getting Jolt params", e);
			}

			context = null;
			context = (SqlContext) cache.get(name);
			if (context == null) {
				synchronized (cache) {
					context = (SqlContext) cache.get(name);
					if(context == null) {
						context = new SqlContext(name);
						cache.put(name, context);
					}
				}
				
			}
			
			String fullSql = new StringBuilder("Jolt: ").append(name).toString();
			DiagnosticContextManager.startSql(fullSql, extraInfo);
			BusinessTxnContextManager.startSql(fullSql, extraInfo);
			holder.context = context;
			holder.gid = o;

			holder.startTime = System.currentTimeMillis(); //reset the start time
		} catch (Throwable e) {
			Logger.log("JOLT Profiling error", e);
		}
	}
	
	public static void endInvocation(Object o) {
		endInvocation(o, null);
	}

	public static void endInvocation(Object o, Object ex) {
		try {
			ContextHolder holder = cflow.get();
			
			SqlContext context = holder.context;
			if ( context == null) {
				return;
			}
			
			// An end from a different object than the one that started the call leaves the
			// measurement open.
			if (o != holder.gid) {
				return;
			}

			holder.context = null;
			
			long time = System.currentTimeMillis() - holder.startTime;
			context.addInvocation(time);
			DiagnosticContextManager.endSql(new StringBuilder("Jolt: ").append(context.getKey()).toString());
			BusinessTxnContextManager.endSql(new StringBuilder("Jolt: ").append(context.getKey()).toString());
			SystemCallCounterManager.getInstance().addCounter(Config.serverName, "Tuxedo", "T", time, (ex == null));
		} catch (Throwable e) {
			Logger.log("Jolt Profiling error", e);
		}
	}

	public Context[] getCollection() {
		SqlContext[] ret = cache.values().toArray(new SqlContext[0]);
		return ret;
	}

	@Override
	public String getName() {
		return "JOLT_PROFILING";
	}

	public void clearData() {
		cache.clear();
	}

}
