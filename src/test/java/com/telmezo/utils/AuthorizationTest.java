/*
 * The licence read: InitL finds no licence, so Authorization runs as a Developer License (one
 * agent, every feature), the licence tag lets the page through, and DomainPropsGenerator prints
 * the admin's settings with the system user encrypted.
 */
package com.telmezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmezo.TestHome;
import com.telmezo.pack.InitL;
import com.telmezo.pack.init;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.servlet.jsp.tagext.Tag;

import org.junit.BeforeClass;
import org.junit.Test;

public class AuthorizationTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void noLicenceGivesTheDeveloperLicense() throws Exception
	{
		InitL initL = new InitL();
		try
		{
			// checkLicense(false) must throw a RuntimeException here; if it returns, fail ends the
			// test, so the assertions after it describe only the outcome where no licence is
			// accepted.
			initL.checkLicense(false);
			fail("a licence was accepted");
		}
		catch (RuntimeException expected)
		{
		}
		assertEquals(1, initL.getState());
		assertFalse(initL.isLicensed());

		Authorization authorization = Authorization.getInstance();
		assertEquals("Developer License", authorization.getLicenseType());
		assertEquals("Never", authorization.getLicenseExpiryDate());
		assertEquals(1, authorization.getAgentCount());
		assertNull(authorization.getLicenseKey());
		assertTrue(authorization.isAuthorized("Advisor"));
		assertTrue(authorization.isAuthorizedForEval());
		assertTrue(authorization.isAuthorizedForSnmp());
		assertTrue(authorization.isLicensed(false));

		// For the Advisor object the init tag must include its body and let the rest of the page
		// run, matching isAuthorized("Advisor") above.
		init tag = new init();
		tag.setObjName("Advisor");
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
	}

	@Test
	public void domainPropsGeneratorPrintsEncryptedSystemUser() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The old stream is kept so the finally block can restore it; otherwise anything printed
		// later in this JVM would go into the buffer.
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			DomainPropsGenerator.main(new String[] { "127.0.0.1", "8080", "admin", "secret" });
		}
		finally
		{
			System.setOut(old);
		}
		// trim drops the final line break, and the pattern accepts both \r\n and \n, so the
		// printed lines split the same whatever the line separator.
		String[] lines = out.toString().trim().split("\\r?\\n");
		assertEquals("applicare.serverIP=127.0.0.1", lines[0]);
		assertEquals("applicare.serverPort=8080", lines[1]);
		// The user is compared with a fresh encryption of admin, so this relies on encryptString
		// giving the same text for the same input.
		assertEquals("applicare.systemUser=" + Encrypter.encryptString("admin"), lines[2]);
		assertEquals("secret", Decrypter.decryptString(lines[3].substring("applicare.systemPassword=".length())));
		try
		{
			// Plain text must not decrypt, so a password printed unencrypted would already have
			// failed the check above.
			Decrypter.decryptString("secret");
			fail("plain text decrypted");
		}
		catch (Exception expected)
		{
		}
	}
}
