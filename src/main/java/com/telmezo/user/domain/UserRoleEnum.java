package com.telmezo.user.domain;

/**
 * Three fixed user role constants: ADMIN, APPADMIN and READONLY.
 */
public enum UserRoleEnum {

	ADMIN,
	APPADMIN,
	READONLY

}
