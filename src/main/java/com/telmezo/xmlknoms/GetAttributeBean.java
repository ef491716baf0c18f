/*
 * Plain holder for one attribute read: the MBean type, property name and value type as strings,
 * and the value that was read. There are no defaults and no conversion.
 */
package com.telmezo.xmlknoms;

public class GetAttributeBean {
	private String mbeanType;
	private String operand1property;
	private String operand1propertyValueType;
	/**
	 * Typed as Object so that a value of any type can be stored; nothing here checks it against
	 * operand1propertyValueType.
	 */
	private Object attributeValue;
	
	public Object getAttributeValue() {
		return attributeValue;
	}
	public void setAttributeValue(Object attributeValue) {
		this.attributeValue = attributeValue;
	}
	public String getMbeanType() {
		return mbeanType;
	}
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}
	public String getOperand1property() {
		return operand1property;
	}
	public void setOperand1property(String operand1property) {
		this.operand1property = operand1property;
	}
	public String getOperand1propertyValueType() {
		return operand1propertyValueType;
	}
	public void setOperand1propertyValueType(String operand1propertyValueType) {
		this.operand1propertyValueType = operand1propertyValueType;
	}
}
