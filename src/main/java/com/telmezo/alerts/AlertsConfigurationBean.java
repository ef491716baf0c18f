/*
 * Holds the alert chosen in the configuration form, along with all known email ids and the
 * selected email and user ids. Each list starts empty, so the getters return non-null lists unless
 * a setter is given null. The setters store the caller's list itself.
 */
package com.telmezo.alerts;

import java.util.ArrayList;

public class AlertsConfigurationBean{

	private String selectedAlert;
	private ArrayList<String> allEmailIds=new ArrayList<String>();
	private ArrayList<String> selectedEmailIds=new ArrayList<String>();
	private ArrayList<String> selectedUserIds=new ArrayList<String>();

	public String getSelectedAlert()
	{
		return selectedAlert;
	}
	public void setSelectedAlert(String selectedAlert) {
		this.selectedAlert = selectedAlert;
	}
	public ArrayList<String> getAllEmailIds() {
		return allEmailIds;
	}
	public void setAllEmailIds(ArrayList<String> allEmailIds) {
		this.allEmailIds = allEmailIds;
	}
	public ArrayList<String> getSelectedEmailIds() {
		return selectedEmailIds;
	}
	public void setSelectedEmailIds(ArrayList<String> selectedEmailIds) {
		this.selectedEmailIds = selectedEmailIds;
	}
	public ArrayList<String> getSelectedUserIds() {
		return selectedUserIds;
	}
	public void setSelectedUserIds(ArrayList<String> selectedUserIds) {
		this.selectedUserIds = selectedUserIds;
	}
}
