/*
 * Holds up to four sensor readings that share one timestamp. Each numbered slot has a server, an
 * mbean type, name and property, and a long value. A slot is filled either field by field or by
 * copying a SingleSensorPropValue through the matching setSensorNProperty method. The matching
 * sensorNHasProperty method then tells whether that slot's four identifying strings are all
 * present.
 */
package com.telmezo.sensors.domain;

import java.sql.Timestamp;

public class MultiSensorPropValue {

	/**
	 * The only field set by the constructor, and the one timestamp all four slots share.
	 */
	Timestamp dt ;
	String server1;
	String mbeanType1;
	String mbeanName1;
	String mbeanProperty1;
	/**
	 * A primitive long, so an unfilled slot reads 0 rather than null; the HasProperty checks rely
	 * on the string fields for that reason.
	 */
	long mbeanValue1;
	
	String server2;
	String mbeanType2;
	String mbeanName2;
	String mbeanProperty2;
	long mbeanValue2;
	
	String server3;
	String mbeanType3;
	String mbeanName3;
	String mbeanProperty3;
	long mbeanValue3;
	
	String server4;
	String mbeanType4;
	String mbeanName4;
	String mbeanProperty4;
	long mbeanValue4;
	
	/**
	 * There is no no-argument constructor, so every instance is created with a timestamp, which
	 * may still be null.
	 */
	public MultiSensorPropValue(Timestamp dt){
		this.dt = dt;
	}

	public Timestamp getDt() {
		return dt;
	}

	public void setDt(Timestamp dt) {
		this.dt = dt;
	}

	public String getServer1() {
		return server1;
	}

	public void setServer1(String server1) {
		this.server1 = server1;
	}

	public String getMbeanType1() {
		return mbeanType1;
	}

	public void setMbeanType1(String mbeanType1) {
		this.mbeanType1 = mbeanType1;
	}

	public String getMbeanName1() {
		return mbeanName1;
	}

	public void setMbeanName1(String mbeanName1) {
		this.mbeanName1 = mbeanName1;
	}

	public String getMbeanProperty1() {
		return mbeanProperty1;
	}

	public void setMbeanProperty1(String mbeanProperty1) {
		this.mbeanProperty1 = mbeanProperty1;
	}

	public long getMbeanValue1() {
		return mbeanValue1;
	}

	public void setMbeanValue1(long mbeanValue1) {
		this.mbeanValue1 = mbeanValue1;
	}

	public String getServer2() {
		return server2;
	}

	public void setServer2(String server2) {
		this.server2 = server2;
	}

	public String getMbeanType2() {
		return mbeanType2;
	}

	public void setMbeanType2(String mbeanType2) {
		this.mbeanType2 = mbeanType2;
	}

	public String getMbeanName2() {
		return mbeanName2;
	}

	public void setMbeanName2(String mbeanName2) {
		this.mbeanName2 = mbeanName2;
	}

	public String getMbeanProperty2() {
		return mbeanProperty2;
	}

	public void setMbeanProperty2(String mbeanProperty2) {
		this.mbeanProperty2 = mbeanProperty2;
	}

	public long getMbeanValue2() {
		return mbeanValue2;
	}

	public void setMbeanValue2(long mbeanValue2) {
		this.mbeanValue2 = mbeanValue2;
	}

	public String getServer3() {
		return server3;
	}

	public void setServer3(String server3) {
		this.server3 = server3;
	}

	public String getMbeanType3() {
		return mbeanType3;
	}

	public void setMbeanType3(String mbeanType3) {
		this.mbeanType3 = mbeanType3;
	}

	public String getMbeanName3() {
		return mbeanName3;
	}

	public void setMbeanName3(String mbeanName3) {
		this.mbeanName3 = mbeanName3;
	}

	public String getMbeanProperty3() {
		return mbeanProperty3;
	}

	public void setMbeanProperty3(String mbeanProperty3) {
		this.mbeanProperty3 = mbeanProperty3;
	}

