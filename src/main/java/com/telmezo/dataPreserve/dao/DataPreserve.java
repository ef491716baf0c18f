/*
 * One stored data preservation definition (a row of data_delete_prevention): a period whose data
 * the cleanup keeps. The applications, servers and preserve flag are not columns; they are read
 * from the root element attributes (apps, servers, preserve) of the definition's XML.
 */
package com.telmezo.dataPreserve.dao;

import com.telmezo.utils.Log;

public class DataPreserve {

	private String id;

	private int userId;

	private String configName;

	private String confDesc;

	private long createdDate;

	private long fromDate;

	private long toDate;

	private long modifiedDate;

	private String xml;

	private DataPreserveContext context;

	public String getId() {
		return id;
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

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfDesc() {
		return confDesc;
	}

	public void setConfDesc(String confDesc) {
		this.confDesc = confDesc;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getFromDate() {
		return fromDate;
	}

	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}

	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
		this.context = null;
	}

	/**
	 * Comma separated application names the definition covers, or null.
	 */
	public String getApps() {
		return getXmlAttribute("apps");
	}

	/**
	 * Comma separated server names the definition covers, or null.
	 */
	public String getServers() {
		return getXmlAttribute("servers");
	}

	/**
	 * A definition preserves its period unless its XML says preserve="false".
	 */
	public boolean isToPreserve() {
		return !"false".equalsIgnoreCase(getXmlAttribute("preserve"));
	}

	private String getXmlAttribute(String name) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			if (context == null) {
				context = new DataPreserveContext(xml);
			}
			return context.getAttribute(name);
		} catch (RuntimeException e) {
			Log.error("Invalid data preservation definition " + id, e);
			return null;
		}
	}
}
