/*
 * Computes a percentile (1-100) of an unsorted list of values with commons-math's Percentile.
 * An empty list gives NaN.
 */
package com.telmezo.utils;

import java.util.List;

import org.apache.commons.math.stat.descriptive.rank.Percentile;

public class PercentileHelper {

	private Percentile percentile = new Percentile();

	public double evaluate(List<Double> values, int p) {
		double[] vals = new double[values.size()];
		for (int i = 0; i < vals.length; i++) {
			vals[i] = values.get(i);
		}
		return percentile.evaluate(vals, p);
	}
}
