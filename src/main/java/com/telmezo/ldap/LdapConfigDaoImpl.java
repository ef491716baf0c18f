/*
 * Maps an LdapConfigAction to and from ApplicareProperties keys: saveConfig writes every field and
 * then calls flushChanges once, getConfig fills a fresh LdapConfigAction from the same keys, and
 * testServerConnection passes the given settings, saved or not, to LdapTestConnectionHelper. Keys
 * must match between the two methods for a saved value to read back.
 */
package com.telmezo.ldap;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.login.LdapTestConnectionHelper;

import javax.naming.NamingException;

public class LdapConfigDaoImpl implements LdapConfigDao{
	/* (non-Javadoc)
	 * @see com.telmezo.ldap.LdapConfigDao#saveConfig(com.telmezo.ldap.LdapConfigAction)
	 */
	public void saveConfig(LdapConfigAction ldapConfig) {
		
		ApplicareProperties.set("applicare.ldap.servername", ldapConfig.getServername());
		ApplicareProperties.set("applicare.ldap.port", new Integer(ldapConfig.getPort()).toString());
		ApplicareProperties.set("applicare.ldap.auth", ldapConfig.getAuth());
		ApplicareProperties.set("applicare.ldap.role", ldapConfig.getRole());
		
		ApplicareProperties.set("applicare.dn", ldapConfig.getDn());
		ApplicareProperties.set("applicare.ldap.ssl", ldapConfig.getSecureEnabled());

		ApplicareProperties.set("applicare.user.base", ldapConfig.getUserBase());
		ApplicareProperties.set("applicare.user.filter", ldapConfig.getUserFilter());
		ApplicareProperties.set("applicare.group.base", ldapConfig.getGroupBase());
		ApplicareProperties.set("applicare.group.filter", ldapConfig.getGroupFilter());
		
		
		// A null or whitespace-only user id clears the key instead of storing a blank; any other
		// value is stored untrimmed, so " admin " keeps its spaces.
		if (ldapConfig.getLdapUserId() == null || ldapConfig.getLdapUserId().trim().equals("")) {
			ApplicareProperties.clear("applicare.ldap.userid");
		} else {
			ApplicareProperties.set("applicare.ldap.userid", ldapConfig.getLdapUserId());
		}
		// Same rule for the password, so saving with an empty password field removes the stored
		// one rather than keeping it.
		if (ldapConfig.getLdapPassword() == null || ldapConfig.getLdapPassword().trim().equals("")) {
			ApplicareProperties.clear("applicare.ldap.password");
		} else {
			ApplicareProperties.setEncrypted("applicare.ldap.password", ldapConfig.getLdapPassword());
		}
		
		// Runs only after every key is set or cleared, so one flush covers the whole save.
		ApplicareProperties.flushChanges();
		
	}
	
	/* (non-Javadoc)
	 * @see com.telmezo.ldap.LdapConfigDao#getConfig()
	 */
	public LdapConfigAction getConfig() {
		
		LdapConfigAction ldapConfig = new LdapConfigAction();
		ldapConfig.setServername(ApplicareProperties.get("applicare.ldap.servername"));
		ldapConfig.setPort(ApplicareProperties.get("applicare.ldap.port"));
		ldapConfig.setLdapUserId(ApplicareProperties.get("applicare.ldap.userid"));
		// Read with getEncrypted to pair with the setEncrypted write in saveConfig.
		ldapConfig.setLdapPassword(ApplicareProperties.getEncrypted("applicare.ldap.password"));
		ldapConfig.setAuth(ApplicareProperties.get("applicare.ldap.auth"));
		ldapConfig.setRole(ApplicareProperties.get("applicare.ldap.role"));
		
		ldapConfig.setDn(ApplicareProperties.get("applicare.dn"));

		ldapConfig.setUserBase(ApplicareProperties.get("applicare.user.base"));
		ldapConfig.setUserFilter(ApplicareProperties.get("applicare.user.filter"));
		ldapConfig.setGroupBase(ApplicareProperties.get("applicare.group.base"));
		ldapConfig.setGroupFilter(ApplicareProperties.get("applicare.group.filter"));
		ldapConfig.setSecureEnabled(ApplicareProperties.get("applicare.ldap.ssl"));
		
		return ldapConfig;
		
	}
	
	/* (non-Javadoc)
	 * @see com.telmezo.ldap.LdapConfigDao#testServerConnection(com.telmezo.ldap.LdapConfigAction)
	 */
	public void testServerConnection(LdapConfigAction ldapConfig) throws NamingException {

		// Nothing is written to properties here; a NamingException from connectLdapServer reaches
		// the caller unchanged.
		LdapTestConnectionHelper testConnection = new LdapTestConnectionHelper();
		testConnection.connectLdapServer(ldapConfig);
	}
}
