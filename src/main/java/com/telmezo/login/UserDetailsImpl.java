/*
 * The logged-in console user that Spring Security keeps as principal: name, password, roles, the
 * all-applications flag, whether the user came from LDAP, and the personal details read from LDAP.
 * A READONLY user without ADMIN is read-only; "admin" or an ADMIN role is the super admin.
 */
package com.telmezo.login;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Spring Security reads the roles through getAuthorities and the account state through the four
 * is-methods near the end. isReadOnly and isSuperAdmin both answer by scanning the same authority
 * set with hasRole.
 */
public class UserDetailsImpl implements UserDetails {

	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	/**
	 * Starts as an empty set for the no-argument constructor. The other constructor and
	 * setAuthorities replace it with the caller's set as given, which may be null.
	 */
	private Set<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
	private boolean accessAllApplications;
	private boolean ldapUser;
	private String firstName;
	private String lastName;
	private String email;
	private String contactDetails;

	public UserDetailsImpl() {
	}

	public UserDetailsImpl(String username, String password, Set<GrantedAuthority> authorities,
			boolean accessAllApplications, boolean ldapUser) {
		this.username = username;
		this.password = password;
		// The caller's set is stored by reference, so roles the caller adds or removes later also
		// change what this user reports.
		this.authorities = authorities;
		this.accessAllApplications = accessAllApplications;
		this.ldapUser = ldapUser;
	}

	public Collection<GrantedAuthority> getAuthorities() {
		return authorities;
	}

	public void setAuthorities(Set<GrantedAuthority> authorities) {
		this.authorities = authorities;
	}

	/**
	 * Matches the exact, case-sensitive name, so a role "admin" does not count as "ADMIN". A null
	 * authority set gives false for every role.
	 */
	private boolean hasRole(String role) {
		if (authorities != null) {
			for (GrantedAuthority authority : authorities) {
				if (role.equals(authority.getAuthority())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isReadOnly() {
		// ADMIN outweighs READONLY. With roles {READONLY, ADMIN} this is true && false, so the
		// user is not read-only.
		return hasRole("READONLY") && !hasRole("ADMIN");
	}

	public boolean isSuperAdmin() {
		// The username "admin" makes a super admin even with no roles at all. The match is
		// case-sensitive, so "Admin" needs the ADMIN role.
		return "admin".equals(username) || hasRole("ADMIN");
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAccessAllApplications() {
		return accessAllApplications;
	}

	public void setAccessAllApplications(boolean accessAllApplications) {
		this.accessAllApplications = accessAllApplications;
	}

	public boolean isLdapUser() {
		return ldapUser;
	}

	public void setLdapUser(boolean ldapUser) {
		this.ldapUser = ldapUser;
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

	public String getContactDetails() {
		return contactDetails;
	}

	public void setContactDetails(String contactDetails) {
		this.contactDetails = contactDetails;
	}

	/**
	 * These four checks always return true, so Spring Security never refuses this user for expiry,
	 * locking, expired credentials or being disabled.
	 */
	public boolean isAccountNonExpired() {
		return true;
	}

	public boolean isAccountNonLocked() {
		return true;
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Logs and messages show the username, or null when it has not been set.
	 */
	public String toString() {
		return username;
	}
}
