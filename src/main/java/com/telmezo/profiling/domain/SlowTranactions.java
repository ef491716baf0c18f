/*
 * Holds the number of slow transactions (slow_txn rows) of a server in a time range.
 */
package com.telmezo.profiling.domain;

public class SlowTranactions {

	private long slowCount;

	public long getSlowCount() {
		return slowCount;
	}

	public void setSlowCount(long slowCount) {
		this.slowCount = slowCount;
	}
}
