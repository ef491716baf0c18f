/*
 * One IntelliCheck monitor finding: its type (for example PACKET_LOSS), its attributes as a
 * ",Key=Value,Key=Value" string read by MessageConstructor, and when it was found (now, unless set).
 */
package com.telmezo.intellicheck.domain;

import java.sql.Timestamp;

public class Message {

	private String type;

	private String attributes;

	private Timestamp created = new Timestamp(System.currentTimeMillis());

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}
}
