/*
 * Holds one resource sample reported by a server: heap, threads, CPU, disk, memory and swap
 * figures, plus the time it was recorded. Its derived getters all measure recorded against the
 * current clock and treat a sample older than SERVER_DOWN_GAP as a down server. Each of them
 * handles a missing timestamp without failing.
 */
package com.telmezo.rem.domain;

import java.util.Date;

public class ServerMonitorEntry {
	/**
	 * Milliseconds, because isDown compares it against currentTimeMillis; 120000 is two minutes.
	 */
	public static final int SERVER_DOWN_GAP = 120000;
	private long id;
	private int index;
	private int clientId;
	private Date recorded;
	private String server;
	private int heap;
	private int heapPerc;
	private int threads;
	private int cpu;
	private int diskUsage;
	private int memUsedPerc;
	private int memUsed;
	private int swapUsed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public Date getRecorded() {
		return recorded;
	}

	public void setRecorded(Date recorded) {
		this.recorded = recorded;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = trim(server, 50);
	}

	public int getHeap() {
		return heap;
	}

	public void setHeap(int heap) {
		this.heap = heap;
	}

	public int getHeapPerc() {
		return heapPerc;
	}

	public void setHeapPerc(int heapPerc) {
		this.heapPerc = heapPerc;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public int getCpu() {
		return cpu;
	}

	public void setCpu(int cpu) {
		this.cpu = cpu;
	}

	public int getDiskUsage() {
		return diskUsage;
	}

	public void setDiskUsage(int diskUsage) {
		this.diskUsage = diskUsage;
	}

	public int getMemUsedPerc() {
		return memUsedPerc;
	}

	public void setMemUsedPerc(int memUsedPerc) {
		this.memUsedPerc = memUsedPerc;
	}

	public int getMemUsed() {
		return memUsed;
	}

	public void setMemUsed(int memUsed) {
		this.memUsed = memUsed;
	}

	public int getSwapUsed() {
		return swapUsed;
	}

	public void setSwapUsed(int swapUsed) {
		this.swapUsed = swapUsed;
	}
	
	public long getLastMessageTime() {
		if (recorded != null) {
			long t = System.currentTimeMillis() - recorded.getTime();
			// Drops the sub-second part, so 12345 ms elapsed becomes 12000. With no recorded time
			// the method returns 0 instead.
			return t/1000 * 1000;
		}
		return 0;
	}
	
	public long getRecTime() {
		if (recorded != null) {
			return recorded.getTime();
		}
		// -1 signals that no recorded time is set.
		return -1;
	}
	
	public boolean isDown() {
		// True only when a time is recorded and it is more than two minutes old; with no recorded
		// time the server is never reported down.
		if (recorded != null && recorded.getTime() < System.currentTimeMillis() - SERVER_DOWN_GAP) {
			return true;
		}
		return false;
	}

	private String trim(String s, int len) {
		if (s != null && s.length() > len) {
			return s.substring(0, len);
		}
		return s;
	}
}
