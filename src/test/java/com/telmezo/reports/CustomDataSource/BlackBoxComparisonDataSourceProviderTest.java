/*
 * The black box comparison: each property of an MBean in the first box is listed with its value
 * there and in the second box.
 */
package com.telmezo.reports.CustomDataSource;

import static org.junit.Assert.assertEquals;

import com.telmezo.reports.BeanClasses.BlackBoxComparisonBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class BlackBoxComparisonDataSourceProviderTest
{
	@Test
	public void propertiesOfOneMBeanArePairedWithTheSecondBox() throws Exception
	{
		TreeSet<String> first = new TreeSet<String>(Arrays.asList("property&HeapUsedmtype#Memorymname$JVMpvalue%512",
				"property&Threadsmtype#Memorymname$JVMpvalue%40"));
		TreeSet<String> second = new TreeSet<String>(Arrays.asList("property&HeapUsedmtype#Memorymname$JVMpvalue%600",
				"property&Threadsmtype#Memorymname$JVMpvalue%41"));
		List<String> rows = new ArrayList<String>();
		for (Object o : new BlackBoxComparisonDataSourceProvider().getBlackBoxMBeanPropertyAndValue(first, second, "Memory", "JVM"))
		{
			BlackBoxComparisonBean b = (BlackBoxComparisonBean) o;
			rows.add(b.getProperty() + "=" + b.getValueFirst() + "/" + b.getValueSecond());
		}
		assertEquals("[HeapUsed=512/600, Threads=40/41]", rows.toString());
	}
}
