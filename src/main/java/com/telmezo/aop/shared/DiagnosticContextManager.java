/*
 * The start and end methods push and pop a per-thread chain of TraceContext nodes, reusing a child
 * node when the same name is called again under the same parent. When a root node ends, it is
 * queued in completedTraces. A daemon thread started at class load drains that queue each second
 * and merges each trace into the MethodContext tree for its root name. startSql and endSql bracket
 * SQL calls and suppress nested start and end on that thread. getSlowTraces hands out the kept
 * slow traces and clears them.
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

/**
 * Collects per-thread call traces and consolidates completed traces into
 * per-root-method call trees in a background thread. Traces that are
 * considerably slower than usual for their call type are kept as slow traces.
 */
@SuppressWarnings("restriction")
public class DiagnosticContextManager extends BaseContextManager {

	private boolean workerThreadOnly = false;
	/**
	 * Maximum ratio of grandparent to parent raw time at which a newly seen call is still tracked.
	 */
	private static long inclusionLevel = 10;

	private static Map<String, MethodContext> rootMethods = new ConcurrentHashMap<String, MethodContext>();

	/**
	 * Finished root traces waiting for consolidation, guarded by synchronizing on the list itself.
	 */
	private static List<TraceContext> completedTraces = new ArrayList<TraceContext>();
	/**
	 * Kept slow traces, guarded by their own monitor; the consolidation check adds only while
	 * fewer than three are pending.
	 */
	private static List<TraceContext> slowTraces = new ArrayList<TraceContext>();
	/**
	 * Time a slow trace was last kept for each method, used to keep at most one per method every
	 * two minutes.
	 */
	private static Map<String, Long> slowTimeMap = new ConcurrentHashMap<String, Long>();

