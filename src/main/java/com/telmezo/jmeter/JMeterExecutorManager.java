/*
 * A pool of JMeter executors: borrow hands out an idle one or a new one, release takes it back
 * unless it has gone bad (a script that did not finish in time).
 */
package com.telmezo.jmeter;

import java.util.LinkedList;

public class JMeterExecutorManager {

	private static JMeterExecutorManager instance = new JMeterExecutorManager();

	private LinkedList<JMeterExecutor> idle = new LinkedList<JMeterExecutor>();

	public static JMeterExecutorManager getInstance() {
		return instance;
	}

	public synchronized JMeterExecutor borrow() {
		if (idle.isEmpty()) {
			return new JMeterExecutor();
		}
		return idle.removeFirst();
	}

	public synchronized void release(JMeterExecutor executor) {
		if (executor.isValid && !idle.contains(executor)) {
			idle.addLast(executor);
		}
	}
}
