/*
 * Builds per-thread call trees of MethodContext nodes, rooted in a shared map of top-level
 * signatures. getMethodContext descends from the thread's current node, creating the child or root
 * if needed, starts its timer and makes it current. collectStats ends the current node and moves
 * back to its parent. start and end bracket ordinary methods. startCall and endCall bracket a
 * single nested call held in nestedCall, which the next start, end or startCall on that thread
 * closes first.
 */
package com.telmezo.aop.shared;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used by the agents to collect method call information. 
 *
 */
public class MethodContextManager extends BaseContextManager {
	protected boolean enabled;
	/**
	 * Shared across threads. clearData swaps in a new map instead of clearing it, so a thread
	 * whose holder still points into the old tree keeps adding nodes to that detached tree.
	 */
	private static Map<String, MethodContext> rootMethods = new ConcurrentHashMap<String, MethodContext>();

	private static class ContextHolder {
		MethodContext context;
		/**
		 * The node most recently closed on this thread; collectStats compares against it to tell a
		 * repeated end from missed ones.
		 */
		MethodContext lastContext;
	}

	private final static ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
		protected ContextHolder initialValue() {
			return new ContextHolder();
		}
	};

	private final static ThreadLocal<MethodContext> nestedCall = new ThreadLocal<MethodContext>() {
		protected MethodContext initialValue() {
			return null;
		}
	};

	public static MethodContext getMethodContext(String methodSig) {
		String key = methodSig;

		MethodContext context = null;
		ContextHolder holder = cflow.get();
		try {
			MethodContext parent = holder.context;

			if (parent == null) {
				context = rootMethods.get(key);
				if (context == null) {
					MethodContext created = new MethodContext(methodSig);
					context = rootMethods.putIfAbsent(key, created);
					if (context == null) {
						context = created;
					}
				}
			} else {
				context = parent.getChildMethod(key);
				if (context == null) {
					synchronized (parent) {
						context = parent.getChildMethod(key);
						if (context == null) {
							context = new MethodContext(methodSig);
							parent.addChildMethod(key, context);
						}
					}
				}
			}
			
			context.startInvocation();
			holder.context = context;
		} catch (RuntimeException e) {
			Logger.log(new StringBuilder("Error in Applicare MethodContextManager Get Context: ").append(e.getMessage()).toString());
		}
		return context;
	}
	
	public static void start(String method) {
		try {
			MethodContext call = nestedCall.get();
			if (call != null) {
				if (call.getMethodName().equals(method)) {
					//We found an endCall without a startCall.
					//We shall zero out the endCall.
					nestedCall.set(null);
					return;
				} else {
					// A different pending nested call is closed first, so the new method becomes
					// its sibling rather than its child.
					endCall(call.getMethodName());
				}
			}
			getMethodContext(method);
		} catch (Throwable e) {
			Logger.log("MethodContextManager.start", e);
		}
	}
	
	public static void end(String method) {
		try {
			if (nestedCall.get() != null) {
				endCall(nestedCall.get().getMethodName());
			}
			collectStats(method);
		} catch (Throwable e) {
			Logger.log("MethodContextManager.end", e);
		}
	}
	
	public static void startCall(String method) {
		try {
			//kill any previous nested call
			if (nestedCall.get() != null)  {
				endCall(nestedCall.get().getMethodName());
			}
			getMethodContext(method);
			nestedCall.set(cflow.get().context);
		} catch (Throwable e) {
			Logger.log("MethodContextManager.startCall", e);
		}
	}

	public static void endCall(String method) {
		try {
			if (nestedCall.get() == null) {
				return;
			}
			nestedCall.set(null);
			collectStats(method);
		} catch (Throwable e) {
			Logger.log("MethodContextManager.endCall", e);
		}
	}
	
	/**
	 * Collect stats 
	 * @param method
	 */
	public static void collectStats(String method) {
		try {
			ContextHolder holder = cflow.get();
			
			MethodContext context = holder.context; 
			if (context == null) {
				Logger.log("Error current method is null");
				return;
			}

			// For example, with current node C under B under A, end(A) finds A among the parents,
			// so C and B are closed on the way up and A is ended after the loop.
			if (!method.equals(context.getMethodName())) {
				Logger.log(new StringBuilder("[ERROR] Detected Exception..... ").append(method).toString());
				//Looks like we are missing endinvocations
				boolean unwind = false;
				//Search entire parent flow for this method
				for (MethodContext c=context.getParent(); c != null; c = c.getParent()) {
					if (method.equals(c.getMethodName())) {
						unwind = true; //yes, found the parent
						break;
					}
				}
				
				if (!unwind) {
					//We could not find the parent context ... unwind the child method.
					if (holder.lastContext == null || !method.equals(holder.lastContext.getMethodName())) {
						unwind = true;
					} else {
						//Repeated end of the method just closed; ignore it.
						return;
					}
				}

				if (unwind) {
					while (true) {
						// The loop stops at the root or at the node named method, and the step
						// after the loop ends that node.
						if (context.getParent() == null) {
							Logger.log("End of call stack...");
							break;
						}
						if (method.equals(context.getMethodName()))
							break;
						Logger.log(new StringBuilder("Closing context : ").append(context.getMethodName()).toString());
						context.endInvocation();
						context = context.getParent();
					}
				}
			}
			context.endInvocation(); //end the method
			// A root's parent is null, so ending a root leaves the thread with no current node,
			// and its next call starts from the root map.
			holder.context = context.getParent(); //unwind to the parent
			holder.lastContext = context;
		} catch (RuntimeException e) {
			Logger.log(new StringBuilder("Error in Applicare MethodContextManager Collect Stats: ").append(e.getMessage()).toString(), e);
		}		
	}
	
	public MethodContext[] getMethodContexts(int minCount, int minTime) {
		MethodContext arr[] = rootMethods.values().toArray(new MethodContext[0]);
		ArrayList<MethodContext> list = new ArrayList<MethodContext>();
		for (MethodContext methodContext : arr) {
			// The time threshold is strict and the count threshold inclusive: with minTime 0,
			// roots whose time is zero are dropped.
			if (methodContext.getTime() > minTime && methodContext.getCount() >= minCount) {
				list.add(methodContext);
			}
		}
		return list.toArray(new MethodContext[0]);
	}

	public void clearData() {
		rootMethods = new ConcurrentHashMap<String, MethodContext>(); //clear
	}

	public Context[] getCollection() {
		return null;
	}

	@Override
	public String getName() {
		return "MethodProfiling";
	}

}
