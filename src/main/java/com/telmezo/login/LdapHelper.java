/*
 * Authenticates users against an LDAP server through one shared JNDI directory context and reads
 * their profile and group names. connectLdapServer must run first: it calls init, which reads the
 * server address, service account, search bases and filters from ApplicareProperties, and then
 * opens the context. login finds the user's entry, stores its DN and re-binds the same context
 * with the user's password. getUser and userGroup reuse that stored name and DN,
 * getListOfAvailableUser searches by name parts and adds roles from the user table, and close
 * releases the context.
 */
package com.telmezo.login;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Helps to fetch information from LDAP Server.
 * 
 * 
 */
public class LdapHelper {
	public static final String SECURITY_AUTHENTICATION = "simple";
	public static final String INITIAL_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Matches a person entry whose uid or sAMAccountName equals argument {0}. JNDI substitutes and
	 * escapes the argument at search time, so a name such as a*b matches literally.
	 */
	public static final String DEFUALT_USER_SEARCH = "(&(|(objectClass=inetOrgPerson)(objectClass=person)(objectClass=organizationalPerson))(|(uid={0})(sAMAccountName={0})))";
	/**
	 * Matches entries of any listed group class that name the DN given as {0} in uniqueMember or
	 * member.
	 */
	public static final String DEFUALT_GROUP_SEARCH = "(&(|(objectClass=groupOfUniqueNames)(objectClass=group)(objectClass=groupOfNames))(|(uniqueMember={0})(member={0})))";
	/**
	 * Shared by every search method. It is null until connectLdapServer succeeds, and after a
	 * successful login it carries the user's credentials instead of the service account's.
	 */
	private DirContext ctx;
	private String domainName = null;
	private String userBase = null;
	private String userFilter = null;
	private String groupBase = null;
	private String groupFilter = null;
	private String username = null;
	private String password = null;
	/**
	 * DN of the entry found by login; userGroup searches for groups that list this value.
	 */
	private String userDn = null;
	private String connectionUrl;
	private String serverPassword;
	private String ldapPrincipal;
	private String ldapProtocol;

