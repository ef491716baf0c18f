/*
 * Adds six long pool figures to the shared sample: heap, non-heap, eden, survivor, tenured and
 * perm. This layout matches the SUN label, which getVM also returns for any VM name it does not
 * recognise. Unset fields read as 0.
 */
package com.telmezo.jvm.domain;

public class MemoryUsageSun extends MemoryUsage {
	private long heap;
	private long nonHeap;
	private long eden;
	private long survivor;
	private long tenured;
	private long perm;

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

	public long getEden() {
		return eden;
	}

	public void setEden(long eden) {
		this.eden = eden;
	}

	public long getSurvivor() {
		return survivor;
	}

	public void setSurvivor(long survivor) {
		this.survivor = survivor;
	}

	public long getTenured() {
		return tenured;
	}

	public void setTenured(long tenured) {
		this.tenured = tenured;
	}

	public long getPerm() {
		return perm;
	}

	public void setPerm(long perm) {
		this.perm = perm;
	}

}
