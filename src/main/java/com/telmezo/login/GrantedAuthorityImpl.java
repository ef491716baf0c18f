/*
 * A granted role of a console user (ADMIN, APPADMIN, READONLY ...), compared by its name.
 */
package com.telmezo.login;

import org.springframework.security.core.GrantedAuthority;

/**
 * Wraps one role name as a Spring Security authority. getAuthority and toString both return that
 * name, and equals and hashCode use only it, so a set holds each role once.
 */
public class GrantedAuthorityImpl implements GrantedAuthority {

	private static final long serialVersionUID = 1L;

	private String role;

	public GrantedAuthorityImpl(String role) {
		this.role = role;
	}

	public String getAuthority() {
		return role;
	}

	public boolean equals(Object obj) {
		if (obj instanceof GrantedAuthorityImpl) {
			String other = ((GrantedAuthorityImpl) obj).role;
			// Two authorities whose roles are both null count as equal, matching the 0 that
			// hashCode gives for null.
			return role == null ? other == null : role.equals(other);
		}
		return false;
	}

	public int hashCode() {
		return role == null ? 0 : role.hashCode();
	}

	public String toString() {
		return role;
	}
}
