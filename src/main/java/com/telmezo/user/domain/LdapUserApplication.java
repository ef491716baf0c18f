/*
 * One application (on one server) that an LDAP user may see: an ldap_user_applications row. Same
 * fields as UserApplication.
 */
package com.telmezo.user.domain;

public class LdapUserApplication extends UserApplication {
}
