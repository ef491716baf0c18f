/*
 * Adds four long pool figures to the shared sample: heap, non-heap, nursery and old space. They
 * are primitives, so an unset field reads as 0 rather than null, unlike the inherited rl.
 */
package com.telmezo.jvm.domain;

public class MemoryUsageBea extends MemoryUsage {
	private long heap;
	private long nonHeap;
	private long nursery;
	private long oldSpace;

	public long getHeap() {
		return heap;
	}

	public void setHeap(long heap) {
		this.heap = heap;
	}

	public long getNonHeap() {
		return nonHeap;
	}

	public void setNonHeap(long nonHeap) {
		this.nonHeap = nonHeap;
	}

	public long getNursery() {
		return nursery;
	}

	public void setNursery(long nursery) {
		this.nursery = nursery;
	}

	public long getOldSpace() {
		return oldSpace;
	}

	public void setOldSpace(long oldSpace) {
		this.oldSpace = oldSpace;
	}

}
