/*
 * Wraps one XML definition of a preservation period and exposes attributes of its root element as
 * typed fields. The constructor parses the XML once. Each no-argument setter copies one attribute
 * into a field, and the matching getter returns only that copy, so a setter must run before its
 * getter gives a real value. Only the id reads the XML directly when it has not been set
 * explicitly.
 */
package com.telmezo.dataPreserve.dao;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DataPreserveContext 
{
	/**
	 * Parsed once in the constructor and reused by every getAttribute call.
	 */
	private Document doc = null;
	private String xml;
	private String id;
	private int userId;
	private String configName;
	private String confDesc;
	private long fromDate;
	private long toDate;
	private long createdDate;
	
	public DataPreserveContext(String xml)
	{
		this.xml = xml;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
	    DocumentBuilder builder;
		
		try 
		{
			// Reject DOCTYPE declarations to prevent external entity resolution
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = domFactory.newDocumentBuilder();
			// Bytes use the platform default charset; any parse failure, including a DOCTYPE, is
			// rethrown unchecked, so no half-built context is ever returned.
			doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		} 
		catch (Exception e) 
		{
			throw new RuntimeException(e);
		} 
	}
	
	public String getAttribute(String name)
	{
		// Reads attributes of the document's first child, so the element carrying the attributes
		// must be the first node; an absent attribute yields null.
		Node n = doc.getFirstChild().getAttributes().getNamedItem(name);
		if (n != null)
		{
			return n.getNodeValue();
		}
		else
		{
			return null;
		}
	}
	
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
	
	public String getConfigName() {
		return configName;
	}
	

	public String getId() {
		if(id != null){
			return id;
		}else{
			// Without an explicit id this returns the XML's id attribute, so XML that carries an
			// id makes save update rather than insert.
			return getAttribute("id");
		}
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setConfigName() {
		this.configName = getAttribute("configName");
	}

	public String getConfDesc() {
		return confDesc;
	}
	
	public void setConfDesc() {
		this.confDesc = getAttribute("desc"); 
	}
	
	public long getFromDate() {
		return fromDate;
	}
	
	public void setFromDate() {
		// A missing attribute reaches parseLong as null and throws NumberFormatException; the
		// value is later used as epoch milliseconds when the DAO builds a Timestamp.
		this.fromDate = Long.parseLong(getAttribute("fromDateTime")); 
	}
	
	public long getToDate() {
		return toDate;
	}
	
	public void setToDate() {
		this.toDate = Long.parseLong(getAttribute("toDateTime")); 
	}
	
	public long getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate() {
		this.createdDate = Long.parseLong(getAttribute("createdAt")); 
	}
	
}
