/*
 * Adds six long counters to the shared sample: three generation figures, a large-object figure and
 * two promoted figures. All of them are primitives that default to 0, so a sample that never sets
 * one reports zero instead of absent. Only the inherited rl can be null.
 */
package com.telmezo.jvm.domain;

public class MemoryUsageDotNet extends MemoryUsage {
	private long gen0;
	private long gen1;
	private long gen2;
	private long largeObject;
	private long promoted0;
	private long promoted1;	

	public long getGen0() {
		return gen0;
	}

	public void setGen0(long gen0) {
		this.gen0 = gen0;
	}

	public long getGen1() {
		return gen1;
	}

	public void setGen1(long gen1) {
		this.gen1 = gen1;
	}

	public long getGen2() {
		return gen2;
	}

	public void setGen2(long gen2) {
		this.gen2 = gen2;
	}

	public long getLargeObject() {
		return largeObject;
	}

	public void setLargeObject(long largeObject) {
		this.largeObject = largeObject;
	}

	public long getPromoted0() {
		return promoted0;
	}

	public void setPromoted0(long promoted0) {
		this.promoted0 = promoted0;
	}

	public long getPromoted1() {
		return promoted1;
	}

	public void setPromoted1(long promoted1) {
		this.promoted1 = promoted1;
	}

}