	/**
	 * Connects to LDAP Server.
	 * 
	 * @throws NamingException
	 */
	public boolean connectLdapServer() throws NamingException {
		init();
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, connectionUrl);
		// Simple authentication is configured only when both the service principal and the
		// password are non-blank. Otherwise no security properties are set, and JNDI opens the
		// context without authenticating.
		if (ldapPrincipal != null && !ldapPrincipal.trim().equals("") && serverPassword != null && !serverPassword.trim().equals("")) {
			env.put(Context.SECURITY_AUTHENTICATION, SECURITY_AUTHENTICATION);
			env.put(Context.SECURITY_PRINCIPAL, ldapPrincipal);
			env.put(Context.SECURITY_CREDENTIALS, serverPassword);
		}
		// Creating the context connects to the server, so an unreachable host or rejected service
		// credentials throw NamingException here instead of returning false.
		ctx = new InitialDirContext(env);
		return true;
	}

	/**
	 * Closes the connection to LDAP Server.
	 */
	public void close() {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException ex) {
				Log.error("LdapHelper:close  Ldap close Error :" + ex.getMessage());
			}
		}
	}

	/**
	 * Login operation to connect with server and try to authenticate with ldap
	 * server.
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public boolean login(String username, String password) {
		String METHOD = "LdapHelper:login ";

		Log.debug(METHOD+" Start ");
		boolean success = false;

		try {
			this.username = username;
			this.password = password;
			// Create the search controls
			SearchControls ctls = new SearchControls();

			// Specify the search scope
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Specify the attributes to return
			String returnedAtts[] = {};
			// An empty attribute list returns no attributes, because only the entry's DN is
			// needed. The object flag makes each result carry an object, which is closed below if
			// it is a context.
			ctls.setReturningAttributes(returnedAtts);

			ctls.setReturningObjFlag(true);
			// Specify the search filter to match
			if (userFilter == null) {
				userFilter = DEFUALT_USER_SEARCH;
			}

			NamingEnumeration<SearchResult> enm = ctx.search(userBase, userFilter, new String[] { this.username }, ctls);

			if (enm.hasMore()) {
				SearchResult result = enm.next();
				userDn = result.getNameInNamespace();
				if (result.getObject() instanceof Context) {
					((Context) result.getObject()).close();
				}
			}
			// The user must be found exactly once
			if (userDn == null || enm.hasMore()) {
				// Both zero matches and a second match fail, so an ambiguous name never binds as
				// whichever entry came first.
				throw new NamingException("Authentication Failed");
			}

			// An empty password would make the simple bind below unauthenticated, which LDAP
			// servers may accept as success, so it is rejected before any bind.
			if (this.password == null || this.password.isEmpty()) {
				throw new NamingException("Authentication Failed");
			}
			// These calls switch the shared context to the found DN and password. The lookup then
			// runs as that user, so a wrong password makes it throw and the catch leaves success
			// false.
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDn);
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, this.password);
			Object entry = ctx.lookup(userDn);
			if (entry instanceof Context) {
				((Context) entry).close();
			}
			success = true;

		} catch (NamingException nEx) {
			Log.error(METHOD+" Ldap login Error :" + nEx.getMessage());
		} 

		Log.debug(METHOD+" Login status "+ success);
		return success;
	}

	/**
	 * Gets User details from LDAP Server.
	 * 
	 * @return UserDetailsImpl
	 */
	public UserDetailsImpl getUser() {
		String METHOD = "LdapHelper:getUser ";
		Log.debug(METHOD+" Start ");
		// Stays null when no entry matches or the search throws.
		UserDetailsImpl user = null;
		try {
			// Create the search controls
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { "cn", "sn", "mail", "telephonenumber", "givenName" };
			constraints.setReturningAttributes(attrIDs);

			// Specify the search filter to match
			if (userFilter == null) {
				userFilter = DEFUALT_USER_SEARCH;
			}

			NamingEnumeration<SearchResult> answer = ctx.search(userBase, userFilter, new String[] { username }, constraints);
			if (answer.hasMore()) {
				user = new UserDetailsImpl();
				Attributes attrs = answer.next().getAttributes();
				// cn is preferred as the first name, and givenName is used only when cn is absent.
				// Each attribute contributes just its first value.
				if (attrs.get("cn") != null) {
					user.setFirstName(attrs.get("cn").get(0).toString());
				}
				if (user.getFirstName() == null && attrs.get("givenName") != null) {
					user.setFirstName(attrs.get("givenName").get(0).toString());
				}
				if (attrs.get("sn") != null) {
					user.setLastName(attrs.get("sn").get(0).toString());
				}
				if (attrs.get("mail") != null) {
					user.setEmail(attrs.get("mail").get(0).toString());
				}
				if (attrs.get("telephonenumber") != null) {
					user.setContactDetails(attrs.get("telephonenumber").get(0).toString());
				}
			}
			answer.close();
		} catch (Exception ex) {
			Log.error(METHOD+" Ldap error while retrieving user details : " + ex.getMessage());
		}
		Log.debug(METHOD+" Exit with "+ user);
		return user;
	}

	/**
	 * Gets list of group of which the user is part of.
	 * 
	 * @return List<String>
	 */
	public List<String> userGroup() {
		String METHOD = "LdapHelper:userGroup ";
		Log.debug(METHOD+" Start ");
		// Filled from group entries first. The memberOf fallback below runs only when that yields
		// nothing, including when the group search throws.
		List<String> roles = new ArrayList<String>();
		SearchControls constraints = null;
		NamingEnumeration<SearchResult> result = null;
		try {
			// Create the search controls
			constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { "CN" };
			constraints.setReturningAttributes(attrIDs);
			// Specify the search filter to match
			if (groupFilter == null) {
				groupFilter = DEFUALT_GROUP_SEARCH;
			}

			// Needs the userDn stored by a successful login. For example, a group whose CN is
			// Admins adds ADMINS.
			result = ctx.search(groupBase, groupFilter, new String[] { userDn }, constraints);
			while (result.hasMore()) {
				Attributes attrs = result.next().getAttributes();
				if (attrs.get("CN") != null) {
					roles.add(attrs.get("CN").get(0).toString().toUpperCase());
				}
			}
		} catch (Exception ex) {
			Log.error(METHOD+" Ldap error while retrieving user group : " + ex.getMessage());
		}
		// Fall back to the user's memberOf attribute
		if (roles.isEmpty()) {
			try {
				// Reuses the earlier controls but now asks only for memberOf on the user's own
				// entry. next() throws if no entry matches, and the catch below logs that.
				constraints.setReturningAttributes(new String[] { "memberOf" });
				result = ctx.search(userBase, userFilter, new String[] { username }, constraints);
				SearchResult searchRresult = result.next();
				Attribute memberOf = searchRresult.getAttributes().get("memberOf");
				if (memberOf != null) {
					for (int i = 0; i < memberOf.size(); i++) {
						// Each memberOf value is a group DN, read back for its CN. Names from this
						// path keep their stored case.
						Attributes atts = ctx.getAttributes(memberOf.get(i).toString(), new String[] { "CN" });
						Attribute att = atts.get("CN");
						if (att != null)
							roles.add(att.get().toString());
					}
				}
				result.close();
			} catch (Exception ex) {
				Log.error(METHOD+" Ldap error while retrieving user group : " + ex.getMessage());
			}
		}
		Log.debug(METHOD+" END "+ roles);
		return roles;
	}

	/**
	 * Default connection initializer - read all information from
	 * ApplicareProperties.
	 */
	private void init() {
		String METHOD = "LdapHelper:init ";

		Log.debug(METHOD+" Start ");

		// parseBoolean gives false for a missing value or anything other than true in any case, so
		// plain ldap is the default.
		if (Boolean.parseBoolean(ApplicareProperties.get("applicare.ldap.ssl"))) {
			ldapProtocol = "ldaps";
		} else {
			ldapProtocol = "ldap";
		}

		connectionUrl = ldapProtocol + "://" + ApplicareProperties.get("applicare.ldap.servername") + ":" + ApplicareProperties.get("applicare.ldap.port") + "/";
		Log.debug(METHOD+" connectionUrl :" + connectionUrl);
		ldapPrincipal = ApplicareProperties.get("applicare.ldap.userid");
		Log.debug(METHOD+" ldapPrincipal :" + ldapPrincipal);
		// Read with getEncrypted instead of get. The log shows only a mask.
		serverPassword = ApplicareProperties.getEncrypted("applicare.ldap.password");
		Log.debug(METHOD+" serverPassword :" + (serverPassword != null ? "******" : null));
		domainName = ApplicareProperties.get("applicare.dn");
		Log.debug(METHOD+" domainName :" + domainName);
		// A relative base is joined to the domain DN, so ou=people with dn dc=corp gives
		// ou=people,dc=corp. A blank value searches from the domain DN itself.
		if (ApplicareProperties.get("applicare.user.base") == null || ApplicareProperties.get("applicare.user.base").trim().equals("")) {
			userBase = domainName;
		} else {
			userBase = ApplicareProperties.get("applicare.user.base") + "," + domainName;
		}
		Log.debug(METHOD+" userBase :" + userBase);
		// A configured filter replaces the default entirely. login, getUser and userGroup supply
		// the username as its argument {0}.
		if (ApplicareProperties.get("applicare.user.filter") == null || ApplicareProperties.get("applicare.user.filter").equals("")) {
			userFilter = DEFUALT_USER_SEARCH;
		} else {
			userFilter = ApplicareProperties.get("applicare.user.filter");
		}
		Log.debug(METHOD+" userFilter :" + userFilter);
		// Unlike the user base, a value made only of spaces is not trimmed here, so it is joined
		// as it is.
		if (ApplicareProperties.get("applicare.group.base") == null || ApplicareProperties.get("applicare.group.base").equals("")) {
			groupBase = domainName;
		} else {
			groupBase = ApplicareProperties.get("applicare.group.base") + "," + domainName;
		}
		Log.debug(METHOD+" groupBase :" + groupBase);
		if (ApplicareProperties.get("applicare.group.filter") == null || ApplicareProperties.get("applicare.group.filter").equals("")) {
			groupFilter = DEFUALT_GROUP_SEARCH;
		} else {
			groupFilter = ApplicareProperties.get("applicare.group.filter");
		}
		Log.debug(METHOD+" groupFilter :" + groupFilter);
		Log.debug(METHOD+" End ");
	}

	public Boolean isIsLdapAuthReq() {
		return Boolean.parseBoolean(ApplicareProperties.get("applicare.ldap.auth"));
	}

	/**
	 * Builds an OR of the terms given: prefix matches on cn and sn, and an exact uid or
	 * sAMAccountName match. For example, firstName Jo and userName jdoe give
	 * (|(cn=Jo*)(uid=jdoe)(sAMAccountName=jdoe)) inside the person-class condition. It searches
	 * the subtree under domainName using the open context.
	 */
	public List<User> getListOfAvailableUser(String userName, String firstName, String lastName) {
		String METHOD = "getListOfAvailableUser:init ";
		Log.debug(METHOD+" Start ");
		String query = "";
		UserDaoImpl dao = new UserDaoImpl();
		List<User> list = new ArrayList<User>();
		try {
			if (firstName != null && firstName.length() > 0) {
				// The value is escaped before the trailing wildcard is added, so a typed * matches
				// literally while the appended one still gives a prefix match.
				query = query + "(cn=" + escapeFilterValue(firstName) + "*)";
			}
			if (lastName != null && lastName.length() > 0) {
				query = query + "(sn=" + escapeFilterValue(lastName) + "*)";
			}
			if (userName != null && userName.length() > 0) {
				query = query + "(uid=" + escapeFilterValue(userName) + ")";
				query = query + "(sAMAccountName=" + escapeFilterValue(userName) + ")";
			}
			query = "(&(|(objectClass=inetOrgPerson)(objectClass=person)(objectClass=organizationalPerson))(|" + query + "))";
			Log.debug(METHOD+" query  ========> "+ query);
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String[] attrIDs = { "uid", "sAMAccountName", "cn", "sn", "mail", "email", "emailaddress", "organizationName", "telephonenumber", "mobile", "mobileTelephoneNumber",
					"pagerTelephoneNumber", "givenName" };
			constraints.setReturningAttributes(attrIDs);
			NamingEnumeration<SearchResult> answer = ctx.search(domainName, query, constraints);
			while (answer.hasMore()) {
				User user = new User();
				Attributes attrs = answer.next().getAttributes();

				if (attrs.get("cn") != null) {
					user.setFirstName(attrs.get("cn").get(0).toString());
				}
				if (attrs.get("sn") != null) {
					user.setLastName(attrs.get("sn").get(0).toString());
				}
				// givenName fills the first name only when cn is missing. User id, email and phone
				// below follow the same first-found order over their listed attributes.
				if (user.getFirstName() == null && attrs.get("givenName") != null) {
					user.setFirstName(attrs.get("givenName").get(0).toString());
				}
				if (attrs.get("uid") != null) {
					user.setUserId(attrs.get("uid").get(0).toString());
				}
				if (user.getUserId() == null && attrs.get("sAMAccountName") != null) {
					user.setUserId(attrs.get("sAMAccountName").get(0).toString());
				}
				if (attrs.get("mail") != null) {
					user.setEmail(attrs.get("mail").get(0).toString());
				}
				if (user.getEmail() == null && attrs.get("email") != null) {
					user.setEmail(attrs.get("email").get(0).toString());
				}
				if (user.getEmail() == null && attrs.get("emailaddress") != null) {
					user.setEmail(attrs.get("emailaddress").get(0).toString());
				}
				if (attrs.get("telephonenumber") != null) {
					user.setPhone(attrs.get("telephonenumber").get(0).toString());
				}
				if (user.getPhone() == null && attrs.get("mobile") != null) {
					user.setPhone(attrs.get("mobile").get(0).toString());
				}
				if (user.getPhone() == null && attrs.get("mobileTelephoneNumber") != null) {
					user.setPhone(attrs.get("mobileTelephoneNumber").get(0).toString());
				}
				if (attrs.get("organizationName") != null) {
					user.setCompany(attrs.get("organizationName").get(0).toString());
				}

				// Roles come from the user table, keyed by the directory user id. When
				// applicare.ldap.role is exactly true and no roles are stored, the user gets
				// readonly.
				user.setUserRoles(dao.getLapUserRoleByUserId(user.getUserId()));
				if (ApplicareProperties.get("applicare.ldap.role") != null && ApplicareProperties.get("applicare.ldap.role").equals("true") && (user.getUserRoles() == null || user.getUserRoles().isEmpty())) {
					ArrayList<String> roleList = new ArrayList<String>();
					roleList.add("readonly");
					user.setUserRoles(roleList);
				}

				list.add(user);
			}
		} catch (NamingException ex) {
			Log.error(METHOD+" Error " +ex.getMessage());
		}
		Log.debug(METHOD+" End " + list);
		return list;
	}

	/**
	 * Escapes the special characters of a value used inside an LDAP search
	 * filter.
	 */
	private static String escapeFilterValue(String value) {
		// Replaces each of the five filter special characters with a backslash and two hex digits,
		// and copies every other character unchanged. For example, a*(b becomes a\2a\28b. Callers
		// pass only non-empty values.
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
