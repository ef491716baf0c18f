/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.ProductPluginManager (served by no
 * public registry). It registers the plugins found in a plugins directory: each "<name>-plugin.xml"
 * descriptor (root <plugin name>, children <server name> or <platform name> or <service name>, each
 * with <metric name template units indicator collectionType/>) gives one product plugin, its
 * resource types and their measurements. Metric values are read through MeasurementPluginManager.
 */
package org.hyperic.hq.product;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProductPluginManager
{
	private static String pdkDir;

	private boolean registerTypes;
	private boolean initialized;
	private Map<String, ProductPlugin> productPlugins = new HashMap<String, ProductPlugin>();
	private Map<String, MeasurementPlugin> measurementPlugins = new HashMap<String, MeasurementPlugin>();
	private MeasurementPluginManager measurementPluginManager = new MeasurementPluginManager();

	public static void setPdkDir(String dir)
	{
		pdkDir = dir;
	}

	/**
	 * The properties (the JVM's system properties) are not needed by the descriptors this stand-in
	 * reads.
	 */
	public ProductPluginManager(Properties props)
	{
	}

	public void setRegisterTypes(boolean registerTypes)
	{
		this.registerTypes = registerTypes;
	}

	public void init() throws PluginException
	{
		if(pdkDir != null && !new File(pdkDir).isDirectory())
		{
			throw new PluginException("PDK directory not found: " + pdkDir);
		}
		initialized = true;
	}

	public void registerPlugins(String dir) throws PluginException
	{
		registerPlugins(dir, null);
	}

	/**
	 * Registers every descriptor in dir, or only those whose plugin name is in include when it is
	 * not null.
	 */
	public void registerPlugins(String dir, Collection include) throws PluginException
	{
		if(!initialized)
		{
			throw new PluginException("ProductPluginManager not initialized");
		}
		File[] files = new File(dir).listFiles();
		if(files == null)
		{
			return;
		}
		for(File file : files)
		{
			if(!file.getName().endsWith("-plugin.xml"))
			{
				continue;
			}
			try
			{
				register(file, include);
			}
			catch(Exception e)
			{
				throw new PluginException("Failed to register plugin " + file + ": " + e.getMessage(), e);
			}
		}
	}

	private void register(File file, Collection include) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		String name = root.getAttribute("name");
		if(name.length() == 0)
		{
			name = file.getName().substring(0, file.getName().length() - "-plugin.xml".length());
		}
		if(include != null && !include.contains(name))
		{
			return;
		}
		ProductPlugin plugin = new ProductPlugin(name);
		NodeList children = root.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if(!(node instanceof Element))
			{
				continue;
			}
			Element typeElement = (Element)node;
			String tag = typeElement.getTagName();
			if(!tag.equals("server") && !tag.equals("platform") && !tag.equals("service"))
			{
				continue;
			}
			TypeInfo type = new TypeInfo(typeElement.getAttribute("name"));
			NodeList metrics = typeElement.getElementsByTagName("metric");
			for(int j = 0; j < metrics.getLength(); j++)
			{
				Element metric = (Element)metrics.item(j);
				String units = metric.getAttribute("units");
				type.measurements.add(new MeasurementInfo(metric.getAttribute("name"), metric.getAttribute("template"),
						units.length() == 0 ? "none" : units, "true".equals(metric.getAttribute("indicator")),
						collectionType(metric.getAttribute("collectionType"))));
			}
			plugin.types.add(type);
			if(registerTypes)
			{
				measurementPlugins.put(type.getName(), new MeasurementPlugin(type));
			}
		}
		productPlugins.put(name, plugin);
	}

	private static int collectionType(String name)
	{
		if(name.equals("static"))
		{
			return 1;
		}
		if(name.equals("trendsup"))
		{
			return 2;
		}
		if(name.equals("trendsdown"))
		{
			return 3;
		}
		return 0;
	}

	public MeasurementPluginManager getMeasurementPluginManager()
	{
		return measurementPluginManager;
	}

	public ProductPlugin getProductPlugin(String name)
	{
		return productPlugins.get(name);
	}

	public MeasurementPlugin getMeasurementPlugin(String typeName)
	{
		return measurementPlugins.get(typeName);
	}
}
