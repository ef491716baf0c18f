/*
 * Wraps one alert rule supplied as an XML string. The constructor parses it once into a DOM
 * document, and most getters then read attributes of the document's first child through
 * getAttribute. Name, server, id and autoclear can also be set in memory, and a value set that way
 * takes precedence over the attribute. User, status, command, email list, counters, last check
 * time and the digest flag live only in fields and are never read from the XML. Subclasses supply
 * property, condition, check value and interval, so a definition can only be built through a
 * subclass.
 */
package com.telmezo.alerts.definitions;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class AlertDefinition {
	/**
	 * Assigned only in the constructor, so every attribute getter reads the XML passed at
	 * construction.
	 */
	private Document doc = null;
	private String xml;
	private String id;
	private String userId;
	private String status;
	private String CommandId;
	/**
	 * Defaults to None, and setCommandName keeps the current value when it is given null.
	 */
	private String CommandName="None";
	private String sendEmailIdsXML;
	/**
	 * Both counters start at 0 and change only through their setters; the matching thresholds are
	 * read from the XML by the threshold getters.
	 */
	private Integer auto_clear_count=0;
	private Integer successful_checks=0;
	private String server=null;
	private String name=null;
	private boolean autoclear=false;
	private long last_check;

	private boolean isDigest = false;

	public AlertDefinition(String xml) {
		this.xml = xml;
		DocumentBuilderFactory domFactory;

		domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true);
		DocumentBuilder builder;
		try {
			// external entities and DTDs are never loaded
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = domFactory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		} catch (Exception e) {
			// Any failure above, including malformed XML or a null string at getBytes, is rethrown
			// unchecked with the cause attached, so an instance never exists without a parsed
			// document.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks the name up on the document's first child, which for the XML built by
	 * SystemAlertDefinition is the data element; returns null when the attribute is absent.
	 */
	public String getAttribute(String name) {
		Node n = doc.getFirstChild().getAttributes().getNamedItem(name);
		if (n != null) {
			return n.getNodeValue();
		} else {
			return null;
		}
	}

	/**
	 * A name set through setName takes precedence; otherwise the name attribute is returned.
	 */
	public String getName() {
		if(name!=null){
			return this.name;
		}else{
			return getAttribute("name");
		}
	}

	public String getDesc() {
		return getAttribute("desc");
	}

	public String getCommandId() {
		return CommandId;
	}
	
	public String getCommandName() {
		return CommandName;
	}

	public String getPriority() {
		return getAttribute("priority");
	}

	/**
	 * Only the exact lowercase string true gives true; a missing attribute, TRUE or yes all give
	 * false.
	 */
	public boolean getDisFixed() {
		return "true".equals(getAttribute("disfixed"));
	}

	public boolean getDisAck() {
		return "true".equals(getAttribute("disack"));
	}

	public String getWarning() {
		return getAttribute("warning");
	}


	public String getCritical() {
		return getAttribute("critical");
	}

	/**
	 * Returns true if setAutoClear(true) was called or if the attribute is exactly true;
	 * setAutoClear(false) cannot hide an attribute of true.
	 */
	public boolean getAutoClear() {
		if(autoclear)
			return autoclear;	
		return "true".equals(getAttribute("autoclear"));
	}

	public void setAutoClear(boolean autoclear) {
		this.autoclear=autoclear;
		return;
	}

	/**
	 * A missing attribute makes the Integer constructor throw on null, and non-numeric text throws
	 * NumberFormatException; both fall back to 0, so 3 yields 3 and abc or absent yields 0.
	 */
	public Integer getSuccessful_checks_threshold() {
		int value=0;
		try {
			value = new Integer(getAttribute("successful_checks_threshold"));
		} catch (Exception e) {
			return value;
		}
		return  value;
	}

	/**
	 * Uses the same parsing and the same fallback to 0 as the successful-checks threshold.
	 */
	public Integer getAuto_clear_threshold() {
		int value=0;
		try {

			value = new Integer(getAttribute("auto_clear_threshold"));
		} catch (Exception e) {
			return value;
		}
		return value;
	}

	public String getServer() {
		if(this.server!=null)
			return this.server;
		else return getAttribute("server");
	}

	public String getSubSystem() {
		return getAttribute("subsystem");
	}

	/**
	 * @return the xml
	 */
	public String getXml() {
		return xml;
	}

	/**
	 * @param xml
	 *            the xml to set
	 */
	public void setXml(String xml) {
		// Replaces only the text returned by getXml; the attribute getters keep reading the
		// document parsed in the constructor.
		this.xml = xml;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		// Follows the same rule as getName: a value from setId wins, otherwise the id attribute is
		// returned.
		if(this.id!=null)
			return this.id;
		else return getAttribute("id");
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Each subclass decides where these four values come from, and SystemAlertDefinition returns
	 * null for all of them.
	 */
	public abstract String getProperty();
	public abstract String getCondition();
	public abstract String getCheckVal();
	public abstract String getInterval();

	/**
	 * Location filters of user-experience alerts, read from the XML attributes city, countryCode
	 * and region; null when the definition has none.
	 */
	public String getCity() {
		return getAttribute("city");
	}

	public String getCountryCode() {
		return getAttribute("countryCode");
	}

	public String getRegion() {
		return getAttribute("region");
	}
	
	/**
	 * @return the sendEmailIdsXML
	 */
	public String getSendEmailIdsXML() {
		return sendEmailIdsXML;
	}

	/**
	 * @param sendEmailIdsXML the sendEmailIdsXML to set
	 */
	public void setSendEmailIdsXML(String sendEmailIdsXML) {
		this.sendEmailIdsXML = sendEmailIdsXML;
	}
	/**
	 * @return the successful_checks
	 */
	public Integer getSuccessful_checks() {
		return successful_checks;
	}

	/**
	 * @param successful_checks the successful_checks to set
	 */
	public void setSuccessful_checks(Integer successful_checks) {
		this.successful_checks = successful_checks;
	}

	/**
	 * @return the auto_clear_count
	 */
	public Integer getAuto_clear_count() {
		return auto_clear_count;
	}

	/**
	 * @param auto_clear_count
	 *            the auto_clear_count to set
	 */
	public void setAuto_clear_count(Integer auto_clear_count) {
		this.auto_clear_count = auto_clear_count;
	}

    public void setServer(String server) {
        this.server=server;
    }

	public void setName(String name) {
		this.name = name;
		
	}
	
	public void setCommandId(String Command) {
		this.CommandId=Command;
	}
	public void setCommandName(String Command) {
		if(Command!=null){
		this.CommandName=Command;
		}
	}
	public long getLast_check(){
		return last_check;
	}
	public void setLast_check(long last_check){
		this.last_check=last_check;
	}
	public boolean isDigest() {
		return isDigest;
	}
	public void setDigest(boolean isDigest) {
		this.isDigest = isDigest;
	}
}
