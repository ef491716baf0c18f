/*
 * Tracks business transactions per thread. Start hooks for web requests, Java methods, SQL
 * statements and web-service calls match the call against the loaded BTDefinition list. On a match
 * they park the matched contexts, start time and parameters in a thread-local ContextHolder. While
 * a Java or web holder is open, startTrace/endTrace and startSql/endSql build a tree of
 * TraceContext nodes under it. The end hooks add the elapsed time to each matched
 * BusinessTxnContext and, when monitoring is on, queue a Transaction in the shared list.
 * getTransactionList drains that list into protobuf messages, and nothing is matched until
 * enableBusinessTransactions sets the enabled flag.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.shared.domain.BTDefinition;
import com.telmezo.aop.shared.domain.TxnTraceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessTxnContextManager extends BaseContextManager {
	
	/**
	 * Shared by all threads and read on every end and drain, so a change takes effect for the next
	 * transaction built or drained.
	 */
	public static TxnTraceConfig traceConfig = new TxnTraceConfig();
	/**
	 * Replaced as a whole by setDefinitions. Each lookup walks it in list order, so where only the
	 * first match is taken, the order decides which definition wins.
	 */
	private static List<BTDefinition> definitions = new ArrayList<BTDefinition>();
	/**
	 * Guarded by synchronizing on the list itself in addToTransactionList and getTransactionList;
	 * a drain swaps its contents out in one step.
	 */
	public static List<Transaction> transactions = new LinkedList<Transaction>();
	/**
	 * Bumped only by the Java and web lookups when no definition matches; SQL and web-service
	 * misses leave it alone.
	 */
	public static int otherTransactionsCount;
    /**
     * Running per-name totals, touched only inside getTransactionList to decide whether a finished
     * transaction counts as slow.
     */
    private static Map<String, TxnStats> stats = new HashMap<String, TxnStats>();
    
    private final static int MAX_SIZE = 1000;
    /**
     * Once the queue passes this size, addToTransactionList drops every queued transaction, not
     * just the oldest ones.
     */
    public final static int MAX_TXN_SIZE = (MAX_SIZE*3)+10;//If txn size exceeds 3010 then clear all
    private final static int MAX_TXN_THRESHOLD = MAX_SIZE;
	
	/**
	 * One BusinessTxnContext per definition name, stored as BaseContext and cast back on every
	 * read.
	 */
	static Map<String, BaseContext> cache = new ConcurrentHashMap<String, BaseContext>();
    
    /**
     * The third constructor argument true makes the map access-ordered, so removeEldestEntry drops
     * the least recently used parsed signature. It is wrapped in synchronizedMap because even get
     * reorders an access-ordered map.
     */
    private static Map<String, BTDefinition.JavaPattern> patternCache = Collections.synchronizedMap(new LinkedHashMap<String, BTDefinition.JavaPattern>(MAX_SIZE, .75F, true) {
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, BTDefinition.JavaPattern> eldest) {
            // Checked after each insert, so the map holds at most 1000 entries: the 1001st put
            // evicts one.
            if (size() > MAX_SIZE)
                return true;
            else
                return false;
        }
    });
	
	/**
	 * False by default. Most entry points return early, or return an empty list, until
	 * enableBusinessTransactions runs.
	 */
	private static boolean enabled; 
	
	/**
	 * Per-thread state for one open transaction. A non-null businessTxnContexts marks it open and
	 * makes further starts on the same thread a no-op until the holder is removed.
	 */
	private static class ContextHolder {
		String method;
		List<BusinessTxnContext> businessTxnContexts;
		long lastStart;
		/**
		 * Non-null while an SQL call is being traced. startTrace and endTrace skip their work
		 * while it is set, so calls made inside a statement do not enter the tree.
		 */
		String sql;
		/**
		 * Number of SQL calls started inside the one being traced; their ends only count it down.
		 */
		int sqlDepth;
		/**
		 * Innermost open trace node: new nodes become its children, and ending a node moves this
		 * back to the node's parent.
		 */
		TraceContext context;
		/**
		 * Top-level trace nodes keyed by name; at the end their values view becomes the
		 * Transaction's contexts.
		 */
		Map<String, TraceContext> rootMethods;
		List<TransactionDef.Parameter> params;
		String returnValue;
		/**
		 * First exception recorded through endTrace; later ones are ignored, and endWithException
		 * prefers this one over the exception passed to it.
		 */
		Exception exceptions;
	}
	
	/**
	 * One finished transaction waiting for getTransactionList. Only type "B" gets an exception
	 * text, a slow flag and trace trees there.
	 */
	public static class Transaction {
		public String name;
		public String type = "B";
		public Collection<TraceContext> contexts;
		public long startTime, duration;
		public List<TransactionDef.Parameter> params = new ArrayList<TransactionDef.Parameter>();
		public Throwable exception;
		public String ip;
	}
	
	private static class TxnStats {
		private long time;
		private long count;

		/**
		 * Durations are in milliseconds, as computed in end.
		 */
		public void addInvocation(long t) {
			time += t;
			count++;
		}

		public long getAverage() {
			// Returns -1 until at least five invocations with a nonzero total exist. For example,
			// 10, 20, 30, 40 and 50 ms give 150/5 = 30. Callers only test for a positive average,
			// so -1 means "not yet judged".
			if (count < 5 || time == 0) {
				return -1;
			}
			return time / count;
		}
	}
	
	/**
	 * Four separate thread-locals keep web, SQL, web-service and Java transactions on one thread
	 * from overwriting each other. remove() after an end makes the next get build a fresh empty
	 * holder.
	 */
	private final static ThreadLocal<ContextHolder> webCflow =
		new ThreadLocal<ContextHolder>() { 
	        @Override protected ContextHolder initialValue() {
	            return new ContextHolder();
	        }
    };
    
    private final static ThreadLocal<ContextHolder> sqlCflow =
		new ThreadLocal<ContextHolder>() { 
	        @Override protected ContextHolder initialValue() {
	            return new ContextHolder();
	        }
    };
    
    private final static ThreadLocal<ContextHolder> wsCflow =
		new ThreadLocal<ContextHolder>() { 
	        @Override protected ContextHolder initialValue() {
	            return new ContextHolder();
	        }
    };
    
    private final static ThreadLocal<ContextHolder> javaCflow =
		new ThreadLocal<ContextHolder>() { 
	        @Override protected ContextHolder initialValue() {
	            return new ContextHolder();
	        }
    };

	
	/**
	 * Web entry point. The whole body is guarded by catch Throwable, so a failure is logged and
	 * never reaches the instrumented request.
	 */
	public static void start(String uri, Map<String, String[]> params) {
		if(!enabled){
			return;
		}
		Log.print(2,"Starting btm for uri: "+uri);
		try {
			ContextHolder holder = webCflow.get();
			// Only the outermost matching request on the thread opens a transaction; nested starts
			// while one is open are ignored.
			if (holder.businessTxnContexts == null) {
				List<BusinessTxnContext> list = getContexts(uri, params);
				Log.print(2,"Btx List: "+list+" "+(list!=null?list.size():"sizezero"));
				if (list != null && list.size() > 0) {
					Log.print(2,"RUM enabled: "+Agent.config.isRumEnabled());
					if(Agent.config.isRumEnabled()){
						// Reuses the caller's trace id when present. Otherwise it writes a fresh
						// dashless UUID (32 characters) back into params, so the map must accept
						// put.
						String[] traceIds = params.get("_ap_trace_id");
						if(traceIds == null){
							traceIds = new String[]{UUID.randomUUID().toString().replaceAll("-", "")};
							params.put("_ap_trace_id", traceIds);
							Log.print(2,"Adding new _ap_trace_id: "+traceIds);
						}
						RUMManager.setTraceId(traceIds[0]);
						Log.print(2,"RUMManager TraceId set: "+traceIds[0]);
					}
					holder.businessTxnContexts = list;
					holder.method = uri;
					holder.lastStart = System.currentTimeMillis();
	                holder.params = new ArrayList<TransactionDef.Parameter>();
	                // Only the first value of each request parameter is recorded.
	                for (Map.Entry<String, String[]> e: params.entrySet()) {
	                	holder.params.add(TransactionDef.Parameter.newBuilder().setType(e.getKey()).setValue(e.getValue()[0]).build());
	                }
                    // Opens a root trace node named by the uri; end later closes it through
                    // holder.context before timing the transaction.
                    startTrace(uri);
				}
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.start", e);
		}
	}
	
	/**
	 * SQL-statement transaction. Parameter keys are bind positions turned into strings, so key 1
	 * becomes type "1"; a null map records no parameters.
	 */
	public static void checkSqlKbt(String uri, Map<Integer, String> map) {
		if(!enabled){
			return;
		}
		try {
			ContextHolder holder = sqlCflow.get();
			if (holder.businessTxnContexts == null) {
				List<BusinessTxnContext> list = getSqlontexts(uri);
				if (list != null && list.size() > 0) {
					holder.businessTxnContexts = list;
					holder.method = uri;
					holder.lastStart = System.currentTimeMillis();
	                holder.params = new ArrayList<TransactionDef.Parameter>();
	                if (map != null) {
	                	for (Map.Entry<Integer, String> e: map.entrySet()) {
	                		holder.params.add(TransactionDef.Parameter.newBuilder().setType(e.getKey()+"").setValue(e.getValue()).build());
	                	}
	                }
				}
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.start", e);
		}
	}
	
	/**
	 * Web-service transaction. No parameters are captured here; endKbtWs adds the uri as ap_uri
	 * when it finishes.
	 */
	public static void checkWsKbt(String uri) {
		if(!enabled){
			return;
		}
		try {
			ContextHolder holder = wsCflow.get();
			if (holder.businessTxnContexts == null) {
				List<BusinessTxnContext> list = getWsContexts(uri);
				if (list != null && list.size() > 0) {
					holder.businessTxnContexts = list;
					holder.method = uri;
					holder.lastStart = System.currentTimeMillis();
	                holder.params = new ArrayList<TransactionDef.Parameter>();
				}
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.start", e);
		}
	}
	
	/**
	 * Java-method entry point. getContexts returns null when the signature has no "(", which the
	 * null check treats as no match. Each argument is recorded as its class name and toString,
	 * with "null" for null arguments.
	 */
	public static void start(String method, Object[] arr) {
		if(!enabled){
			return;
		}
		try {
			ContextHolder holder = javaCflow.get();
			if (holder.businessTxnContexts == null) {
				List<BusinessTxnContext> list = getContexts(method);
				if (list != null && list.size() > 0) {
					holder.businessTxnContexts = list;
					holder.method = method;
					holder.lastStart = System.currentTimeMillis();
	                holder.params = new ArrayList<TransactionDef.Parameter>();
	                for (Object o: arr) {
	                	holder.params.add(TransactionDef.Parameter.newBuilder().setType(o==null?"null":o.getClass().getName()).setValue(o==null?"null":o.toString()).build());
	                }
				}
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.start", e);
		}
	}
	
	/**
	 * Ends a web transaction with no exception of its own; a recorded holder exception still
	 * applies.
	 */
	public static void endWeb(String method,String ip) {
		if(!enabled){
			return;
		}
		Log.print(2,"Ending btm for uri: "+method);
		endWithException(method, null,ip);
	}
	
	/**
	 * The holder is discarded only when the ending uri equals the one that opened it, so an inner
	 * request ending under another uri leaves the outer transaction open.
	 */
	public static void endWithException(String method, Object exception,String ip) {
		if(!enabled){
			return;
		}
		ContextHolder holder = webCflow.get();
		end(method, holder.exceptions == null ? exception : holder.exceptions,holder,ip);
		if (holder.businessTxnContexts != null && method.equals(holder.method)) {
			webCflow.remove();
		}
	}
	
	/**
	 * Stores the string form on the Java holder; end attaches it as _ap_txn_ret_val. Arrays go
	 * through Arrays.toString, so int[]{1,2} becomes "[1, 2]" instead of an identity string. Each
	 * call overwrites the previous value; with no Java transaction open on the thread it is ignored.
	 */
	public static void returnValue(Object value) {
		ContextHolder holder = javaCflow.get();
		if (holder.businessTxnContexts == null) {
			return;
		}
		if (value != null) {
           	if (value instanceof Object[]) {
           		holder.returnValue = Arrays.toString((Object[]) value);
           	} else if (value instanceof boolean[]) {
           		holder.returnValue = Arrays.toString((boolean[]) value);
           	} else if (value instanceof short[]) {
           		holder.returnValue = Arrays.toString((short[]) value);
           	} else if (value instanceof int[]) {
           		holder.returnValue = Arrays.toString((int[]) value);
           	} else if (value instanceof long[]) {
           		holder.returnValue = Arrays.toString((long[]) value);
           	} else if (value instanceof byte[]) {
           		holder.returnValue = Arrays.toString((byte[]) value);
           	} else if (value instanceof float[]) {
           		holder.returnValue = Arrays.toString((float[]) value);
           	} else if (value instanceof double[]) {
           		holder.returnValue = Arrays.toString((double[]) value);
           	} else if (value instanceof char[]) {
           		holder.returnValue = Arrays.toString((char[]) value);
           	} else {
           		holder.returnValue = value.toString();
           	}
       	} else {
       		holder.returnValue = "null";
       	}
	}
	
	/**
	 * The primitive variants take the value unboxed and pass its decimal string to returnValue.
	 */
	public static void returnLongValue(long value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnDoubleValue(double value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnIntValue(int value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnShortValue(short value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnCharValue(char value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnByteValue(byte value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnBooleanValue(boolean value) {
		returnValue(String.valueOf(value));
	}
	
	public static void returnFloatValue(float value) {
		returnValue(String.valueOf(value));
	}
	
	/**
	 * Java end without an exception: records the transaction through the shared end, then discards
	 * the holder if this method opened it.
	 */
	public static void end(String method) {
		if(!enabled){
			return;
		}
		ContextHolder holder = javaCflow.get();
		end(method, null,holder,null);
		if (holder.businessTxnContexts != null && method.equals(holder.method)) {
			javaCflow.remove();
		}
	}
	
	/**
	 * Java end with an exception: records the transaction with it through the shared end, then
	 * discards the holder if this method opened it.
	 */
	public static void end(String method, Object exception) {
		if(!enabled){
			return;
		}
		ContextHolder holder = javaCflow.get();
		end(method, exception,holder,null);
		if (holder.businessTxnContexts != null && method.equals(holder.method)) {
			javaCflow.remove();
		}
	}
	
	@SuppressWarnings("unused")
	private static void end(String method, Object exception, ContextHolder holder,String ip) {
		if(!enabled){
			return;
		}
		try {
			if (holder.businessTxnContexts != null && method.equals(holder.method)) {
				if (holder.context != null) {
					// Closes the current trace node first, so the root timing is settled before
					// the transaction is built.
					endTrace(holder.context.getMethodName());
				}
				// Wall-clock milliseconds since the start hook; the same duration is credited to
				// every matched context.
				long time = System.currentTimeMillis() - holder.lastStart;
				String serverTxnHash = SocketManager.getServerTransactionHash();
				if(serverTxnHash!=null) {
					// Appended once to the holder's parameter list before the loop.
					holder.params.add(TransactionDef.Parameter.newBuilder().setType("_ap_txn_hash").setValue(serverTxnHash).build());
				}
				// Every Transaction built here gets its own copy of the holder's params list, so
				// anything appended inside the loop appears only in that transaction.
				for (BusinessTxnContext ctx: holder.businessTxnContexts) {
					ctx.addInvocation(time);
					if (traceConfig.isMonitoringEnabled()) {
						Transaction txn = new Transaction();
						txn.ip = ip;
						txn.name = ctx.getKey();
						txn.startTime = holder.lastStart;
						txn.duration = time;
						txn.params = new ArrayList<TransactionDef.Parameter>(holder.params);
						if (holder.returnValue != null) {
							txn.params.add(TransactionDef.Parameter.newBuilder().setType("_ap_txn_ret_val").setValue(holder.returnValue).build());
						}
						boolean excluded = false;
						// A non-Throwable exception object is ignored. A Throwable is dropped when
						// any matched definition lists its simple class name, for example
						// "IOException" for java.io.IOException.
						if (exception instanceof Throwable) {
							if (exception != null) {
								if (holder.businessTxnContexts != null) {
									for (BusinessTxnContext ct: holder.businessTxnContexts) {
										if (ct.getDefinition() != null) {
											List<String> excludedExceptions = ct.getDefinition().getExcludedExceptions();
											if (excludedExceptions != null && excludedExceptions.contains(exception.getClass().getSimpleName())) {
												excluded = true;
											}
										}
									}
								}
							}
						    if (!excluded) {
						    	txn.exception = (Throwable) exception;
							}
						}
						if (holder.rootMethods != null) {
							// A live values view of the holder's root map, not a copy.
							txn.contexts = holder.rootMethods.values();
						}
						addToTransactionList(txn);
					}
				}				
			} 
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.log("BusinessTxnContextManager.end", e);
		}
	}
	
	/**
	 * Appends under the list lock. Past 3010 entries the queue is cleared, and persist runs
	 * whenever the size is a multiple of 1000. That includes 0 right after a clear, so reaching
	 * 3011 clears the queue and then calls persist.
	 */
	public static void addToTransactionList(Transaction txn) {
		if (!enabled) {
			return;
		}
		synchronized(transactions) {
			transactions.add(txn);
			
			if (transactions.size() > MAX_TXN_SIZE) {// clear buffer if transaction monitoring queue exceeds..
				Log.print(1,"Transaction monitoring queue exceeded size limit.");
				transactions.clear();
			}
			if(transactions.size() % MAX_TXN_THRESHOLD == 0)
				TxnPersistingManager.persist();
		}
	}
	
	/**
	 * Parses a signature such as "a.b.C.run(int)" into class "a.b.C" and method "run", caching the
	 * result under the full string. A signature without "(" yields null and is not cached.
	 */
	private static BTDefinition.JavaPattern getMethodDef(String method) {
    	BTDefinition.JavaPattern javaPattern = patternCache.get(method);
        if (javaPattern != null) {
            return javaPattern;
        }
        int paramInd = method.indexOf("(");
        if(paramInd == -1)
        	return null;
        String fullName = method.substring(0, paramInd);
        int nameInd = fullName.lastIndexOf(".");
        String className = fullName.substring(0, nameInd);
        String methodName = fullName.substring(nameInd + 1, fullName.length());
        javaPattern = new BTDefinition.JavaPattern();
        javaPattern.setClassName(className);
        javaPattern.setMethodName(methodName);
        patternCache.put(method, javaPattern);
        return javaPattern;
    }
	
	/**
	 * Java lookup collects every matching Java definition rather than stopping at the first. It
	 * returns the immutable empty list when disabled and null when the signature can't be parsed.
	 */
	public static List<BusinessTxnContext> getContexts(String method) {
		if (!enabled) {
			return Collections.EMPTY_LIST;
		}
		BTDefinition.JavaPattern javaPattern = getMethodDef(method);
		if(javaPattern == null)
			return null;
		boolean isDefinitionExist = false;
		List<BusinessTxnContext> list = new ArrayList<BusinessTxnContext>();
		for (BTDefinition definition: definitions) {
			if (definition.getType().equals("Java") && definition.isMatchingMethod(javaPattern)) {
				list.add(getContext(definition.getName(), definition));
				isDefinitionExist = true;
			}
		}
		if (!isDefinitionExist) {
			synchronized (BusinessTxnContextManager.class) {
				otherTransactionsCount++;
			}
		}
		return list;
	}
	
	/**
	 * Web lookup stops at the first matching Web definition, so a request maps to at most one
	 * transaction.
	 */
	public static List<BusinessTxnContext> getContexts(final String uri, Map<String, String[]> params) {
		if (!enabled) {
			return Collections.EMPTY_LIST;
		}
		List<BusinessTxnContext> list = new ArrayList<BusinessTxnContext>();
		boolean isDefinitionExist = false;
		for (BTDefinition definition: definitions) {
			if (definition.getType().equals("Web") && definition.isMatchingUri(uri, params)) {
				list.add(getContext(definition.getName(), definition));
				isDefinitionExist = true;
				break;
			}
		}
		if (!isDefinitionExist) {
			synchronized (BusinessTxnContextManager.class) {
				otherTransactionsCount++;
			}
		}
		return list;
	}
	
	//Get context for Sql KBT
	public static List<BusinessTxnContext> getSqlontexts(String sql) {
		// Stops at the first matching SQL definition; a miss is not counted in
		// otherTransactionsCount.
		if (!enabled) {
			return Collections.EMPTY_LIST;
		}
		List<BusinessTxnContext> list = new ArrayList<BusinessTxnContext>();
		for (BTDefinition definition: definitions) {
			if (definition.getType().equals("SQL") && definition.isMatchingSql(sql)) {
				list.add(getContext(definition.getName(), definition));
				break;
			}
		}
		return list;
	}
	
	/**
	 * Stops at the first matching WS definition; like SQL lookups, a miss is not counted.
	 */
	public static List<BusinessTxnContext> getWsContexts(String ws) {
		if (!enabled) {
			return Collections.EMPTY_LIST;
		}
		List<BusinessTxnContext> list = new ArrayList<BusinessTxnContext>();
		for (BTDefinition definition: definitions) {
			if (definition.getType().equals("WS") && definition.isMatchingWs(ws)) {
				list.add(getContext(definition.getName(), definition));
				break;
			}
		}
		return list;
	}
	
	/**
	 * This instance variant always throws; callers use the static getContext overloads.
	 */
	public BusinessTxnContext getContext(String uri, final String key2) {
		throw new RuntimeException("Not supported");
	}
	

	/**
	 * Returns the cached context for the name, creating one bound to the given definition only if
	 * none exists. An existing entry keeps its current definition; setDefinitions is what rebinds
	 * it.
	 */
	public static BusinessTxnContext getContext(String name, final BTDefinition definition) {
		BusinessTxnContext context = null;
		context = (BusinessTxnContext) cache.get(name);
		if (context == null) {
            synchronized (cache) {
                context = (BusinessTxnContext) cache.get(name);
                if (context == null) {
                    context = new BusinessTxnContext(name, definition);
                    cache.put(name, context);
                }
            }
        }
		return context;
	}
	
	/**
	 * Plain lookup with no creation; null when the name has no context.
	 */
	public static BusinessTxnContext getContext(String name) {
		return (BusinessTxnContext) cache.get(name);
	}
	
	/**
	 * Snapshot of all contexts as an array, retried once if the copy hits a
	 * ConcurrentModificationException.
	 */
	public BusinessTxnContext[] getCollection() {
		BusinessTxnContext[] ret;
        try {
            ret = cache.values().toArray(new BusinessTxnContext[0]);
        } catch (ConcurrentModificationException e) {
            ret = cache.values().toArray(new BusinessTxnContext[0]);
        }
        return ret;
	}
	
	/**
	 * Installs the new list, rebinds surviving contexts to their new definitions so their
	 * accumulated data stays, and removes contexts whose names vanished. It then creates contexts
	 * for any new names. Removal goes through the ConcurrentHashMap entry iterator, which supports
	 * remove.
	 */
	public void setDefinitions(List<BTDefinition> definitions) {
		BusinessTxnContextManager.definitions = definitions;
		Iterator<Map.Entry<String, BaseContext>> iterator = cache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BaseContext> e = iterator.next();
			boolean found = false;
			for (BTDefinition definition: definitions) {
				if (definition.getName().equals(e.getKey())) {
					found = true;
					((BusinessTxnContext) e.getValue()).setDefinition(definition);
					break;
				}
			}	
			if (!found) {
				iterator.remove();
			}
		}
		for (BTDefinition def: definitions) {
			getContext(def.getName(), def);
		}
	}
	
	
	/**
	 * Drops all accumulated context data, then recreates an empty context for each current
	 * definition so later lookups by name still succeed.
	 */
	public void clearData() {
		cache.clear();
		for (BTDefinition def: definitions) {
			getContext(def.getName(), def);
		}
	}

	@Override
	public String getName() {
		return "BusinessTxnProfiling";
	}
	
	/**
	 * True only when the feature is enabled and at least one definition is loaded.
	 */
	public boolean haveDefinitions() {
		if (definitions.size() > 0 && enabled ) {
			return true;			
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * Picks where the node goes: the open holder alone, or both when Java and web are open, with
	 * the Java holder as holder1. Then a node is opened in each tree.
	 */
	public static void startTrace(String method) {
		if(!enabled){
			return;
		}
		ContextHolder holder1 = javaCflow.get();
		ContextHolder holder2 = webCflow.get();
		
		if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts == null) {
			return;
		}else if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts != null) {
			holder1 = webCflow.get();
			holder2 = null;
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts == null) {
			holder1 = javaCflow.get();
			holder2 = null;
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts != null) {
			holder1 = javaCflow.get();
			holder2 = webCflow.get();
		}
		
		try {
			// Skipped while holder1 is inside an SQL call, so the statement stays a leaf.
			if (holder1.sql == null) {
				getMethodContext(method, holder1, holder2);                
            }
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.startTrace", e);
		}
	}
	
	public static void endTrace(String method) {
		endTrace(method,null);
	}
	/**
	 * Forwards an Exception to HttpContextManager before the enabled check, so that happens even
	 * while the feature is off.
	 */
	public static void endTrace(String method,Object exception) {
		
		if (exception != null && exception instanceof Exception) {
		        HttpContextManager.setException((Exception)exception);
		}
		
		if (!enabled) {
			return;
		}
		// Holder choice mirrors startTrace. When both holders are open, the exception is recorded
		// only on the Java holder.
		ContextHolder holder1 = javaCflow.get();
        ContextHolder holder2 = webCflow.get();
        
        if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts == null) {
			return;
		}else if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts != null) {
			holder1 = webCflow.get();
			holder2 = null;
			if (exception != null && exception instanceof Throwable) {
				addExceptionToHolder(exception, holder1);
			}
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts == null) {
			holder1 = javaCflow.get();
			holder2 = null;
			if (exception != null && exception instanceof Throwable) {
				addExceptionToHolder(exception, holder1);
			}
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts != null) {
			holder1 = javaCflow.get();
			holder2 = webCflow.get();
			if (exception != null && exception instanceof Throwable) {
				addExceptionToHolder(exception, holder1);
			}
		}
        
        try {
        	// Closing is skipped while an SQL call is open, matching the skip in startTrace, so
        	// opens and closes stay paired.
        	if (holder1.sql == null) {
                collectStats(method, holder1, holder2);
            }
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.endTrace", e);
		}
	}

	/**
	 * First exception wins. The cast to Exception fails for a Throwable that is not an Exception,
	 * such as an Error, and that failure is swallowed, so nothing is recorded.
	 */
	private static void addExceptionToHolder(Object exception, ContextHolder holder1) {
		try {
			if (holder1.exceptions != null) {
				return;
				
			}
			holder1.exceptions = (Exception) exception;
		} catch (Exception e) {
				
		}
	}
	
	/**
	 * The node key is the statement text plus extraInfo, copied into both holders so endSql can
	 * close the same node in each tree.
	 */
	public static void startSql(String method, String extraInfo) {
		if(!enabled){
			return;
		}
		ContextHolder holder1 = javaCflow.get();
		ContextHolder holder2 = webCflow.get();
		
		if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts == null) {
			return;
		}else if (javaCflow.get().businessTxnContexts == null && webCflow.get().businessTxnContexts != null) {
			holder1 = webCflow.get();
			holder2 = null;
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts == null) {
			holder1 = javaCflow.get();
			holder2 = null;
		}else if (javaCflow.get().businessTxnContexts != null && webCflow.get().businessTxnContexts != null) {
			holder1 = javaCflow.get();
			holder2 = webCflow.get();
		}
		try {	
			// A nested statement while one is already open is only counted, so only the outermost
			// SQL call gets a node.
			if (holder1.sql == null) {
				holder1.sql = method;
			    if (extraInfo != null) {
			    	holder1.sql += extraInfo;
			    }
			    if (holder2 != null) {
			    	holder2.sql = holder1.sql;	
			    }
			    getMethodContext(holder1.sql, holder1, holder2);
			} else {
				holder1.sqlDepth++;
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.endTrace", e);
		}
	}
	
	/**
	 * Unlike startTrace, a holder is chosen only if it is open and also has an SQL call in
	 * progress.
	 */
	public static void endSql(String method) {
		if(!enabled){
			return;
		}
		ContextHolder holder1 = javaCflow.get();
        ContextHolder holder2 = webCflow.get();
		if ((javaCflow.get().businessTxnContexts == null || javaCflow.get().sql == null) && (webCflow.get().businessTxnContexts== null || webCflow.get().sql == null)) {
			return;
		}else if ((javaCflow.get().businessTxnContexts == null || javaCflow.get().sql == null) && (webCflow.get().businessTxnContexts != null && webCflow.get().sql != null)) {
			holder1 = webCflow.get();
			holder2 = null;
		}else if ((javaCflow.get().businessTxnContexts != null && javaCflow.get().sql != null) && (webCflow.get().businessTxnContexts == null || webCflow.get().sql == null)) {
			holder1 = javaCflow.get();
			holder2 = null;
		}else if ((javaCflow.get().businessTxnContexts != null && javaCflow.get().sql != null) && (webCflow.get().businessTxnContexts != null && webCflow.get().sql != null)) {
			holder1 = javaCflow.get();
			holder2 = webCflow.get();
		}
		try {
			// A nested SQL end only leaves one nesting level.
			if (holder1.sqlDepth > 0) {
				holder1.sqlDepth--;
				return;
			}
			// Closes the node named by holder1.sql, then clears the sql markers so method tracing
			// resumes.
			collectStats(holder1.sql, holder1, holder2);
			holder1.sql = null;
			if (holder2 != null) {
				holder2.sql = null;
			}
		} catch (Throwable e) {
			Logger.log("BusinessTxnContextManager.endSql", e);
		}
	}
	
	/**
	 * Finishes an SQL-statement transaction with an empty ip. The query text and database name are
	 * added as parameters only when this statement opened it, and the holder is removed under the
	 * same condition.
	 */
	public static void endKbtSql(String method, String databaseName) {
		ContextHolder holder = sqlCflow.get();
		if (holder != null) {
			if (holder.businessTxnContexts != null && method.equals(holder.method)) {
				if (holder.params != null) {
					holder.params.add(TransactionDef.Parameter.newBuilder().setType("ap_query").setValue(method).build());
					if (databaseName != null) {
						holder.params.add(TransactionDef.Parameter.newBuilder().setType("ap_database").setValue(databaseName).build());
					}
				}
			}
			end(method, null, holder,"");
			if (holder.businessTxnContexts != null && method.equals(holder.method)) {
				sqlCflow.remove();
			}
		}
	}
	
	/**
	 * Finishes a web-service transaction the same way, adding the uri as ap_uri before building
	 * the records.
	 */
	public static void endKbtWs(String method) {
		ContextHolder holder = wsCflow.get();
		if (holder != null) {
			if (holder.businessTxnContexts != null && method.equals(holder.method)) {
				if (holder.params != null) {
					holder.params.add(TransactionDef.Parameter.newBuilder().setType("ap_uri").setValue(method).build());
				}
			}
			end(method, null, holder,"");
			if (holder.businessTxnContexts != null && method.equals(holder.method)) {
				wsCflow.remove();
			}
		}
	}
	
	/**
	 * Opens the same node name in each holder that is present; a null key opens nothing.
	 */
	public static void getMethodContext(String key, ContextHolder holder1, ContextHolder holder2) {
		if(!enabled){
			return;
		}
		if (key != null && holder1 != null ) {
			getMethodContext(key, holder1);
		}
		if (key != null && holder2 != null ) {
			getMethodContext(key, holder2);
		}
		return;
	}
	
	/**
	 * Reuses an existing node with the same name under the current parent (or among the roots), so
	 * repeat calls add to one node instead of adding siblings. The node then becomes current. A
	 * RuntimeException is logged and null is returned.
	 */
	public static TraceContext getMethodContext(String key, ContextHolder holder) {
        TraceContext context = null;
        try {
            TraceContext parent = holder.context;
            if (parent == null) {
                if (holder.rootMethods == null) {
                    holder.rootMethods = new HashMap<String, TraceContext>();
                }

                context = holder.rootMethods.get(key);
                if (context == null) {
                    context = new TraceContext(key);
                    holder.rootMethods.put(key, context);
                }
            } else {
                context = parent.getChildMethod(key);
                if (context == null) {
                    context = new TraceContext(key);
                    parent.addChildMethod(key, context);
                }
            }
            context.startInvocation();
            holder.context = context;
        } catch (RuntimeException e) {
            Logger.log("Error in Applicare MethodContextManager Get Context: "+ e.getMessage());
        }
        return context;
    }
	
	/**
	 * Closes the named node in each holder that is present, in the same order getMethodContext
	 * opened them.
	 */
	public static void collectStats( String key, ContextHolder holder1, ContextHolder holder2) {
		if(!enabled){
			return;
		}
		if (key != null && holder1 != null ) {
			collectStats(key, holder1);
		}
		if (key != null && holder2 != null ) {
			collectStats(key, holder2);
		}
		return;
	}
	
    /**
     * Pops the trace stack. If the current node is not the named one, the loop ends each open node
     * and walks up until it finds the name or reaches a root. For root→a→b, ending "a" ends b,
     * then a, and leaves root current. If the name is missing, the root itself is ended and
     * current becomes null.
     */
    public static void collectStats(String method, ContextHolder holder) {
    	if(!enabled){
			return;
		}
    	try {
            TraceContext context = holder.context;
            if (context == null) {
            	Logger.log("Error current method is null");
                return;
            }
            if (!method.equals(context.getMethodName())) {
                Logger.log("Invalid method name in Trace: "+ method);
                while (true) {
                    if (context.getParent() == null) {
                        Logger.log("End of call stack...");
                        break;
                    }
					if (method.equals(context.getMethodName())) {
						break;
					}
					Logger.log("Closing context : " + context.getMethodName());
                    context.endInvocation();
                    context = context.getParent();
                }
            }
            context.endInvocation();
            holder.context = context.getParent();
        } catch (RuntimeException e) {
        	Logger.log("Error in Applicare MethodContextManager Collect Stats: " + e.getMessage(), e);
        }
    }
	
	/**
	 * Drains the queue under the lock and builds the protos outside it, so producers block only
	 * for the copy.
	 */
	public static List<TransactionDef.TransactionProto> getTransactionList() {
		if (!enabled) {
			return Collections.emptyList();
		}
		long start = System.currentTimeMillis();
		List<TransactionDef.TransactionProto> result = new ArrayList<TransactionDef.TransactionProto>();
		List<Transaction> list = null;
		synchronized(transactions) {
			list = new ArrayList<Transaction>(transactions);
			transactions.clear();
		}
		for (Transaction txn: list) {
			TransactionDef.TransactionProto.Builder b = TransactionDef.TransactionProto.newBuilder()
				.setName(txn.name).setStartTime(txn.startTime).setDuration(txn.duration).setType(txn.type);
			if(txn.ip != null)
				b.setIp(txn.ip);
			if (txn.type.equals("B")) {
				if (txn.exception != null) {
					StringBuilder sb = new StringBuilder();
					ExceptionsHelper.printException(txn.exception, sb);
					b.setException(sb.toString());
				}
				// The current duration is added before the check, so it counts in its own average.
				// With an average of 100 ms and slowTime 3, anything over 300 ms is slow.
				TxnStats stat = stats.get(txn.name);
				if (stat == null) {
					stat = new TxnStats();
					stats.put(txn.name, stat);
				}
				stat.addInvocation(txn.duration);
				boolean slow = false;
				if (stat.getAverage() > 0 && 
					txn.duration > stat.getAverage() * traceConfig.getSlowTime()) {
					slow = true;
				}
				b.setSlow(slow);
				// Traces need recorded root nodes and tracing on. With filtering on, the criteria
				// are tried in order: SLA max, SLA average, slow, then failed. An SLA of 0 or less
				// never qualifies, and a name with no cached context gets no trace.
				boolean addTrace = (txn.contexts != null && traceConfig.isTracingEnabled());
				if (addTrace && traceConfig.isFilteringEnabled()) {
					addTrace = false;
					BusinessTxnContext context = getContext(txn.name);
					if (context != null) {
						BTDefinition def = context.getDefinition();
						if (traceConfig.isOnlySLAMax() && txn.duration > def.getSlaMax() && def.getSlaMax() > 0) {
							addTrace = true;
						} else if (traceConfig.isOnlySLAAvg() && txn.duration > def.getSlaAvg() && def.getSlaAvg() > 0) {
							addTrace = true;
						} else if (traceConfig.isOnlySlow() && slow) {
							addTrace = true;
						} else if (traceConfig.isOnlyFailed() && txn.exception != null) {
							addTrace = true;
						}
					}
				}
				if (addTrace) {
					// Root nodes with no recorded time are left out.
					for (TraceContext ctx: txn.contexts) {
						if (ctx.getTime() > 0) {
					    	b.addContexts(buildTraceContextProto(ctx));
					    }
					}
				}
			}
			// Parameters are attached for every type, after the type-specific fields.
			b.addAllParams(txn.params);
			result.add(b.build());
		}
		if(list.size()>0) {
			Log.print(1, "Time taken to build business transactions proto "+(System.currentTimeMillis()-start)+" ms. List size: "+result.size());
		}
		return result;
	}

	/**
	 * The node name gets extraInfo appended. Children are expanded only when the node has time or
	 * an SQL:, Jolt: or REMOTE: descendant, and only below level 25. Each child's level is set on
	 * the way down, so deeper nodes are emitted without children.
	 */
	public static TransactionDef.TraceContextProto buildTraceContextProto(TraceContext c) {
		String name = c.getMethodName();
		if (c.getExtraInfo() != null) {
			name += c.getExtraInfo();
		}
	    TransactionDef.TraceContextProto.Builder b = TransactionDef.TraceContextProto.newBuilder().setName(name)
	            .setCount(c.getCount()).setTime(c.getTime());
	    if ((c.getTime() > 0 || hasValidChild(c)) && c.getLevel() < 25) {
            for (TraceContext t: c.getChildMethods()) {
            	t.setLevel(c.getLevel() + 1);		
                b.addChildren(buildTraceContextProto(t));
            }
        }
	    return b.build();
	}
	
	/**
	 * Depth-first search for any descendant whose name starts with one of those three prefixes.
	 */
	private static boolean hasValidChild(TraceContext c){
		for (TraceContext t: c.getChildMethods()) {
			if(t.getMethodName().startsWith("SQL:") || 
				t.getMethodName().startsWith("Jolt:") || t.getMethodName().startsWith("REMOTE:")){
				return true;
			}
			if(hasValidChild(t)){
				return true;
			}
        }
		return false;
	}
	
	/**
	 * The only place that sets the flag that every guarded entry point checks.
	 */
	public static void enableBusinessTransactions(){
		enabled = true;
	}
}
