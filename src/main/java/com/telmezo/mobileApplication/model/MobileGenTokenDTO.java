/*
 * Carries one mobile_applicare row between the action, the service and the DAO: name, device type
 * code ("1" or "2"), generated token and database id.
 */
package com.telmezo.mobileApplication.model;

public class MobileGenTokenDTO {

	private String applicationName;
	private String deviceType;
	private String genUid;
	/**
	 * Remains 0 until it is set from a database row or an edit request.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getGenUid() {
		return genUid;
	}

	public void setGenUid(String genUid) {
		this.genUid = genUid;
	}

	@Override
	public String toString() {
		return "MobileGenTokenDTO [applicationName=" + applicationName + ", deviceType=" + deviceType + ", genUid="
				+ genUid + ", id=" + id + "]";
	}

}
