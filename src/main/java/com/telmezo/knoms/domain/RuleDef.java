/*
 * Parses a rule given as XML into attribute maps. The first meta-data element becomes the metadata
 * map, and each condition and perform element, in document order, becomes one map in lhs or rhs.
 * Each map comes from getAttributeMap and is keyed by attribute name. Devices are never read from
 * the XML and are added later through setDevice or setDevices. Parsing happens only in the
 * constructor; any failure is printed and swallowed, leaving whatever was filled before it.
 */
package com.telmezo.knoms.domain;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RuleDef {

	/**
	 * Starts empty and is replaced by the parsed meta-data attributes; setMetaData then adds or
	 * overwrites single keys.
	 */
	private Map<String, String> metadata = new HashMap<String, String>();

	private List<Map<String, String>> lhs = new ArrayList<Map<String, String>>();

	private List<Map<String, String>> rhs = new ArrayList<Map<String, String>>();

	private List<Map<String, String>> devices = new ArrayList<Map<String, String>>();

	private String xml;

	public String getMetaData(String attribute) {
		return metadata.get(attribute);
	}

	public void setMetaData(String attribute, String value) {
		metadata.put(attribute, value);
	}

	/**
	 * Returns the live list, so callers that add to it change this rule.
	 */
	public List<Map<String, String>> getLhs() {
		return lhs;
	}

	public List<Map<String, String>> getRhs() {
		return rhs;
	}

	public List<Map<String, String>> getDevices() {
		return devices;
	}

	/**
	 * Keeps the caller's list itself, so later setDevice calls append to that list; after a null
	 * argument, they throw.
	 */
	public void setDevices(List<Map<String, String>> devices) {
		this.devices = devices;
	}

	/**
	 * Appends a map with the single key name; for example, setDevice("r1") adds {name=r1}.
	 */
	public void setDevice(String name) {
		Map<String, String> device = new HashMap<String, String>();
		device.put("name", name);
		devices.add(device);
	}

	public String getXml() {
		return xml;
	}

	public RuleDef(String xml) {
		this.xml = xml;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the supplied XML
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The XML is already a String, so it is read as characters and no charset is involved.
			Document doc = builder
					.parse(new InputSource(new StringReader(xml)));

			// Metadata
			Node node = doc.getElementsByTagName("meta-data").item(0);
			metadata = getAttributeMap(node);

			// Conditions
			NodeList lhsList = doc.getElementsByTagName("condition");
			for (int i = 0; i < lhsList.getLength(); i++) {
				node = lhsList.item(i);
				lhs.add(getAttributeMap(node));
			}

			// Performs
			NodeList rhsList = doc.getElementsByTagName("perform");
			for (int i = 0; i < rhsList.getLength(); i++) {
				node = rhsList.item(i);
				rhs.add(getAttributeMap(node));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every attribute of node into a new map, from name to value; an element with no
	 * attributes gives an empty map.
	 */
	private Map<String, String> getAttributeMap(Node node) {
		Map<String, String> map = new HashMap<String, String>();
		NamedNodeMap attr = node.getAttributes();
		for (int i = 0; i < attr.getLength(); i++) {
			map.put(attr.item(i).getNodeName(), attr.item(i).getNodeValue());
		}
		return map;
	}
}
