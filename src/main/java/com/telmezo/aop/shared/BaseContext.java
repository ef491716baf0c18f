/*
 * Accumulates timing statistics for one monitored key. Each addInvocation call first checks the
 * key's alert definition for web-service and SQL subclasses, then updates count, first, last, min,
 * max and total time. It also stores the time in a 100-slot buffer from which five running
 * percentiles are refreshed. The getters expose these values through Context.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.domain.AlertDef;

public abstract class BaseContext implements Context {

	private static final long serialVersionUID = -4863077491442074051L;
	private String key;

	protected volatile int count;
	private volatile long max;
	/**
	 * Starts at -1 but is overwritten by the first recorded time, so the Math.min below never
	 * compares against this starting value.
	 */
	private volatile long min = -1L;
	private volatile long first;
	private volatile long last;
	private volatile long totalTime;
	// last 100 recorded times, used for percentile calculation
	private double[] endTimes = new double[100];

	// for txn percentile
	private double[] percentiles = new double[] { 0, 0, 0, 0, 0 };
	private AspectsPercentileHelper helper = new AspectsPercentileHelper();
	/**
	 * Next free slot in endTimes; once 100 slots are filled it wraps, so later times overwrite
	 * from slot 0.
	 */
	private int index = 0;
	/**
	 * Number of percentile refreshes so far, used as the weight of the old values in the running
	 * average.
	 */
	private long loopCount = 0;

	public BaseContext(String key) {
		this.key = key;

	}

	public void addInvocation(long time) {
		if (this instanceof WebServiceContext) {
			AlertDef alertdef = WebServiceManager.getWebServiceAlertDefinitionMap().get(key);
			if (alertdef != null) {
				// A time over the limit only starts a timer on the first breach; the alert fires
				// when a breach comes longInterval minutes later or more, e.g. longInterval 5
				// gives 5*60*1000 = 300000 ms.
				if (time > alertdef.getLongCheckVal()) {
					long currentTime = System.currentTimeMillis();
					long startTime = alertdef.getStartTime();
					if (startTime > 0L) {
						long diff = currentTime - alertdef.getStartTime();
						if (diff >= (alertdef.getLongInterval() * 60L * 1000L)) {
							alertdef.setThresholdReached(true);
							alertdef.setValue(time);
							alertdef.setStartTime(0L);
							WebServiceManager.errorAlertList.add(alertdef);
						}
					} else {
						alertdef.setStartTime(System.currentTimeMillis());
					}
				} else {
					alertdef.setStartTime(0);
					alertdef.setValue(time);
					WebServiceManager.errorAlertList.add(alertdef);
				}
			}
		} else if (this instanceof SqlContext) {
			// SQL keys are trimmed for lookup and for posting, and alerts are stored per key, so a
			// later post replaces an earlier one.
			AlertDef storedAlertDef = SqlContextManager.getAlertDefMap().get(key.trim());
			if (storedAlertDef != null) {
				if (time > storedAlertDef.getLongCheckVal()) {
					long currentTime = System.currentTimeMillis();
					long startTime = storedAlertDef.getStartTime();
					if (startTime > 0L) {
						long diff = currentTime - storedAlertDef.getStartTime();
						if (diff >= (storedAlertDef.getLongInterval() * 60L * 1000L)) {
							storedAlertDef.setThresholdReached(true);
							storedAlertDef.setValue(time);
							storedAlertDef.setStartTime(0L);
							SqlContextManager.getErrorAlertListMap().put(key.trim(), storedAlertDef);
						}
					} else {
						storedAlertDef.setStartTime(System.currentTimeMillis());
					}
				} else {
					storedAlertDef.setStartTime(0);
					storedAlertDef.setValue(time);
					SqlContextManager.getErrorAlertListMap().put(key.trim(), storedAlertDef);
				}
			}
		}
		Log.print(2, key + " : Event recorded successfully");
		synchronized (this) {
		count++;
		if (count == 1) {
			first = time;
			min = time;
		}
		// Calls 1 to 100 fill slots 0 to 99; call 101 writes slot 0, resets the index to 1 and
		// refreshes the percentiles, and every 100th call after that does the same, so percentiles
		// stay zero until call 101.
		if (this.index < 100) {
			this.endTimes[this.index++] = time;
		} else {
			this.index = 1;
			this.endTimes[0] = time;
			updatePercentiles();
		}
		totalTime = totalTime + time;
		last = time;
		max = Math.max(max, time);
		min = Math.min(min, time);
		}
	}

	private void updatePercentiles() {
		double[] first100 = this.endTimes;
		double per05 = helper.evaluate(first100, 5);
		// Each percentile becomes the mean of all window results so far: with loopCount 1, an old
		// 10 and a new 20 give (1*10+20)/2 = 15.
		percentiles[0] = (loopCount == 0 ? per05 : (loopCount * percentiles[0] + per05) / (loopCount + 1));
		double per25 = helper.evaluate(first100, 25);
		percentiles[1] = (loopCount == 0 ? per25 : (loopCount * percentiles[1] + per25) / (loopCount + 1));
		double per50 = helper.evaluate(first100, 50);
		percentiles[2] = (loopCount == 0 ? per50 : (loopCount * percentiles[2] + per50) / (loopCount + 1));
		double per75 = helper.evaluate(first100, 75);
		percentiles[3] = (loopCount == 0 ? per75 : (loopCount * percentiles[3] + per75) / (loopCount + 1));
		double per95 = helper.evaluate(first100, 95);
		percentiles[4] = (loopCount == 0 ? per95 : (loopCount * percentiles[4] + per95) / (loopCount + 1));
		loopCount++;
	}

	// getters
	public String getKey() {
		return key;
	}

	public long getMax() {
		return max;
	}

	public long getMin() {
		return min;
	}

	public int getCount() {
		return count;
	}

	public long getFirst() {
		return first;
	}

	public long getLast() {
		return last;
	}

	public long getTotalTime() {
		return totalTime;
	}

	@Override
	public double[] getPencentiles() {
		// Returns the internal array itself, in the order 5th, 25th, 50th, 75th, 95th, so callers
		// see later refreshes.
		return this.percentiles;
	}

}
