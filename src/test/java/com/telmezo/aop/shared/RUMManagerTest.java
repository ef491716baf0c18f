/*
 * The page script injection (RUMManager): the script lands just before the closing body tag of a
 * tracked HTML response, and the rest of the page comes out as it went in.
 */
package com.telmezo.aop.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RUMManagerTest
{
	private HttpServletResponse res;

	@Before
	public void startRequest()
	{
		res = FakeHttp.response(new ByteArrayOutputStream());
		RUMManager.getContext(FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()), res);
	}

	@After
	public void endRequest()
	{
		RUMManager.removeCflowAndTraceId();
	}

	@Test
	public void utf8PageKeepsItsCharacters() throws Exception
	{
		byte[] page = "<html><body><p>Grüße, 日本</p></body></html>".getBytes("UTF-8");
		String out = new String(RUMManager.write(page, 0, page.length), "UTF-8");
		assertTrue(out, out.startsWith("<html><body><p>Grüße, 日本</p>\n<script"));
		assertTrue(out, out.endsWith("</script>\n</body></html>"));
	}

	@Test
	public void scriptGoesBeforeBodyTagAfterTurkishCapitalI() throws Exception
	{
		String out = RUMManager.write("<p>İstanbul</p></BODY>");
		assertTrue(out, out.startsWith("<p>İstanbul</p>\n<script"));
		assertEquals(out, out.length() - "</BODY>".length(), out.indexOf("</BODY>"));
	}
}
