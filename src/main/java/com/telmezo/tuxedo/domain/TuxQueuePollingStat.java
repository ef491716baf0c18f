/*
 * One poll of a monitored queue (mid: the QueueMonitorInfo id): how many messages and bytes it held
 * when it was polled, with the per-message stats read at that poll. Row of tux_queue_stat.
 */
package com.telmezo.tuxedo.domain;

import java.util.Date;
import java.util.List;

public class TuxQueuePollingStat {
	private String id;
	private int mid;
	private int messages;
	private int size;
	private Date polled;
	private List<TuxQueueStats> stats;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public int getMessages() {
		return messages;
	}
	public void setMessages(int messages) {
		this.messages = messages;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public Date getPolled() {
		return polled;
	}
	public void setPolled(Date polled) {
		this.polled = polled;
	}
	public List<TuxQueueStats> getStats() {
		return stats;
	}
	public void setStats(List<TuxQueueStats> stats) {
		this.stats = stats;
	}
}
