/*
 * One row of other_transactions: how many transactions outside any business transaction
 * definition a server ran in the minute that starts at started (epoch milliseconds).
 */
package com.telmezo.profiling.domain;

public class OtherTransactions {

	private int count;

	private String serverName;

	private long started;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public long getStarted() {
		return started;
	}

	public void setStarted(long started) {
		this.started = started;
	}
}
