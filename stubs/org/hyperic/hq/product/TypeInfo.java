/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.TypeInfo (served by no public
 * registry): one resource type a product plugin monitors (for example "MySQL 5.x"), holding the
 * measurements the plugin descriptor lists for it.
 */
package org.hyperic.hq.product;

import java.util.ArrayList;
import java.util.List;

public class TypeInfo
{
	private String name;
	List<MeasurementInfo> measurements = new ArrayList<MeasurementInfo>();

	public TypeInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
