/*
 * A node of a call tree that counts invocations of one method and accumulates their elapsed time.
 * Children are keyed by signature, and each child links back to its parent. Start times are kept
 * on a stack per thread, so recursive or concurrent calls each pop their own start in
 * endInvocation. getTime adds the running time of calls still open to the finished total.
 */
package com.telmezo.aop.shared;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to capture method call information. 
 *
 */
public class MethodContext {
	private String methodName;
	private long count;
	private long time;
	private MethodContext parent = null;
	private Map<String, MethodContext> childMethods = null;
	private Map<Thread, Stack<Long>> lastStartTimes = null;
	/**
	 * Receives the time argument of each addInvocation call; endInvocation does not add to it.
	 */
	private ArrayList<Long> endTimes = new ArrayList<Long>();

	public ArrayList<Long> getEndTimes() {
		return endTimes;
	}

	public MethodContext(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public long getCount() {
		return count;
	}

	public void addInvocation(long time, long count) {
		this.count += count;
		this.time += time;
		endTimes.add(time);
	}

	public long getTime() {
		if (lastStartTimes == null || lastStartTimes.size() == 0) {
			return time;
		} else {
			long pendingTime = 0;
			for (Stack<Long> s : lastStartTimes.values()) {
				if (s.size() > 0) {
					synchronized (s) {
						//Go through the start times on the stack
						for (Long start : s) {
							// For example, a call started at 1000 ms and still open at 1500 ms
							// adds 500 to the reported time.
							pendingTime += System.currentTimeMillis() - start;
						}
					}
				}
			}
			
			return time + pendingTime;
		}
	}

	public long getRawTime() {
		return time;
	}

	public MethodContext getParent() {
		return parent;
	}

	public void setParent(MethodContext parent) {
		this.parent = parent;
	}

	public MethodContext getChildMethod(String key) {
		return childMethods == null ? null : childMethods.get(key);
	}

	public void addChildMethod(String key, MethodContext context) {
		context.setParent(this);
		if (childMethods == null) {
			// The child map is created lazily, so leaf nodes hold none.
			childMethods = new ConcurrentHashMap<String, MethodContext>(2, 0.75f, 2); 
		}
		childMethods.put(key, context);
	}

	public void removeChildMethod(String key) {
		if (childMethods != null)
			childMethods.remove(key);
	}

	public MethodContext[] getChildMethods() {
		return childMethods == null ? new MethodContext[] {} : childMethods.values()
				.toArray(new MethodContext[0]);
	}

	public int getChildrenCount() {
		return childMethods == null ? 0 : childMethods.size();
	}

	public synchronized void startInvocation() {
		// The count rises when a call starts, not when it ends.
		count++;
		if (lastStartTimes == null) {
			lastStartTimes = new ConcurrentHashMap<Thread, Stack<Long>>(2, 0.75f, 2);
		}

		Stack<Long> s = lastStartTimes.get(Thread.currentThread());
		if (s == null) {
			s = new Stack<Long>();
			lastStartTimes.put(Thread.currentThread(), s);
		}
		synchronized (s) {
			s.push(System.currentTimeMillis());
		}
	}

	public synchronized long endInvocation() {
		// With no recorded invocations, lastStartTimes may still be null; returning 0 here keeps
		// the lookup below from failing.
		if (count == 0) {
			return 0;
		}
		
		Stack<Long> s = lastStartTimes.get(Thread.currentThread());
		if (s == null || s.size() == 0){
			return 0; //no startInvocation has been made for this thread.
		}
		
		//Do a pop instead of a peek/delete
		Long start;
		synchronized (s) {
			start = s.pop();
		}
		
		long duration = System.currentTimeMillis() - start;
		time += duration;
		return duration;
	}

	public boolean canDisplay() {
		if (getChildrenCount() == 0)
			return false;
		boolean hasValidChilds = false;
		for (MethodContext ch : getChildMethods()) {
			// Children named with the SQL: prefix do not count: a node is displayable only if it
			// has at least one other child.
			if (!ch.getMethodName().startsWith("SQL:")) {
				hasValidChilds = true;
				break;
			}
		}
		if (!hasValidChilds)
			return false;
		return true;
	}

}
