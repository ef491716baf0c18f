/*
 * The advisor's helpers (advisor.utils.Utils): who counts as super admin, and that a failed rule
 * download leaves the file already there as it was.
 */
package com.telmezo.advisor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telmezo.TestHome;
import com.telmezo.login.GrantedAuthorityImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class UtilsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void anonymousVisitorIsNoSuperAdmin()
	{
		// The anonymous token is placed in the security context of the current thread, where
		// isSuperAdmin reads it.
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymousUser",
				Collections.singletonList(new GrantedAuthorityImpl("ROLE_ANONYMOUS"))));
		try
		{
			assertFalse(Utils.isSuperAdmin());
		}
		finally
		{
			// Clearing the context in finally keeps this authentication from leaking into later
			// tests that run on the same thread.
			SecurityContextHolder.clearContext();
		}
	}

	@Test
	public void failedDownloadKeepsTheEarlierFile() throws Exception
	{
		// The target lies in the fresh test home, and its earlier content is written first so that
		// any change would show.
		File rules = new File(System.getProperty("telmezo_home"), "misc/AdvisorRulesTest.enc");
		Files.write(rules.toPath(), "earlier rules".getBytes(StandardCharsets.ISO_8859_1));
		// The URL points at a local port where the download is expected to fail; the method must
		// report false and leave the earlier file untouched.
		assertFalse(new Utils().dowanLoadFile("http://127.0.0.1:1/AdvisorRule.enc", rules.getPath()));
		assertEquals("earlier rules", new String(Files.readAllBytes(rules.toPath()), StandardCharsets.ISO_8859_1));
	}
}