	public long getMbeanValue3() {
		return mbeanValue3;
	}

	public void setMbeanValue3(long mbeanValue3) {
		this.mbeanValue3 = mbeanValue3;
	}

	public String getServer4() {
		return server4;
	}

	public void setServer4(String server4) {
		this.server4 = server4;
	}

	public String getMbeanType4() {
		return mbeanType4;
	}

	public void setMbeanType4(String mbeanType4) {
		this.mbeanType4 = mbeanType4;
	}

	public String getMbeanName4() {
		return mbeanName4;
	}

	public void setMbeanName4(String mbeanName4) {
		this.mbeanName4 = mbeanName4;
	}

	public String getMbeanProperty4() {
		return mbeanProperty4;
	}

	public void setMbeanProperty4(String mbeanProperty4) {
		this.mbeanProperty4 = mbeanProperty4;
	}

	public long getMbeanValue4() {
		return mbeanValue4;
	}

	public void setMbeanValue4(long mbeanValue4) {
		this.mbeanValue4 = mbeanValue4;
	}
	
	/**
	 * Overwrites every field of slot 1, nulls included. s.getMbeanValue() unboxes a Long, so a
	 * reading whose value was never set throws NullPointerException here, after the four strings
	 * have already been copied.
	 */
	public void setSensor1Property(SingleSensorPropValue s){
		this.server1 = s.getServer();
		this.mbeanType1 = s.getMbeanType();
		this.mbeanName1 = s.getMbeanName();
		this.mbeanProperty1 = s.getMbeanProperty();
		this.mbeanValue1 = s.getMbeanValue();
	}
	
	/**
	 * Same copy as slot 1, into slot 2.
	 */
	public void setSensor2Property(SingleSensorPropValue s){
		this.server2 = s.getServer();
		this.mbeanType2 = s.getMbeanType();
		this.mbeanName2 = s.getMbeanName();
		this.mbeanProperty2 = s.getMbeanProperty();
		this.mbeanValue2 = s.getMbeanValue();
	}
	
	/**
	 * Same copy as slot 1, into slot 3.
	 */
	public void setSensor3Property(SingleSensorPropValue s){
		this.server3 = s.getServer();
		this.mbeanType3 = s.getMbeanType();
		this.mbeanName3 = s.getMbeanName();
		this.mbeanProperty3 = s.getMbeanProperty();
		this.mbeanValue3 = s.getMbeanValue();
	}
	
	/**
	 * Same copy as slot 1, into slot 4.
	 */
	public void setSensor4Property(SingleSensorPropValue s){
		this.server4 = s.getServer();
		this.mbeanType4 = s.getMbeanType();
		this.mbeanName4 = s.getMbeanName();
		this.mbeanProperty4 = s.getMbeanProperty();
		this.mbeanValue4 = s.getMbeanValue();
	}

	/**
	 * True only when all four strings are non-null; empty strings count as present, and the value
	 * is not checked because 0 may be a real reading.
	 */
	public boolean sensor1HasProperty(){
		if (this.server1 != null && this.mbeanType1 != null && this.mbeanName1 != null && this.mbeanProperty1 != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same test as slot 1, for slot 2.
	 */
	public boolean sensor2HasProperty(){
		if (this.server2 != null && this.mbeanType2 != null && this.mbeanName2 != null && this.mbeanProperty2 != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same test as slot 1, for slot 3.
	 */
	public boolean sensor3HasProperty(){
		if (this.server3 != null && this.mbeanType3 != null && this.mbeanName3 != null && this.mbeanProperty3 != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same test as slot 1, for slot 4.
	 */
	public boolean sensor4HasProperty(){
		if (this.server4 != null && this.mbeanType4 != null && this.mbeanName4 != null && this.mbeanProperty4 != null){
			return true;
		}else{
			return false;
		}
	}
	
	
}
