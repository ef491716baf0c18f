/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.MeasurementPlugin (served by no public
 * registry): hands out the measurements declared for a resource type.
 */
package org.hyperic.hq.product;

public class MeasurementPlugin
{
	private TypeInfo type;

	public MeasurementPlugin(TypeInfo type)
	{
		this.type = type;
	}

	public MeasurementInfo[] getMeasurements(TypeInfo info)
	{
		TypeInfo t = info != null ? info : type;
		return t.measurements.toArray(new MeasurementInfo[t.measurements.size()]);
	}
}
