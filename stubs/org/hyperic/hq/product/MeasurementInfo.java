/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.MeasurementInfo (served by no public
 * registry): one metric of a resource type as its plugin descriptor declares it (name, template,
 * units, indicator flag and collection type: 0 dynamic, 1 static, 2 trends up, 3 trends down).
 */
package org.hyperic.hq.product;

public class MeasurementInfo
{
	private String name;
	private String template;
	private String units;
	private boolean indicator;
	private int collectionType;

	public MeasurementInfo(String name, String template, String units, boolean indicator, int collectionType)
	{
		this.name = name;
		this.template = template;
		this.units = units;
		this.indicator = indicator;
		this.collectionType = collectionType;
	}

	public String getName()
	{
		return name;
	}

	public String getTemplate()
	{
		return template;
	}

	public String getUnits()
	{
		return units;
	}

	public boolean isIndicator()
	{
		return indicator;
	}

	public int getCollectionType()
	{
		return collectionType;
	}
}
