/*
 * Spring Security provider for card logins whose name starts with piv:, using the card id as the
 * user id. A known id is loaded through UserDetailsServiceImpl. An unknown id is first stored as a
 * read-only user with access to all applications. In both cases the provider returns an
 * authenticated token carrying the user's authorities.
 */
package com.telmezo.login;

import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.User;

import java.util.HashSet;
import java.util.Set;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class SmartCardAuthenticationProvider implements AuthenticationProvider {
	/**
	 * Stored as the password of users created here and set as the credentials of the returned
	 * token.
	 */
	private static final String DEFAULT_PASSWORD = "______";
	com.telmezo.user.UserService userService = com.telmezo.user.UserService.getInstance();
	UserDaoImpl userDaoImpl = new UserDaoImpl();  
            
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {

		// Returning null tells Spring Security that this provider does not handle the name, so
		// other providers are tried.
		if (!authentication.getName().startsWith("piv:"))
			return null;
		String cardId = authentication.getName();
		User user = userService.getUser(cardId);
		Set<GrantedAuthority> grantedAuths = new HashSet<GrantedAuthority>();
		UserDetailsImpl userDetailsImpl = null;

		// Unknown card ids are registered as read-only users
		if (user == null) {
			user = new User();
			user.setPassword(DEFAULT_PASSWORD);
			user.setAdmin(false);
			user.setUserId(cardId);
			user.setRole("readonly");
			user.setAccessAllApplications(true);
			userDaoImpl.insertUserFromManagement(user);
			grantedAuths.add(new SimpleGrantedAuthority("readonly"));
			userDetailsImpl = new UserDetailsImpl(cardId, DEFAULT_PASSWORD, grantedAuths, user.isAccessAllApplications(), false);
		} else {
			UserDetailsServiceImpl userDetailsServiceImpl = new UserDetailsServiceImpl();
			userDetailsImpl = (UserDetailsImpl) userDetailsServiceImpl.loadUserByUsername(cardId);
		}
		return new UsernamePasswordAuthenticationToken(userDetailsImpl, DEFAULT_PASSWORD, userDetailsImpl.getAuthorities());
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Uses equals, so subclasses of the token class are not supported.
		return authentication.equals(UsernamePasswordAuthenticationToken.class);
	}

}
