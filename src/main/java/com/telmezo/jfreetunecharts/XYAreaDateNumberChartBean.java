/*
 * One chart point: a timestamp used as the x value (ChartUtils takes its milliseconds) and an
 * Integer used as the y value.
 */
package com.telmezo.jfreetunecharts;

import java.sql.Timestamp;

public class XYAreaDateNumberChartBean {
	public XYAreaDateNumberChartBean(Timestamp date, Integer numberValue) {
	
		this.date = date;
		this.numberValue = numberValue;
	}
	public Timestamp getDate() {
		return date;
	}
	public Integer getNumberValue() {
		return numberValue;
	}
	private Timestamp date=null;
	private Integer numberValue=null;

}
