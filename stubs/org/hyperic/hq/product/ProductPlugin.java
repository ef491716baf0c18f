/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.ProductPlugin (served by no public
 * registry): a registered plugin with the resource types its descriptor declares.
 */
package org.hyperic.hq.product;

import java.util.ArrayList;
import java.util.List;

public class ProductPlugin
{
	private String name;
	List<TypeInfo> types = new ArrayList<TypeInfo>();

	public ProductPlugin(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public TypeInfo[] getTypes()
	{
		return types.toArray(new TypeInfo[types.size()]);
	}
}
