/*
 * Mutable holder for one comparison between MBean properties. It keeps the property names and
 * value types of two operands, a literal second-operand value, an operator, a relation, percentage
 * settings for each operand, a list of ObjectNames for the first operand, and a boolean result. It
 * has only getters and setters and no evaluation logic, so each field stays null, or false for the
 * flag, until a setter is called.
 */
package com.telmezo.xmlknoms;

import java.util.List;

import javax.management.ObjectName;

public class GetAttBean {
	private String mbeanType;
	private String mbeanType1;
	private String operand1property;
	private String operand1propertyValueType;
	private String operand2property;
	private String operand2propertyValueType;
	/**
	 * Held as a String; the bean does no parsing, so any conversion to a number or other type
	 * happens wherever it is read.
	 */
	private String operand2Value;
	private String operator;
	private String relation;
	private String percentageOperationOnOP1Value;
	private String percentageOperationOnOP2Value;
	
	/**
	 * Starts as null. addObjectNameForFirstOperentList appends to it directly, so
	 * setObjectNameForFirstOperentList must first supply a modifiable list, or the add throws
	 * NullPointerException.
	 */
	private List objectNameForFirstOperentList;
	
	/**
	 * Defaults to false until setOperationReuslt is called, so an unset bean cannot be told apart
	 * from one whose comparison failed.
	 */
	private boolean operationReuslt;

	public String getMbeanType() {
		return mbeanType;
	}

	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}

	public String getMbeanType1() {
		return mbeanType1;
	}

	public void setMbeanType1(String mbeanType1) {
		this.mbeanType1 = mbeanType1;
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

	public String getOperand2property() {
		return operand2property;
	}

	public void setOperand2property(String operand2property) {
		this.operand2property = operand2property;
	}

	public String getOperand2propertyValueType() {
		return operand2propertyValueType;
	}

	public void setOperand2propertyValueType(String operand2propertyValueType) {
		this.operand2propertyValueType = operand2propertyValueType;
	}

	public String getOperand2Value() {
		return operand2Value;
	}

	public void setOperand2Value(String operand2Value) {
		this.operand2Value = operand2Value;
	}

	

	public boolean isOperationReuslt() {
		return operationReuslt;
	}

	public void setOperationReuslt(boolean operationReuslt) {
		this.operationReuslt = operationReuslt;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	
	public String getPercentageOperationOnOP1Value() {
		return percentageOperationOnOP1Value;
	}

	public void setPercentageOperationOnOP1Value(
			String percentageOperationOnOP1Value) {
		this.percentageOperationOnOP1Value = percentageOperationOnOP1Value;
	}

	public String getPercentageOperationOnOP2Value() {
		return percentageOperationOnOP2Value;
	}

	public void setPercentageOperationOnOP2Value(
			String percentageOperationOnOP2Value) {
		this.percentageOperationOnOP2Value = percentageOperationOnOP2Value;
	}

	public List getObjectNameForFirstOperentList() {
		return objectNameForFirstOperentList;
	}

	/**
	 * Keeps the caller's list reference, so later additions through either path change the same
	 * list.
	 */
	public void setObjectNameForFirstOperentList(List objectNameForFirstOperentList) {
		this.objectNameForFirstOperentList = objectNameForFirstOperentList;
	}

	/**
	 * Accepts only ObjectName values, although the list itself is a raw List that the setter can
	 * fill with anything.
	 */
	public void addObjectNameForFirstOperentList(ObjectName objectName) {
		this.objectNameForFirstOperentList.add(objectName);
	}

}
