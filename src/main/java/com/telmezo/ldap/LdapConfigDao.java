/*
 * Contract for persisting LDAP settings, loading them back, and testing a connection with them.
 */
package com.telmezo.ldap;

import javax.naming.NamingException;

public interface LdapConfigDao {

	public abstract void saveConfig(LdapConfigAction ldapConfig);

	public abstract LdapConfigAction getConfig();

	public abstract void testServerConnection(LdapConfigAction ldapConfig)
			throws NamingException;

}