	private static final ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
		protected ContextHolder initialValue() {
			return new ContextHolder();// empty
		}
	};

	private static class ContextHolder {
		// our contexts behave like a stack <push/pop> but we need the context
		// for the current running method always <> <peek>
		TraceContext context;
	}

	private static class ConsolidationJob implements Runnable {

		public void run() {
			while (true) {
				try {
					try {
						Thread.sleep(1000);
					} catch (Exception ie) {
					}
					if (Agent.beingShutdown)
						return;
					TraceContext[] traces = null;
					// The queue is copied and emptied under the lock, so tracing threads wait only
					// briefly while consolidation runs outside it.
					synchronized (completedTraces) {
						traces = completedTraces
								.toArray(new TraceContext[completedTraces
										.size()]);
						completedTraces.clear();// clear it fast
					}
					if (traces != null) {
						for (TraceContext context : traces) {
							consolidate(context, null);
							MethodContext m = rootMethods.get(context
									.getMethodName());
							if (m != null && m.canDisplay()) {
								// Slow checks start after more than five consolidated calls; the
								// trace must also exceed 100 ms, no slow trace may have been kept
								// for this method in the last 2*60*1000 = 120000 ms, and fewer
								// than three may be pending.
								if (m.getCount() > 5) {
									StandardDeviationManager.addData(
											context.getMethodName(), context.getTime());
									Long lastSlowTime = slowTimeMap.get(context
											.getMethodName());
									if ((lastSlowTime == null || (lastSlowTime + 2 * 60 * 1000 < System
											.currentTimeMillis()))
											&& slowTraces.size() < 3
											&& context.getTime() > 100) {
										double mean = StandardDeviationManager.getMean(context.getMethodName());
										if(context.getTime()>mean){
										
											double std = StandardDeviationManager.getStdDeviation(context.getMethodName());
											mean = StandardDeviationManager.getMean(context.getMethodName());
											// Example: mean 200 ms and deviation 50 ms give a 300
											// ms limit, so a 320 ms trace is kept; a zero
											// deviation keeps nothing.
											if (std > 0
													&& context.getTime() >= (mean + (2 * std))) {
												String slowDesc = "Marked slow since call time of "
														+ context.getTime()
														+ " ms >= "
														+ new DecimalFormat("#0")
																.format((mean + (2 * std)))
														+ " ms (2*Standard Deviation) for this call type.";
												synchronized (slowTraces) {
													context.setSlowDesc(slowDesc);
													slowTraces.add(context);
												}
												slowTimeMap
														.put(context
																.getMethodName(),
																System.currentTimeMillis());
											}
										}
									}

								}
							}

						}
					}
				} catch (Throwable e) {
					// log and keep the thread running
					e.printStackTrace();
					// Errors are logged and the loop continues, so only agent shutdown ends the
					// thread.
					Log.print(0,
							"Applicare IntelliTrace Consolidation thread error. "
									+ e.getMessage());
					Log.print(1, "Consolidation thread error", e);
				}
			}
		}

		private void consolidate(TraceContext t, MethodContext parent) {
			if (t == null || t.getCount() == 0 || t.getLevel() > 20) {
				return;
			}
			MethodContext m = null;
			if (parent != null) {
				m = parent.getChildMethod(t.getMethodName());
			} else {
				// find the root
				if (!rootMethods.containsKey(t.getMethodName())) {
					rootMethods.put(t.getMethodName(), new MethodContext(t
							.getMethodName()));
					return;
				}
				m = rootMethods.get(t.getMethodName());
			}
			if (m == null) {
				m = new MethodContext(t.getMethodName());
				if (parent != null)
					parent.addChildMethod(t.getMethodName(), m);
				else
					rootMethods.put(t.getMethodName(), m);
			}
			boolean trackData = true;
			// Children of a node with no recorded calls are not tracked, which drops their whole
			// subtrees.
			if (parent != null && parent.getCount() == 0) {
				trackData = false;
			} else {
				// For a first-seen call at depth two or more, the ratio uses integer division:
				// grandparent 1000 ms over parent 50 ms gives 20, above the initial level 10, so
				// it is not tracked; a parent time of zero also skips it and avoids dividing by
				// zero.
				if (m.getCount() == 0 && parent != null
						&& parent.getParent() != null) {
					// check for inclusion level
					long parentTime = parent.getRawTime();
					if (parentTime == 0)
						trackData = false;
					else if ((parent.getParent().getRawTime() / parentTime) > inclusionLevel)
						trackData = false;
				}
			}
			// SQL, remote and Jolt calls are always tracked
			if (m.getCount() == 0
					&& (t.getMethodName().startsWith("SQL: ")
							|| t.getMethodName().startsWith("REMOTE: ") || t
							.getMethodName().startsWith("Jolt: "))) {
				trackData = true;// override
				MethodContext pm = m.getParent();
				TraceContext pt = t.getParent();
				// Walks trace and tree ancestors in step. A same-named child found under a higher
				// ancestor is removed, and its time and count are moved to this node and the nodes
				// in between. Ancestors with no calls receive the trace ancestor's time.
				while (pm != null && pt != null) {
					if (pm.getMethodName() != m.getParent().getMethodName()) {
						// move the call's time from the ancestor to this context
						MethodContext psql = pm.getChildMethod(t
								.getMethodName());
						if (psql != null) {
							pm.removeChildMethod(t.getMethodName());
							m.addInvocation(psql.getTime(), psql.getCount());
							MethodContext npm = m.getParent();
							while (pm.getMethodName() != npm.getMethodName()) {
								npm.addInvocation(psql.getTime(), psql
										.getCount());
								npm = npm.getParent();
							}
						}
					}
					if (pm.getCount() == 0)
						pm.addInvocation(pt.getTime(), pt.getCount());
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

	private static Thread consolidationThread = new Thread(
			new ConsolidationJob());

	static {
		// Daemon, so the consolidation loop never keeps the JVM running.
		consolidationThread.setName("INTELLITRACE_CONSOLIDATOR");
		consolidationThread.setDaemon(true);
		consolidationThread.start();
	}

	/**
	 * Unlike the one-argument form, this ignores an open SQL call, and its parameters are stored
	 * only when no trace is open on the thread.
	 */
	public static void start(String method, Map<String, String[]> params) {
		try {
			getMethodContext(method, params);
		} catch (Throwable e) {
			Logger.log("DiagnosticContextManager.start", e);
		}

	}

	public static void start(String method) {
		try {
			// While a SQL call is open on this thread, nested calls are not traced.
			if (sql.get() == null)
				getMethodContext(method, null);
		} catch (Throwable e) {
			Logger.log("DiagnosticContextManager.start", e);
		}

	}

	public static void end(String method) {
		try {
			if (sql.get() == null)
				collectStats(method);
		} catch (Throwable e) {
			Logger.log("DiagnosticContextManager.end", e);
		}

	}

	/**
	 * Name of the SQL call open on this thread, or null, so only the outermost SQL call is traced.
	 */
	private static final ThreadLocal<String> sql = new ThreadLocal<String>() {
		protected String initialValue() {
			return null;// empty
		}
	};

	/**
	 * Number of SQL calls nested inside the open one on this thread.
	 */
	private static final ThreadLocal<int[]> sqlDepth = new ThreadLocal<int[]>() {
		protected int[] initialValue() {
			return new int[1];
		}
	};

	public static void startSql(String method, String extraInfo) {
		try {
			if (sql.get() == null) {
				sql.set(method);
				TraceContext c = getMethodContext(method, null);
				// Contexts are reused by name under a parent, so extra info is appended each time
				// the same statement runs there.
				if (c != null && extraInfo != null) {
					String params = c.getExtraInfo() == null ? "" : c
							.getExtraInfo();
					params = params + extraInfo;
					c.setExtraInfo(params);
				}
			} else {
				sqlDepth.get()[0]++;
			}
		} catch (Throwable e) {
			Logger.log("DiagnosticContextManager.startSql", e);
		}

	}

	public static void endSql(String method) {
		try {
			// A nested SQL end only leaves one nesting level.
			int[] depth = sqlDepth.get();
			if (depth[0] > 0) {
				depth[0]--;
				return;
			}
			// Closes the context named by the stored value rather than by the argument, and clears
			// that value first so tracing resumes even if closing fails.
			String s = sql.get();
			sql.set(null);
			collectStats(s);
		} catch (Throwable e) {
			Logger.log("DiagnosticContextManager.endSql", e);
		}

	}

	public static TraceContext getMethodContext(String key,
			Map<String, String[]> params) {
		TraceContext context = null;
		ContextHolder holder = cflow.get();
		// need to get the parent method
		try {
			TraceContext parent = holder.context;
			// With no open context this call becomes a root; only roots carry parameters, and only
			// the first value of each array is kept.
			if (parent == null) {
				// need a root
				context = new TraceContext(key);
				if (params != null) {
					ArrayList<TransactionDef.Parameter> p = new ArrayList<TransactionDef.Parameter>();
					for (Map.Entry<String, String[]> e : params.entrySet()) {
						p.add(TransactionDef.Parameter.newBuilder().setType(e.getKey())
								.setValue(e.getValue()[0]).build());
					}
					context.setParams(p);
				}
			} else {
				// Repeat calls of one name under the same parent share a single context and add to
				// its totals.
				context = parent.getChildMethod(key);
				if (context == null) {
					// for the first time, need to create
					context = new TraceContext(key);
					context.setLevel(parent.getLevel() + 1);
					parent.addChildMethod(key, context);
				}
			}
			context.startInvocation();
			// The new context stays the thread's current one until collectStats pops it.
			holder.context = context;
		} catch (RuntimeException e) {
			Logger.log("Error in Applicare MethodContextManager Get Context: "
					+ e.getMessage());
		}
		return context;
	}

	public static void collectStats(String method) {
		try {
			ContextHolder holder = cflow.get();
			TraceContext context = holder.context;
			if (context == null) {
				Logger.log("Error current method is null");
				return;
			}
			// On a name mismatch, stray inner contexts are closed upward until the name matches or
			// the root is reached, and that context is then closed too.
			if (!method.equals(context.getMethodName())) {
				Logger.log("Invalid method name in Trace: " + method);
				// check for context stack to ensure we recover from strayed
				// threads
				while (true) {
					if (context.getParent() == null) {
						Logger.log("End of call stack...");
						break;
					}
					if (method.equals(context.getMethodName()))
						break;
					// close the stray context and move up to its parent
					Logger.log("Closing context : " + context.getMethodName());
					context.endInvocation();
					context = context.getParent();
				}
			}
			context.endInvocation();
			holder.context = context.getParent();// release contxt
			if (holder.context == null) {
				// root level trace finished, queue it for the consolidation
				// thread
				synchronized (completedTraces) {
					completedTraces.add(context);
					// Beyond 100000 pending traces the whole queue is discarded to bound memory.
					if (completedTraces.size() > 100000) {
						Log.print(
								0,
								"[Applicare Warning] Trace consolidation thread failed or too slow. Purging data to prevent OOM");
						completedTraces.clear();// purge and go ahead
					}
				}
			}
		} catch (RuntimeException e) {
			Logger.log("Error in Applicare MethodContextManager Collect Stats: "
					+ e.getMessage(), e);
		}
	}

	public static List<TransactionDef.TransactionProto> getSlowTraces() {
		List<TransactionDef.TransactionProto> list = new ArrayList<TransactionDef.TransactionProto>();
		TraceContext[] arr = null;

		// The unlocked size check only gives a fast empty return; the copy and clear happen under
		// the lock.
		if (slowTraces.size() == 0)
			return list;
		synchronized (slowTraces) {
			arr = slowTraces.toArray(new TraceContext[slowTraces.size()]);
			slowTraces.clear();// clear it fast
		}

		for (TraceContext t : arr) {
			TransactionDef.TraceContextProto proto = BusinessTxnContextManager
					.buildTraceContextProto(t);
			TransactionDef.TransactionProto.Builder b = TransactionDef.TransactionProto.newBuilder()
					.addContexts(proto).setName(t.getMethodName())
					.setDuration(t.getTime()).setStartTime(t.getStartTime())
					.setSlowDesc(t.getSlowDesc());
			if (t.getParams() != null)
				b.addAllParams(t.getParams());
			list.add(b.build());
		}
		Log.print(1, "Returning slow trace count: " + list.size());
		return list;
	}

	public MethodContext[] getMethodContexts(int minCount, int minTime) {
		MethodContext[] arr = rootMethods.values().toArray(
				new MethodContext[] {});
		ArrayList<MethodContext> list = new ArrayList<MethodContext>();
		for (MethodContext methodContext : arr) {
			if (methodContext.getTime() > minTime
					&& methodContext.getCount() >= minCount)
				list.add(methodContext);
		}
		return list.toArray(new MethodContext[] {});
	}

	// getters and setters
	public boolean isWorkerThreadOnly() {
		return workerThreadOnly;
	}

	public void setWorkerThreadOnly(boolean workerThreadOnly) {
		this.workerThreadOnly = workerThreadOnly;
	}

	public String getName() {
		return "IntelliTraceProfiling";
	}

	public long getInclusionLevel() {

		return inclusionLevel;
	}

	public void setInclusionLevel(long inclusionLevel) {
		// Writes the static field, so the level applies to every instance and to the consolidation
		// thread.
		DiagnosticContextManager.inclusionLevel = inclusionLevel;
	}

	public void clearData() {
		// Only the root trees are replaced; pending and slow traces are kept.
		rootMethods = new ConcurrentHashMap<String, MethodContext>();
	}

	public Context[] getCollection() {
		return null;
	}
}
