/*
 * Describes one MBean property: its type, name, data type and identifier, all kept as strings
 * behind plain getters and setters.
 */
package com.telmezo.xmlknoms;

public class GetAttributeInfoBean {
	
	private String mbeanType;
	private String mbeanPropertyName;
	private String mbeanPropertyDataType;
	/**
	 * The identifier is held as a String and never parsed or checked here, so its format rests
	 * entirely with whoever sets it.
	 */
	private String getatt_id;
	
	public String getGetatt_id() {
		return getatt_id;
	}
	public void setGetatt_id(String getatt_id) {
		this.getatt_id = getatt_id;
	}
	public String getMbeanPropertyDataType() {
		return mbeanPropertyDataType;
	}
	public void setMbeanPropertyDataType(String mbeanPropertyDataType) {
		this.mbeanPropertyDataType = mbeanPropertyDataType;
	}
	public String getMbeanPropertyName() {
		return mbeanPropertyName;
	}
	public void setMbeanPropertyName(String mbeanPropertyName) {
		this.mbeanPropertyName = mbeanPropertyName;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}

}
