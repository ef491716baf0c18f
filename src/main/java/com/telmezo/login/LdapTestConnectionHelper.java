/*
 * Tests whether an LDAP server can be reached using settings taken from an LdapConfigAction
 * instead of saved properties. connectLdapServer copies the protocol, address, service account and
 * domain DN into fields, then opens a directory context and closes it at once. Success means the
 * call returns normally, and any connection or bind problem reaches the caller as a
 * NamingException.
 */
package com.telmezo.login;

import com.telmezo.ldap.LdapConfigAction;
import com.telmezo.utils.Log;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Helps to fetch information from LDAP Server.
 * 
 * 
 */
public class LdapTestConnectionHelper {
	public static final String SECURITY_AUTHENTICATION = "simple";
	public static final String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private DirContext ctx;
	private String domainName;
	private String connectionUrl;
	private String serverPassword;
	private String ldapPrincipal;
	private String ldapProtocol;

	/**
	 * Connects to LDAP Server.
	 * 
	 * @param action
	 * @throws NamingException
	 */
	public void connectLdapServer(LdapConfigAction action) throws NamingException {
		init(action);
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, connectionUrl);
		// Credentials are sent only when both the user id and the password are non-blank.
		// Otherwise the context opens without authenticating and tests reachability alone.
		if (ldapPrincipal != null && !ldapPrincipal.trim().equals("") && serverPassword != null && !serverPassword.trim().equals("")) {
			env.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION);
			env.put(Context.SECURITY_PRINCIPAL, ldapPrincipal);
			env.put(Context.SECURITY_CREDENTIALS, serverPassword);
		}
		ctx = new InitialDirContext(env);
		// Closed straight away, because only opening the context is being tested.
		ctx.close();
	}

	/**
	 * Connection initializer - read all information from the given
	 * LdapConfigAction.
	 */
	private void init(LdapConfigAction action) {
		String METHOD = "LdapHelper:init ";

		Log.debug(METHOD+" Start ");

		if (Boolean.parseBoolean(action.getSecureEnabled())) {
			ldapProtocol = "ldaps";
		} else {
			ldapProtocol = "ldap";
		}

		connectionUrl = ldapProtocol + "://" + action.getServername() + ":" + action.getPort() + "/";
		Log.debug(METHOD+" connectionUrl :" + connectionUrl);
		ldapPrincipal = action.getLdapUserId();
		Log.debug(METHOD+" ldapPrincipal :" + ldapPrincipal);
		serverPassword = action.getLdapPassword();
		Log.debug(METHOD+" serverPassword :" + (serverPassword != null ? "******" : null));
		domainName = action.getDn();
		Log.debug(METHOD+" domainName :" + domainName);
		Log.debug(METHOD+" End ");
	}
}
