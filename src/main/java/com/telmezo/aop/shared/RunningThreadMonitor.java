/*
 * Keeps a per-thread description and start time for work in progress so long-running threads can
 * be reported. start stores or replaces the current thread's entry, end removes it, and
 * getStuckThreads lists entries older than a threshold keyed by thread id. Weak thread keys let
 * entries of threads that are no longer referenced be dropped.
 */
package com.telmezo.aop.shared;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class RunningThreadMonitor {
	private static Map<Thread, ThreadDesc> threadMap = Collections.synchronizedMap(new WeakHashMap<>());

	public static void start(String desc) {
		try {
			ThreadDesc tdesc = new ThreadDesc(desc);
			threadMap.put(Thread.currentThread(), tdesc);
		} catch (Throwable e) {
			Logger.log("Error in RunningThreadMonitor.start", e);
		}
	}
	
	public static void end() {
		try {
			threadMap.remove(Thread.currentThread());
		} catch (Throwable e) {
			Logger.log("Error in RunningThreadMonitor.end", e);
		}
	}
	
	public static Map<Long, ThreadDesc> getStuckThreads(int stuckSecs) {
		Map<Long, ThreadDesc> map = new HashMap<>();
		
		// The array copy is taken through the synchronized map so the loop runs on a snapshot.
		for (ThreadDesc desc : threadMap.values().toArray(new ThreadDesc[0])) {
			// The threshold is strict: with stuckSecs 30, a thread running 30000 ms is not
			// included but 30001 ms is.
			if (desc.getRunningTime() > stuckSecs * 1000) {
				map.put(desc.getThreadId(), desc);
			}
		}
		return map;
	}
	
	
	public static class ThreadDesc {
		private long start = System.currentTimeMillis();
		private String desc;
		/**
		 * Id and start time are captured on the constructing thread, which start guarantees is the
		 * monitored one.
		 */
		private long threadId = Thread.currentThread().getId();
		
		public ThreadDesc(String desc) {
			this.desc = desc;
		}
		
		public long getStart() {
			return start;
		}
		public String getDesc() {
			return desc;
		}
		
		public long getThreadId() {
			return threadId;
		}
		public long getRunningTime() {
			return System.currentTimeMillis() - start;
		}
	}
}
