/*
 * The LDAP settings and user roles page (LdapConfigAction) against an in-memory LDAP server:
 * saving and loading the settings (bind password stored encrypted), the connection test, the user
 * search, and giving an LDAP user a role and all applications.
 */
package com.telmezo.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.login.GrantedAuthorityImpl;
import com.telmezo.login.UserDetailsImpl;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.ServiceLocator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import com.opensymphony.xwork2.Action;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * All tests share one in-memory directory and the property file entries that saveConfiguration
 * writes.
 */
public class LdapConfigActionTest
{
	/**
	 * Started in setUp and shut down in tearDown; settings() reads its listen port.
	 */
	private static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		// Port 0 lets the listener take any free port; getListenPort gives the real one. Clearing
		// the schema lets entries be added without schema checks.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		// The only bind DN and password the server accepts besides its entries; settings("bad")
		// fails against it.
		config.addAdditionalBindCredentials("cn=manager,dc=example,dc=com", "managerpw");
		config.setSchema(null);
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// cn Ann is what the first-name search "An" is expected to find.
		ldap.add("dn: uid=asmith,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: asmith",
				"cn: Ann", "sn: Smith", "userPassword: pw");
		ldap.startListening();

		// Puts an ADMIN user into Spring Security's thread-bound context, so the actions run as an
		// authenticated admin.
		Set<GrantedAuthority> roles = new HashSet<GrantedAuthority>();
		roles.add(new GrantedAuthorityImpl("ADMIN"));
		UserDetailsImpl admin = new UserDetailsImpl("admin", "admin", roles, true, false);
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, "admin", roles));
	}

	/**
	 * The saved bind user and password stay in Applicare.props for the whole JVM, so they are
	 * cleared and flushed to the file. shutDown(true) also closes open client connections.
	 */
	@AfterClass
	public static void tearDown()
	{
		SecurityContextHolder.clearContext();
		// the saved bind user stays in Applicare.props for the whole JVM: take it out again
		ApplicareProperties.set("applicare.ldap.auth", "false");
		ApplicareProperties.clear("applicare.ldap.userid");
		ApplicareProperties.clear("applicare.ldap.password");
		ApplicareProperties.flushChanges();
		ldap.shutDown(true);
	}

	/**
	 * Builds an action pointing at the in-memory server; only the bind password varies. Filters
	 * and group base are empty, and auth, role and secure are switched off.
	 */
	private static LdapConfigAction settings(String password)
	{
		LdapConfigAction action = new LdapConfigAction();
		action.setServername("127.0.0.1");
		action.setPort(String.valueOf(ldap.getListenPort()));
		action.setDn("dc=example,dc=com");
		action.setLdapUserId("cn=manager,dc=example,dc=com");
		action.setLdapPassword(password);
		action.setUserBase("ou=people");
		action.setUserFilter("");
		action.setGroupBase("");
		action.setGroupFilter("");
		action.setAuth("false");
		action.setRole("false");
		action.setSecureEnabled("false");
		return action;
	}

	@Test
	public void settingsAreSavedTestedAndLoaded() throws Exception
	{
		LdapConfigAction action = settings("managerpw");
		// A correct password must give SUCCESS and no errors; the wrong one must leave at least
		// one action error.
		assertEquals(Action.SUCCESS, action.testServerConnection());
		assertTrue(action.getActionErrors().isEmpty());
		LdapConfigAction wrong = settings("bad");
		wrong.testServerConnection();
		assertFalse(wrong.getActionErrors().isEmpty());

		LdapConfigAction blank = settings("managerpw");
		// A server name of only a space must be rejected with the same message as an empty one.
		blank.setServername(" ");
		assertEquals(Action.ERROR, blank.saveConfiguration());
		assertEquals("[ServerName cannot be empty.]", blank.getActionErrors().toString());

		assertEquals(Action.SUCCESS, action.saveConfiguration());
		// The file must hold Encrypter.encryptString's output for the password, not the plain
		// text, so the same input is expected to encrypt to the same string both times.
		assertTrue(FileUtil.getContents(ApplicareProperties.FILE_NAME).contains("applicare.ldap.password=" + Encrypter.encryptString("managerpw")));
		// A fresh action's execute() reads the settings back; the password is expected decrypted
		// to its plain value.
		LdapConfigAction loaded = new LdapConfigAction();
		assertEquals(Action.SUCCESS, loaded.execute());
		assertEquals("managerpw", loaded.getLdapPassword());
		assertEquals(String.valueOf(ldap.getListenPort()), loaded.getPort());
		assertEquals("ou=people", loaded.getUserBase());
	}

	@Test
	public void ldapUserIsFoundAndGivenARole() throws Exception
	{
		// Saved again here so that the search works whichever order the tests run in.
		assertEquals(Action.SUCCESS, settings("managerpw").saveConfiguration());

		LdapConfigAction search = new LdapConfigAction();
		search.setSearchUserName("");
		// Only the first-name field is filled; "An" is expected to match exactly one entry, the
		// asmith entry whose cn is Ann.
		search.setSearchFirstName("An");
		search.setSearchLastName("");
		assertEquals(Action.SUCCESS, search.searchUser());
		assertEquals(1, search.getListOfAvailableLdapUser().size());
		assertEquals("asmith", search.getListOfAvailableLdapUser().get(0).getUserId());

		LdapConfigAction edit = new LdapConfigAction();
		edit.setUserId("asmith");
		assertEquals(Action.SUCCESS, edit.getRoleByUserId());
		assertTrue(edit.getAvailableUserRole().contains("READONLY"));

		LdapConfigAction save = new LdapConfigAction();
		save.setUserId("asmith");
		save.setSelectedRole("READONLY");
		// All applications are selected with an empty list of chosen ones; the database checks
		// below expect accessallapplications = 1.
		save.setAllApplicationsSelected(true);
		save.setSelectedApplications(Collections.<String>emptyList());
		assertEquals(Action.SUCCESS, save.saveLdapUserRole());
		assertTrue(save.getActionErrors().toString(), save.getActionErrors().isEmpty());
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		assertEquals("READONLY", jdbc.queryForObject("select role from ldap_user_role where user_id = 'asmith'", String.class));
		assertEquals(1, jdbc.queryForInt("select count(*) from ldap_user where user_id = 'asmith' and accessallapplications = 1"));
	}

	/**
	 * Builds a role save for a user with all applications selected; the caller runs
	 * saveLdapUserRole itself and checks its result.
	 */
	private static LdapConfigAction saveRole(String userId, String role)
	{
		LdapConfigAction save = new LdapConfigAction();
		save.setUserId(userId);
		save.setSelectedRole(role);
		save.setAllApplicationsSelected(true);
		save.setSelectedApplications(Collections.<String>emptyList());
		return save;
	}

	@Test
	public void savingWithoutARoleKeepsTheRole() throws Exception
	{
		// bjones is not an entry in the directory, yet saving a role for that id is expected to
		// succeed.
		assertEquals(Action.SUCCESS, saveRole("bjones", "APPADMIN").saveLdapUserRole());
		// "Select Role" is treated as no role chosen: the save fails with an error, and the role
		// stored for bjones must still be APPADMIN.
		LdapConfigAction none = saveRole("bjones", "Select Role");
		assertEquals(Action.ERROR, none.saveLdapUserRole());
		assertEquals("[Please select a role]", none.getActionErrors().toString());
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		assertEquals("APPADMIN", jdbc.queryForObject("select role from ldap_user_role where user_id = 'bjones'", String.class));
	}
}
