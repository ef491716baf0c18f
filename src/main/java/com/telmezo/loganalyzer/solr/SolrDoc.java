/*
 * Builds the XML for one index document, field by field, and wraps it in doc tags when it is read.
 * String values are XML-escaped, and dates are written in the index's timestamp form.
 */
package com.telmezo.loganalyzer.solr;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The Class SolrDoc.
 */
public class SolrDoc {
	
	/** The builder. */
	private StringBuilder builder = new StringBuilder();
	
	/** The xml. */
	private String xml;
	
	/**
	 * Adds the field.
	 * 
	 * @param name the name
	 * @param value the value
	 */
	public void addField(String name,String value){	
		builder.append("<field name=\"").append(name).append("\">");
		builder.append(StringEscapeUtils.escapeXml(value));
		builder.append("</field>");		
	}
	
	/**
	 * Adds the field.
	 * 
	 * @param name the name
	 * @param value the value
	 */
	public void addField(String name,Date value){
		builder.append("<field name=\"").append(name).append("\">").append(toISO(value)).append("</field>");
	}
	
	/**
	 * To iso.
	 * 
	 * @param date the date
	 * 
	 * @return the string
	 */
	private static String toISO(Date date) {
	    // Formats in the JVM's default time zone, followed by a literal Z.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    return df.format(date);
	}
	
	/**
	 * Gets the xml.
	 * 
	 * @return the xml
	 */
	public String getXml(){
		if(xml==null){
			// The wrap is done once and cached. Fields added after the first call do not appear in
			// the returned XML.
			xml=builder.insert(0,"<doc>").append("</doc>").toString();
		}
		return xml;
	}
}
