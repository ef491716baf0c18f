/*
 * One failed sample of a JMeter run: its label and the message (the response message or the failed
 * assertion's message).
 */
package com.telmezo.synthtxn.domain;

public class JMeterError {
	private String label;
	private String message;
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
