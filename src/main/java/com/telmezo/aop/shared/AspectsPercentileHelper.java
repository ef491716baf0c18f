/*
 * Computes a percentile (0-100] of a window of recorded times for the agent's contexts, with
 * commons-math's Percentile estimator.
 */
package com.telmezo.aop.shared;

import org.apache.commons.math.stat.descriptive.rank.Percentile;

public class AspectsPercentileHelper {

	private Percentile percentile = new Percentile();

	public double evaluate(double[] values, double p) {
		return percentile.evaluate(values, p);
	}
}
