/*
 * Records call traces per thread. start and startSql open a root TraceContext in a thread-local
 * holder only when none is open; end and endSql close it, walking up past mismatched contexts, and
 * queue finished roots in completedTraces. A background ConsolidationJob drains that queue once
 * per second and merges each trace into a tree of MethodContext aggregates keyed by root method
 * name. It also moves occasional outliers, at least two standard deviations above the mean, into
 * slowTraces. getSlowTraces drains that list into protobuf transactions, and getMethodContexts
 * filters the aggregated roots. Nearly all state is static and shared by every instance.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.util.StandardDeviationManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BIContextManager extends BaseContextManager {
	private boolean workerThreadOnly = false;
	/**
	 * Threshold on the ratio of grandparent time to parent time; above it, a nested method seen
	 * for the first time is left out of the aggregate tree.
	 */
	private static long inclusionLevel = 10;
	private static volatile Map<String, MethodContext> rootMethods = new ConcurrentHashMap<String, MethodContext>();
	private static List<TraceContext> completedTraces = new ArrayList<TraceContext>();
	private static List<TraceContext> slowTraces = new ArrayList<TraceContext>();
	private static Map<String, Long> slowTimeMap = new ConcurrentHashMap<String, Long>();
	private static volatile boolean enabled = true;
	
	private static final ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
		@Override
		protected ContextHolder initialValue() {
			return new ContextHolder();
		}
	};								
	
	/**
	 * Name of the SQL trace open on this thread, or null; while it is set, plain start and end
	 * calls are ignored and a second startSql does nothing.
	 */
	private static final ThreadLocal<String> sql = new ThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return null;
		}
	};								

	/**
	 * Unlike the one-argument overload, this checks neither the enabled flag nor the open-SQL
	 * marker.
	 */
	public static void start(String method,  Map<String, String[]> params){
		try{
			getMethodContext(method, params);
		}catch(Throwable e){
			Logger.log("BIContextManager.start", e);
		}
	}
	
	public static void start(String method){
		if(!enabled)
			return;
		
		try{
			if (sql.get() == null) {
				getMethodContext(method, null);
			}
		}catch(Throwable e){
			Logger.log("BIContextManager.start", e);
		}
	}
	
	public static void end(String method){
		if(!enabled)
			return;
		
		try{
			if (sql.get() == null) {
				collectStats(method);
			}
		}catch(Throwable e){
			Logger.log("BIContextManager.end", e);
		}
	}
	
	public static void startSql(String method, String extraInfo) {
		try{
			if (sql.get() == null) {
				sql.set(method);
				TraceContext c = getMethodContext(method, null);
				
				if (c != null) {
					if (extraInfo != null) {
						String params = c.getExtraInfo() == null ? "" : c.getExtraInfo();
						params = params.concat(extraInfo);
						c.setExtraInfo(params);
					}
				}
			}
		}catch(Throwable e){
			Logger.log("BIContextManager.startSql", e);
		}
	}
	
	public static void endSql(String method) {
		try{
			String s = sql.get();
			sql.set(null);
			TraceContext current = cflow.get().context;
			if (s != null && current != null && s.equals(current.getMethodName())) {
				collectStats(s);
			}
		}catch(Throwable e){
			Logger.log("BIContextManager.endSql", e);
		}
	}
	
	/**
	 * Creates a context only when the thread has none open, so nested calls return null and add no
	 * child; the new context becomes the thread's current one. Each request parameter is recorded
	 * with its first value only; for example, {id=[7, 8]} becomes the single parameter id=7.
	 */
	public static TraceContext getMethodContext(String key, Map<String, String[]> params){
		TraceContext context = null;
		ContextHolder holder = cflow.get();

		try {
			TraceContext parent = holder.context;

			if (parent == null) {
				context = new TraceContext(key);
				
				if (params != null) {
					ArrayList<TransactionDef.Parameter> p = new ArrayList<TransactionDef.Parameter>();
					
					for(Map.Entry<String, String[]> e : params.entrySet()) {
						p.add( TransactionDef.Parameter.newBuilder().setType(e.getKey()).setValue(e.getValue()[0]).build() );
					}
					
					context.setParams(p);
				}
				
				context.startInvocation();
				holder.context = context;
			}
		} catch (RuntimeException e) {
			Logger.log("Error in Applicare MethodContextManager Get Context: "+ e.getMessage());
		}
		
		return context;
	}
	
	/**
	 * Closes the thread's current context. If its name differs from method, contexts are ended and
	 * passed over up the chain until one matches or the topmost is reached; that one is then ended
	 * too, and its parent becomes current. When no parent remains, the whole trace is queued for
	 * consolidation.
	 */
	public static void collectStats(String method) {
		try {
			ContextHolder holder = cflow.get();
			TraceContext context = holder.context;

			if (context == null) {
				Logger.log("Error current method is null");
				return;
			}
			
			if (!method.equals(context.getMethodName())) {
				Logger.log("Invalid method name in Trace: " + method);
				
				while(true) {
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
			
			if (holder.context == null) {
				synchronized(completedTraces) {
					completedTraces.add(context);
					
					 // Caps the queue when the consolidation job falls behind; everything queued
					 // is dropped, not only the excess.
					 if(completedTraces.size() > 100_000){
						 Log.print(0, "[Applicare Warning] Trace consolidation thread failed or too slow. Purging data to prevent OOM");
						 completedTraces.clear();
					 }
				}
			}
		} catch (RuntimeException e) {
			Logger.log("Error in Applicare MethodContextManager Collect Stats: " + e.getMessage(), e);
		}
	}

	/**
	 * The size check outside the lock is only a fast path; the copy and the clear happen together
	 * under the lock, so no trace is returned twice.
	 */
	public static List<TransactionDef.TransactionProto> getSlowTraces() {
		List<TransactionDef.TransactionProto> list = new ArrayList<TransactionDef.TransactionProto>();
		TraceContext[] arr = null;

		if (slowTraces.size() == 0)
			return list;
		
		synchronized(slowTraces) {
			arr = slowTraces.toArray(new TraceContext[slowTraces.size()]);
			slowTraces.clear();
		}
	
		for(TraceContext t : arr) {
			TransactionDef.TraceContextProto proto = BusinessTxnContextManager.buildTraceContextProto(t);			
			TransactionDef.TransactionProto.Builder b = TransactionDef.TransactionProto.newBuilder().addContexts(proto).setName(t.getMethodName()).setDuration(t.getTime()).setStartTime(t.getStartTime()).setSlowDesc(t.getSlowDesc());
			
			if (t.getParams() != null) {
				b.addAllParams(t.getParams());
			}
			
			list.add(b.build());
		}

		Log.print(1, "Returning slow trace count: " + list.size());
		return list;
	}
	private static class ContextHolder {
		TraceContext context;
	}

	/**
	 * Loops once per second until enabled is cleared or the agent is shutting down; an error in
	 * one pass is logged and the loop carries on.
	 */
	private static class ConsolidationJob implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					try {
						Thread.sleep(1000);

						if(!enabled)
							break;
					} catch (Exception e) {
					}

					if (Agent.beingShutdown)
						break;
					
					TraceContext[] traces = null;

					synchronized(completedTraces) {
						traces = completedTraces.toArray(new TraceContext[completedTraces.size()]);
						completedTraces.clear();
					}

					if (traces != null) {
						for(TraceContext context : traces) {
							consolidate(context, null);
					
							MethodContext m = rootMethods.get(context.getMethodName());
	
							// Marking a trace slow needs more than five aggregated calls and no
							// slow trace for this method in the last two minutes. It also needs
							// fewer than three traces waiting, and a duration over 100 ms that is
							// at least the mean plus two standard deviations. For example, with
							// mean 200 and deviation 50, a 300 ms call is marked slow but a 290 ms
							// call is not.
							if (m != null && m.getCount() > 5) {
								StandardDeviationManager.addData(context.getMethodName(), context.getTime());
		
								Long lastSlowTime = slowTimeMap.get(context.getMethodName());
								
								if (lastSlowTime == null || lastSlowTime + (2 * 60 * 1000) < System.currentTimeMillis()) {
									if (slowTraces.size() < 3 && context.getTime() > 100) {
										double mean = StandardDeviationManager.getMean(context.getMethodName());
		
										if (context.getTime() > mean) {
											double std = StandardDeviationManager.getStdDeviation(context.getMethodName());
											mean = StandardDeviationManager.getMean(context.getMethodName());
		
											if (std > 0 && context.getTime() >= mean + (2*std) ) {
												String slowDesc = "Marked slow since call time of ".concat(String.valueOf(context.getTime())).concat(" ms >= ").concat(new DecimalFormat("#0").format(mean + (2*std))).concat(" ms (2*Standard Deviation) for this call type.");
												
												synchronized(slowTraces) {
													context.setSlowDesc(slowDesc);
													slowTraces.add(context);
												}
												
												slowTimeMap.put(context.getMethodName(), System.currentTimeMillis());
											}
										}
									}
								}
							}
						}
					}
				} catch(Throwable e) {
					e.printStackTrace();
					Log.print(0, "Applicare IntelliTrace Consolidation thread error. " + e.getMessage());
					Log.print(1, "Consolidation thread error", e);
				}
			}
		}

		/**
		 * Merges trace t into the aggregate under parent and recurses into its children; traces
		 * with no invocations, and those deeper than level 20, are skipped. The first time a root
		 * name is seen, only an empty aggregate is created and that trace's data is discarded, so
		 * counting starts with the second trace.
		 */
		private void consolidate(TraceContext t, MethodContext parent) {
			if (t == null || t.getCount() == 0)
				return;
			
			if (t.getLevel() > 20) 
				return;

			MethodContext m = null;

			if (parent != null) {
				m = parent.getChildMethod(t.getMethodName());
			} else {
				if (!rootMethods.containsKey(t.getMethodName())) {
					rootMethods.put(t.getMethodName(), new MethodContext(t.getMethodName()));
					return;
				} else {
					m = rootMethods.get(t.getMethodName());
				}
			}

			if (m == null) {
				m = new MethodContext(t.getMethodName());

				if (parent != null) {
					parent.addChildMethod(t.getMethodName(), m);
				} else {
					rootMethods.put(t.getMethodName(), m);
				}

			}

			/*
			 * Skip new nested methods whose parent takes only a small share
			 * of the grandparent's time (ratio above the inclusion level).
			 */
			boolean trackData = true;

			if ((parent != null) && (parent.getCount() == 0)) {
				trackData = false;
			} else if ((m.getCount() == 0) && (parent != null) && (parent.getParent() != null)) {
				long parentTime = parent.getRawTime();

				if (parentTime == 0) {
					trackData = false;
				} else if ((parent.getParent().getRawTime() / parentTime) > inclusionLevel) {
					trackData = false;
				}
			}

			// Calls whose names carry one of these three prefixes are always tracked the first
			// time they appear. Walking up both trees together, an aggregate of the same call
			// found under a higher ancestor is removed there. Its totals move into m and into the
			// aggregates between, and empty ancestors are filled from the matching trace nodes.
			if ((m.getCount() == 0) && (t.getMethodName().startsWith("SQL: ") || t.getMethodName().startsWith("REMOTE: ") || t.getMethodName().startsWith("Jolt: "))) {
				trackData = true;
				MethodContext pm = m.getParent();
				TraceContext pt = t.getParent();
				
				while ((pm != null) && (pt != null)) {
					if (pm.getMethodName() != m.getParent().getMethodName()) {
						MethodContext psql = pm.getChildMethod(t.getMethodName());

						if (psql != null) {
							pm.removeChildMethod(t.getMethodName());
							m.addInvocation(psql.getTime(), psql.getCount());
							
							MethodContext npm = m.getParent();
							
							while (pm.getMethodName() != npm.getMethodName()) {
								npm.addInvocation(psql.getTime(), psql.getCount());
								npm = npm.getParent();
							}
							
						}
					}
					
					if (pm.getCount() == 0) {
						pm.addInvocation(pt.getTime(), pt.getCount());
					}
					
					pm = pm.getParent();
					pt = pt.getParent();
				}
			}

			if (trackData) {
				m.addInvocation(t.getTime(), t.getCount());

				for (TraceContext ct : t.getChildMethods()) {
					consolidate(ct, m);
				}
			}
		}
	}

	/**
	 * Returns roots whose total time is strictly above minTime and whose count is at least
	 * minCount, taken from a snapshot of the map.
	 */
	public MethodContext[] getMethodContexts(int minCount, int minTime) {
		MethodContext[] arr = rootMethods.values().toArray(new MethodContext[0]);
		ArrayList<MethodContext> list = new ArrayList<MethodContext>();
		
		for(MethodContext methodContext : arr){
			if((methodContext.getTime() > minTime) && (methodContext.getCount() >= minCount)){
				list.add(methodContext);
			}
		}
		
		return list.toArray(new MethodContext[0]);
	}

	@Override
	public String getName() {
		return ApplicareAopManager.INTELLITRACE_PROFILING;
	}

	/**
	 * Drops all aggregated roots by swapping in a new empty map; queued and slow traces are not
	 * touched.
	 */
	public void clearData() {
		rootMethods = new ConcurrentHashMap<String, MethodContext>();
	}

	public boolean isWorkerThreadOnly() {
		return workerThreadOnly;
	}

	public void setWorkerThreadOnly(boolean workerThreadOnly) {
		this.workerThreadOnly = workerThreadOnly;
	}

	public Context[] getCollection() {
		return null;
	}

	public long getInclusionLevel() {
		return inclusionLevel;
	}

	/**
	 * Writes the static field, so the new level applies to every instance.
	 */
	public void setInclusionLevel(long inclusionLevel) {
		BIContextManager.inclusionLevel = inclusionLevel;
	}

	public static boolean isEnabled() {
		return false;
	}

	public static void setEnabled(boolean enabled) {
		BIContextManager.enabled = enabled;
	}
}
