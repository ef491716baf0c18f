/*
 * A monitored plugin resource: its id, name and XML definition as stored in the resources table.
 * The definition's root element carries the plugin settings as attributes (id, plugin, type, name,
 * jdbcUrl, jdbcUser, jdbcPassword, ...), which getConfig hands to the plugin; each child element
 * names one metric to collect in its name attribute, e.g.
 * <resource plugin="mysql" type="MySQL 5.x" name="db1" jdbcUrl=".."><monitor name="Connections Current"/></resource>.
 */
package com.telmezo.hq.domain;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hyperic.util.config.ConfigResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Resource
{
	private String id;

	private String name;

	private String xml;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getXml()
	{
		return xml;
	}

	public void setXml(String xml)
	{
		this.xml = xml;
	}

	/**
	 * Every attribute of the root element becomes a config value of the same name.
	 */
	public ConfigResponse getConfig()
	{
		ConfigResponse config = new ConfigResponse();
		NamedNodeMap attributes = getRoot().getAttributes();
		for(int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			config.setValue(attribute.getNodeName(), attribute.getNodeValue());
		}
		return config;
	}

	/**
	 * The name attribute of each child element of the root, in document order.
	 */
	public List<String> getMonitors()
	{
		List<String> monitors = new ArrayList<String>();
		NodeList children = getRoot().getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if(child instanceof Element && ((Element)child).hasAttribute("name"))
			{
				monitors.add(((Element)child).getAttribute("name"));
			}
		}
		return monitors;
	}

	private Element getRoot()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("Invalid resource definition: " + e.getMessage(), e);
		}
	}
}
