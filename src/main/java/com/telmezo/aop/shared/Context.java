/*
 * Serializable view of the per-key timing statistics that contexts collect and managers hand out.
 */
package com.telmezo.aop.shared;

import java.io.Serializable;

public interface Context extends Serializable {

	public void addInvocation(long t);

	public String getKey();

	public long getMax();

	public long getMin();

	public int getCount();

	public long getFirst();

	public long getLast();

	public long getTotalTime();

	public double[] getPencentiles();

}
