/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.MetricValue (served by no public
 * registry): a value read through a measurement plugin, which may be missing (none) or not yet
 * ready (future).
 */
package org.hyperic.hq.product;

public class MetricValue
{
	public static final double VALUE_NONE = Double.NaN;
	public static final double VALUE_FUTURE = Double.NEGATIVE_INFINITY;

	private double value;

	public MetricValue(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public boolean isNone()
	{
		return Double.isNaN(value);
	}

	public boolean isFuture()
	{
		return value == VALUE_FUTURE;
	}
}
