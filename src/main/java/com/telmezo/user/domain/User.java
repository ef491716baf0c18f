/*
 * A console user as stored in the users table, with its roles (user_roles) and the applications
 * it may see (user_applications). Property names follow the columns so that BeanPropertyRowMapper
 * can fill it.
 */
package com.telmezo.user.domain;

import java.util.List;

/**
 * Mutable bean with only accessors and no validation: setters store what they are given, and the
 * two lists are held and returned as the same objects, not copies.
 */
public class User {

	private String userId;
	private String password;
	/**
	 * Has a getter and setter like every other field; nothing in this class compares it with
	 * password, so any match check belongs to the caller.
	 */
	private String confirmPassword;
	private String firstName;
	private String lastName;
	private String email;
	private String status;
	private String phone;
	private String company;
	private String role;
	/**
	 * Boolean flags default to false and are exposed through is-getters, the JavaBeans form that
	 * BeanPropertyRowMapper and other bean tools look for.
	 */
	private boolean admin;
	private boolean accessAllApplications;
	/**
	 * Its bean property name is canBeEditOrDelete, taken from isCanBeEditOrDelete and
	 * setCanBeEditOrDelete, so a column or form field must use that name to reach it.
	 */
	private boolean canBeEditOrDelete;
	/**
	 * Primitive int, so an unset client id reads as 0 rather than null.
	 */
	private int clientId;
	/**
	 * Null until setUserRoles is called; roles are kept in this list apart from the single role
	 * string above, and the two are not kept in step here.
	 */
	private List<String> userRoles;
	private List<UserApplication> userApplications;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isAccessAllApplications() {
		return accessAllApplications;
	}

	public void setAccessAllApplications(boolean accessAllApplications) {
		this.accessAllApplications = accessAllApplications;
	}

	public boolean isCanBeEditOrDelete() {
		return canBeEditOrDelete;
	}

	public void setCanBeEditOrDelete(boolean canBeEditOrDelete) {
		this.canBeEditOrDelete = canBeEditOrDelete;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	/**
	 * Hands back the stored list itself, so adding to it changes this user's roles.
	 */
	public List<String> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(List<String> userRoles) {
		this.userRoles = userRoles;
	}

	public List<UserApplication> getUserApplications() {
		return userApplications;
	}

	public void setUserApplications(List<UserApplication> userApplications) {
		this.userApplications = userApplications;
	}
}
